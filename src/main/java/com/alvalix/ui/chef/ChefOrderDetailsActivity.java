/*
 * Shows the details of one order, loaded by the id passed in the "orderid" extra, and lets the
 * chef accept it or cancel it after a confirmation dialog. initData, getOrder and cancleOrder each
 * post a JSON "data" parameter to their own URL. onSuccess tells the three responses apart by the
 * URL that comes back as its tag, fills the views for the details request, and greys out buttons
 * as the order state requires. After an accept or a cancel the activity sets RESULT_OK, which the
 * order list uses to refresh. A chefType of "2" hides both action buttons.
 */
package com.alvalix.ui.chef;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class ChefOrderDetailsActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseListener {

	private ImageView backimg, order_details_telImg;
	private TextView dishnum, dishmoney, settle, orderState, ingremnoey,
			deliver_time, contactName, address, order_orderNum, order_time,
			mobile, name, ingre, remark, totalPrice;
	private Button okbtn, cancelbtn;

	private WaitDialog waitDialog;

	/**
	 * Keeps its initial value when the intent carries no extras.
	 */
	private String orderid = "";
	private String mobiles = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_order_details);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderid = bundle.getString("orderid");
		}
		// The views must be looked up before initLinster attaches listeners to them, and the wait
		// dialog created in initView must exist before initData shows it.
		initView();
		initLinster();
		initData();
	}

	private void initView() {
		waitDialog = new WaitDialog(ChefOrderDetailsActivity.this);
		order_details_telImg = (ImageView) findViewById(R.id.order_details_telImg);
		settle = (TextView) findViewById(R.id.order_details_settleType);
		orderState = (TextView) findViewById(R.id.order_details_orderStatus);
		backimg = (ImageView) findViewById(R.id.chef_order_details_backimg);
		order_orderNum = (TextView) findViewById(R.id.order_details_orderNum);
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
		ingremnoey = (TextView) findViewById(R.id.chef_ingre_money);
		dishmoney = (TextView) findViewById(R.id.chef_dishnum_money);
		// Chefs whose type is "2" see the order read-only, with neither accept nor cancel.
		if ("2".equals(AppHolder.chefType)) {
			cancelbtn.setVisibility(View.GONE);
			okbtn.setVisibility(View.GONE);

		}
	}

	private void initLinster() {
		cancelbtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		backimg.setOnClickListener(this);
		mobile.setOnClickListener(this);
		order_details_telImg.setOnClickListener(this);
	}

	private void initData() {
		waitDialog.show();
		RequestParams params = new RequestParams();
		// Builds the request body by hand, e.g. orderid "42" gives {"orderId":"42"}.
		String data = "{\"orderId\":\"" + orderid + "\"}";
		params.put("data", data);
		requestHttp(params,
				"http://www.chef-orders.example/partnerChefOrders/1002",
				new HttpResponseHandler(this));
	}

	/**
	 * Called only from the positive button of the confirmation dialog in onClick.
	 */
	private void cancleOrder() {
		RequestParams params = new RequestParams();
		String data = "{\"orderId\":\"" + orderid + "\"}";
		params.put("data", data);
		requestHttp(params,
				"http://www.chef-orders.example/partnerChefOrders/1005",
				new HttpResponseHandler(this));
	}

	/**
	 * Accepts the order; unlike the other two requests it also sends the chef type.
	 */
	private void getOrder() {
		RequestParams params = new RequestParams();
		String data = "{\"orderId\":\"" + orderid + "\",\"chefType\":\""
				+ AppHolder.chefType + "\"}";
		params.put("data", data);
		requestHttp(params,
				"http://www.chef-orders.example/partnerChefOrders/1004",
				new HttpResponseHandler(this));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.chef_order_details_backimg:
			this.finish();
			break;
		case R.id.order_details_mobile:
			// The number is read from the mobile TextView, which onSuccess filled from the order's
			// userMobile.
			mobiles = mobile.getText().toString().trim();
			call(mobiles);
			break;
		case R.id.order_details_telImg:
			mobiles = mobile.getText().toString().trim();
			call(mobiles);
			break;
		// The negative button has no listener, so it only closes the dialog. Because the dialog
		// cannot be cancelled by tapping outside or by back, the user must pick one of the two
		// buttons.
		case R.id.order_details_cancel_btn:
			// 先确认，再取消
			AlertDialog dialog = new AlertDialog.Builder(ChefOrderDetailsActivity.this)
					.setMessage("确认取消该订单吗?")
					.setPositiveButton("是",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									waitDialog.show();
									cancleOrder();
								}
							}).setNegativeButton("否", null).show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			break;
		case R.id.order_details_okbtn:
			waitDialog.show();
			getOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. If
	 * starting it throws, the user is sent to BootActivity.
	 */
	private void call(String tel) {
		try {
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + tel));
			startActivity(phoneIntent);
		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					BootActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Only hides the wait dialog; the buttons and views keep their current state.
	 */
	@Override
	public void onFailure(Throwable throwable, String error) {
		Log.d("ChefOrderDetailsActivity onFailure", error + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(final JSONObject response, String error) {
		final String resultcode = response.optString("result");
		if (error.equals("http://www.chef-orders.example/partnerChefOrders/1002")) {
			if (resultcode.equals("1000")) {
				JSONObject record = response.optJSONObject("record");
				if (record != null) {
					order_orderNum.setText(record.optString("ordernum"));
					order_time.setText(record.optString("placeOrderTime"));
					deliver_time.setText(record.optString("bookTime"));
					address.setText(record.optString("address"));
					contactName.setText(record.optString("userName"));
					mobile.setText(record.optString("userMobile"));
					name.setText(record.optString("chefName"));
					dishnum.setText(record.optString("cateName"));
					dishmoney.setText((record.optString("catePrice") + "元"));
					remark.setText(record.optString("remark"));
					// Only "1" selects the online-payment label; any other value, including a
					// missing key, shows the other label.
					if (record.optString("isOnlinePayment").equals("1")) {
						settle.setText("在线支付");
					} else {
						settle.setText("货到付款");
					}
					totalPrice.setText(record.optString("price") + "元");
					// The extra ingredient charge is shown only for materialType "1"; otherwise
					// ingremnoey keeps its layout text.
					if (record.optString("materialType").equals("1")) {
						ingre.setText("厨师购买");
						ingremnoey.setText(record.optString("errand") + "元");
					} else {
						ingre.setText("自备食材");
					}
					// optInt returns 0 for a missing or non-numeric state, which falls to default
					// and leaves both buttons active. States 1 and 2 also leave them active, 3
					// disables only accept, and 4 through 7 disable both.
					switch (record.optInt("orderStateType")) {
					case 1:
						orderState.setText("新订单");
						break;
					case 2:
						orderState.setText("催单");
						break;
					case 3:
						orderState.setText("已接单");
						// Besides making the button unclickable, the background swap marks it as
						// disabled.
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
					default:
						break;
					}
				}
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						response.optString("error"), Toast.LENGTH_SHORT).show();
			}
		} else if (error.equals("http://www.chef-orders.example/partnerChefOrders/1004")) {
			if (resultcode.equals("1000")) {
				Toast.makeText(ChefOrderDetailsActivity.this, "已接单", Toast.LENGTH_SHORT).show();
				okbtn.setClickable(false);
				okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
				waitDialog.dismiss();
				// The intent only carries the result. RESULT_OK makes ChefOrderCenterFragment
				// refresh when this activity closes, and after accepting the activity stays open.
				Intent intent = new Intent(this, ChefOrderCenterFragment.class);
				this.setResult(RESULT_OK, intent);
			} else {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						response.optString("error"), Toast.LENGTH_SHORT).show();
			}
		} else if (error.equals("http://www.chef-orders.example/partnerChefOrders/1005")) {
									if (resultcode.equals("1000")) {
										Toast.makeText(
												ChefOrderDetailsActivity.this,
												"取消订单",
												Toast.LENGTH_SHORT).show();
										cancelbtn.setClickable(false);
										cancelbtn
												.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
										okbtn.setClickable(false);
										okbtn.setBackgroundResource(R.drawable.takeout_orderdetails_order_btn);
										Intent intent = new Intent(
												ChefOrderDetailsActivity.this,
												ChefOrderCenterFragment.class);
										ChefOrderDetailsActivity.this.setResult(
												RESULT_OK, intent);
										// After a successful cancel the activity closes at once,
										// so the list refreshes with the cancelled order.
										ChefOrderDetailsActivity.this.finish();
									} else {
										Utils.toastError(ChefOrderDetailsActivity.this,
												response.optString("error"));
									}
			// Runs for both outcomes of the cancel response, so the dialog is always hidden.
			waitDialog.dismiss();
		}
		else{
			Utils.toastError(ChefOrderDetailsActivity.this,
					response.optString("error"));
		}
	}
}
