/*
 * Shows group-sell sales statistics as a paged list of item rows plus a total price, fetched from
 * a server for a chosen period. Four tabs set the static type; the first three then call
 * reLoadData, which resets paging and clears the list before loadData asks for page 0.
 * Pull-to-refresh also calls reLoadData, and pull-for-more increments page and loads it. loadData
 * posts the period, the picked start and end times and the page number. Its reply handler fills
 * OrderInfo rows into the adapter, updates totalPage and the total label, and moves page back by
 * one on any failure.
 */
package com.alvalix.ui.groupsell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.GroupSellOrderAdapter;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSellStatisticsActivity extends Activity {
	/**
	 * Static, so the value is shared by every instance of this activity and outlives it; initView
	 * resets it to 0 on each creation. It is sent as the type field in every request, and the four
	 * tabs set 0 to 3.
	 */
	private static String type = "0";// 营业额类型
	/**
	 * Static index of the last page requested: reLoadData resets it to 0, onMore increments it
	 * before loading, and failure paths decrement it so the next pull asks for the same page
	 * again.
	 */
	private static int page = 0;// 页数
	private AsyncHttpClient mClient = new AsyncHttpClient();
	
	private ImageView returnBtn;// 返回
	private TextView today,week,month,time;// 营业额时间的四个字体
	private TextView todayLin,weekLin,monthLin,timeLin;// 四个下划线
	private RelativeLayout relativeLayout;// 订单 
	private LinearLayout statisticsRel;// 全部、已完成、未完成、已取消，及四个订单
	
	private PullDownView OrderView;
	private ListView allOrderListView;
	private GroupSellOrderAdapter orderCenterListAdapter;
	private OrderInfo orderInfo;
	private TextView priceTotal;//总计
	private TextView startDateTime;// 开始时间
	private TextView endDateTime;// 结束时间
	/**
	 * Stays empty until a picker reply arrives, and is sent as startTime in every request whatever
	 * the type.
	 */
	private String initStartDateTime="";// 开始时间存入变量
	private String initEndDateTime="";//结束时间存入变量
	private LinearLayout topLin;
	private Button seachBtm;// 按时间查询
	/**
	 * Replaced with a new list at the start of every request, so it holds only the rows of the
	 * latest page handed to the adapter.
	 */
	private List<OrderInfo> allOrderList = new ArrayList<OrderInfo>(); 

	/**
	 * Set after the first reLoadData in initOrderList, so that initial load is started once.
	 */
	private boolean isLoading = false;
	private WaitDialog waitDialog;

	/**
	 * Upper bound for paging, taken from the last successful reply; reLoadData resets it to 1 so
	 * page 0 is always requested.
	 */
	private Integer  totalPage = 1;
	private Integer totalNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.groupsell_statistics);
		waitDialog = new WaitDialog(this);
		initView();
	}
	 
	/**
	 * Binds every view before initLinstener and initOrderList, because both use these fields and
	 * the first load touches OrderView and the adapter.
	 */
	private void initView(){
		//订单    
		OrderView = (PullDownView) findViewById(R.id.groupsell_order);
        OrderView.notifyDidMore();
        OrderView.RefreshComplete();
		// type is static and may still hold an earlier instance's value, so it is reset here
		// before the first load.
		type = "0";
		seachBtm = (Button) findViewById(R.id.time_btn);//查询
		today = (TextView) findViewById(R.id.statistics_today);//今天
		week = (TextView) findViewById(R.id.statistics_week);//星期
		month = (TextView) findViewById(R.id.statistics_moon);//月
		time = (TextView) findViewById(R.id.statistics_time);//时间
		todayLin = (TextView) findViewById(R.id.statistics_today_lin);//下划线
		weekLin = (TextView) findViewById(R.id.statistics_week_lin);//下划线
		monthLin = (TextView) findViewById(R.id.statistics_moon_lin);//下划线
		timeLin = (TextView) findViewById(R.id.statistics_time_lin);//下划线
		returnBtn = (ImageView) findViewById(R.id.statistics_top_left);//返回
		topLin=(LinearLayout)findViewById(R.id.statistics_time_linout);//输入框的父类布局控件
		startDateTime=(TextView)findViewById(R.id.statistics_begintime);
		endDateTime=(TextView)findViewById(R.id.statistics_endtime);
		priceTotal=(TextView)findViewById(R.id.groupsell_totalPrice);
		statisticsRel=(LinearLayout)findViewById(R.id.statistics_rel);//全部、已完成、未完成、已取消，整体布局。包括表格与全部已完成按钮
		relativeLayout = (RelativeLayout) findViewById(R.id.statistics_order);
		initLinstener();
		initOrderList();//初始化全部订单累表
	}
	
	
	// 初始化全部订单
	private void initOrderList() {
		// The adapter is attached before the first reLoadData, which notifies it; any exception
		// here starts BootActivity instead.
		try {
			allOrderListView = OrderView.getListView();

			orderCenterListAdapter = new GroupSellOrderAdapter(this);
			allOrderListView.setAdapter(orderCenterListAdapter);
			if (!isLoading) {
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
					// Incremented before loadData, which sends no request once page reaches
					// totalPage.
					page++;
					loadData(page);
				}
			});
		} catch (Exception e1) {
			Intent intent = new Intent(GroupSellStatisticsActivity.this, BootActivity.class);
			startActivity(intent); 
		}
	}
	
	   /**
	    * Starts a listing over. Example: totalPage is reset to 1, so loadData(0) hides the footer
	    * (0 >= 0) but still sends the request (0 < 1).
	    */
	   private void  reLoadData() {
	    	try{
				page = 0;
				totalPage=1;
				if (allOrderList == null) {
					allOrderList = new ArrayList<OrderInfo>();
				} 
				allOrderList.clear();
				orderCenterListAdapter.notifyDataSetChanged();
			
				OrderView.setShowFooter();
				loadData(0);
			}catch(Exception e){
				Intent intent = new Intent(GroupSellStatisticsActivity.this, BootActivity.class);
				startActivity(intent); 
			}
	    }
	   
	/**
	 * Each period tab highlights its own label and underline, mutes the other three, hides the
	 * date row and shows the statistics panel, then sets type and reloads.
	 */
	private void initLinstener() {// 监听
		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today.setTextColor(0xffff332d);
				todayLin.setBackgroundColor(0xffff332d);
				week.setTextColor(0xff888888);
				month.setTextColor(0xff888888);
				time.setTextColor(0xff888888);
				weekLin.setBackgroundColor(0xffcacaca);
				monthLin.setBackgroundColor(0xffcacaca);
				timeLin.setBackgroundColor(0xffcacaca);
				topLin.setVisibility(View.GONE);
				statisticsRel.setVisibility(View.VISIBLE);
				type = "0";
			 	// Starts over from page 0, so an empty earlier reply cannot block the request.
			 	reLoadData();
			}
		});

		week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today.setTextColor(0xff888888);
				todayLin.setBackgroundColor(0xffcacaca);
				week.setTextColor(0xffff332d);
				month.setTextColor(0xff888888);
				time.setTextColor(0xff888888);
				weekLin.setBackgroundColor(0xffff332d);
				monthLin.setBackgroundColor(0xffcacaca);
				timeLin.setBackgroundColor(0xffcacaca);
				topLin.setVisibility(View.GONE);
				statisticsRel.setVisibility(View.VISIBLE);
				type = "1";
				reLoadData();
			}
		});
		month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today.setTextColor(0xff888888);
				todayLin.setBackgroundColor(0xffcacaca);
				week.setTextColor(0xff888888);
				month.setTextColor(0xffff332d);
				time.setTextColor(0xff888888);
				weekLin.setBackgroundColor(0xffcacaca);
				monthLin.setBackgroundColor(0xffff332d);
				timeLin.setBackgroundColor(0xffcacaca);
				topLin.setVisibility(View.GONE);
				statisticsRel.setVisibility(View.VISIBLE);
				type = "2";
				reLoadData();
			}
		});
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today.setTextColor(0xff888888);
				todayLin.setBackgroundColor(0xffcacaca);
				week.setTextColor(0xff888888);
				month.setTextColor(0xff888888);
				time.setTextColor(0xffff332d);
				weekLin.setBackgroundColor(0xffcacaca);
				monthLin.setBackgroundColor(0xffcacaca);
				timeLin.setBackgroundColor(0xffff332d);
				// The custom-range tab only shows the date row and sets type 3; nothing loads
				// until the search button finds both dates set.
				topLin.setVisibility(View.VISIBLE);
				statisticsRel.setVisibility(View.GONE);
				//显示时间选择，等待用户选择时间 
				type = "3";
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//选择时间
		startDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new picker. Its listener writes the chosen string to the label
				// and to the field sent as startTime, then dismisses the picker.
				final TimePickerFragment tm = new TimePickerFragment(GroupSellStatisticsActivity.this);
				tm.showDialogForTiems();
				tm.setLinstener(new OnGetTimesListener() {
					@Override
					public void getString(String dateTime) {
						startDateTime.setText(dateTime);
						initStartDateTime = dateTime;
						tm.dismiss();
					}
				});
			}
		});
		
		endDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TimePickerFragment tm = new TimePickerFragment(GroupSellStatisticsActivity.this);
				tm.showDialogForTiems();
				tm.setLinstener(new OnGetTimesListener() {
					@Override
					public void getString(String dateTime) {
						endDateTime.setText(dateTime);
						initEndDateTime = dateTime;
						tm.dismiss();
					}
				});
			}
		});
		
		
		seachBtm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "3";
				// Both dates must be non-empty; otherwise only a toast is shown and no request is
				// made. The statistics panel hidden by the custom tab is shown again before
				// reloading.
				if (!"".equals(initStartDateTime) && !"".equals(initEndDateTime)) {
					statisticsRel.setVisibility(View.VISIBLE);
					reLoadData();
				}else {
					Toast.makeText(getApplicationContext(), "开始时间结束时间不允许为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void loadData(final int pages){
		try{
		// Hides the footer when the requested page is the last known one. Example: with totalPage
		// 3, pages 0 and 1 keep the footer and page 2 hides it.
		if( pages >= totalPage-1) {
			OrderView.notifyDidMore();
			OrderView.setHideFooter();
		}

		// Past the last page no request is sent, and page keeps its incremented value until
		// onRefresh or a tab resets it.
		if(pages >= totalPage) {
			OrderView.setHideFooter();
		}else {
			allOrderList = new ArrayList<OrderInfo>();
			SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
			// Read from the User preferences on each call; a missing key yields null, which the
			// concatenation below writes as the text null.
			String cafeteriaId = preferences.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			waitDialog.show();
			// The data parameter is a JSON-like string built by concatenation with single quotes,
			// with currentPage unquoted and pageSize fixed at 15.
			params.put("data","{'cafeteriaId':'" + cafeteriaId
					+ "','type':'"+type+"','startTime':'"+initStartDateTime+"','endTime':'"+initEndDateTime+"','currentPage':"+pages+",'pageSize':15}");
			mClient.post("https://www.groupsell.example/gPartner/2703",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String result = new String(responseBody);
							try {
								JSONObject datajson = new JSONObject(result);
								String results = datajson.optString("result");
								String error = datajson.optString("error");
								// Only this result code counts as success; any other value shows
								// the reply's error text and moves page back by one.
								if(results.equals("2700") || results== "2700"){
								totalPage = datajson.optInt("totalPage");
								JSONArray dataList = (JSONArray)datajson.opt("dataList");
								// A missing or non-numeric totalPrice makes parseDouble throw,
								// which lands in the catch below; otherwise a value such as 12.5
								// shows as 12.50.
								String priceTotals=String.format("%.2f", Double.parseDouble(datajson.optString("totalPrice")));
								priceTotal.setText("总计："+ priceTotals +"元");
								// An empty page shows the no-data background and ends paging.
								if (dataList.length() == 0){
									waitDialog.dismiss();
									OrderView.setBackgroundResource(R.drawable.temporarilynodata);
									OrderView.notifyDidMore();
									OrderView.setHideFooter();
									OrderView.RefreshComplete();
									}else {
									// Maps each item's fields: name to order number, number to box
									// price (a count), price to dPrice, and sumPrice to total
									// price.
									for(int i=0;i<dataList.length();i++){
									JSONObject job = (JSONObject) dataList.get(i);
									orderInfo = new OrderInfo();
									orderInfo.setOrderNo(job.optString("name"));
									orderInfo.setBoxPrice(job.optDouble("number"));//份数
									orderInfo.setdPrice(job.optDouble("price"));//价格
									orderInfo.setTotalPrice(job.optDouble("sumPrice"));//总价
									allOrderList.add(orderInfo);
								}
								
								waitDialog.dismiss();
								// Clears the no-data background that an earlier empty reply may
								// have set.
								OrderView.setBackgroundResource(0);
								OrderView.setShowFooter();
								orderCenterListAdapter.setData(allOrderList);
								OrderView.notifyDidMore();
								OrderView.RefreshComplete();
								}
							}else {
								// Undoes the increment from onMore so that the next pull requests
								// the same page.
								page--;
								waitDialog.dismiss();
								OrderView.notifyDidMore();
								OrderView.RefreshComplete();
								Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
							} 
							} catch (Exception e) {
								// A parse error, a dataList that is not an array, or a bad total
								// ends here with the same rollback as a server error, but with no
								// toast.
								page--;
								waitDialog.dismiss();
								OrderView.notifyDidMore();
								OrderView.RefreshComplete();
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On a network or HTTP failure the footer is hidden as well, page is
							// moved back and a connection toast is shown.
							OrderView.notifyDidMore();
							OrderView.setHideFooter();
							OrderView.RefreshComplete();
							page--;
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		}
		}catch(Exception e){
			// Any exception while preparing the request sends the user to BootActivity.
			Intent intent = new Intent(GroupSellStatisticsActivity.this, BootActivity.class);
			startActivity(intent); 
		}
	}
}
