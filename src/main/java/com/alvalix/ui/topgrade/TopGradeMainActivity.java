package com.alvalix.ui.topgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.ui.menu.MenuClassActivity;
import com.alvalix.ui.order.DdfOrderCenterActivity;
import com.alvalix.ui.order.OrderCenterActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.system.SystemActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.OrderDetailsListView;
import com.alvalix.view.PullDownView;
import com.alvalix.view.PullDownView.OnPullDownListener;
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
 * 主界面
 */
public class TopGradeMainActivity extends SlidingFragmentActivity {
	/** 标题 */
	private String[] leftMenuTitles;
	/** 图标 */
	private TypedArray leftMenuIconsTypeArray;
	/** 左侧菜单 */
	private OrderDetailsListView leftMenuList;
	/** 左侧菜单的adapter */
	private NavDrawerListAdapter mAdapter;
	/** 左侧菜单的对象集合 */
	private ArrayList<NavDrawerItem> mNavDrawerItems;
	/** 打开侧滑层 */
	private ImageView topMainLeft;
	/** 侧滑 */
	private SlidingMenu mSlidingMenu;
	/** 本地存储 */
	private SharedPreferences sp;
	private Button leftBtn;
	/** 餐厅照片 */
	private RoundImageView topImg;
	/** 餐厅名称 */
	private TextView name;
	/** 餐厅类型 */
	private TextView type;
	/** 营业时间 */
	private TextView time;
	/** 侧滑商家详情 */
	private LinearLayout leftBusiness;
	/** 进度条 */
	private WaitDialog waitDialog;
	/** 左侧滑评分条 */
	private RatingBar mRatingBar;
	/** 左侧滑评价消息数量 */
	private TextView notreadnum;
	private PullDownView mPullDownView;
	private TopGradeMainListAdapter mainAdapter;
	private ListView mainOrderList;
	private int page = 0;
	private OrderInfo orderInfo = new OrderInfo();
	private int selected = -1;

	private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/** 总页数 */
	private Integer totalPage = 1;
	/** 总条数 */
	private Integer totalNum = 0;
	private int notReadCommCount = 0;
	private int notReadSettleCount = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		EventBus.getDefault().register(this);
		// 为侧滑菜单设置内容Fragment
		setBehindContentView(R.layout.left);

		// 初始化侧滑
		mSlidingMenu = getSlidingMenu();
		// 初始化进度条
		waitDialog = new WaitDialog(this);
		// 设置滑动显示的方向
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置侧滑菜单的宽度
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		// 设置屏幕在滑动过程中渐变效果的深度
		mSlidingMenu.setFadeDegree(0.4f);
		// 设置触摸屏幕滑动的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		notReadCommCount = sp.getInt("notReadCommCount", 0);
		notReadSettleCount = sp.getInt("notReadSettle", 0);
		InitView();
		InitLeftView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 为侧滑菜单设置内容Fragment
		setBehindContentView(R.layout.left);

		// 初始化侧滑
		mSlidingMenu = getSlidingMenu();
		// 设置滑动显示的方向
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置侧滑菜单的宽度
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		// 设置屏幕在滑动过程中渐变效果的深度
		mSlidingMenu.setFadeDegree(0.4f);
		// 设置触摸屏幕滑动的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		notReadCommCount = sp.getInt("notReadCommCount", 0);
		InitLeftView();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int po = AppHolder.postion;
		//重新赋值
		if (po > 1 && orderInfeos.size() > 0) {
			orderInfeos.get(po - 2).setOrderState(AppHolder.statu);
			mainAdapter.notifyDataSetChanged();
			AppHolder.postion = -1;
			AppHolder.statu = null;
		}

		name.setText(sp.getString("hallName", ""));
		String cantingtime = "24小时营业";
		if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
			time.setText("营业时间：" + sp.getString("firstBusinesshours", "")
					+ "  " + sp.getString("secondBusinesshours", ""));
		} else if (sp.getString("fullTimeBusiness", "").trim().equals("1")) {
			time.setText("营业时间：" + cantingtime);
		}

		type.setText(sp.getString("hallKind", ""));
		ZApplication.setImage(sp.getString("hallImg", ""), topImg, true, null);

		if (AppHolder.replase) {
			page = 0;
			totalPage = 1;
			InitView();
		}
		
		AppHolder.replase = true;
		
		notReadCommCount = sp.getInt("notReadCommCount", 0);
		if (notReadCommCount > 0) {
			notreadnum.setText(notReadCommCount + "");
			notreadnum.setVisibility(View.VISIBLE);
		} else {
			notreadnum.setVisibility(View.GONE);
		}
		InitLeftView();
	};

	/**
	 * 初始化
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
	 * 初始化侧滑界面
	 */

	public void InitLeftView() {
		try {
			leftBtn = (Button) findViewById(R.id.left_btn);
			topImg = (RoundImageView) findViewById(R.id.left_top_Img);
			name = (TextView) findViewById(R.id.left_top_name);
			time = (TextView) findViewById(R.id.left_top_time);
			type = (TextView) findViewById(R.id.left_top_type);
			leftBusiness = (LinearLayout) findViewById(R.id.left_business);
			mRatingBar = (RatingBar) findViewById(R.id.chef_today_bar);
			notreadnum = (TextView) findViewById(R.id.notreadnum);
			leftMenuTitles = getResources()
					.getStringArray(R.array.nav_drawer_items);
			// 取出侧滑菜单图片
			leftMenuIconsTypeArray = getResources().obtainTypedArray(
					R.array.nav_drawer_icons);
			// 找出控件
			leftMenuList = (OrderDetailsListView) findViewById(R.id.left_menu);
			mNavDrawerItems = new ArrayList<NavDrawerItem>();
			mAdapter = new NavDrawerListAdapter(TopGradeMainActivity.this,
					mNavDrawerItems);
			mAdapter.getnotReadNum(notReadCommCount);
			notReadSettleCount = sp.getInt("notReadSettle", 0);
			mAdapter.setNotReadSettle(notReadSettleCount);
			leftMenuList.setAdapter(mAdapter);
			leftMenuList
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							switch (position) {
							case 0:
								mSlidingMenu.toggle();
								break;
							case 1:
								Intent intent = new Intent(
										TopGradeMainActivity.this,
										BusinessDetailActivity.class);
								startActivity(intent);
								break;
							case 2:
								Intent intent2 = new Intent(
										TopGradeMainActivity.this,
										SettleActivity.class);
								startActivity(intent2);
								break;
							case 3:
								Intent intent5 = new Intent(
										TopGradeMainActivity.this,
										MenuTopGradeMianActivity.class);
								startActivity(intent5);
								break;
							case 4:
								Intent intent6 = new Intent(
										TopGradeMainActivity.this,
										MenuClassActivity.class);
								startActivity(intent6);
								break;
							case 5:
								Intent intent7 = new Intent(
										TopGradeMainActivity.this,
										MenuPackTopGradeMainActivity.class);
								startActivity(intent7);
								break;
							case 6:
								Intent intent3 = new Intent(
										TopGradeMainActivity.this,
										OrderCenterActivity.class);
								startActivity(intent3);
								break;
							case 7:
								Intent intent11 = new Intent(
										TopGradeMainActivity.this,
										DdfOrderCenterActivity.class);
								startActivity(intent11);
								break;
							case 8:
								Intent intent10 = new Intent(
										TopGradeMainActivity.this,
										StatisticsActivity.class);
								startActivity(intent10);
								break;
							case 9:
								Intent intent4 = new Intent(
										TopGradeMainActivity.this,
										CommentActivity.class);
								startActivity(intent4);
								break;
							case 10:
								Intent intent8 = new Intent(
										TopGradeMainActivity.this,
										SuggestionActivity.class);
								startActivity(intent8);
								break;
							case 11:
								Intent intent9 = new Intent(
										TopGradeMainActivity.this,
										SystemActivity.class);
								startActivity(intent9);
								break;
							default:
								break;
							}
						}
					});
			// 设置item的选择效果
			if (selected != -1) {
				leftMenuList.setItemChecked(selected, true);
				leftMenuList.setSelection(selected);
			} else {
				leftMenuList.setItemChecked(0, true);
				leftMenuList.setSelection(0);
			}
			// 准备侧滑菜单
			for (int i = 0; i < leftMenuTitles.length; i++) {
				mNavDrawerItems.add(new NavDrawerItem(leftMenuTitles[i],
						leftMenuIconsTypeArray.getResourceId(i, -1)));
			}
			leftMenuIconsTypeArray.recycle();
			// 统计图星级
			float starimgnum = sp.getFloat("starNum", 0f);
			if (starimgnum > 5f) {
				starimgnum = 5f;
			}
			mRatingBar.setRating(starimgnum);
			leftBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					SharedPreferences sp = getSharedPreferences("User",
							Context.MODE_PRIVATE);
					String pingTaiType = sp.getString("pingTaiType", "[]");
					JSONArray array;
					try {
						array = new JSONArray(pingTaiType);
						if (array != null && array.length() > 1) {
							Intent intent = new Intent(
									TopGradeMainActivity.this,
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
			topMainLeft.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					mSlidingMenu.showMenu();
				}
			});
			leftBusiness.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TopGradeMainActivity.this,
							BusinessDetailActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception e1) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 重新自动加载
	 */
	private void reLoadData() {
		try {
			page = 0;
			totalPage = 1;
			if (orderInfeos == null) {
				orderInfeos = new ArrayList<OrderInfo>();
			}
			loadData(page);
			mAdapter.notifyDataSetChanged();
			mPullDownView.setShowFooter();
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	// 退出应用程序
	private static Boolean isExit = false;

	// 返回键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 退出程序
	 */
	private void exitBy2Click() {
		final Timer tExit;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 销单数据
	 */
	private void initPullDownView() {
		mPullDownView = (PullDownView) findViewById(R.id.main_order);
		mainOrderList = mPullDownView.getListView();
		mainAdapter = new TopGradeMainListAdapter(this, sp);
		mainOrderList.setAdapter(mainAdapter);
		mPullDownView
				.setOnPullDownListener(new OnPullDownListener() {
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

		mainOrderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				if (position > 1) {
					AppHolder.postion = position;
					AppHolder.statu = orderInfeos.get(position - 2)
							.getOrderState();
					TextView idview = (TextView) view
							.findViewById(R.id.main_today_order_orderId);
					String id = idview.getText().toString();
					Intent intent = new Intent(TopGradeMainActivity.this,
							OrderDetailsTopGrateActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", orderInfeos.get(position - 2)
							.getOrderState());
					intent.putExtra("receiveState", orderInfeos
							.get(position - 2).getReceiveState());
					startActivity(intent);
				}
			}
		});
		loadData(0);
	}

	/**
	 * 正常加载数据
	 * */
	private void loadData(int pages) {
		try {
			if (pages >= totalPage) {
				mPullDownView.setHideFooter();
			} else {
				RequestParams params = new RequestParams();
				SharedPreferences sp = getSharedPreferences("User",
						Context.MODE_PRIVATE);
				String cafeteriaId = sp.getString("cafeteriaId", null);
				waitDialog.show();
				// 请求今日订单
				params.put("data", "{" + "'cafeteriaId':'" + cafeteriaId + "',"
								+ "'currentPage':" + pages + ","
								+ "'pageNum':" + 10 + "}");
				mClient.post("http://www.shop.example/partnerHome/2001",
						params, new AsyncHttpResponseHandler() {
							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBytes) {
								String str2 = new String(responseBytes);
								try {
									JSONObject response = new JSONObject(str2);
									String success = response
											.optString("result");
									String error = response.optString("error");
									totalPage = response.optInt("totalPage", totalPage);
									if (page == 0) {
										orderInfeos.clear();
										mainAdapter.setData(orderInfeos);
										mainAdapter.notifyDataSetChanged();
									}
									if (success.equals("2000")) {
										JSONObject jo;
										totalPage = response.optInt("totalPage");
										totalNum = response.optInt("totalNum");
										AppHolder.countNum = totalNum;
										AppHolder.businessStatus = response.optString("partnerState");
										SharedPreferences sp = getSharedPreferences("User",MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("businessStatus", response.optString("partnerState"));
										editor.commit();
										JSONArray ja = (JSONArray) response.opt("orderInfo");
										//判断总数以及列表是空
										if (totalNum != 0 && ja.length() != 0) {
											mPullDownView.setBackgroundColor(Color.WHITE);
											for (int i = 0; i < ja.length(); i++) {
												jo = (JSONObject) ja.get(i);
												orderInfo = new OrderInfo();
												if (jo.optString("orderId") != null) {
													orderInfo.setOrderId(jo.optString("orderId"));
												}
												if (jo.optString("orderNo") != null) {
													orderInfo.setOrderNo(jo.optString("orderNo"));
												}
												if (jo.optString("createTime") != null) {
													orderInfo.setCreateTime(jo.optString("createTime"));
												}
												if (jo.optString("address") != null) {
													orderInfo.setAddress(jo.optString("address"));
												}
												if (jo.optString("mobile") != null) {
													orderInfo.setMobile(jo.optString("mobile"));
												}
												if (jo.optString("userName") != null) {
													orderInfo.setUserName(jo.optString("userName"));
												}
												if (jo.optString("orderState") != null) {
													orderInfo.setOrderState(jo.optString("orderState"));
												}
												orderInfo.setReceiveState(jo.optString("receiveState"));
												orderInfo.setRemark(jo.optString("remark"));
												orderInfo.setServiceTime(jo.optString("serviceTime"));
												orderInfeos.add(orderInfo);
											}
											waitDialog.dismiss();
											mPullDownView.setShowFooter();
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
										page--;
										waitDialog.dismiss();
										mPullDownView.notifyDidMore();
										mPullDownView.RefreshComplete();
										Toast.makeText(getApplicationContext(),error, Toast.LENGTH_SHORT).show();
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
							public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
								page--;
								waitDialog.dismiss();
								mPullDownView.notifyDidMore();
								mPullDownView.setHideFooter();
								mPullDownView.RefreshComplete();
								Toast.makeText(getApplicationContext(),"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
			}
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	private void loadDatePush() {
		SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		String cafeteriaId = sp.getString("cafeteriaId", null);
		SharedPreferences push = getSharedPreferences("Push", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("data", "{'userId':'" + cafeteriaId + "',"
						+ "'bUserId':'" + push.getString("bUserId", "") + "',"
						+ "'channelId':'" + push.getString("channelId", "") + "'," + "'device':'3',"
						+ "'target':'1'}");
		waitDialog.show();
		mClient.post("https://www.shop.example/partnerInstall/2314", params,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBytes) {
						String str2 = new String(responseBytes);

						try {
							JSONObject response = new JSONObject(str2);
							String success = response.optString("result");
							String error = response.optString("error");
							if (success.equals("2300")) {
								waitDialog.dismiss();
								Intent intent = new Intent(
										TopGradeMainActivity.this,
										LoginActivity.class);

								SharedPreferences sp = getSharedPreferences(
										"User", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("pwd", "");
								editor.commit();
								startActivity(intent);
								finish();
							} else {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(), error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							waitDialog.dismiss();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}
	//接收通知数
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainThread(Integer count) {
		mAdapter.setNotReadSettle(count);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
