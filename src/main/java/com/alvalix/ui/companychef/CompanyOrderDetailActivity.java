/*
 * Shows a chef's detail screen for one order passed in by the starting intent. onCreate inflates
 * the layout and reads the serialized order before it calls initUI. initUI looks up the screen's
 * views and registers this activity as the click listener of the back image and the cancel and
 * confirm buttons. Those clicks then come back through onClick, which switches on the view id.
 */
package com.alvalix.ui.companychef;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvalix.R;
import com.alvalix.entity.OrderInfo;

public class CompanyOrderDetailActivity extends Activity implements View.OnClickListener {
	/**返回*/
	private ImageView orderDetailBack;
	/**取消订单*/
	private Button orderDetailCancle;
	/**确认订单*/
	private Button orderDetailOk;
	
	private OrderInfo orderInfo; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_order_details);
		// initUI dereferences orderInfo, so the starting intent must carry an OrderInfo under the
		// "orderinfo" key.
		orderInfo = (OrderInfo)(getIntent().getSerializableExtra("orderinfo"));
		initUI();
	}
	private void initUI() {
		orderDetailBack = (ImageView) findViewById(R.id.chef_order_details_backimg);
		findViewById(R.id.order_details_orderNum);
		findViewById(R.id.order_details_time);
		findViewById(R.id.order_details_deliver_time);
		findViewById(R.id.order_details_address);
		findViewById(R.id.order_details_userName);
		findViewById(R.id.order_details_mobile);
		findViewById(R.id.chef_name);
		findViewById(R.id.chef_dishnum);
		findViewById(R.id.chef_ingre);
		findViewById(R.id.chef_order_remark);
		findViewById(R.id.order_details_totalPrice);
		orderDetailCancle = (Button) findViewById(R.id.order_details_cancel_btn);
		orderDetailOk = (Button) findViewById(R.id.order_details_okbtn);
		orderInfo.getOrderState();
		orderDetailCancle.setOnClickListener(this);
		orderDetailOk.setOnClickListener(this);
		orderDetailBack.setOnClickListener(this);
	}

	/**
	 * Tapping the back image calls finish(), which closes this screen and returns to the activity
	 * below it on the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chef_order_details_backimg:
			finish();
			break;
			
		default:
			break;
		}
	}

}
