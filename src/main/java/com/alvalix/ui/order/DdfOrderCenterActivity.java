/*
 * Shows a paged list of pay-at-store orders for the cafeteria saved in the "User" preferences,
 * with two tabs that set the server's audit filter to "1" or "5". onResume builds the adapter and
 * starts a reload. reLoadData clears the list, bumps a request sequence and fetches page 0;
 * pull-to-refresh reloads and pull-for-more fetches the next page through loadData. Each response
 * is parsed row by row with arrivalOrder and appended to allOrderList, which the adapter receives
 * in full. Tapping a row passes its OrderInfo to DdfOrderDetailsActivity, which also reuses
 * arrivalOrder for its single-order lookup.
 */
package com.alvalix.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.DdfOrderCenterListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DdfOrderCenterActivity extends Activity {
	private WaitDialog waitDialog;
	private TextView newordertext, oldordertext, newordertextlin,
			oldordertextlin, title;
	private ListView allOrderListView;
	private List<OrderInfo> allOrderList = new ArrayList<OrderInfo>();
	private DdfOrderCenterListAdapter orderCenterListAdapter;
	private PullDownView OrderView;
	/**
	 * Static, so every instance of this activity shares the page index. It holds the last page
	 * requested and drops back by one whenever a request fails.
	 */
	private static int page = 0;
	private OrderInfo orderInfo;
	/**
	 * Audit filter sent with each request. Being static, it needs the reset in onCreate, and each
	 * tab click sets "1" or "5" before reloading.
	 */
	private static String type = "1";
	/**
	 * Stops initOrderList from starting a second reload. onResume clears it, and so does each
	 * accepted success response.
	 */
	private boolean isLoading = false;
	/**
	 * Every reLoadData increments it, and each request captures the value. Callbacks drop their
	 * response if a newer reload has begun, so a late reply for the previous tab is never appended
	 * to the new list.
	 */
	private int requestSeq = 0;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Page count from the last successful response. A reload resets it to 1 so that loadData(0) is
	 * always sent.
	 */
	private Integer totalPage = 1;
	private Integer totalNum = 0;
	private ImageView returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_center);
		waitDialog = new WaitDialog(DdfOrderCenterActivity.this);
		try {
			// type is static and would otherwise keep the tab chosen in an earlier instance.
			type = "1";
			newordertext = (TextView) findViewById(R.id.order_center_neworder);
			oldordertext = (TextView) findViewById(R.id.order_center_oldorder);
			newordertextlin = (TextView) findViewById(R.id.order_center_neworder_lin);
			oldordertextlin = (TextView) findViewById(R.id.order_center_oldorder_lin);
			title = (TextView) findViewById(R.id.title);
			OrderView = (PullDownView) findViewById(R.id.order_center_order_list);
			returnBtn = (ImageView) findViewById(R.id.order_center_top_left);
			OrderView.notifyDidMore();
			OrderView.RefreshComplete();
			newordertext.setText("到店付订单");
			oldordertext.setText("退款订单");
			title.setText("到店付");
			newordertext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked tab takes the highlight colours and the other tab the grey ones.
					// type then changes, and reLoadData restarts from page 0 with the new filter.
					newordertext.setTextColor(0xffff332d);
					newordertextlin
							.setBackgroundColor(0xffff332d);
					oldordertext.setTextColor(0xff888888);
					oldordertextlin
							.setBackgroundColor(0xffcacaca);
					type = "1";
					reLoadData();
				}
			});
			oldordertext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					oldordertext.setTextColor(0xffff332d);
					oldordertextlin
							.setBackgroundColor(0xffff332d);
					newordertext.setTextColor(0xff888888);
					newordertextlin
							.setBackgroundColor(0xffcacaca);
					type = "5";
					reLoadData();
				}
			});
			returnBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		} catch (Exception e) {
			// Any exception while binding views sends the user to BootActivity; every method here
			// uses the same fallback.
			Intent intent = new Intent(getApplicationContext(),
					BootActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag first means every resume, including a return from the details screen,
		// rebuilds the adapter and reloads from page 0.
		isLoading = false;
		initOrderList();
		page = 0;
	}

	private void initOrderList() {
		try {
			allOrderListView = OrderView.getListView();
			// A new adapter is made on each call, so the list stays empty until a response calls
			// setData on it.
			orderCenterListAdapter = new DdfOrderCenterListAdapter(this);
			allOrderListView.setAdapter(orderCenterListAdapter);
			if (!isLoading) {
				reLoadData();
				isLoading = true;
			}

			OrderView
					.setOnPullDownListener(new PullDownView.OnPullDownListener() {
						@Override
						public void onRefresh() {
							reLoadData();
						}

						@Override
						public void onMore() {
							// page advances before the fetch. If that request fails, the handlers
							// decrement it again, so the next pull retries the same page.
							page++;
							loadData(page);
						}
					});
			allOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(DdfOrderCenterActivity.this,
							DdfOrderDetailsActivity.class);
					Bundle mBundle = new Bundle();
					// The clicked position is shifted down by one before indexing allOrderList, so
					// position 1 opens the first loaded order.
					mBundle.putSerializable("orderInfo",
							allOrderList.get(arg2 - 1));
					intent.putExtras(mBundle);
					startActivity(intent);

				}
			});

		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					BootActivity.class);
			startActivity(intent);
		}
	}

	private void reLoadData() {
		try {
			page = 0;
			totalPage = 1;
			// Invalidates the callbacks of any request still in flight. It must come before
			// loadData(0) captures the new value.
			requestSeq++;
			if (allOrderList == null) {
				allOrderList = new ArrayList<OrderInfo>();
			}
			allOrderList.clear();
			orderCenterListAdapter.notifyDataSetChanged();
			OrderView.setShowFooter();
			loadData(0);
		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					BootActivity.class);
			startActivity(intent);
		}
	}

	private void loadData(int pages) {
		try {
			// With totalPage 3, loadData(1) keeps the footer. loadData(2) hides it as the last
			// page but still sends the request. loadData(3) hides it and returns without a
			// request. Right after a reload totalPage is 1, so page 0 hides the footer until the
			// success handler shows it again.
			if (pages >= totalPage - 1) {
				OrderView.notifyDidMore();
				OrderView.setHideFooter();
			}
			if (pages >= totalPage) {
				OrderView.setHideFooter();
				return;
			} else {
				SharedPreferences sp = getSharedPreferences("User",
						Activity.MODE_PRIVATE);
				String cafeteriaId = sp.getString("cafeteriaId", null);
				RequestParams params = new RequestParams();
				waitDialog.show();
				final int seq = requestSeq;
				// The body is a single "data" field holding a JSON-like string in single quotes.
				// The page size is fixed at 15, and pageNo is zero-based, as loadData counts it.
				params.put("data", "{'cafeteriaId':'" + cafeteriaId
						+ "','audit':'" + type + "','pageNo':" + pages
						+ ",'pageSize':15}");
				mClient.post("http://server.example/partnerArrival/3613", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] arg1,
									byte[] arg2) {
								// Response from before the latest reload. It is ignored, and
								// isLoading stays as it is.
								if (seq != requestSeq) {
									return;
								}
								String responseString = new String(arg2);
								isLoading = false;
								try {
									JSONObject response = new JSONObject(
											responseString);
									String success = response.optString("result");
									String error = response.optString("error");
									if (success.equals("3600")
											|| success == "3600") {
										// The page count changes only here, so later onMore calls
										// are bounded by the server's totalPage.
										totalPage = response.optInt("totalPage");
										JSONArray ja = (JSONArray) response
												.opt("arrivalOrderList");
										OrderView
												.setBackgroundColor(Color.WHITE);
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jo = (JSONObject) ja
													.get(i);
											orderInfo = arrivalOrder(jo);
											allOrderList.add(orderInfo);
										}
										waitDialog.dismiss();
										OrderView.setShowFooter();
										// The whole accumulated list is handed over, not just this
										// page's rows.
										orderCenterListAdapter
												.setData(allOrderList);
										OrderView.notifyDidMore();
										OrderView.RefreshComplete();
									} else {
										// On an error code, page steps back so the failed page is
										// requested again. After a failed page 0 it is -1, and the
										// next onMore asks for page 0.
										page--;
										waitDialog.dismiss();
										OrderView.notifyDidMore();
										OrderView.RefreshComplete();
										Toast.makeText(
												getApplicationContext(),
												error, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// Malformed JSON or a missing arrivalOrderList array ends up
									// here and is handled like an error code.
									page--;
									waitDialog.dismiss();
									OrderView.notifyDidMore();
									OrderView.RefreshComplete();
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"数据加载失败", Toast.LENGTH_SHORT)
											.show();
								}

							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								if (seq != requestSeq) {
									return;
								}
								OrderView.notifyDidMore();
								// On a network failure the footer is also hidden, unlike the
								// error-code path.
								OrderView.setHideFooter();
								OrderView.RefreshComplete();
								page--;
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络", Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					BootActivity.class);
			startActivity(intent);
		}
	}

	/** 到店付订单的一条（列表的一行，或按单号查到的那一单）；详情界面把它交给退款界面 */
	static OrderInfo arrivalOrder(JSONObject jo) {
		// Copies one server JSON object into a new OrderInfo. org.json's optString returns an
		// empty string for absent keys, so every text field ends up non-null. optDouble gives NaN
		// when "price" is missing or not numeric. The "refundRemark" key is stored through
		// setRemark.
		OrderInfo orderInfo = new OrderInfo();
		if (jo.optString("orderId") != null) {
			orderInfo.setOrderId(jo
					.optString("orderId"));
		}
		if (jo.optString("orderNum") != null) {
			orderInfo.setOrderNo(jo
					.optString("orderNum"));
		}
		if (jo.optString("createTime") != null) {
			orderInfo.setCreateTime(jo
					.optString("createTime"));
		}
		if (jo.optString("payType") != null) {
			orderInfo.setPayType(jo
					.optString("payType"));
		}
		if (jo.optString("price") != null) {
			orderInfo.setdPrice(jo
					.optDouble("price"));
		}
		orderInfo.setUserName(jo
				.optString("username"));
		orderInfo.setMobile(jo
				.optString("mobile"));
		orderInfo.setCostPrice(jo
				.optString("costPrice"));
		orderInfo.setUncentivePrice(jo
				.optString("uncentivePrice"));
		orderInfo.setUserId(jo
				.optString("userId"));
		orderInfo.setAudit(jo
				.optString("audit"));
		orderInfo.setRefundId(jo
				.optString("refundId"));
		orderInfo.setRefundNo(jo
				.optString("refundNo"));
		orderInfo.setRefundTime(jo
				.optString("refundTime"));
		orderInfo.setRemark(jo
				.optString("refundRemark"));
		return orderInfo;
	}
}
