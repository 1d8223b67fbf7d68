/*
 * Shows the school purchase layout; the only wired behaviour is the top-left view, which closes
 * the activity and returns to the screen that opened it.
 */
package com.alvalix.ui.school;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alvalix.R;

/**
 * 学校采购：校园/采购平台侧滑菜单的第二项（SchoolMainActivity）打开的界面
 */
public class SchoolPurchase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_purchase);
		findViewById(R.id.school_purchase_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
