/*
 * Edits the text summary of a menu item, prefilled from the "menuInfo" extra, and returns it
 * through the static AppHolder.summary rather than an activity result; back leaves the summary
 * unchanged.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvalix.R;
import com.alvalix.entity.MenuInfo;
import com.alvalix.util.AppHolder;

/**
 * 简介
 *
 */
public class MenuSuperMarketDetail2Activity extends Activity {
	private Button okBtn;
	private ImageView backImg;
	private MenuInfo menuInfo;
	private EditText editText;
	private Bundle extras;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_jianjie);
		extras = this.getIntent().getExtras();
		editText = (EditText) this.findViewById(R.id.hallIntroduce);

		if (extras!=null) {
			menuInfo = (MenuInfo)extras.getSerializable("menuInfo");
			if(menuInfo!=null){
				editText.setText(menuInfo.getSummaryImage());
			}
		}
		

		Init();
	}

	public void Init() {


		okBtn = (Button) findViewById(R.id.business_announ_okbtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is stored as an empty string; otherwise the text is
				// trimmed, so "  fresh  " becomes "fresh".
				if (editText.getText()!= null && editText.getText().toString().trim().length()<1) {
					AppHolder.summary = "";
				} else {
					AppHolder.summary = editText.getText().toString().trim();
				}
				finish();
			}
		});
		backImg = (ImageView) findViewById(R.id.business_notice_top_left);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
