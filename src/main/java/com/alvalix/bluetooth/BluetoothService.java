/*
 * Static wrappers over the default BluetoothAdapter. Each call fetches the adapter again and does
 * nothing, or returns false or an empty list, when the device has no Bluetooth.
 */
package com.alvalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机蓝牙：开关、搜索设备和已配对的设备
 */
public class BluetoothService {

	// 没有蓝牙的设备上为null
	private static BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 蓝牙是否已打开
	 */
	public static boolean isOpen() {
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static void open() {
		if (getAdapter() != null) {
			getAdapter().enable();
		}
	}

	public static void close() {
		if (getAdapter() != null) {
			getAdapter().disable();
		}
	}

	/**
	 * 开始搜索设备，找到的设备由ACTION_FOUND广播送来
	 */
	public static void search() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		// A discovery already running is cancelled first, so startDiscovery begins a new search.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
	}

	public static void stopSearch() {
		if (getAdapter() != null) {
			getAdapter().cancelDiscovery();
		}
	}

	/**
	 * 已配对的设备
	 */
	public static List<BluetoothDevice> getBondedDevices() {
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		// Returns an empty list, not null, when Bluetooth is off or absent; every call builds a
		// new list that the caller may change.
		if (isOpen()) {
			devices.addAll(getAdapter().getBondedDevices());
		}
		return devices;
	}
}
