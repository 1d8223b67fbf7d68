/*
 * Shows a paged list of orders for the cafeteria id saved in the "User" shared preferences, with
 * two tabs that switch the requested order type between "0" and "1". Each onResume builds a fresh
 * adapter and pull-down listeners, then reLoadData empties allOrderList and asks loadData for page
 * 0. Pulling for more increments page before calling loadData, which posts a request and appends
 * the parsed OrderInfo rows to allOrderList before handing that list to the adapter. page,
 * totalPage and type are shared by the listeners and the async callbacks, and rejected or failed
 * responses step page back so the next pull asks for the same page again. Tapping a row opens a
 * details screen chosen by AppHolder.loginType.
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
import com.alvalix.adapter.OrderCenterListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.topgrade.OrderDetailsTopGrateActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class  OrderCenterActivity extends Activity{
	
	private TextView newordertext;
	private TextView oldordertext;
	private TextView newordertextlin;
	private TextView oldordertextlin;
	private PullDownView OrderView;
	private ListView allOrderListView;
	private List<OrderInfo> allOrderList = new ArrayList<OrderInfo>();
	private OrderInfo orderInfo;
	private OrderCenterListAdapter orderCenterListAdapter;
	private ImageView returnBtn;
	private WaitDialog waitDialog;
	private boolean isLoading = false;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Static, so one value is shared by every instance of this activity; onMore raises it before a
	 * request and the failure paths lower it again.
	 */
	private static int page = 0;
	/**
	 * Starts at 1 so that loadData(0) passes its pages < totalPage check before any response has
	 * set the real count.
	 */
	private Integer totalPage =1;
	private Integer totalNum = 0;
	/**
	 * Sent as orderType in the request; onCreate resets it to "0" so it matches the tab that is
	 * highlighted by default.
	 */
	private static String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_center);
		waitDialog = new WaitDialog(this);
		
		// Any exception while finding or wiring the views sends the user to BootActivity instead.
		try {
			type = "0";
			newordertext = (TextView)this.findViewById(R.id.order_center_neworder);
			oldordertext = (TextView)this.findViewById(R.id.order_center_oldorder);
			
			newordertextlin = (TextView)this.findViewById(R.id.order_center_neworder_lin);
			oldordertextlin = (TextView)this.findViewById(R.id.order_center_oldorder_lin);
			
			OrderView = (PullDownView)this.findViewById(R.id.order_center_order_list);
			returnBtn = (ImageView)this.findViewById(R.id.order_center_top_left);
			// Clears the pull-down view's "more" and refresh indicators before the first load
			// starts.
			OrderView.notifyDidMore();
			OrderView.RefreshComplete();
			
			newordertext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The tapped tab gets the red text and underline and the other tab is greyed
					// out, then the list restarts from page 0 with the new type.
					newordertext.setTextColor(0xffff332d);
					newordertextlin.setBackgroundColor(0xffff332d);
					oldordertext.setTextColor(0xff888888);
					oldordertextlin.setBackgroundColor(0xffcacaca);
					type = "0";
					reLoadData();
				}
			});
			
			oldordertext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					oldordertext.setTextColor(0xffff332d);
					oldordertextlin.setBackgroundColor(0xffff332d);
					newordertext.setTextColor(0xff888888);
					newordertextlin.setBackgroundColor(0xffcacaca);
					type = "1";
					reLoadData();
				}
			});
			
			returnBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish() ;
					
				}
			});
			
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Clearing isLoading makes initOrderList start a reload on every resume, so the list is
		// fetched again each time the screen returns.
		isLoading = false;
		initOrderList();
		page = 0;
	}
	
	private void initOrderList() {
		try {
			allOrderListView = OrderView.getListView();
			orderCenterListAdapter = new OrderCenterListAdapter(this);
			allOrderListView.setAdapter(orderCenterListAdapter);
			
			if(!isLoading){
				reLoadData();
				isLoading = true;
			}

			OrderView.setOnPullDownListener(new PullDownView.OnPullDownListener(){
				
				@Override
				public void onRefresh() {
					reLoadData();
				}
				
				@Override
				public void onMore() {
					page++;
					loadData(page);
				}
			});
			
			
			allOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adpview, View view,
						int position, long arg3){
					Intent intent;
					TextView idview = (TextView)view.findViewById(R.id.order_center_orderId);
					String id = idview.getText().toString();
					// A loginType of "2" opens OrderDetailsTopGrateActivity; any other value opens
					// OrderDetailsActivity.
					if (AppHolder.loginType.equals("2")){
						intent = new Intent(OrderCenterActivity.this, OrderDetailsTopGrateActivity.class);
					}
					else
					{
						intent = new Intent(OrderCenterActivity.this, OrderDetailsActivity.class);
					}
					
					intent.putExtra("id",id);
					// the list view's header row shifts positions by one
					intent.putExtra("type",allOrderList.get(position-1).getOrderState());
					intent.putExtra("receiveState",allOrderList.get(position-1).getReceiveState());
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
	
	private void reLoadData() {
		try {
			// Paging is reset and the list is emptied, and the adapter is told at once, so old
			// rows vanish before the new page arrives.
			page = 0;
			totalPage =1;
			if (allOrderList == null) {
				allOrderList = new ArrayList<OrderInfo>();
			}
			allOrderList.clear();
			orderCenterListAdapter.notifyDataSetChanged();	
			OrderView.setShowFooter();
			loadData(0);
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
	
	private void loadData(int pages) {
		try {
			// With totalPage 3, page 2 meets pages >= totalPage - 1, so the footer is hidden but
			// page 2 is still requested; page 3 meets pages >= totalPage and no request is sent.
			if(pages >= totalPage - 1){
				OrderView.notifyDidMore();
				OrderView.setHideFooter();
			}
			if(pages >= totalPage) {
				OrderView.setHideFooter();
			} else {
				SharedPreferences shared = OrderCenterActivity.this
						.getSharedPreferences("User", Activity.MODE_PRIVATE);
				// With no saved id this is null, and the string concatenation below then sends the
				// text "null".
				String cafeteriaId = shared.getString("cafeteriaId", null);

				String url = "http://www.orderservice.example/partnerOrderCenter/2201";
				RequestParams params = new RequestParams();
				waitDialog.show();
				// The request body is one single-quoted JSON-like string with currentPage unquoted
				// and a fixed page size of 15.
				params.put("data",
						"{'cafeteriaId':'" + cafeteriaId + "','orderType':'"+ type + "','currentPage':" + pages + ",'pageNum':15}");
				mClient.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] response) {
						String responseText = new String(response);
						isLoading = false;
						try {
							JSONObject jsonObject = new JSONObject(responseText);
							String result = jsonObject.optString("result");
							String errorinfo = jsonObject.optString("error");
							// Only this result code counts as success; any other code shows the
							// response's "error" text in a Toast.
							if (result.equals("2200") || result == "2200") {
								// optInt yields 0 when the key is missing, and then every later
								// loadData call stops before sending a request.
								totalPage = jsonObject.optInt("totalPage");
								// If "orderInfo" is absent, ja is null and ja.length() throws; the
								// catch below steps page back.
								JSONArray ja = (JSONArray) jsonObject.opt("orderInfo");
								if(ja.length() == 0){
									waitDialog.dismiss();
									OrderView.setBackgroundResource(R.drawable.temporarilynodata);
									OrderView.notifyDidMore();
									OrderView.setHideFooter();
									OrderView.RefreshComplete();
								}
								else 
								{
									OrderView.setBackgroundColor(Color.WHITE);
									// optString returns an empty string for missing keys, so every
									// OrderInfo field is set to some string.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										orderInfo = new OrderInfo();
										if(jo.optString("orderId") != null) 
											orderInfo.setOrderId(jo.optString("orderId"));
										if(jo.optString("orderNo") != null) 
											orderInfo.setOrderNo(jo.optString("orderNo"));
										if(jo.optString("createTime") != null) 
											orderInfo.setCreateTime(jo.optString("createTime"));
										if(jo.optString("address") != null) 
											orderInfo.setAddress(jo.optString("address"));
										if(jo.optString("mobile") != null) 
											orderInfo.setMobile(jo.optString("mobile"));
										if(jo.optString("userName") != null) 
											orderInfo.setUserName(jo.optString("userName"));
										if(jo.optString("orderState") != null) 
											orderInfo.setOrderState(jo.optString("orderState"));
										if(jo.optString("receiveState") != null) 
											orderInfo.setReceiveState(jo.optString("receiveState"));
										allOrderList.add(orderInfo);
									}
									waitDialog.dismiss();
									OrderView.setShowFooter();
									// The whole accumulated list is passed, so each loaded page
									// adds to the rows already shown.
									orderCenterListAdapter.setData(allOrderList);
									OrderView.notifyDidMore();
									OrderView.RefreshComplete();
								}
							} else {
								// Undoes the increment made by onMore, so the next pull asks for
								// the same page again.
								page--;
								waitDialog.dismiss();
								OrderView.notifyDidMore();
								OrderView.RefreshComplete();
								Toast.makeText(getApplicationContext(),errorinfo, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							page--;
							waitDialog.dismiss();
							OrderView.notifyDidMore();
							OrderView.RefreshComplete();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						// A network failure stops both indicators, hides the footer, undoes the
						// page step and shows a Toast.
						OrderView.notifyDidMore();
						OrderView.setHideFooter();
						OrderView.RefreshComplete();
						page--;
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
}
