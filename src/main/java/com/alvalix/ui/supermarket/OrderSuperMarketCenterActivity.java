/*
 * Shows the partner's orders in two tabs and loads them from the server one page at a time. Each
 * tab label sets the shared order type and calls reLoadData, which bumps the load sequence,
 * empties allOrderList and asks for page 0. Pull-to-refresh does the same, and pull-up increments
 * page and calls loadData for the next page. Each good response appends OrderInfo rows to
 * allOrderList, and the adapter shows that same list by reference. Tapping a row opens a details
 * screen chosen by login type, and an exception during setup or loading starts BootActivity.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Context;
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

public class OrderSuperMarketCenterActivity extends Activity{
	
	private List<OrderInfo> allOrderList=new ArrayList<OrderInfo>();
	private PullDownView OrderView;
	private ListView allOrderListView;
	/**
	 * Static, so this page index and the type below are shared by every instance of this activity
	 * and outlive it; onResume and reLoadData reset page, and onCreate resets type.
	 */
	private static int page = 0; 
	private static String type="0";
	private ImageView returnBtn;
	private boolean isLoading = false;
	private OrderSuperMarketCenterListAdapter orderCenterListAdapter;
	private AsyncHttpClient mClient=new AsyncHttpClient();
	private OrderInfo orderInfo;
	private TextView newordertext,oldordertext,newordertextlin,oldordertextlin;
	/**
	 * Starts at 1 so the first request for page 0 passes the limit check in loadData; after each
	 * successful response it is replaced by the server's totalPage.
	 */
	private Integer totalPage=1;
	private Integer totalNum=0;
	private WaitDialog waitDialog;
	/**
	 * Each reLoadData increments this. A request remembers the value it started with, and its
	 * response is dropped if a newer reload has begun, so a late reply for the other tab is never
	 * appended to the new list.
	 */
	private int loadSeq=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_center);	
		waitDialog=new WaitDialog(this);
		try {
			type="0";
			newordertext=(TextView) findViewById(R.id.order_center_neworder);
			oldordertext=(TextView) findViewById(R.id.order_center_oldorder);
			newordertextlin=(TextView) findViewById(R.id.order_center_neworder_lin);
			oldordertextlin=(TextView) findViewById(R.id.order_center_oldorder_lin);
			OrderView = (PullDownView) findViewById(R.id.order_center_order_list);
			returnBtn = (ImageView)findViewById(R.id.order_center_top_left);
			OrderView.notifyDidMore();
			OrderView.RefreshComplete(); 
			newordertext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newordertext.setTextColor(0xFFFF332D);
					newordertextlin.setBackgroundColor(0xFFFF332D);
					oldordertext.setTextColor(Color.GRAY);
					oldordertextlin.setBackgroundColor(0xFFCACACA);
					type="0";
					reLoadData();
				}
			});
			oldordertext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oldordertext.setTextColor(0xFFFF332D);
					oldordertextlin.setBackgroundColor(0xFFFF332D);
					newordertext.setTextColor(Color.GRAY);
					newordertextlin.setBackgroundColor(0xFFCACACA);
					type="1";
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
			// Starts BootActivity on any setup failure, such as a view missing from the layout,
			// without finishing this activity.
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag first makes initOrderList reload on every resume, so returning from a
		// details screen shows fresh data.
		isLoading = false;
		initOrderList();
		page=0;
	}
	
	private void initOrderList() {
		try {
			allOrderListView = OrderView.getListView();
			// A new adapter is made on each resume. It has no data until the first non-empty page
			// calls setData, so its count is 0 until then.
			orderCenterListAdapter=new OrderSuperMarketCenterListAdapter(this);
			allOrderListView.setAdapter(orderCenterListAdapter);
			if( !isLoading ) {
				reLoadData();
				isLoading = true;
			}
			OrderView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
				@Override
				public void onRefresh() {
					reLoadData();
				}

				@Override
				public void onMore() {
					// Incremented before the request; the failure paths decrement it again, so the
					// next pull-up asks for the same page.
					page++;
					loadData(page);
				}
			});
			allOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long itemId) {
					// The order id comes from the tapped row's own text view, not from
					// allOrderList.
					TextView idview=(TextView) view.findViewById(R.id.order_center_orderId);
					String id=idview.getText().toString();
					Intent intent;
					if(AppHolder.loginType.equals("2")){
						intent=new Intent(OrderSuperMarketCenterActivity.this,OrderDetailsTopGrateActivity.class);
					}else{
						 intent=new Intent(OrderSuperMarketCenterActivity.this, OrderSuperMarketDetailsActivity.class);
					}
					intent.putExtra("id", id);
					// the list view has a header row, so positions are shifted by one
					intent.putExtra("type", allOrderList.get(position-1).getOrderState());
					intent.putExtra("receiveState", allOrderList.get(position-1).getReceiveState());
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
	
	private void reLoadData() {
		try {
			page = 0;
			totalPage=1;
			loadSeq++;
			if (allOrderList == null) {
				allOrderList = new ArrayList<OrderInfo>();
			}
			// Clearing in place matters: after setData the adapter holds this same list, so the
			// notify below empties the visible rows.
			allOrderList.clear();
			orderCenterListAdapter.notifyDataSetChanged();
			OrderView.setShowFooter();
			loadData(0);
		} catch (Exception e) {
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * @param pages page index to request
	 */
	private void loadData(int pages) {
		try {
			// With totalPage 3, page 2 is the last, so the footer is hidden but the request still
			// goes out; page 3 returns with no request. After a reload totalPage is 1, so page 0
			// hides the footer until the response sets the real count.
			if(pages>=totalPage-1){
				OrderView.notifyDidMore();
				OrderView.setHideFooter();
				if(pages>=totalPage){
					OrderView.setHideFooter();
					return;
				}
			}
			SharedPreferences preferences =getSharedPreferences("User",Context.MODE_PRIVATE);
			String cafeteriaId = preferences.getString("cafeteriaId", null); 
			RequestParams params=new RequestParams();
			final int seq=loadSeq;
			waitDialog.show();
			// The body is a hand-built JSON string with single quotes and a fixed page size of 15;
			// if cafeteriaId was never stored in the User preferences, concatenation writes the
			// text null.
			params.put("data","{'cafeteriaId':'"+cafeteriaId+"','orderType':'"+type+"','currentPage':"+pages+",'pageNum':15}");
			mClient.post("http://api.example/partnerOrderCenter/2201",params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
					if(seq!=loadSeq) return;
					String fileContent = new String(responseBytes);
					isLoading = false;
					try {
						JSONObject root = new JSONObject(fileContent);
						String state=root.optString("result");
						String error = root.optString("error");
						// Only result "2200" counts as success; any other result shows the
						// server's error text.
						if (state.equals("2200")||state=="2200") {
							// optInt returns 0 when the field is missing; loadData then hides the
							// footer and returns for every page after 0.
							totalPage=(Integer) root.optInt("totalPage");
							JSONArray ja = (JSONArray)root.opt("orderInfo");
							// An empty page shows the no-data background and leaves allOrderList
							// as it was, so rows from earlier pages stay listed.
							if (ja.length() == 0) {
								waitDialog.dismiss();
								OrderView.setBackgroundResource(R.drawable.temporarilynodata);
								OrderView.notifyDidMore();
								OrderView.setHideFooter();
								OrderView.RefreshComplete();
							}else{
								OrderView.setBackgroundColor(0xFFffffff);
								for(int i=0 ;i<ja.length();i++){
									JSONObject jo = (JSONObject) ja.get(i);
									orderInfo=new OrderInfo();
									if(jo.optString("orderId")!=null){
										orderInfo.setOrderId(jo.optString("orderId"));
									}
									if(jo.optString("orderNo")!=null){
										orderInfo.setOrderNo(jo.optString("orderNo"));
									}
									if(jo.optString("createTime")!=null){
										orderInfo.setCreateTime(jo.optString("createTime"));
									}
									if(jo.optString("address")!=null){
										orderInfo.setAddress(jo.optString("address"));
									}
									if(jo.optString("mobile")!=null){
										orderInfo.setMobile(jo.optString("mobile"));
									}
									if(jo.optString("userName")!=null){
										orderInfo.setUserName(jo.optString("userName"));
									}
									if(jo.optString("orderState")!=null){
										orderInfo.setOrderState(jo.optString("orderState"));
									}
									if(jo.optString("receiveState")!=null){
										orderInfo.setReceiveState(jo.optString("receiveState"));
									}
									allOrderList.add(orderInfo);
								}
								waitDialog.dismiss();
								OrderView.setShowFooter();
								orderCenterListAdapter.setData(allOrderList);
								OrderView.notifyDidMore();
								OrderView.RefreshComplete();
							}
						}else{
							// Stepping page back means the next pull-up retries the page that
							// failed.
							page--;
							waitDialog.dismiss();
							OrderView.notifyDidMore();
							OrderView.RefreshComplete();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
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
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable throwable) {
					// Same stale-response check as in onSuccess, so an outdated failure neither
					// shows a toast nor moves page.
					if(seq!=loadSeq) return;
					OrderView.notifyDidMore();
					OrderView.setHideFooter();
					OrderView.RefreshComplete();
					page--;
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			);  
		} catch (Exception e) {
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
}
