/*
 * Shows a submitted pay-at-store refund (amount, reason, number and time) from the OrderInfo
 * passed as "refund", and lets the user edit it or go back to the order details. The back image
 * opens DdfOrderDetailsActivity with the same order and finishes this screen. The submit button
 * reopens DdfApplyRefundActivity in "change" mode. It does this either by starting a new screen or
 * by returning RESULT_OK to the screen that started this one.
 */
package com.alvalix.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;

public class DdfApplyRefundMoneyActivity extends Activity implements View.OnClickListener{
	private TextView apply_money, apply_cause, apply_num, apply_time ;//申请金额，申请理由，申请编号,申请时间
	private Button submit;
	private ImageView order_details_top_left ;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	private TextView title;
	
	private String backMoney;
	private String remark;
	private String userId;// 用户id
	private String orderId;// 订单id
	private String audit="";
	private OrderInfo orderinfo;//需要返回的订单信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddf_apply_refund_money_activity);

		apply_money = (TextView) findViewById(R.id.apply_money);
		apply_cause = (TextView) findViewById(R.id.apply_cause);
		apply_num = (TextView) findViewById(R.id.apply_num);
		apply_time = (TextView) findViewById(R.id.apply_time);
		title = (TextView) findViewById(R.id.title);
		
		order_details_top_left = (ImageView)findViewById(R.id.order_details_top_left);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		waitDialog=new WaitDialog(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderinfo = (OrderInfo) bundle.getSerializable("refund");
			apply_money.setText("退款金额 :" + orderinfo.getdPrice());
			apply_cause.setText("退款原因 :" + orderinfo.getRemark());
			apply_num.setText("退款编号 :" + orderinfo.getRefundNo());
			apply_time.setText("退款时间 :" + orderinfo.getRefundTime());
			title.setText("申请修改退款");
		}
		order_details_top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back opens a new order-details screen that carries the possibly updated order,
				// then finishes this one.
				Intent intent = new Intent(DdfApplyRefundMoneyActivity.this,DdfOrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderInfo", orderinfo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Both request handlers in DdfApplyRefundActivity set audit to "5" before opening this
			// screen, so that path takes the first branch; audit must not be null, or equals
			// throws.
			audit = orderinfo.getAudit();
			if(audit.equals("5")){
				Intent intent = new Intent(this, DdfApplyRefundActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("applyInfo", orderinfo);
				intent.putExtras(bundle);
				intent.putExtra("change", "change");
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, DdfApplyRefundActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("applyInfo", orderinfo);
				intent.putExtras(bundle);
				intent.putExtra("change", "change");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}
}
