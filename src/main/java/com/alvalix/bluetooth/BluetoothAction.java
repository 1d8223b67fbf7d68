/*
 * Drives the Bluetooth settings screen. The screen builds it with its list views and buttons,
 * calls initView, and routes clicks and list taps to it. One BroadcastReceiver serves both the
 * device search and pairing: register adds it once, and unregister removes it only when searching
 * is false and bondingAddress is null, so the end of a search does not drop a pending pairing
 * result. Tapping an unpaired device pairs it; once paired, bonded moves it to the bonded list and
 * connect opens the printer socket and saves the address in preferences and AppHolder.
 */
package com.alvalix.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvalix.R;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设置页面的逻辑：开关蓝牙，搜索设备，显示已配对和未配对的设备，
 * 选中设备后配对、连接打印机并保存它的地址
 */
public class BluetoothAction implements OnClickListener, OnItemClickListener {

	private Context context;
	private ListView unbondDevices;
	private ListView bondDevices;
	private Button switchBT;
	private Button searchDevices;
	private Activity activity;

	/**
	 * Backing data for the two list views; show rebuilds a SimpleAdapter from them after each
	 * change, so list positions match the positions passed to onItemClick.
	 */
	private List<BluetoothDevice> unbondList = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> bondList = new ArrayList<BluetoothDevice>();

	// 广播是否已注册，是否正在搜索，正在配对的设备地址
	private boolean registered = false;
	private boolean searching = false;
	private String bondingAddress = null;

	public BluetoothAction(Context context, ListView unbondDevices, ListView bondDevices, Button switchBT,
			Button searchDevices, Activity activity) {
		this.context = context;
		this.unbondDevices = unbondDevices;
		this.bondDevices = bondDevices;
		this.switchBT = switchBT;
		this.searchDevices = searchDevices;
		this.activity = activity;
	}

	public void setSearchDevices(Button searchDevices) {
		this.searchDevices = searchDevices;
	}

	/**
	 * 按蓝牙状态显示开关和已配对的设备
	 */
	public void initView() {
		unbondDevices.setOnItemClickListener(this);
		bondDevices.setOnItemClickListener(this);
		if (BluetoothService.isOpen()) {
			switchBT.setText("关闭蓝牙");
			showBondDevices();
		} else {
			switchBT.setText("打开蓝牙");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == switchBT) {
			if (BluetoothService.isOpen()) {
				BluetoothService.close();
				switchBT.setText("打开蓝牙");
				// Clearing both lists empties the list views while Bluetooth is off.
				bondList.clear();
				unbondList.clear();
				show(bondDevices, bondList);
				show(unbondDevices, unbondList);
			} else {
				BluetoothService.open();
				switchBT.setText("关闭蓝牙");
				showBondDevices();
			}
		} else if (v == searchDevices) {
			if (!BluetoothService.isOpen()) {
				Toast.makeText(context, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
				return;
			}
			// Bonded devices are reloaded first so that ACTION_FOUND can skip devices already in
			// the bonded list.
			showBondDevices();
			unbondList.clear();
			show(unbondDevices, unbondList);
			// searching is set before register, so a pairing result that calls unregister keeps
			// the receiver while discovery runs.
			searching = true;
			register();
			BluetoothService.search();
			searchDevices.setText("正在搜索...");
		} else if (v.getId() == R.id.return_Bluetooth_btn) {
			// 返回：停止搜索，注销广播，关闭页面
			searching = false;
			bondingAddress = null;
			BluetoothService.stopSearch();
			unregister();
			activity.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == bondDevices) {
			connect(bondList.get(position));
			return;
		}
		BluetoothDevice device = unbondList.get(position);
		// Stopping discovery fires ACTION_DISCOVERY_FINISHED, which may unregister the receiver;
		// register is called again below once bondingAddress is set.
		BluetoothService.stopSearch();
		// false means pairing could not start; a device that is already bonded reports BOND_BONDED
		// and goes straight to bonded.
		if (!device.createBond()) {
			Toast.makeText(context, "配对失败", Toast.LENGTH_SHORT).show();
		} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			bonded(device);
		} else {
			// 等配对结果的广播
			bondingAddress = device.getAddress();
			register();
			Toast.makeText(context, "正在配对...", Toast.LENGTH_SHORT).show();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 已配对的设备在另一个列表里
				if (indexOf(bondList, device) < 0 && indexOf(unbondList, device) < 0) {
					unbondList.add(device);
					show(unbondDevices, unbondList);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				searching = false;
				searchDevices.setText("搜索设备");
				unregister();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
					&& device.getAddress().equals(bondingAddress)) {
				// A missing state extra defaults to BOND_NONE and is treated as a failure.
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
				if (state == BluetoothDevice.BOND_BONDED) {
					bondingAddress = null;
					bonded(device);
				} else if (state == BluetoothDevice.BOND_NONE) {
					bondingAddress = null;
					Toast.makeText(context, "配对失败", Toast.LENGTH_SHORT).show();
				}
				unregister();
			}
		}
	};

	private void register() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	// 不再搜索也不在配对时注销广播
	private void unregister() {
		// The registered flag makes the receiver unregister at most once per registration;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		if (registered && !searching && bondingAddress == null) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	/**
	 * 配对成功：移到已配对列表并连接
	 */
	private void bonded(BluetoothDevice device) {
		// Devices are matched by address, because the device object from a broadcast and the one
		// in the list can be different instances.
		int index = indexOf(unbondList, device);
		if (index >= 0) {
			unbondList.remove(index);
			show(unbondDevices, unbondList);
		}
		if (indexOf(bondList, device) < 0) {
			bondList.add(device);
			show(bondDevices, bondList);
		}
		connect(device);
	}

	/**
	 * 连接打印机，成功后保存地址给打印订单用
	 */
	private void connect(BluetoothDevice device) {
		String address = device.getAddress();
		// The instance is discarded: the constructor only updates PrintDataService's shared
		// address, dropping the old socket if the address changed, and the static connect uses
		// that shared state.
		new PrintDataService(context, address);
		if (PrintDataService.connect()) {
			// commit writes the preference synchronously before the toast is shown.
			context.getSharedPreferences("deviceAdr", Context.MODE_PRIVATE).edit().putString("deviceAddress", address)
					.commit();
			AppHolder.address = address;
			AppHolder.bluename = device.getName();
			Toast.makeText(context, "连接打印机成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "连接打印机失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void showBondDevices() {
		// Replaces bondList with a new list, which is empty when Bluetooth is off.
		bondList = BluetoothService.getBondedDevices();
		show(bondDevices, bondList);
	}

	private void show(ListView listView, List<BluetoothDevice> devices) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (BluetoothDevice device : devices) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", device.getName() == null ? "未知设备" : device.getName());
			item.put("address", device.getAddress());
			data.add(item);
		}
		listView.setAdapter(new SimpleAdapter(context, data, android.R.layout.simple_list_item_2,
				new String[] { "name", "address" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * Linear search by device address; returns -1 when absent, or 2 when the address is at the
	 * third position.
	 */
	private static int indexOf(List<BluetoothDevice> devices, BluetoothDevice device) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getAddress().equals(device.getAddress())) {
				return i;
			}
		}
		return -1;
	}
}
