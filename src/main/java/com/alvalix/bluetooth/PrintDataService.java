/*
 * Keeps one shared printer connection in static fields. The constructor only records the target
 * address, closing the old socket when the address changes; connect opens an RFCOMM socket to that
 * address and sends the init command; PrintTitle and PrintBody each write a format command
 * followed by text. A failed write closes the socket, so the next connect call opens a new one.
 * The synchronized block in the constructor and the synchronized static methods all lock on the
 * class, so these steps do not overlap.
 */
package com.alvalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印：按地址连接打印机(SPP串口)，发送ESC/POS指令和GBK编码的文字
 */
public class PrintDataService {

	// 串口服务(SPP)的UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// ESC @ 初始化打印机
	private static final byte[] INIT = { 0x1b, 0x40 };
	// ESC a 1 居中，GS ! 0x11 倍宽倍高
	private static final byte[] TITLE = { 0x1b, 0x61, 0x01, 0x1d, 0x21, 0x11 };
	// ESC a 0 左对齐，GS ! 0 正常字号
	private static final byte[] BODY = { 0x1b, 0x61, 0x00, 0x1d, 0x21, 0x00 };

	/**
	 * Target printer address, set only through the constructor; connect returns false while it is
	 * null.
	 */
	private static String deviceAddress;
	private static BluetoothSocket socket;

	public PrintDataService(Context context, String deviceAddress) {
		synchronized (PrintDataService.class) {
			// 换了打印机就断开原来的连接
			if (!deviceAddress.equals(PrintDataService.deviceAddress)) {
				disconnect();
			}
			PrintDataService.deviceAddress = deviceAddress;
		}
	}

	/**
	 * 连接打印机，已连接时直接返回
	 * 
	 * @return 是否连接成功
	 */
	public static synchronized boolean connect() {
		// An open socket is reused. Because the constructor drops the socket when the address
		// changes, a new address gets a new connection.
		if (socket != null && socket.isConnected()) {
			return true;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || deviceAddress == null) {
			return false;
		}
		try {
			// 搜索会拖慢连接
			adapter.cancelDiscovery();
			socket = adapter.getRemoteDevice(deviceAddress).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			socket.getOutputStream().write(INIT);
			return true;
		} catch (Exception e) {
			Log.e("PrintDataService", "连接打印机失败：" + deviceAddress, e);
			// The half-open socket is closed and cleared, so socket is null after a failed
			// connect.
			disconnect();
			return false;
		}
	}

	/**
	 * 居中放大打印标题，标题单独成行
	 */
	public static void PrintTitle(String title) {
		// "Order" is sent as "Order\n", while "Order\n" is sent unchanged.
		send(TITLE, title.endsWith("\n") ? title : title + "\n");
	}

	/**
	 * 左对齐正常字号打印正文
	 */
	public static void PrintBody(String body) {
		send(BODY, body);
	}

	/**
	 * The command and its text are written under one lock, so output from another thread cannot
	 * fall between a format command and its text.
	 */
	private static synchronized void send(byte[] command, String text) {
		if (socket == null) {
			Log.e("PrintDataService", "打印机未连接");
			return;
		}
		try {
			OutputStream outputStream = socket.getOutputStream();
			outputStream.write(command);
			// getBytes replaces characters that GBK cannot encode with the charset's default
			// replacement bytes.
			outputStream.write(text.getBytes("GBK"));
			outputStream.flush();
		} catch (IOException e) {
			// 断开后下次connect()重新连接
			Log.e("PrintDataService", "打印失败", e);
			disconnect();
		}
	}

	private static synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// socket is cleared even when close fails, so connect always builds a new socket
		// afterwards.
		socket = null;
	}
}
