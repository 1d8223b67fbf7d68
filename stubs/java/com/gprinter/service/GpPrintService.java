package com.gprinter.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom.ERROR_CODE;

/**
 * Stand-in for the Gprinter SDK's print service (a device): no printer is
 * reached. openPort marks the printer open and broadcasts ACTION_CONNECT_STATUS
 * (STATE_CONNECTING, then STATE_CONNECTED); the status queries answer from that
 * state; sendEscCommand decodes the Base64 ESC/POS bytes and appends them to
 * getFilesDir()/printer.bin (PRINT_FILE), which a run reads to see what was printed.
 */
public class GpPrintService extends Service {

	public static final String ACTION_CONNECT_STATUS = "action.connect.status";
	public static final String CONNECT_STATUS = "connect.status";
	public static final String PRINTER_ID = "printer.id";
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 5;
	public static final String PRINT_FILE = "printer.bin";

	/** 已打开的打印机：编号 → 地址 */
	private final Map<Integer, String> mOpenPorts = new HashMap<Integer, String>();

	private final GpService.Stub mBinder = new GpService.Stub() {

		// This stub ignores portType and port and reaches no device: it only records the address
		// as open. The SDK picks a USB, Bluetooth or network port by portType and connects to it.
		@Override
		public int openPort(int printerId, int portType, String address, int port) {
			if (address == null || address.length() == 0) {
				sendStatus(printerId, STATE_NONE);
				return ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
			}
			if (mOpenPorts.containsKey(printerId)) {
				return ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
			}
			sendStatus(printerId, STATE_CONNECTING);
			mOpenPorts.put(printerId, address);
			sendStatus(printerId, STATE_CONNECTED);
			return ERROR_CODE.SUCCESS.ordinal();
		}

		@Override
		public int getPrinterConnectStatus(int printerId) {
			return mOpenPorts.containsKey(printerId) ? STATE_CONNECTED : STATE_NONE;
		}

		// This stub ignores timeout and answers from its own open-port map. The SDK asks the
		// printer itself and waits up to the timeout.
		@Override
		public int queryPrinterStatus(int printerId, int timeout) {
			return mOpenPorts.containsKey(printerId) ? 0 : 1;
		}

		@Override
		public int sendEscCommand(int printerId, String b64) {
			if (!mOpenPorts.containsKey(printerId)) {
				return ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
			}
			FileOutputStream out = null;
			try {
				byte[] data = Base64.decode(b64, Base64.DEFAULT);
				out = new FileOutputStream(new File(getFilesDir(), PRINT_FILE), true);
				out.write(data);
				return ERROR_CODE.SUCCESS.ordinal();
			} catch (IllegalArgumentException e) {
				return ERROR_CODE.FAILED.ordinal();
			} catch (IOException e) {
				return ERROR_CODE.FAILED.ordinal();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	};

	private void sendStatus(int printerId, int state) {
		Intent intent = new Intent(ACTION_CONNECT_STATUS);
		intent.putExtra(CONNECT_STATUS, state);
		intent.putExtra(PRINTER_ID, printerId);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
