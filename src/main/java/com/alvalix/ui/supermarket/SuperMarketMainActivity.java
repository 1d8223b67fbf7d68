/*
 * Shows the merchant's home screen: a pull-to-refresh, paged order list loaded from a server, and
 * a left sliding menu with shop details, star rating, unread badges, navigation entries and
 * logout. onCreate sets up the sliding menu, then calls InitView, which builds the order list and
 * requests page 0, then InitLeftView, which binds the menu views and listeners. onResume reads the
 * "User" preferences again to redraw shop details, writes back the state of an order opened in the
 * details screen through AppHolder.postion and AppHolder.statu, and reloads the list when
 * AppHolder.replase is set. The fields page and totalPage are shared by the pull listener,
 * reLoadData and the response handlers. An EventBus subscription updates the unread settlement
 * count, registered in onCreate and unregistered in onDestroy.
 */
package com.alvalix.ui.supermarket;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 首页
 *
 */
public class SuperMarketMainActivity extends SlidingFragmentActivity{
    /**
     * Found again by initPullDownView; every load calls it to show or hide the footer and to end
     * the refresh and load-more animations.
     */
    private PullDownView mPullDownView;
    private ListView mainOrderList;
    /**
     * Replaced each time initPullDownView runs and fed the whole accumulated orderInfeos list
     * after each successful page.
     */
    private SuperMarketMainListAdapter mainAdapter;
    private ImageView topMainLeft;
    private SlidingMenu mSlidingMenu;
    private OrderDetailsListView leftMenuList;
    /**
     * Icons are read by the same index as leftMenuTitles, then the array is recycled in
     * InitLeftView.
     */
    private TypedArray leftMenuIconsTypeArray;
    private String[] leftMenuTitles;
    private ArrayList<NavDrawerItem> mNavDrawerItems;
    private NavDrawerListAdapter mAdapter;
    private Button leftBtn;
    private RoundImageView topImg;
    private TextView name;
    private TextView time;
    private TextView type;
    private LinearLayout leftBusiness;
    private WaitDialog waitDialog;
    private TextView notreadnum;
    /**
     * Must be assigned before InitView runs, because initPullDownView hands it to the list adapter
     * and loadDatePush reads cafeteriaId from it.
     */
    private SharedPreferences sp;
    private RatingBar mRatingBar;
    /**
     * Zero-based page last asked for; onMore adds one, and each failed or rejected response takes
     * one off so the same page is asked for again.
     */
    private int page = 0;//表示第几页
    /**
     * Reassigned to a fresh object for each parsed order row in loadData.
     */
    private OrderInfo orderInfo = new OrderInfo();
    /**
     * -1 makes InitLeftView check menu row 0.
     */
    private int selected = -1;
    /**
     * Order rows in list order: list position p maps to index p - 2, so position 2 is index 0.
     */
    private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
    private AsyncHttpClient mClient = new AsyncHttpClient();
    /**
     * Starts at 1 so the first loadData(0) passes the guard 0 >= totalPage and sends a request;
     * each response overwrites it.
     */
    private Integer totalPage = 1;
    private Integer totalNum = 0;
    private int notReadCommCount = 0;
    private ProgressDialog dialog;
    /**
     * Static, so the double-press window is shared by every instance; the timer task in
     * exitBy2Click clears it.
     */
    private static Boolean isExit = false;
    private  List<String> array;
    
    @Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Registers for the Integer events handled by onMainThread; onDestroy must unregister it.
        EventBus.getDefault().register(this);
        setBehindContentView(R.layout.left);
        mSlidingMenu = getSlidingMenu();
        waitDialog = new WaitDialog(this);
        // customize the SlidingMenu
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // The menu takes 70% of AppHolder.width, e.g. 1080 × 0.7 = 756 pixels, truncated to an
        // int.
        mSlidingMenu.setBehindWidth((int) (AppHolder.width*0.7));// 设置SlidingMenu菜单的宽度
        mSlidingMenu.setFadeDegree(0.40F);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Assigned before InitView, which passes this instance to the list adapter.
        sp = getSharedPreferences("User",Context.MODE_PRIVATE);
        notReadCommCount = sp.getInt("notReadCommCount", 0);
        // InitView runs first and loads page 0; InitLeftView then binds the views that onResume
        // fills with shop details.
        InitView();
        InitLeftView();
    }
    /*
     * 再按一次退出程序
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is not called for any key, so back presses go only through exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}
	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// First press: arm the flag, show a hint and start a 2000 ms timer that disarms it.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			final Timer exitTimer = tExit;
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread; cancelling afterwards ends that thread.
					isExit = false; // 取消退出
					exitTimer.cancel();
				}
			}, 2000); // 2秒后取消退出状态
		} else {
			// A second press inside the 2 second window finishes the screen and ends the process.
			finish();
			System.exit(0);
		}
	}
    /**
     * Inflates the menu layout again and applies the same menu settings as onCreate, then binds
     * the menu views again; the order list is not reloaded here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	setBehindContentView(R.layout.left);
        mSlidingMenu = getSlidingMenu();
        // customize the SlidingMenu
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setBehindWidth((int) (AppHolder.width*0.7));// 设置SlidingMenu菜单的宽度
        mSlidingMenu.setFadeDegree(0.40F);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Uses the sp field, which onCreate has already assigned.
        notReadCommCount = sp.getInt("notReadCommCount", 0);
        InitLeftView();
    }

    @Override
	protected void onResume() {
		super.onResume();
		try {
			sp = getSharedPreferences("User", Context.MODE_PRIVATE);
			// Set by the order click handler; a value above 1 means an order row was opened, e.g.
			// position 3 updates orderInfeos index 1 with AppHolder.statu.
			int po = AppHolder.postion;
			// 重新获取订单状态，刷新数据
			if (po > 1 && orderInfeos.size() > 0) {
				orderInfeos.get(po - 2).setOrderState(AppHolder.statu);
				mainAdapter.notifyDataSetChanged();
				// Reset so the same state is written back only once.
				AppHolder.postion = -1;
				AppHolder.statu = null;
			}
			// 店铺基本信息显示
			name.setText(sp.getString("hallName", ""));
			String cantingtime = "24小时营业";
			// "0" shows the first hours plus the second hours unless those are empty or "-"; "1"
			// shows the 24-hour text; any other value leaves the time text as it was.
			if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
				String showTime = "营业时间：" + sp.getString("firstBusinesshours", "") + "  ";
				String tmp = sp.getString("secondBusinesshours", "");
				if (!TextUtils.isEmpty(tmp) && !"-".equals(tmp)) {
					showTime += tmp;
				}
				time.setText(showTime);
			} else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
				time.setText("营业时间：" + cantingtime);
			}
			type.setText(sp.getString("hallKind", ""));
			// Depends on InitLeftView having bound topImg, name, time and type; if one is null,
			// the catch below opens BootActivity.
			ZApplication.setImage(sp.getString("hallImg", ""), topImg, true,
					null);
			// 刷新一下页面 判断是否为true
			if (AppHolder.replase) {
				page = 0;
				totalPage = 1;
				InitView();
			}
			AppHolder.replase = true;
			notReadCommCount = sp.getInt("notReadCommCount", 0);
			// The badge shows the count only when it is positive, e.g. 3 shows "3" and 0 hides it.
			if (notReadCommCount > 0) {
				notreadnum.setText(notReadCommCount + "");
				notreadnum.setVisibility(View.VISIBLE);
			} else {
				notreadnum.setVisibility(View.GONE);
			}
			InitLeftView();
		} catch (Exception e) {
			Intent intent = new Intent(SuperMarketMainActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}
    /**
     * Binds the title button and pull view, resets their load-more and refresh states, then hands
     * off to initPullDownView, which requests page 0.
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
     * Binds the menu header views, builds the navigation items from resource arrays, and attaches
     * click handlers; each call creates a new drawer adapter and item list.
     */
    public void InitLeftView() {
    	try {
    		leftBtn = (Button) findViewById(R.id.left_btn);
            topImg = (RoundImageView) findViewById(R.id.left_top_Img);
            name = (TextView) findViewById(R.id.left_top_name);
            time = (TextView) findViewById(R.id.left_top_time);
            type = (TextView) findViewById(R.id.left_top_type);
            leftBusiness = (LinearLayout) findViewById(R.id.left_business);
            notreadnum = (TextView) findViewById(R.id.notreadnum);
            mRatingBar = (RatingBar)findViewById( R.id.chef_today_bar);
            array=new  ArrayList<String>();
            array.add("");
            SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);

            // 通过selfEdition字段判断是否为自营版
            if (sp.getString("selfEdition", "0").equals("0")) {
                leftMenuTitles = getResources().getStringArray(
                        R.array.supermarket_drawer_items);
                leftMenuIconsTypeArray = getResources().obtainTypedArray(
                        R.array.supermarket_drawer_icons);
            } else {
                leftMenuTitles = getResources().getStringArray(
                        R.array.supermarket_drawer_itemsshow);
                leftMenuIconsTypeArray = getResources().obtainTypedArray(
                        R.array.supermarket_drawer_iconsshow);
            }
            leftMenuList = (OrderDetailsListView) findViewById(R.id.left_menu);
            mNavDrawerItems = new ArrayList<NavDrawerItem>();

            mAdapter = new NavDrawerListAdapter(this, mNavDrawerItems);
            // Unread comment and settlement counts are given to the new drawer adapter;
            // onMainThread later updates the settlement count.
            mAdapter.getnotReadNum(notReadCommCount);
            mAdapter.setNotReadSettle(sp.getInt("notReadSettle", 0));
            leftMenuList.setAdapter(mAdapter);
            leftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    NavDrawerItem nav = (NavDrawerItem)  parent.getItemAtPosition(position);
                    nav.getTitle();
                    // Routing compares each row title with fixed text, so a title string must
                    // match exactly to open its screen; the first entry only closes the menu.
                    if (nav.getTitle().equals("今日订单")) {
                        mSlidingMenu.toggle();
                    }
                    if (nav.getTitle().equals("商家信息")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                BusinessSuperMarketDetailActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("结算信息")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                SettleActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("商品管理")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                MenuSuperMarketMianActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("商品分类")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                MenuSuperMarketClassActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("订单中心")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                OrderSuperMarketCenterActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("数据统计")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                StatisticsActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("评价管理")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                CommentActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("意见反馈")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                SuggestionActivity.class);
                        startActivity(intent);
                    }
                    if (nav.getTitle().equals("系统设置")) {
                        Intent intent = new Intent(SuperMarketMainActivity.this,
                                SystemActivity.class);
                        startActivity(intent);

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

            // Titles and icons are paired by index; getResourceId returns -1 when the icon array
            // has no entry at i.
            for (int i = 0; i < leftMenuTitles.length; i++) {
                mNavDrawerItems.add(new NavDrawerItem(leftMenuTitles[i],
                        leftMenuIconsTypeArray.getResourceId(i, -1)));
            }
            // Recycled only after the loop, because getResourceId cannot be called on a recycled
            // array.
            leftMenuIconsTypeArray.recycle();

            float starimgnum = sp.getFloat("starNum", 0);
            // The rating is capped at 5, e.g. 6.5 is shown as 5; a missing value shows 0.
            if (starimgnum > 5) {
                starimgnum = 5;
            }
            mRatingBar.setRating(starimgnum);
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
                    // Stored as a JSON array text; the default "[]" has length 0 and leads to
                    // logout.
                    String pingTaiType = sp.getString("pingTaiType", "[]");
                    // 多个平台时跳转到选择页面，否则退出登录
                    try {
                        JSONArray array = new JSONArray(pingTaiType);
                        // More than one platform opens the platform chooser; zero or one logs out
                        // through loadDatePush; bad JSON is only printed.
                        if (array != null && array.length() > 1) {
                            Intent intent = new Intent(SuperMarketMainActivity.this,
                                    LoginChoseActivity.class);
                            startActivity(intent);

                        } else {
                            loadDatePush();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            topMainLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSlidingMenu.showMenu();
                }
            });
            leftBusiness.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SuperMarketMainActivity.this,
                            BusinessSuperMarketDetailActivity.class);
                    startActivity(intent);
                }
            });
		} catch (Exception e) {
			Intent intent = new Intent(SuperMarketMainActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * pull 刷新初始化
	 */
	private void initPullDownView() {
		// Builds a new list adapter, wires pull-to-refresh and load-more, then requests page 0.
		mPullDownView = (PullDownView) findViewById(R.id.main_order);
		mainOrderList = mPullDownView.getListView();
		mainAdapter = new SuperMarketMainListAdapter(this, sp);
		mainOrderList.setAdapter(mainAdapter);
		mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				reLoadData();
			}

			@Override
			public void onMore() {
				// The page is advanced before the request; loadData's guard or a failure handler
				// decides whether it sticks.
				page++;
				loadData(page);
			}
		});

		mainOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 订单列表点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// Positions 0 and 1 are not order rows, so taps there are ignored; the chosen
				// position and state are kept in AppHolder for onResume.
				if (position > 1) {
					AppHolder.postion = position;
					AppHolder.statu = orderInfeos.get(position - 2)
							.getOrderState();
					TextView idview = (TextView) view
							.findViewById(R.id.main_today_order_orderId);
					String id = idview.getText().toString();
					Intent intent = new Intent(SuperMarketMainActivity.this,
							OrderSuperMarketDetailsActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", orderInfeos.get(position - 2)
							.getOrderState());// 订单状态
					// The order id comes from the row's text view, while state and delivery mode
					// come from orderInfeos at position - 2.
					intent.putExtra("receiveState", orderInfeos.get(position - 2)
							.getReceiveState());//配送方式
					startActivity(intent);
				}

			}
		});
		loadData(0);
	}

	/**
	 * pull数据刷新
	 */
	private void reLoadData() {
		try {
			// page 0 and totalPage 1 make loadData(0) pass its guard; the success handler clears
			// the old rows because page is 0.
			page = 0;// 每次刷新都刷新到第一页
			totalPage = 1;
			if (orderInfeos == null) {
				orderInfeos = new ArrayList<OrderInfo>();
			}
			loadData(0);
			mAdapter.notifyDataSetChanged();
			mPullDownView.setShowFooter();
		} catch (Exception e) {
			Intent intent = new Intent(SuperMarketMainActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * pull获得订单列表
	 */
	private void loadData(final int pages) {
		try {
			// Once the asked-for page reaches totalPage, no request is sent and the footer is
			// hidden, e.g. with totalPage 3 a request for page 3 stops here.
			if (pages >= totalPage) {
				// 最后一页时，隐藏底部分界线
				mPullDownView.setHideFooter();
			} else {

				RequestParams params = new RequestParams();
				SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
				// A missing cafeteriaId is joined into the body as the text null.
				String cafeteriaId = sp.getString("cafeteriaId", null);
				waitDialog.show();
				// The body is a JSON-like string with single-quoted keys, asking for 10 orders per
				// page.
				params.put("data", "{'cafeteriaId':'" + cafeteriaId
						+ "','currentPage':" + pages + ",'pageNum':10,'belong':'"
						+AppHolder.loginType+"'}");
				// 向服务端提出请求
				mClient.post("http://www.shop.example/partnerHome/2001", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBytes) {

								String responseString = new String(responseBytes);
								Log.e("----------", responseString);
								try {
									JSONObject response = new JSONObject(
											responseString);
									final String success = response
											.optString("result");
									String error = response
											.optString("error");
									// Read before checking the result; optInt gives 0 when
									// missing, which makes the guard stop every page until
									// reLoadData sets totalPage to 1 again.
									totalPage = response.optInt("totalPage");
									// Checks the page field rather than the pages argument; at 0
									// the old rows are dropped so a refresh replaces the list
									// instead of adding to it.
									if (page == 0) {
										orderInfeos.clear();
									}
									// Only result "2000" is treated as success; other values take
									// one off page and show the server's error text.
									if (success.equals("2000")) {
										totalPage = response.optInt("totalPage");
										totalNum = response.optInt("totalNum");
										AppHolder.countNum = totalNum;
										AppHolder.businessStatus = response.optString("partnerState"); 
										SharedPreferences sp1 = getSharedPreferences("User",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp1.edit();
										// The partner state is kept both in AppHolder and in the
										// "User" preferences.
										editor.putString("businessStatus",
												response.optString("partnerState"));// 商家接单状态
										editor.commit();
										// opt returns null when the key is missing; ja.length()
										// then throws and the catch below takes one off page.
										JSONArray ja = (JSONArray) response
												.opt("orderInfo");

										// An empty result shows the no-data background and hides
										// the footer instead of drawing rows.
										if (totalNum != 0 && ja.length() != 0) {
											mPullDownView
													.setBackgroundColor(Color
															.WHITE);
											for (int i = 0; i < ja.length(); i++) {
												JSONObject jo = (JSONObject) ja
														.get(i);

												orderInfo = new OrderInfo();
												// optString returns an empty string for a missing
												// key, so each field is set, possibly to empty.
												if (jo.optString("orderId") != null) {
													orderInfo.setOrderId(jo
															.optString("orderId"));
												}
												if (jo.optString("orderNo") != null) {
													orderInfo.setOrderNo(jo
															.optString("orderNo"));
												}
												if (jo.optString("createTime") != null) {
													orderInfo
															.setCreateTime(jo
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
                                                orderInfo.setReceiveState(jo.optString("receiveState"));
												orderInfo.setRemark(jo
														.optString("remark"));
												orderInfo.setServiceTime(jo
														.optString("serviceTime"));
												orderInfeos.add(orderInfo);

											}
											waitDialog.dismiss();
											mPullDownView.setShowFooter();
											// The whole accumulated list is passed each time, so
											// later pages show under earlier ones.
											mainAdapter.setData(orderInfeos);
											mPullDownView.notifyDidMore();
											mPullDownView.RefreshComplete();
										} else {
											mPullDownView.setBackgroundResource(R.drawable.temporarilynodata);
											waitDialog.dismiss();
											mPullDownView.notifyDidMore();
											mPullDownView.setHideFooter();
											mPullDownView.RefreshComplete();
										}

										waitDialog.dismiss();
									} else {

										// Taking one off page means the next onMore asks for the
										// same page again, e.g. a failed page 2 leaves page at 1.
										page--;
										waitDialog.dismiss();
										mPullDownView.notifyDidMore();
										mPullDownView.RefreshComplete();
										Toast.makeText(getApplicationContext(),
												error, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e1) {
									page--;
									waitDialog.dismiss();
									mPullDownView.notifyDidMore();
									mPullDownView.RefreshComplete();
									e1.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBytes,
									Throwable error) {
								// Network failures also hide the footer, besides rolling back the
								// page and ending the animations.
								page--;
								waitDialog.dismiss();
								mPullDownView.notifyDidMore();
								mPullDownView.setHideFooter();
								mPullDownView.RefreshComplete();
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络", Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
		} catch (Exception e) {
			Intent intent = new Intent(SuperMarketMainActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 退出登录，成功后清空密码
	 */
	private void loadDatePush() {
		// Uses the sp field set in onCreate and onResume; the push ids come from the separate
		// "Push" preferences.
		String cafeteriaId = sp.getString("cafeteriaId", null);
		SharedPreferences push = getSharedPreferences("Push", Context.MODE_PRIVATE);
		// 生成请求参数
		RequestParams params = new RequestParams();
		// Sends the merchant id, push ids, and fixed device and target values as a single-quoted
		// JSON-like string.
		params.put("data","{" + "'userId':'" + cafeteriaId + "'," + "'bUserId':'"+ push.getString("bUserId", "")+ "',"+ "'channelId':'"+ push.getString("channelId", "")+ "',"+ "'device':'3',"+ "'target':'1', " +"'belong':'"+AppHolder.loginType+"'}");
		waitDialog.show();
		// 向服务端提出请求
		mClient.post("https://www.shop.example/partnerInstall/2314", params,new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,Header[] headers, byte[] responseBytes) {
								String responseString = new String(responseBytes);
								try {
									JSONObject response = new JSONObject(responseString);
									String success = response.optString("result");
									String error = response.optString("error");
									// Only result "2300" counts as logged out: the stored password
									// is cleared, LoginActivity opens and this screen finishes.
									if (success.equals("2300")) {
										waitDialog.dismiss();
										Intent intent = new Intent(SuperMarketMainActivity.this,LoginActivity.class);
										SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("pwd", "");
										editor.commit();
										startActivity(intent);
										finish();
									} else {
										waitDialog.dismiss();
										Toast.makeText(getApplicationContext(),
												error, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// An unreadable response only closes the wait dialog; the user
									// stays logged in with no message.
									waitDialog.dismiss();

								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBytes,
									Throwable error) {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络", Toast.LENGTH_SHORT)
										.show();
							}
						});
	}
	//未读结算数更新
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainThread(Integer i) {
		// Any Integer posted on the default EventBus reaches here on the main thread and becomes
		// the unread settlement count of the current drawer adapter.
		mAdapter.setNotReadSettle(i);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus drops its reference to this finished
		// screen.
		EventBus.getDefault().unregister(this);
	}
}
