/*
 * Screen that looks up the Bluetooth layout's two device lists and its switch and search buttons,
 * then hands them to a BluetoothAction that handles their clicks. setSearchDevices and initView
 * run on that object before any listener is registered.
 */
package com.alvalix.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvalix.R;

public class BluetoothActivity extends Activity {

	private Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.bluetooth_layout);
		initListener();
	}

	private void initListener() {
		// 显示未配对的蓝牙设备
		ListView unbondDevices = (ListView) findViewById(R.id.unbondDevices);
		// 显示已经配对的蓝牙设备
		ListView bondDevices = (ListView) findViewById(R.id.bondDevices);
		// 打开关闭蓝牙设备开关
		Button switchBT = (Button) findViewById(R.id.openBluetooth_tb);

		// 搜索蓝牙设备
		Button searchDevices = (Button) findViewById(R.id.searchDevices);

		// BluetoothAction receives both the context and this activity, so it can act on the screen
		// directly.
		BluetoothAction bluetoothAction = new BluetoothAction(context,
				unbondDevices, bondDevices, switchBT, searchDevices, this);
		ImageView returnButton = (ImageView) findViewById(R.id.return_Bluetooth_btn);
		bluetoothAction.setSearchDevices(searchDevices);
		bluetoothAction.initView();
		switchBT.setOnClickListener(bluetoothAction);
		searchDevices.setOnClickListener(bluetoothAction);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BluetoothActivity.this.finish();
			}

		});
		// A view keeps only one click listener, so this call replaces the finish() listener set
		// just above, and return taps go to bluetoothAction.
		returnButton.setOnClickListener(bluetoothAction);

	}
}
