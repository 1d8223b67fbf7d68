/*
 * Runs the main screen of a cafeteria account: a left sliding drawer shows the cafeteria's profile
 * from the "User" preferences plus a navigation list, and the main area is a pull-down list of
 * orders fetched ten per page by HTTP POST. onCreate and onNewIntent set up the drawer, then
 * InitView leads to initPullDownView and loadData(0), and InitLeftView fills the drawer. onResume
 * refreshes the profile, writes AppHolder.statu back into the order last clicked, and normally
 * reloads from page 0. The fields page, totalPage and orderInfeos are shared by the pull listener,
 * the HTTP callbacks and the handler. EventBus delivers the count of unread settlements to the
 * drawer adapter.
 */
package com.alvalix.ui.school;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MainListAdapter;
import com.alvalix.adapter.NavDrawerListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.NavDrawerItem;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.CommentActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.LoginChoseActivity;
import com.alvalix.ui.StatisticsActivity;
import com.alvalix.ui.SuggestionActivity;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.ui.menu.MenuClassActivity;
import com.alvalix.ui.menu.MenuDetailActivity;
import com.alvalix.ui.order.OrderCenterActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.system.SystemActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.OrderDetailsListView;
import com.alvalix.view.PullDownView;
import com.alvalix.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolMainActivity extends SlidingFragmentActivity {
	private SlidingMenu mSlidingMenu;
	private Button leftBtn;
	private NavDrawerListAdapter mAdapter;
	private OrderDetailsListView leftMenuList;
	private ArrayList<NavDrawerItem> mNavDrawerItems;
	private TypedArray leftMenuIconsTypeArray;
	private String[] leftMenuTitles;
	private PullDownView mPullDownView;
	private MainListAdapter mainAdapter;
	private ListView mainOrderList;
	private ImageView topMainLeft;
	private TextView name, time, type,notreadnum;
	private RoundImageView topImg;
	private LinearLayout leftBusiness;
	/**
	 * Zero-based index of the last page requested; onMore increments it and failed loads decrement
	 * it.
	 */
	private int page = 0;
	private OrderInfo orderInfo = new OrderInfo();
	/**
	 * Drawer row to mark as checked; it stays -1 in this class, so row 0 is checked.
	 */
	private int selected = -1;
	private SharedPreferences sp;
	private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	/**
	 * Page count reported by the server. It starts at 1 so that page 0 is always requested.
	 */
	private Integer totalPage = 1;
	private Integer totalNum = 0;
	/**
	 * Static, so the press-back-twice window spans every instance of this activity in the process.
	 */
	private static Boolean isExit = false;
	private int notReadCommCount=0;
	private RatingBar mRatingBar;
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setBehindContentView(R.layout.left);
		mSlidingMenu = getSlidingMenu();
		waitDialog = new WaitDialog(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// The drawer takes 70% of the screen width stored in AppHolder; for example, 1080 px gives
		// 756 px.
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		mSlidingMenu.setFadeDegree(0.4f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		notReadCommCount=sp.getInt("notReadCommCount", 0);
		InitView();
		InitLeftView();
		// EventBus throws if the same subscriber is registered twice, so registration is guarded;
		// onDestroy undoes it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	/**
	 * Calls run() directly rather than start(), so the runnable executes on the calling thread and
	 * only posts message 1 to the handler, which reloads page 0.
	 */
	public void getHander(){
		thread.run();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setBehindContentView(R.layout.left);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		mSlidingMenu.setFadeDegree(0.4f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		notReadCommCount=sp.getInt("notReadCommCount", 0);
		InitView();
		InitLeftView();
	  
	}
	@Override
	protected void onResume() {
		super.onResume();
		sp = this.getSharedPreferences("User", Context.MODE_PRIVATE);
		// AppHolder.postion holds the raw list position recorded by the order click handler; list
		// positions are two ahead of orderInfeos indices, so position 5 updates orderInfeos[3].
		// Values of 1 or less, including the -1 reset, skip the update.
		int po=AppHolder.postion;
		if (po>1) {
			if (orderInfeos.size()>0) {
				orderInfeos.get(po-2).setOrderState(AppHolder.statu);
				mainAdapter.notifyDataSetChanged();
				// Clearing both values makes sure the same state change is written back only once.
				AppHolder.postion=-1;
				AppHolder.statu=null;
			}
			
		}
		name.setText(sp.getString("hallName", ""));
		String cantingtime="24小时营业";
		// fullTimeBusiness "0" shows the two stored hour ranges, and "1" shows the 24-hour text.
		// Any other value leaves the previous text unchanged.
		if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
			time.setText("营业时间：" + sp.getString("firstBusinesshours", "")
					+ "  "+sp.getString("secondBusinesshours", ""));
		}else if(sp.getString("fullTimeBusiness", "").trim().equals("1")){
			time.setText("营业时间："+cantingtime);
		}
		type.setText(sp.getString("hallKind", ""));
		ZApplication.setImage(sp.getString("hallImg", ""), topImg, true, null);
		// replase is set to true right after this check, so every resume reloads the order list
		// from page 0 unless another screen clears the flag in between.
		if (AppHolder.replase) {
			page = 0;
			totalPage= 1;
			InitView();
		}

		AppHolder.replase = true;
		notReadCommCount=sp.getInt("notReadCommCount", 0);
		// The badge appears only for a positive count; zero or negative hides it entirely.
		if (notReadCommCount>0) {
			notreadnum.setText(""+notReadCommCount);
			notreadnum.setVisibility(View.VISIBLE);
		}else{
			notreadnum.setVisibility(View.GONE);
		}
		InitLeftView();
	}

	/**
	 * Looks up the pull-down view, clears its pending "more" and refresh states, then rebuilds the
	 * list adapter and loads page 0 through initPullDownView.
	 */
	private void InitView() {
		topMainLeft = (ImageView) findViewById(R.id.top_main_left);
		mPullDownView = (PullDownView) findViewById(R.id.main_order);
	
		mPullDownView.notifyDidMore();
		mPullDownView.RefreshComplete();
		mPullDownView.getListView();
		initPullDownView();
	}
	/**
	 * Looks up the drawer views, builds the navigation list from the nav_school_items titles and
	 * nav_school_icons arrays, and wires the drawer click handlers. Any exception during setup
	 * opens BootActivity instead; this activity stays alive.
	 */
	public void InitLeftView() {
		try {
        leftBtn = (Button) findViewById(R.id.left_btn);
		topImg = (RoundImageView) findViewById(R.id.left_top_Img);
		name = (TextView) findViewById(R.id.left_top_name);
		time = (TextView) findViewById(R.id.left_top_time);
		type = (TextView) findViewById(R.id.left_top_type);
		leftBusiness = (LinearLayout) findViewById(R.id.left_business);
		mRatingBar=(RatingBar) findViewById(R.id.chef_today_bar);
		notreadnum = (TextView) findViewById(R.id.notreadnum);
		leftMenuTitles = getResources().getStringArray(R.array.nav_school_items);
		leftMenuIconsTypeArray = getResources().obtainTypedArray(
				R.array.nav_school_icons);
		leftMenuList = (OrderDetailsListView) findViewById(R.id.left_menu);
		mNavDrawerItems = new ArrayList<NavDrawerItem>();
		// The adapter receives the list while it is still empty; the items are appended to
		// mNavDrawerItems further down, after setAdapter.
		mAdapter = new NavDrawerListAdapter(this, mNavDrawerItems);
		mAdapter.getnotReadNum(notReadCommCount);
		mAdapter.setNotReadSettle(sp.getInt("notReadSettle", 0));
		leftMenuList.setAdapter(mAdapter);
		leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Position 0 only closes or opens the drawer; positions 1 to 10 each open one
				// screen, in the order of the nav_school_items titles.
				switch (position) {
				
				case 0:
					mSlidingMenu.toggle();
					break;
				case 1:
					Intent schoolIntent = new Intent(SchoolMainActivity.this,SchoolPurchase.class);
					startActivity(schoolIntent);
					break;
				case 2:
					Intent homeIntent = new Intent(SchoolMainActivity.this,BusinessDetailActivity.class);
					startActivity(homeIntent);
					break;
				case 3:
					Intent intent3 = new Intent(SchoolMainActivity.this,SettleActivity.class);
					startActivity(intent3);
					break;
				case 4:
					Intent menuInfo = new Intent(SchoolMainActivity.this,MenuDetailActivity.class);
					startActivity(menuInfo);
					break;
				case 5:
					Intent menuClass = new Intent(SchoolMainActivity.this,MenuClassActivity.class);
					startActivity(menuClass);
					break;
				case 6:
					Intent intent4 = new Intent(SchoolMainActivity.this,OrderCenterActivity.class);
					startActivity(intent4);
					break;
				case 7:
					Intent intent6= new Intent(SchoolMainActivity.this,StatisticsActivity.class);
					startActivity(intent6);
					break;
				case 8:
					Intent comment = new Intent(SchoolMainActivity.this,CommentActivity.class);
					startActivity(comment);
					break;
				case 9:
					Intent suggestion = new Intent(SchoolMainActivity.this,SuggestionActivity.class);
					startActivity(suggestion);
					break;
				case 10:
					Intent system = new Intent(SchoolMainActivity.this,SystemActivity.class);
					startActivity(system);
					break;
				}
			}
		});
		if (selected != -1) {
			leftMenuList.setItemChecked(selected, true);
			leftMenuList.setSelection(selected);
		} else {
			leftMenuList.setItemChecked(0, true);
			leftMenuList.setSelection(0);
		}
		for (int i = 0; i < leftMenuTitles.length; i++) {
			mNavDrawerItems.add(new NavDrawerItem(leftMenuTitles[i],
					leftMenuIconsTypeArray.getResourceId(i, -1)));
		}
		// The TypedArray must not be read after recycle, which is why each call to InitLeftView
		// obtains a fresh one.
		leftMenuIconsTypeArray.recycle();
		float starimgnum=sp.getFloat("starNum", 0);
		// Values above 5 are clamped to five stars; negative values pass through unchanged.
		if(starimgnum>5){
			starimgnum=5;
		}
		mRatingBar.setRating(starimgnum);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// pingTaiType holds a JSON array string, defaulting to "[]". With zero or one
				// entry, the button unbinds push and logs out via loadDatePush; with two or more,
				// it opens the login chooser. A malformed string is only logged.
				String pingTaiType = getSharedPreferences("User", Context.MODE_PRIVATE).getString("pingTaiType", "[]");
				try {
					JSONArray array = new JSONArray(pingTaiType);
					if (array == null || array.length() <=1 ) {
							loadDatePush();
					}else{
						Intent intent = new Intent(SchoolMainActivity.this, LoginChoseActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		topMainLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSlidingMenu.showMenu();
			}
		});

		leftBusiness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(SchoolMainActivity.this,
						BusinessDetailActivity.class);
				startActivity(intent);
			}
		});
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
	    	startActivity(intent);
		}
	}

	// 实现按返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, returns false without calling super; back additionally runs
		// the two-press exit check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets isExit and shows a hint, and a Timer clears the flag after 2000 ms. A
	 * second press within that window finishes the activity and ends the process with
	 * System.exit(0).
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Creates a fresh MainListAdapter for the order list, hooks pull-to-refresh to reLoadData and
	 * load-more to loadData(page + 1), then requests page 0.
	 */
	private void initPullDownView() {
 		try {
		mPullDownView = (PullDownView) findViewById(R.id.main_order);
		mainOrderList = mPullDownView.getListView();
		mainAdapter = new MainListAdapter(this, sp);
		mainOrderList.setAdapter(mainAdapter);

		mPullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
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
		mainOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The first two list positions have no order behind them, so only positions of 2
				// or more map to orderInfeos[position - 2].
				if(position>1){
				// The position and current state are stored in AppHolder so onResume can copy the
				// state back into this order after the details screen returns.
				AppHolder.postion = position;
				AppHolder.statu = orderInfeos.get(position - 2).getOrderState();
				TextView idview = (TextView) view
						.findViewById(R.id.main_today_order_orderId);
				// The order id is read from the clicked row's text view rather than from
				// orderInfeos.
				String id = idview.getText().toString();
				Intent intent = new Intent(SchoolMainActivity.this,
						OrderDetailsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", orderInfeos.get(position - 2).getOrderState());
				startActivity(intent);
				}
			}
		});
		loadData(0);
 		} catch (Exception e1) {
 			Intent intent = new Intent(this, BootActivity.class);
 	    	startActivity(intent);
 		}
	}

	/**
	 * Resets paging to page 0 and a page count of 1, then reloads. It notifies the drawer adapter
	 * rather than the order adapter, and shows the footer again.
	 */
	private void reLoadData() {
 		try {
		page = 0;
		totalPage = 1;
		if (orderInfeos == null) {
			orderInfeos = new ArrayList<OrderInfo>();
		}
		loadData(0);
		mAdapter.notifyDataSetChanged();
		mPullDownView.setShowFooter();
 		} catch (Exception e) {
 			Intent intent = new Intent(this, BootActivity.class);
 	    	startActivity(intent);
 		}
	}

	private void loadData(final int pages) {
 		try {
		// Stops once the requested page reaches the known page count. For example, with totalPage
		// 3, load-more moves page through 1 and 2; at 3 the footer is hidden and no request is
		// made.
		if (pages >= totalPage) {

			mPullDownView.setHideFooter();
		} else {
			RequestParams params = new RequestParams();
			String cafeteriaId = getSharedPreferences("User", Context.MODE_PRIVATE).getString(
					"cafeteriaId", null);
			waitDialog.show();
			// The body is one form field whose value is a single-quoted JSON-like string with the
			// cafeteria id, the page index and a page size of 10.
			params.put("data", "{'cafeteriaId':'" + cafeteriaId
					+ "','currentPage':" + pages + ",'pageNum':10}");

			mClient.post("http://www.shop.example/partnerHome/2001", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBytes) {
							String str2 = new String(responseBytes);
							try {
								JSONObject response = new JSONObject(str2);
								String success = response.optString("result");
								String error = response.optString("error");
								// This assignment runs before the result code is checked, so any
								// response replaces totalPage; if the key is absent, optInt gives
								// 0.
								totalPage = response.optInt("totalPage");
								// This checks the page field rather than the pages argument, so
								// the old rows are dropped whenever the current page is 0, before
								// the new rows are appended.
								if (page == 0) {
								   orderInfeos.clear();
								}
								if (success.equals("2000")) {
									totalPage = response.optInt("totalPage");
									totalNum = response.optInt("totalNum");
									// The total order count and partner state are also published
									// through AppHolder, and the state is persisted as
									// businessStatus in the "User" preferences.
									AppHolder.countNum = totalNum;
									AppHolder.businessStatus=response.optString("partnerState");
									SharedPreferences sp1 = getSharedPreferences("User", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor1 = sp1.edit();
									editor1.putString("businessStatus", response.optString("partnerState"));
									editor1.commit();
									JSONArray ja = (JSONArray) response.opt("orderInfo");
									// With no orders, the list shows the no-data background and
									// hides the footer. The adapter is not given data on this
									// path.
									if (totalNum == 0 || ja.length() == 0) {
										mPullDownView
												.setBackgroundResource(R.drawable.temporarilynodata);
										waitDialog.dismiss();
										mPullDownView.notifyDidMore();
										mPullDownView.setHideFooter();
										mPullDownView.RefreshComplete();
									} else {
								        mPullDownView.setBackgroundColor(Color.WHITE);
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										orderInfo = new OrderInfo();
										// optString returns an empty string rather than null for
										// missing keys, so these checks always pass and missing
										// fields become "".
										if (jo.optString("orderId") != null) {
											orderInfo.setOrderId(jo
													.optString("orderId"));
										}
										if (jo.optString("orderNo") != null) {
											orderInfo.setOrderNo(jo
													.optString("orderNo"));

										}
										if (jo.optString("createTime") != null) {
											orderInfo.setCreateTime(jo
													.optString("createTime"));

										}
										if (jo.optString("address") != null) {
											orderInfo.setAddress(jo
													.optString("address"));

										}
										if (jo.optString("mobile") != null) {
											orderInfo.setMobile(jo
													.optString("mobile"));

										}
										if (jo.optString("userName") != null) {
											orderInfo.setUserName(jo
													.optString("userName"));

										}
										if (jo.optString("orderState") != null) {
											orderInfo.setOrderState(jo
													.optString("orderState"));

										}
										orderInfo.setRemark(jo
												.optString("remark"));
										orderInfo.setServiceTime(jo
												.optString("serviceTime"));
										orderInfeos.add(orderInfo);
									}
									waitDialog.dismiss();
									mPullDownView.setShowFooter();
									// The whole accumulated list is handed to the adapter each
									// time, so earlier pages stay visible under new ones.
									mainAdapter.setData(orderInfeos);
									mPullDownView.notifyDidMore();
									mPullDownView.RefreshComplete();
									}
									waitDialog.dismiss();
								} else {
									// On a non-2000 result the page counter is rolled back so the
									// next load-more asks for the same page again. From page 0 it
									// drops to -1, and the next onMore returns it to 0.
									page--;
									waitDialog.dismiss();
									mPullDownView.notifyDidMore();
									mPullDownView.RefreshComplete();
									Toast.makeText(getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								page--;
								waitDialog.dismiss();
								mPullDownView.notifyDidMore();
								mPullDownView.RefreshComplete();
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// A network failure rolls the page back like an error result, but also
							// hides the footer until a refresh shows it again.
							page--;
							waitDialog.dismiss();
							mPullDownView.notifyDidMore();
							mPullDownView.setHideFooter();
							mPullDownView.RefreshComplete();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
	    	startActivity(intent);
		}
	}
	/**
	 * Posts the cafeteria id with the bUserId and channelId from the "Push" preferences to the
	 * push-unbind endpoint. On result "2300" it blanks the stored password, opens LoginActivity
	 * and finishes this screen; otherwise it shows the server's error text.
	 */
	private void loadDatePush(){
		String cafeteriaId = sp.getString("cafeteriaId", null);
		SharedPreferences push = getSharedPreferences("Push", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("data", "{'userId':'" + cafeteriaId
				+ "','bUserId':'" + push.getString("bUserId", "") + "','channelId':'" + push.getString("channelId", "") + "','device':'3','target':'1'}");
		waitDialog.show();
		mClient.post("https://www.shop.example/partnerInstall/2314", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				String str2 = new String(responseBytes);
				try {
					JSONObject response = new JSONObject(str2);
					String success = response.optString("result");
					String error = response.optString("error");
					if (success.equals("2300")) {
						waitDialog.dismiss();
						Intent intent = new Intent(SchoolMainActivity.this,LoginActivity.class);
						SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pwd", "");
						editor.commit();
						startActivity(intent);
						SchoolMainActivity.this.finish();
					}else{
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								error, Toast.LENGTH_SHORT).show();
						
					}
				} catch (Exception e) {
					waitDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Created while the activity is being constructed, so it handles messages on the main looper.
	 * Message 1 resets paging and reloads the first page.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				page = 0;
				totalPage= 1;
				loadData(page);
			}

		}
	};

	final Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	});
	/**
	 * Runs on the main thread for any Integer posted to the default EventBus and shows it as the
	 * drawer's unread settlement count.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainThread(Integer count){
		mAdapter.setNotReadSettle(count);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
