/*
 * Sets up the Bluetooth device screen: it inflates the layout, finds the two device lists, the
 * toggle and search buttons and the return image, and hands them to a BluetoothDeviceController.
 * That controller is initialized and then receives the clicks of both buttons and of the return
 * image. The activity keeps no state except its own context.
 */
package com.alvalix.order.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvalix.R;

/** 
 * 蓝牙设备管理主界面Activity
 */
public class BluetoothActivity extends Activity{
	
	private Context context = null; // 上下文引用
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.bluetooth_layout);
		
		ListView unBondListView = (ListView) findViewById(R.id.unbondDevices);
		ListView bondListView = (ListView) findViewById(R.id.bondDevices);
		Button toggleButton = (Button) findViewById(R.id.openBluetooth_tb);
		Button searchButton = (Button) findViewById(R.id.searchDevices);
		
		// 初始化控制类
		BluetoothDeviceController controller = new BluetoothDeviceController(context, unBondListView, bondListView, toggleButton, searchButton, this);
		
		// 初始化返回按钮
		ImageView returnImageView = (ImageView) findViewById(R.id.return_Bluetooth_btn);
		
		//为搜索和连接蓝牙添加事件监听
		controller.setSearchButton(searchButton);
		controller.initialize();
		toggleButton.setOnClickListener(controller);
		searchButton.setOnClickListener(controller);
		
		//返回
		returnImageView.setOnClickListener(new ReturnClickListener(this));
		// A View holds one click listener, so this call replaces the ReturnClickListener set just
		// above, and the controller handles the return image's clicks.
		returnImageView.setOnClickListener(controller);
	}
	
}
