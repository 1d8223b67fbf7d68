/*
 * Runs a screen for checking and redeeming group-purchase codes, with a left sliding menu.
 * onCreate sets up the menu and calls InitView, which binds views, fills the menu from resource
 * arrays and the shop header from the "User" preferences, and attaches every click handler. The
 * query button calls loadData, which posts the typed code and fills two lists: listAll with every
 * returned code and list with only those whose isUse is 0, sharing the same objects. Row taps and
 * the select-all area flip entries between state 0 and 3, and the verify button calls reloadData
 * to redeem the state-0 entries of list. Pressing back twice within two seconds ends the process.
 */
package com.alvalix.ui.groupsell;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.alvalix.adapter.GroupSellAdapter;
import com.alvalix.adapter.NavDrawerListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.GroupSellCodeInfo;
import com.alvalix.entity.NavDrawerItem;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.LoginChoseActivity;
import com.alvalix.ui.ZApplication;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSellMainActivity extends SlidingFragmentActivity {

	/**
	 * Menu returned by getSlidingMenu in onCreate; InitView's handlers open or toggle it.
	 */
	private SlidingMenu mSlidingMenu;

	// 注销
	private Button leftBtn;
	// 确认按钮
	private Button okBtn;

	/**
	 * Input holding the code that loadData sends.
	 */
	private TextView codeView;
	// 滑动界面顶部
	private ImageView topImg;
	// 左菜单的图片
	private ImageView topMainLeft;

	/**
	 * Header labels for shop details, filled from preferences in InitView.
	 */
	private TextView name;
	private TextView time;
	private TextView type;
	// 进入商家首页
	private LinearLayout leftBusiness;

	/**
	 * The "User" preferences; InitView reads the rating, shop name, kind and image from it.
	 */
	private SharedPreferences sp;
	// 星级
	private RatingBar mRatingBar;
	// 主界面中间区域
	private LinearLayout maincenter;
	// 验证码列表
	private ListView mainOrderList;
	// 主界面底部全选按钮图标
	private ImageView allImg;
	// 验证按钮
	private TextView okbottemBtn;
	// 全选区域
	private LinearLayout mainBottemAll;
	// 用户退出程序
	private static Boolean isExit = false;

	private ProgressDialog dialog;

	// 左侧menu列表项本地数据
	private String[] leftMenuTitles;
	private TypedArray leftMenuIconsTypeArray;

	// 左侧菜单栏
	private ListView leftMenuList;
	// 左侧menu适配器
	private NavDrawerListAdapter mAdapter;
	// 左侧menu的list
	private ArrayList<NavDrawerItem> mNavDrawerItems;

	// 左侧菜单选中项，-1 表示默认选中第一项
	private int selected = -1;
	/**
	 * Single client reused for both the query and the verify requests.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	// 验证码list
	private List<GroupSellCodeInfo> list;
	// 所有验证码list
	private List<GroupSellCodeInfo> listAll;
	// AllAdapter
	private GroupSellAdapter mainAdapter;
	// 验证码列表
	private String checkcode = "[";
	// 是否全选标识
	private boolean checkall = true;

	private int notReadCommCount = 0;

	/**
	 * Shown before each request and dismissed in both the success and failure callbacks.
	 */
	private WaitDialog waitDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The sliding menu must be configured after both content views are set, since
		// setBehindContentView supplies the menu layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupsell_main);
		setBehindContentView(R.layout.groupsell_left);// 设置左菜单
		mSlidingMenu = getSlidingMenu();
		waitDialog = new WaitDialog(GroupSellMainActivity.this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);// 设置菜单在左边还是右边,LEFT,RIGHT,LEFT_RIGHT
		// Menu width is 70% of AppHolder.width, e.g. 1080 gives 756 pixels.
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));// 设置菜单宽度
		mSlidingMenu.setFadeDegree(0.4f);// 设置渐入渐出效果的值
		mSlidingMenu
				.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// TOUCHMODE_FULLSCREEN
																	// 表示全屏可拖拽
		sp = GroupSellMainActivity.this.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		// InitView reads sp, so sp must be assigned before this call.
		InitView();
	}

	@Override
	protected void onResume() {
		// Reloads the header image each time the screen comes back, so an image changed on another
		// screen shows up here.
		sp = GroupSellMainActivity.this.getSharedPreferences("User",
				Context.MODE_PRIVATE);
		ZApplication
				.setImage(sp.getString("hallImg", ""), this.topImg, true, null);
		super.onResume();
	}

	/**
	 * Binds every view, builds the left menu, fills the header, then attaches the click handlers
	 * that drive loadData, reloadData and the two selection lists.
	 */
	public void InitView() {

		leftBtn = (Button) findViewById(R.id.left_btn);
		okBtn = (Button) findViewById(R.id.groupsell_main_okBtn);
		topMainLeft = (ImageView) findViewById(R.id.groupsell_main_left);
		topImg = (ImageView) findViewById(R.id.left_top_Img);
		name = (TextView) findViewById(R.id.left_top_name);
		time = (TextView) findViewById(R.id.left_top_time);
		type = (TextView) findViewById(R.id.left_top_type);
		codeView = (TextView) findViewById(R.id.groupsell_main_code);
		leftBusiness = (LinearLayout) findViewById(R.id.left_business);
		mRatingBar = (RatingBar) findViewById(R.id.chef_today_bar);
		maincenter = (LinearLayout) findViewById(R.id.groupsell_main_bottem);
		mainOrderList = (ListView) findViewById(R.id.groupsell_main_center);
		allImg = (ImageView) findViewById(R.id.groupsell_main_bottem_AllImg);
		// 验证按钮
		okbottemBtn = (TextView) findViewById(R.id.groupsell_main_bottem_okText);
		// 全选区域
		mainBottemAll = (LinearLayout) findViewById(R.id.groupsell_main_bottem_AllLin);

		// Tapping the root layout hides the soft keyboard opened by the code input.
		findViewById(R.id.traceroute_rootview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				});

		// 初始化左菜单数据
		leftMenuTitles = getResources().getStringArray(R.array.nav_group_items);
		// Icons are read by index alongside the titles, and the TypedArray is recycled once the
		// menu items are built.
		leftMenuIconsTypeArray = getResources().obtainTypedArray(
				R.array.nav_group_icons);

		// 加载左菜单栏
		leftMenuList = (ListView) findViewById(R.id.left_menu);
		leftMenuList.setDivider(null);

		// 初始化左侧菜单数据和适配器
		mNavDrawerItems = new ArrayList<NavDrawerItem>();
		mAdapter = new NavDrawerListAdapter(this, mNavDrawerItems);
		leftMenuList.setAdapter(mAdapter);

		// 设置左菜单点击事件
		leftMenuList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = null;
				// Position 0 closes the menu, 1 to 3 open other screens, and any other position
				// does nothing.
				switch (position) {
				case 0:
					mSlidingMenu.toggle();
					break;

				case 1:
					intent = new Intent(GroupSellMainActivity.this,
							GroupSellBusinessActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(GroupSellMainActivity.this,
							GroupSellStatisticsActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(GroupSellMainActivity.this,
							GroupSellSystenActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

		// selected is only set at its declaration, so the first menu item is the one checked.
		if (selected != -1) {
			leftMenuList.setItemChecked(selected, true);
			leftMenuList.setSelection(selected);
		} else {
			leftMenuList.setItemChecked(0, true);
			leftMenuList.setSelection(0);
		}

		// Each title is paired with the icon at the same index; getResourceId falls back to -1
		// when that index has no resource.
		for (int i = 0; i < leftMenuTitles.length; i++) {
			mNavDrawerItems.add(new NavDrawerItem(leftMenuTitles[i],
					leftMenuIconsTypeArray.getResourceId(i, -1)));
		}
		leftMenuIconsTypeArray.recycle();

		// The rating is capped at 5, e.g. a stored 7.5 is shown as 5 stars.
		float starimgnum = sp.getFloat("starNum", 0);

		if (starimgnum > 5.0f) {
			starimgnum = 5.0f;
		}
		// 设置星级
		mRatingBar.setRating(starimgnum);
		type.setText(sp.getString("hallKind", ""));

		name.setText(sp.getString("hallName", ""));
		ZApplication.setImage(sp.getString("hallImg", ""), this.topImg, true,
				null);
		// 退出
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = GroupSellMainActivity.this
						.getSharedPreferences("User", Context.MODE_PRIVATE);
				// pingTaiType is a JSON array text, "[]" when absent. With at most one entry the
				// saved password is cleared and the login screen opens; with more, the chooser
				// screen opens.
				String pingTaiType = sp.getString("pingTaiType", "[]");
				try {
					JSONArray array = new JSONArray(pingTaiType);
					if (array == null || array.length() <= 1) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("pwd", null);
						editor.commit();
						Intent intent = new Intent(GroupSellMainActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(GroupSellMainActivity.this,
								LoginChoseActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing fails, in which case no new screen is started.
				GroupSellMainActivity.this.finish();
			}
		});

		// 弹出菜单
		topMainLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSlidingMenu.showMenu();
			}
		});

		// 进入商家首页
		leftBusiness.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GroupSellMainActivity.this,
						GroupSellBusinessActivity.class);
				startActivity(intent);
			}
		});

		// 查询验证码
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only input shows a toast instead of sending a request.
				if (codeView != null && codeView.getText() != null
						&& codeView.getText().toString().trim().length() > 0) {
					loadData();
				} else {
					Toast.makeText(getApplicationContext(), "请输入验证码！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 验证验证码
		okbottemBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Builds a text of the form [{'code':'A'},{'code':'B'}] from the state-0 entries
				// of list; it is used only to test whether anything is selected, because
				// reloadData builds its own JSON.
				checkcode = "[";
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getState() == 0) {
						// 多个验证码之间用逗号分隔
						if (checkcode.length() > 1) {
							checkcode += ",";
						}
						checkcode += "{'code':'" + list.get(i).getCode() + "'}";
					}
				}
				checkcode += "]";
				// With nothing selected the text is "[]", length 2, so a toast appears; one code
				// "123" gives length 16 and the request goes ahead.
				if (checkcode.length() < 11) {
					Toast.makeText(getApplicationContext(), "至少选择一个验证码验证",
							Toast.LENGTH_SHORT).show();
				} else {
					reloadData();
				}

			}
		});

		// 设置listview点击效果
		mainOrderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpView, View view,
					int arg2, long arg3) {

				// arg2 indexes listAll, the list the adapter shows. Because list holds the same
				// objects, flipping a state here also changes it in list, which the verify step
				// reads.
				if (listAll.get(arg2).getState() == 0) {
					listAll.get(arg2).setState(3);
					mainAdapter.setData(listAll);
					mainOrderList.setAdapter(mainAdapter);
					allImg.setImageResource(R.drawable.merchantmessage_inputbox_select_normal);
					checkall = false;
				} else if (listAll.get(arg2).getState() == 3) {
					listAll.get(arg2).setState(0);
					mainAdapter.setData(listAll);
					mainOrderList.setAdapter(mainAdapter);
					// If any entry is still deselected, the select-all icon stays grey and
					// checkall stays false.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getState() == 3) {
							return;
						}
					}

					checkall = true;
					allImg.setImageResource(R.drawable.merchantmessage_inputbox_select_green);
				}

			}
		});

		// 设置全选
		mainBottemAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// checkall true means everything is selected, so a tap deselects all by setting
				// state 3; otherwise every entry of list goes back to 0.
				if (checkall) {
					checkall = false;
					allImg.setImageResource(R.drawable.merchantmessage_inputbox_select_normal);
					for (int i = 0; i < list.size(); i++) {
						if (listAll.get(i).getState() == 0) {
							listAll.get(i).setState(3);
						}
						list.get(i).setState(3);
					}
					mainAdapter.setData(listAll);
					mainOrderList.setAdapter(mainAdapter);
				} else {
					checkall = true;
					allImg.setImageResource(R.drawable.merchantmessage_inputbox_select_green);
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setState(0);
					}
					mainAdapter.setData(listAll);
					mainOrderList.setAdapter(mainAdapter);
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is routed to the double-press exit; the method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets the static isExit and starts a Timer that clears it after 2000 ms on
	 * the timer's own thread. A second press inside that window finishes the screen and calls
	 * System.exit(0).
	 */
	private void exitBy2Click() {
		final Timer tExit;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 2秒后重置退出标志
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Clears the shown list, then posts cafeteriaId and the typed code. On a "2700" result it
		// rebuilds list and listAll from the codes array; any other result shows the server's
		// error text.
		try {
			// A new adapter over an empty listAll empties the list on screen while the request
			// runs.
			mainAdapter = new GroupSellAdapter(GroupSellMainActivity.this);
			listAll = new ArrayList<GroupSellCodeInfo>();
			mainAdapter.setData(listAll);
			mainOrderList.setAdapter(mainAdapter);
			RequestParams params = new RequestParams();
			SharedPreferences sp = GroupSellMainActivity.this
					.getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId = sp.getString("cafeteriaId", null);
			waitDialog.show();
			JSONObject data = new JSONObject();
			// String.valueOf on a missing id sends the text "null".
			data.put("cafeteriaId", String.valueOf(cafeteriaId));
			data.put("code", codeView.getText().toString());
			// The server receives one form field, "data", holding the JSON text.
			params.put("data", data.toString());
			mClient.post("https://www.groupsell.example/gPartner/2701", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String responseStr = new String(responseBody);
							try {
								JSONObject response = new JSONObject(
										responseStr);
								String success = response.optString("result");
								String error = response.optString("error");

								// list is replaced when the reply arrives, while listAll is the
								// empty list created before the request.
								list = new ArrayList<GroupSellCodeInfo>();
								if (success.equals("2700")) {
									JSONArray ja = (JSONArray) response
											.opt("codes");

									// A non-empty array shows the list area and resets select-all
									// to checked. An empty array shows the no-data background
									// instead.
									if (ja.length() > 0) {
										// 设置中间部分
										maincenter
												.setBackgroundResource(R.drawable.header_bg);
										maincenter.setVisibility(View.VISIBLE);

										allImg.setImageResource(R.drawable.merchantmessage_inputbox_select_green);
										checkall = true;

										// Each entry goes into listAll, and also into list when
										// isUse is 0, so both lists share those objects.
										for (int i = 0; i < ja.length(); i++) {
											GroupSellCodeInfo codeInfo = new GroupSellCodeInfo();
											JSONObject codeJson = (JSONObject) ja
													.get(i);
											codeInfo.setCode(codeJson
													.optString("code"));
											codeInfo.setState(codeJson
													.optInt("isUse"));
											if (codeJson.optInt("isUse") == 0) {
												list.add(codeInfo);
											}
											listAll.add(codeInfo);
										}
										waitDialog.dismiss();
										mainAdapter.setData(listAll);
										mainOrderList.setAdapter(mainAdapter);

									} else {
										// 没有数据
										maincenter
												.setVisibility(View.VISIBLE);
										maincenter
												.setBackgroundResource(R.drawable.temporarilynodata);
									}
									waitDialog.dismiss();

								} else {
									waitDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// A malformed reply only dismisses the dialog and prints the stack
								// trace.
								waitDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Any transport failure shows a network toast.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();

						}
					});
		} catch (Exception e) {
			// Errors raised before the request is sent, such as while building the JSON, open the
			// boot screen.
			Intent intent = new Intent(GroupSellMainActivity.this,
					BootActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 验证
	 */
	private void reloadData() {
		// Redeems the selected codes. It posts cafeteriaId and a codes array, then handles the
		// reply exactly as loadData does, adding a success toast on "2700".
		try {
			mainAdapter = new GroupSellAdapter(GroupSellMainActivity.this);
			// listAll is cleared here, but list keeps the current selection until the reply
			// arrives, so the loop below can still read it.
			listAll = new ArrayList<GroupSellCodeInfo>();
			mainAdapter.setData(listAll);
			mainOrderList.setAdapter(mainAdapter);
			RequestParams params = new RequestParams();
			SharedPreferences sp = GroupSellMainActivity.this
					.getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId = sp.getString("cafeteriaId", null);
			waitDialog.show();

			// Only entries still in state 0 are sent. For example, list [A state 0, B state 3]
			// sends [{"code":"A"}].
			JSONArray codes = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getState() == 0) {
					JSONObject codeItem = new JSONObject();
					codeItem.put("code", list.get(i).getCode());
					codes.put(codeItem);
				}
			}
			JSONObject data = new JSONObject();
			data.put("cafeteriaId", String.valueOf(cafeteriaId));
			data.put("codes", codes);
			params.put("data", data.toString());
			mClient.post("https://www.groupsell.example/gPartner/2702", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String responseStr = new String(responseBody);
							try {
								JSONObject response = new JSONObject(
										responseStr);
								String success = response.optString("result");
								String error = response.optString("error");

								list = new ArrayList<GroupSellCodeInfo>();
								if (success.equals("2700")) {
									Toast.makeText(getApplicationContext(),
											"验证成功", Toast.LENGTH_SHORT).show();
									// The reply carries a codes array that is rebuilt into list
									// and listAll the same way as the query reply.
									JSONArray ja = (JSONArray) response
											.opt("codes");

									if (ja.length() > 0) {
										// 设置中间部分
										maincenter
												.setBackgroundResource(R.drawable.header_bg);
										maincenter.setVisibility(View.VISIBLE);

										allImg.setImageResource(R.drawable.merchantmessage_inputbox_select_green);
										checkall = true;

										for (int i = 0; i < ja.length(); i++) {
											GroupSellCodeInfo codeInfo = new GroupSellCodeInfo();
											JSONObject codeJson = (JSONObject) ja
													.get(i);
											codeInfo.setCode(codeJson
													.optString("code"));
											codeInfo.setState(codeJson
													.optInt("isUse"));
											if (codeJson.optInt("isUse") == 0) {
												list.add(codeInfo);
											}
											listAll.add(codeInfo);
										}
										waitDialog.dismiss();
										mainAdapter.setData(listAll);
										mainOrderList.setAdapter(mainAdapter);

									} else {
										// 没有数据
										maincenter
												.setVisibility(View.VISIBLE);
										maincenter
												.setBackgroundResource(R.drawable.temporarilynodata);
									}
									waitDialog.dismiss();

								} else {
									waitDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								waitDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// On failure the list stays cleared until the next query.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();

						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(GroupSellMainActivity.this,
					BootActivity.class);
			startActivity(intent);
		}

	}

}
