/*
 * Shows one chef order's details and lets the user accept or cancel it. onCreate reads the order
 * id from the intent extras, binds the views and click listeners, shows the wait dialog and
 * requests the details. The details, accept and cancel requests all send that same orderid field.
 * onSuccess tells the replies apart by comparing the action string with the URLs passed to
 * requestHttp; each reply branch and onFailure dismiss the dialog shown before the request. The
 * order state in the details reply decides which buttons stay usable, and a successful accept or
 * cancel sets RESULT_OK.
 */
package com.alvalix.ui.companymanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;

import org.json.JSONObject;

/**
 * Activity that is its own click listener and its own HTTP callback, so every button and every
 * reply is routed through onClick and onSuccess below.
 */
public class ComOrderDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseListener {
	private ImageView backimg, order_details_telImg;
	private LinearLayout chef;
	private TextView orderState, chefName, order_orderNum, order_time,
			deliver_time, dishY, ingreY, address, contactName, mobile, name,
			dishnum, ingre, remark, totalPrice, settle;
	private Button cancelbtn, okbtn;
	private WaitDialog waitDialog;
	/**
	 * Starts empty and is replaced from the "orderid" extra whenever extras exist; it is embedded
	 * in the JSON body of every request this activity sends.
	 */
	private String orderid = "";
	/**
	 * Holds the number last read from the mobile view just before dialing.
	 */
	private String mobiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_order_details);
		waitDialog = new WaitDialog(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orderid = extras.getString("orderid");
		}
		initView();
		initLinster();
		// Shown before the first request because the details branch of onSuccess, and onFailure,
		// are what dismiss it.
		waitDialog.show();
		initData();
	}

	private void initView() {
		order_details_telImg = (ImageView) findViewById(R.id.order_details_telImg);
		orderState = (TextView) findViewById(R.id.order_details_orderStatus);
		settle = (TextView) findViewById(R.id.order_details_settleType);
		chef = (LinearLayout) findViewById(R.id.chef);
		chef.setVisibility(View.VISIBLE);
		chefName = (TextView) findViewById(R.id.order_details_chef_name);
		backimg = (ImageView) findViewById(R.id.chef_order_details_backimg);
		order_orderNum = (TextView) findViewById(R.id.order_details_orderNum);
		dishY = (TextView) findViewById(R.id.chef_dishnum_money);
		ingreY = (TextView) findViewById(R.id.chef_ingre_money);
		order_time = (TextView) findViewById(R.id.order_details_time);
		deliver_time = (TextView) findViewById(R.id.order_details_deliver_time);
		address = (TextView) findViewById(R.id.order_details_address);
		contactName = (TextView) findViewById(R.id.order_details_userName);
		mobile = (TextView) findViewById(R.id.order_details_mobile);
		name = (TextView) findViewById(R.id.chef_name);
		dishnum = (TextView) findViewById(R.id.chef_dishnum);
		ingre = (TextView) findViewById(R.id.chef_ingre);
		remark = (TextView) findViewById(R.id.chef_order_remark);
		totalPrice = (TextView) findViewById(R.id.order_details_totalPrice);
		cancelbtn = (Button) findViewById(R.id.order_details_cancel_btn);
		okbtn = (Button) findViewById(R.id.order_details_okbtn);
	}

	private void initLinster() {
		cancelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		backimg.setOnClickListener(this);
		mobile.setOnClickListener(this);
		order_details_telImg.setOnClickListener(this);
	}

	/**
	 * Sends a body of the form {"orderId":"42"} to endpoint 1002; the reply fills the views in the
	 * first branch of onSuccess.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("data", "{\"orderId\":\"" + orderid + "\"}");
		requestHttp(params, "http://www.shop.example/partnerChefOrders/1002",
				new HttpResponseHandler(this));
	}

	/**
	 * Same body as initData, sent to endpoint 1005; it is only reached through the positive button
	 * of the confirmation dialog in onClick.
	 */
	private void cancleOrder() {
		RequestParams params = new RequestParams();
		params.put("data", "{\"orderId\":\"" + orderid + "\"}");
		requestHttp(params, "http://www.shop.example/partnerChefOrders/1005",
				new HttpResponseHandler(this));
	}

	/**
	 * Accepts the order: the body adds AppHolder.chefType, e.g. {"orderId":"42","chefType":"1"},
	 * and is sent to endpoint 1004.
	 */
	private void getOrder() {
		RequestParams params = new RequestParams();
		params.put("data", "{\"orderId\":\"" + orderid + "\",\"chefType\":\""
				+ AppHolder.chefType + "\"}");
		requestHttp(params, "http://www.shop.example/partnerChefOrders/1004",
				new HttpResponseHandler(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chef_order_details_backimg:
			finish();
			break;
		case R.id.order_details_mobile:
			// Both the number text and the phone icon dial whatever the mobile view shows, which
			// is the userMobile value set by the details reply.
			mobiles = mobile.getText().toString().trim();
			call(mobiles);
			break;
		case R.id.order_details_telImg:
			mobiles = mobile.getText().toString().trim();
			call(mobiles);
			break;
		case R.id.order_details_cancel_btn:
			// 先确认，再取消
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage("确认取消该订单吗?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							waitDialog.show();
							cancleOrder();
						}
					}).setNegativeButton("否", null).show();
			// The dialog cannot be dismissed by tapping outside it or by the back key, so the user
			// has to choose yes or no.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			break;
		// Accepting runs at once, without a confirmation dialog.
		case R.id.order_details_okbtn:
			waitDialog.show();
			getOrder();
			break;
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed without
	 * the user. If startActivity throws, for example when no app handles the intent, the user is
	 * sent to BootActivity instead.
	 */
	private void call(String tel) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ tel));
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(this.getApplicationContext(),
					BootActivity.class);
			startActivity(intent);

		}
	}

	/**
	 * Only logs and dismisses the dialog; no message is shown, and the views keep whatever they
	 * showed before.
	 */
	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("CompanyChefToday onFailure", action + "==="
				+ throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		// In every branch, "1000" in "result" is treated as success; any other value shows the
		// "error" text.
		String resultcode = response.optString("result");
		if (action.equals("http://www.shop.example/partnerChefOrders/1002")) {
			if (resultcode.equals("1000")) {
				// If "record" is missing, the views stay unchanged but the dialog is still
				// dismissed below.
				JSONObject record = response.optJSONObject("record");
				if (record != null) {
					order_orderNum.setText(record.optString("ordernum"));
					order_time.setText(record.optString("placeOrderTime"));
					deliver_time.setText(record.optString("bookTime"));
					address.setText(record.optString("address"));
					contactName.setText(record.optString("userName"));
					mobile.setText(record.optString("userMobile"));
					name.setText(record.optString("chefName"));
					chefName.setText(record.optString("chefName"));
					dishnum.setText(record.optString("cateName"));
					dishY.setText(record.optString("catePrice") + "元");
					remark.setText(record.optString("remark"));
					// Only "1" means online payment; any other value, including a missing key
					// (optString gives ""), shows cash on delivery.
					if (record.optString("isOnlinePayment").equals("1")) {
						settle.setText("在线支付");
					} else {
						settle.setText("货到付款");
					}
					totalPrice.setText(record.optString("price") + "元");
					// Only for materialType "1" is the errand fee written into ingreY; otherwise
					// that view keeps its layout text.
					if (record.optString("materialType").equals("1")) {
						ingre.setText("厨师购买");
						ingreY.setText(record.optString("errand") + "元");
					} else {
						ingre.setText("自备食材");
					}
					// A missing or unknown state (optInt gives 0 when the key is absent) matches
					// no case, so the state text and the buttons stay as they were. State 3
					// disables only the accept button; states 4 to 7 disable both.
					// setClickable(false) works here because initLinster has already run:
					// setOnClickListener would make the view clickable again if it were called
					// afterwards.
					switch (record.optInt("orderStateType")) {
					case 1:
						orderState.setText("新订单");
						break;
					case 2:
						orderState.setText("催单");
						break;
					case 3:
						orderState.setText("已接单");
						okbtn.setClickable(false);
						okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						break;
					case 4:
						orderState.setText("订单完成");
						okbtn.setClickable(false);
						okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						cancelbtn.setClickable(false);
						cancelbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						break;
					case 5:
						orderState.setText("退款中");
						okbtn.setClickable(false);
						okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						cancelbtn.setClickable(false);
						cancelbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						break;
					case 6:
						orderState.setText("已退款");
						okbtn.setClickable(false);
						okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						cancelbtn.setClickable(false);
						cancelbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						break;
					case 7:
						orderState.setText("退款失败");
						okbtn.setClickable(false);
						okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						cancelbtn.setClickable(false);
						cancelbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
						break;
					}
				}
			} else {
				Utils.toastError(this, response.optString("error"));
			}
			waitDialog.dismiss();
		} else if (action.equals("http://www.shop.example/partnerChefOrders/1004")) {
			if (resultcode.equals("1000")) {
				Toast.makeText(this, "已接单", Toast.LENGTH_SHORT).show();
				okbtn.setClickable(false);
				okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
				Intent intent = new Intent(this, ComOrderCenterFragment.class);
				setResult(RESULT_OK, intent);
			} else {
				Utils.toastError(this, response.optString("error"));

			}
			waitDialog.dismiss();
		} else if (action.equals("http://www.shop.example/partnerChefOrders/1005")) {
							if (resultcode.equals("1000")) {
								Toast.makeText(ComOrderDetailActivity.this,
										"取消订单", Toast.LENGTH_SHORT).show();
								cancelbtn.setClickable(false);
								cancelbtn
								.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
								setResult(RESULT_OK, new Intent(this, ComOrderCenterFragment.class));
							} else {
								Utils.toastError(ComOrderDetailActivity.this,
										response.optString("error"));
							}
			waitDialog.dismiss();
		}
	}
}
