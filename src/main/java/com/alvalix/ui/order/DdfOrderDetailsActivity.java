/*
 * Shows one pay-at-store order and routes to the refund screens. onCreate reads an optional
 * "ddfid" extra. When it is present, loadData posts the id to the server and fills the views from
 * the returned order. When it is absent, initView fills them from the serialized "orderInfo"
 * bundle, which is what the order list sends. onNewIntent re-inflates the layout and repeats the
 * bundle path for the new intent. onClick then uses orderinfo and audit to open
 * DdfApplyRefundMoneyActivity for audit "5" or DdfApplyRefundActivity otherwise.
 */
package com.alvalix.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.TimeDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.BootActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class DdfOrderDetailsActivity extends Activity implements View.OnClickListener {
	private TextView orderNum, createTime, mobile, userName, totalPrice,
			serviceTime, deliveryName, order_details_money,
			order_details_beizhu, address, remark;

	private TextView order_details_copy_btn;
	private ImageView order_details_top_left;
	private OrderInfo orderinfo;
	/**
	 * Order status that sets the button text and click target. It stays empty until an order is
	 * loaded, and an empty value sends the button to DdfApplyRefundActivity.
	 */
	private String audit = "";
	private WaitDialog waitDialog;
	/**
	 * getStringExtra returns null when the extra is absent, and that null is what makes initView
	 * take the bundle branch.
	 */
	private String ddfId = "";
	private Button rightBTn;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	TimeDialog oneTimeSelectorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddf_order_details);
		ddfId = getIntent().getStringExtra("ddfid");
		getIntent().getStringExtra("audit");
		waitDialog = new WaitDialog(DdfOrderDetailsActivity.this);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Inflating the layout again replaces every view, so each one is looked up anew before
		// being filled from the new intent.
		setContentView(R.layout.ddf_order_details);
		rightBTn = (Button) findViewById(R.id.order_details_right_btn);
		order_details_copy_btn = (TextView) findViewById(R.id.order_details_copy_btn);
		order_details_top_left = (ImageView) findViewById(R.id.order_details_top_left);
		orderNum = (TextView) findViewById(R.id.order_details_orderNum);

		createTime = (TextView) findViewById(R.id.order_details_address);
		mobile = (TextView) findViewById(R.id.order_details_mobile);
		userName = (TextView) findViewById(R.id.order_details_userName);
		totalPrice = (TextView) findViewById(R.id.order_details_totalPrice);
		order_details_beizhu = (TextView) findViewById(R.id.order_details_beizhu);
		serviceTime = (TextView) findViewById(R.id.order_details_time1);
		deliveryName = (TextView) findViewById(R.id.order_details_deliveryName);
		order_details_money = (TextView) findViewById(R.id.order_details_money);
		remark = (TextView) findViewById(R.id.remark);

		// The bundle's order replaces this object. If the intent carries no extras, the empty
		// object stays, and the button passes it on.
		orderinfo = new OrderInfo();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			orderinfo = (OrderInfo) bundle.getSerializable("orderInfo");
			audit = orderinfo.getAudit();
			orderNum.setText(orderinfo.getOrderNo());
			createTime.setText(orderinfo.getCreateTime());
			String payType = orderinfo.getPayType();
			String paytype;
			// Payment label: "0" is balance payment, "1" is third-party payment, and any other
			// value, including an empty one, is mixed payment.
			if (payType.equals("0")) {
				paytype = "余额支付";
			} else if (payType.equals("1"))
				paytype = "第三方支付";
			else {
				paytype = "混合支付";
			}
			// The field named mobile receives the payment-type label. View names here don't match
			// their contents, so follow the setText calls.
			mobile.setText(paytype);
			userName.setText(orderinfo.getUserName() + "");
			String audit2;
			// The status label reads "paid" only for "1"; every other value, not just "5", reads
			// "refund in progress".
			if (audit.equals("1")) {
				audit2 = "已支付";
			} else {
				audit2 = "退款中";
			}
			// Remark visibility and button text change only for "1" and "5"; any other audit keeps
			// the layout's defaults for both.
			if (audit.equals("1")) {
				// 已支付显示去退款
				remark.setVisibility(View.GONE);
				rightBTn.setText("申请退款");
			} else if (audit.equals("5")) {
				// 已退款并且 申请退款中
				remark.setVisibility(View.VISIBLE);
				rightBTn.setText("退款中");
			}
			order_details_copy_btn.setText(audit2);
			serviceTime.setText(orderinfo.getMobile());
			deliveryName.setText(orderinfo.getCostPrice());
			order_details_beizhu.setText(orderinfo.getUncentivePrice());
			// getdPrice is a double, so this shows its Java string form, for example 12.5, or NaN
			// when the server sent no price.
			order_details_money.setText(orderinfo.getdPrice() + "");
		}
		order_details_top_left.setOnClickListener(this);
		rightBTn.setOnClickListener(this);

	}

	private void initView() {
		rightBTn = (Button) findViewById(R.id.order_details_right_btn);
		order_details_copy_btn = (TextView) findViewById(R.id.order_details_copy_btn);
		order_details_top_left = (ImageView) findViewById(R.id.order_details_top_left);
		orderNum = (TextView) findViewById(R.id.order_details_orderNum);

		// The view with the address id shows the creation time.
		createTime = (TextView) findViewById(R.id.order_details_address);
		mobile = (TextView) findViewById(R.id.order_details_mobile);
		userName = (TextView) findViewById(R.id.order_details_userName);
		totalPrice = (TextView) findViewById(R.id.order_details_totalPrice);
		order_details_beizhu = (TextView) findViewById(R.id.order_details_beizhu);
		serviceTime = (TextView) findViewById(R.id.order_details_time1);
		deliveryName = (TextView) findViewById(R.id.order_details_deliveryName);
		order_details_money = (TextView) findViewById(R.id.order_details_money);
		remark = (TextView) findViewById(R.id.remark);

		orderinfo = new OrderInfo();
		// A non-null ddfid takes priority, and the bundle is then ignored even if present.
		if (ddfId != null) {
			loadData();
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				orderinfo = (OrderInfo) bundle.getSerializable("orderInfo");
				audit = orderinfo.getAudit();
				orderNum.setText(orderinfo.getOrderNo());
				createTime.setText(orderinfo.getCreateTime());
				String payType = orderinfo.getPayType();
				String paytype;
				if (payType.equals("0")) {
					paytype = "余额支付";
				} else if (payType.equals("1"))
					paytype = "第三方支付";
				else {
					paytype = "混合支付";
				}
				mobile.setText(paytype);
				userName.setText(orderinfo.getUserName() + "");
				String audit2;
				if (audit.equals("1")) {
					audit2 = "已支付";
				} else {
					audit2 = "退款中";
				}
				if (audit.equals("1")) {
					// 已支付显示去退款
					remark.setVisibility(View.GONE);
					rightBTn.setText("申请退款");
				} else if (audit.equals("5")) {
					// 已退款并且 申请退款中
					remark.setVisibility(View.VISIBLE);
					rightBTn.setText("退款中");
				}
				order_details_copy_btn.setText(audit2);
				serviceTime.setText(orderinfo.getMobile());
				deliveryName.setText(orderinfo.getCostPrice());
				order_details_beizhu.setText(orderinfo.getUncentivePrice());
				order_details_money.setText(orderinfo.getdPrice() + "");
			}
		}
		order_details_top_left.setOnClickListener(this);
		rightBTn.setOnClickListener(this);

	}

	private void loadData() {
		try {
			RequestParams params = new RequestParams();
			// Only the order id is sent, wrapped in the same single-quoted "data" string format as
			// the list request.
			params.put("data", "{'orderId':'" + ddfId + "'}");
			waitDialog.show();
			mClient.post("http://server.example/partnerArrival/3621", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							Log.d("DdfOrderDetailSActivity", "onSuccess"
									+ result);
							try {
								JSONObject response = new JSONObject(result);
								String resultcode = response.optString("result");
								String error = response.optString("error");
								if (resultcode.equals("3600")) {
									waitDialog.dismiss();
									JSONObject jo = response
											.optJSONObject("arrivalOrder");
									// 和订单列表一样存进 orderinfo，右边的按钮把它交给下一个界面
									orderinfo = DdfOrderCenterActivity.arrivalOrder(jo);
									// audit is refreshed from the fetched order so that onClick
									// picks the matching refund screen. Without it, audit would
									// stay empty and the button would always open
									// DdfApplyRefundActivity.
									audit = orderinfo.getAudit();
									// Views are filled from the raw JSON rather than from
									// orderinfo, so the price shows the server text as sent.
									// Unlike the bundle path, this branch sets no status label,
									// remark visibility or button text.
									orderNum.setText(jo.optString("orderNum"));

									createTime.setText(jo
											.optString("createTime"));
									String payType = jo.optString("payType");
									String paytype;
									if (payType.equals("0")) {
										paytype = "余额支付";
									} else if (payType.equals("1"))
										paytype = "第三方支付";
									else {
										paytype = "混合支付";
									}

									mobile.setText(paytype);
									userName.setText(jo.optString("username"));

									serviceTime.setText(jo
											.optString("mobile"));
									deliveryName.setText(jo
											.optString("costPrice"));
									order_details_beizhu.setText(jo
											.optString("uncentivePrice"));
									order_details_money.setText(jo
											.optString("price"));

								} else {
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Reached on malformed JSON or a missing arrivalOrder object,
								// since null passed to arrivalOrder throws. Only the dialog is
								// dismissed; no message is shown and orderinfo keeps its previous
								// value.
								waitDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// After a network failure orderinfo stays the empty object from
							// initView. The button still works but passes on an empty order.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					BootActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_details_top_left:
			finish();
			break;
		case R.id.order_details_right_btn:
			// Orders with audit "5" go to DdfApplyRefundMoneyActivity under the "refund" key.
			// Everything else, including an order that never loaded, goes to
			// DdfApplyRefundActivity under "applyInfo".
			if (audit.equals("5")) {
				Intent intent = new Intent(DdfOrderDetailsActivity.this,
						DdfApplyRefundMoneyActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putSerializable("refund", orderinfo);
				intent.putExtras(mbundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(DdfOrderDetailsActivity.this,
						DdfApplyRefundActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putSerializable("applyInfo", orderinfo);
				intent.putExtras(mbundle);
				// From this screen "change" is always sent as an empty string.
				intent.putExtra("change", "");
				startActivity(intent);
			}
			break;
		default:
			break;

		}

	}
}
