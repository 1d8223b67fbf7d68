/*
 * Shows the bank name, card number and account name of a BankCardInfo passed as the serializable
 * "bankInfo" extra, with a back icon that finishes the screen. A missing bundle or object makes
 * initView throw, and the catch opens BootActivity.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.BankCardInfo;
import com.alvalix.ui.BootActivity;

public class ShowBankCardActivity extends Activity {

	private TextView bankNumber;

	private TextView bankName;

	private TextView accountName;

	private ImageView backImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_showbankcard);
		initView();
	}

	/**
	 * 找控件
	 */
	private void initView() {
		try {
			bankNumber = (TextView) findViewById(R.id.business_shoubankcard_bankNumber);
			bankName = (TextView) findViewById(R.id.business_shoubankcard_bankName);
			accountName = (TextView) findViewById(R.id.business_shoubankcard_accountName);
			backImg = (ImageView) findViewById(R.id.business_shoubankcard_top_left);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			// The sender must put a BankCardInfo under "bankInfo". Any other type throws
			// ClassCastException and, like a null bundle or a null object, ends in the catch
			// below.
			BankCardInfo bankCardInfo = (BankCardInfo) bundle
					.getSerializable("bankInfo");
			bankName.setText(bankCardInfo.getBankName());
			bankNumber.setText(bankCardInfo.getBankNumber());
			accountName.setText(bankCardInfo.getAccountName());

			// Listeners are attached only after the fields are filled, so a failed read leaves the
			// back icon without a listener.
			initLinster();
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 初始化监听
	 */
	private void initLinster() {
		try {
			// 返回
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ShowBankCardActivity.this.finish();
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	private void loadDate() {
	}

}
