/*
 * Shows one bill's title, form and price, read from a serialized BillInfo passed as the "billInfo"
 * intent extra. A back image closes the screen. Any failure leaves the layout unfilled.
 */
package com.alvalix.ui.topgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.BillInfo;

public class PlainInvoice extends Activity{
	private BillInfo billInfo = new BillInfo();
	private TextView title;
	private ImageView backImg;
	private TextView billForm;
	private TextView billPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_invoice);
		try {
			// If the extras are missing or hold another type, initView is skipped and the empty
			// layout stays on screen.
			billInfo = (BillInfo) getIntent().getExtras().getSerializable("billInfo");
			initView();
		} catch (Exception e) {
		}
	}

	private void initView() {
		try {			
			title = (TextView) findViewById(R.id.plain_title);
			backImg = (ImageView) findViewById(R.id.plain_top_left);
			billForm = (TextView) findViewById(R.id.plain_billForm);
			billPrice = (TextView) findViewById(R.id.plain_billPrice);
			
			// The price is shown with two decimals and the 元 suffix, so "30" becomes "30.00元". A
			// non-numeric price throws here, which skips the title, form and back button set after
			// it in the same try.
			String sned = String.format("%.2f", Double.valueOf(billInfo.getBillPrice()));
			billPrice.setText(sned + "元");
			title.setText(billInfo.getTitle());
			billForm.setText(billInfo.getBillForm());
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		} catch (Exception e) {
		}
	}

}
