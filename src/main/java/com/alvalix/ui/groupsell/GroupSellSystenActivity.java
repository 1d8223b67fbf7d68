/*
 * Shows a settings screen with the app's version name, a back button that finishes, a row that
 * opens the dialer with a fixed number, and a row that opens SystemPasswordActivity. initView
 * binds the views, fills in the version and then calls initLinstener. An exception during either
 * step starts BootActivity instead.
 */
package com.alvalix.ui.groupsell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.system.SystemPasswordActivity;

public class GroupSellSystenActivity extends Activity {
	private ImageView backImg;
	private TextView view;
	private RelativeLayout notifyView;
	private RelativeLayout passwordView;
	private RelativeLayout newVersionView;
	/**
	 * Reused by the password row's click handler for each launch.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupsell_system);
		initView();
	}

	private void initView() {
		try{
		backImg = (ImageView) findViewById(R.id.groupsell_business_top_left);
		notifyView = (RelativeLayout) findViewById(R.id.groupsell_system_phone);
		passwordView = (RelativeLayout) findViewById(R.id.system_password_rel);
		newVersionView = (RelativeLayout) findViewById(R.id.system_newVersion_rel);
		view = (TextView) findViewById(R.id.system_id);
		// The label stays empty when the package lookup inside getVersion fails.
		view.setText(getVersion());
		initLinstener();
		}catch (Exception e) {
			Intent intent = new Intent(GroupSellSystenActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinstener() {
		try{
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		notifyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call; a launch failure falls back to BootActivity.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ "4000123456"));
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(GroupSellSystenActivity.this,BootActivity.class);
					startActivity(intent);
				}
			}
		});
		passwordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(GroupSellSystenActivity.this,
						SystemPasswordActivity.class);
				startActivity(intent);
			}
		});
		}catch (Exception e) {
			Intent intent = new Intent(GroupSellSystenActivity.this,BootActivity.class);
			startActivity(intent);
		}

	}

	private void loadDate() {

	}

	/**
	 * Reads versionName from this app's own package with flags 0; any exception is printed and
	 * yields an empty string.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
