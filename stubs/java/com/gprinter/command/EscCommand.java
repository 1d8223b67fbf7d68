package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Stand-in for the Gprinter SDK's ESC/POS command builder: each call appends
 * the ESC/POS bytes for it (text in GBK, as Chinese receipt printers take it).
 */
public class EscCommand {

	public enum ENABLE {
		OFF, ON
	}

	public enum FONT {
		FONTA
	}

	/** ESC a n: n is the ordinal (0 left, 1 centre) */
	public enum JUSTIFICATION {
		LEFT, CENTER
	}

	private static final byte ESC = 0x1B;
	private static final Charset GBK = Charset.forName("GBK");

	private final Vector<Byte> mCommand = new Vector<Byte>();

	/** ESC ! n: font, emphasized, double height, double width, underline */
	public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight,
			ENABLE doubleWidth, ENABLE underline) {
		int n = font.ordinal();
		if (emphasized == ENABLE.ON) {
			n |= 0x08;
		}
		if (doubleHeight == ENABLE.ON) {
			n |= 0x10;
		}
		if (doubleWidth == ENABLE.ON) {
			n |= 0x20;
		}
		if (underline == ENABLE.ON) {
			n |= 0x80;
		}
		add(ESC, (byte) '!', (byte) n);
	}

	public void addSelectJustification(JUSTIFICATION justification) {
		add(ESC, (byte) 'a', (byte) justification.ordinal());
	}

	public void addText(String text) {
		add(text.getBytes(GBK));
	}

	/** ESC d n: print and feed n lines */
	public void addPrintAndFeedLines(byte n) {
		add(ESC, (byte) 'd', n);
	}

	public Vector<Byte> getCommand() {
		return mCommand;
	}

	private void add(byte... bytes) {
		for (byte b : bytes) {
			mCommand.add(b);
		}
	}
}
