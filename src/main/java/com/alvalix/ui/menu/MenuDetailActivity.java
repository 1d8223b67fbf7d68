/*
 * Fetches the merchant's dishes, grouped by class, each time the screen resumes, and shows them in
 * an expandable list. It builds one MenuClassInfo group per class, each holding its MenuInfo
 * dishes. The add button and a tap on a dish both open MenuAddActivity: "isAdd" is "1" for adding,
 * and "0" plus the chosen dish, class id and class name for editing. The server's
 * menuManagerSwitch hides or shows the add button and is forwarded to that screen. The stored
 * "switch" preference enables or greys out the button, except for login type "5". An exception
 * while setting up the screen or the request opens BootActivity.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuDetailListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDetailActivity extends Activity {

	// 变量
	/* 菜品明细 */
	private List<MenuInfo> menulist;
	/**
	 * Replaced with a new list on every load. Child taps index it by group and child position, so
	 * it must match the data given to the adapter.
	 */
	private List<MenuClassInfo> menuclasslist;
	/**
	 * One client is reused for every reload of the list.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/* 界面控件 */
	private ImageView backImg;
	private Button button;
	private ExpandableListView expandableListView;
	private MenuDetailListAdapter adapter;
	private WaitDialog waitDialog;
	private SharedPreferences sp;
	private TextView head;
	/**
	 * Read once in onCreate. A value of 0 disables the add button and greys it out. A change to
	 * the preference is not seen until the activity is created again.
	 */
	private int isswitch = 0;
	/**
	 * Stays empty until the first response arrives. It is then overwritten by every response,
	 * including error responses, and forwarded to MenuAddActivity.
	 */
	private String menuManagerSwitch = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_detail);
		sp = getSharedPreferences("User", MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		waitDialog = new WaitDialog(this);
	}

	// onResume
	@Override
	protected void onResume() {
		super.onResume();
		// The whole view setup and the reload run on every resume, so the list is fetched again
		// after returning from MenuAddActivity.
		initView();
	}

	// 初始化
	private void initView() {
		try {
			// Dialogs get 80% of the stored width; for example 1080 gives 864.
			AppHolder.dialogwidth = (int) (AppHolder.width * 0.8d);
			// 获取相关控件
			backImg = (ImageView) findViewById(R.id.menu_detail_backImg);
			button = (Button) findViewById(R.id.menu_detail_addbtn);
			head = (TextView) findViewById(R.id.head_name);
			// equals is called on loginType, so a null loginType throws here and the catch opens
			// BootActivity.
			if (!AppHolder.loginType.equals("5")) {
				if (isswitch == 0) {// 关闭
					button.setEnabled(false);
					button.setBackgroundResource(R.drawable.button_gray);
				} else {// 打开
					button.setEnabled(true);
					button.setBackgroundResource(R.drawable.button);
				}
			} else {
				button.setText("添加商品");
				head.setText("商品管理");
			}

			// expandableListView
			expandableListView = (ExpandableListView) findViewById(R.id.menu_detail_list);
			// Passing null removes the default expand arrow from every group.
			expandableListView.setGroupIndicator(null);
			// 控件初始化
			adapter = new MenuDetailListAdapter(MenuDetailActivity.this);
			// 页面响应事件
			initLinstener();
			// 加载数据
			loadDate();
		} catch (Exception e) {
			Intent intent = new Intent(MenuDetailActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	// 事件处理
	private void initLinstener() {
		try {
			// 退出
			backImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
			// 添加菜单
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					MenuClassInfo menuClass1 = new MenuClassInfo();
					menuClass1.setIsAdd("1");
					Intent menu_add = new Intent(MenuDetailActivity.this,
							MenuAddActivity.class);
					// The add path sends only the "1" flag and the switch; no dish or class is
					// passed.
					menu_add.putExtra("isAdd", menuClass1.getIsAdd());
					menu_add.putExtra("menuManagerSwitch", menuManagerSwitch);
					startActivity(menu_add);
				}
			});

			// 菜单详情
			expandableListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							Intent intent = new Intent(MenuDetailActivity.this,
									MenuAddActivity.class);
							MenuClassInfo menuClass = new MenuClassInfo();
							menuClass.setIsAdd("0");
							intent.putExtra(
									"menuInfo",
									(Serializable) menuclasslist.get(
											groupPosition).getMenuList()
											.get(childPosition));
							// The key is spelled "calssId" and must match the key MenuAddActivity
							// reads.
							intent.putExtra("calssId", menuclasslist.get(
									groupPosition).getClassId());
							intent.putExtra("className", menuclasslist.get(
									groupPosition).getClassName());
							intent.putExtra("isAdd", menuClass.getIsAdd());
							intent.putExtra("menuManagerSwitch",
									menuManagerSwitch);
							startActivity(intent);
							// Returning false leaves the click unconsumed after the edit screen is
							// started.
							return false;
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(MenuDetailActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	// 加载数据
	private void loadDate() {
		try {
			// This local preferences object shadows the field of the same name.
			SharedPreferences sp = getSharedPreferences("User",
					Activity.MODE_PRIVATE);
			/* 获取商户ID */
			String cafeteriaId = sp.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// A missing cafeteriaId is null, and string concatenation writes it as the text
			// "null". The JSON-like text uses single quotes and is sent as the form field "data".
			String jsonStr = "{'cafeteriaId':'" + cafeteriaId + "'}";
			params.put("data", jsonStr);
			// The list is reset before the request, so the parse below starts from empty.
			menuclasslist = new ArrayList<MenuClassInfo>();

			waitDialog.show();
			// The timeout is 60000 ms, or 60 seconds.
			mClient.setTimeout(60000);
			mClient.post("http://api.menu-service.example/partnerMenu/2109", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							Log.d("----zzz-----", result);
							try {
								JSONObject jsonobject = new JSONObject(result);
								// 获取返回信息码
								String resultStr = jsonobject
										.optString("result");
								// 返回错误消息
								String errorStr = jsonobject.optString("error");
								// 菜单管理开关
								menuManagerSwitch = jsonobject
										.optString("menuManagerSwitch");
								// This runs before the result code is checked. Only "0" hides the
								// button. Any other value shows it, including the empty string
								// optString returns when the key is absent.
								if (menuManagerSwitch.equals("0")) {
									button.setVisibility(View.GONE);
								} else {
									button.setVisibility(View.VISIBLE);
								}
								// 判断接口返回信息
								if (resultStr.equals("2100")) {
									// 获取菜品列表
									JSONArray jsonArray = jsonobject
											.getJSONArray("dishList");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject json = (JSONObject) jsonArray
													.get(i);
											MenuClassInfo menuclass = new MenuClassInfo();
											menuclass.setClassId(json
													.optString("classId"));
											menuclass.setClassName(json
													.optString("className"));
											// A fresh dish list is made for each class, so classes
											// do not share one list.
											menulist = new ArrayList<MenuInfo>();
											JSONArray array = json
													.optJSONArray("dishes");
											if (array != null) {
												for (int j = 0; j < array
														.length(); j++) {
													JSONObject jsonobj = (JSONObject) array
															.get(j);
													MenuInfo menuInfo = new MenuInfo();
													// 菜品ID
													menuInfo.setDishId(jsonobj
															.optString("dishId"));
													// 菜品名称
													menuInfo.setDishName(jsonobj
															.optString("dishName"));
													// 菜品编号
													menuInfo.setDishNum(jsonobj
															.optString("dishNum"));
													// 菜品价格
													menuInfo.setDishPrice(jsonobj
															.optDouble("dishPrice"));
													// optDouble gives NaN when the price key is absent.
													menuInfo.setDishYPrice(jsonobj
															.optDouble("yPrice"));
													// 菜品单位
													menuInfo.setDishUnit(jsonobj
															.optString("dishUnit"));
													menuInfo.setDishUnitId(jsonobj
															.optString("dishUnitId"));
													// 是否参加预定
													menuInfo.setJoinState(jsonobj
															.optString("dishState"));
													// 菜品图标路径
													menuInfo.setDishImg(jsonobj
															.optString("dishImg"));
													// 菜品排序编号
													menuInfo.setDisOrder(jsonobj
															.optInt("dishOrder"));
													// 菜品上下架状态
													menuInfo.setJoinState(jsonobj
															.optString("joinState"));
													menuInfo.setDishState(jsonobj
															.optString("dishState"));
													menuInfo.setTradeState(jsonobj
															.optString("tradeState"));
													menuInfo.setComboState(jsonobj
															.optString("comboState"));
													// 第一标签
													JSONObject markFirstJson = jsonobj
															.optJSONObject("markFirst");
													// Both labels are optional. When they are absent,
													// the label setters are not called.
													if (markFirstJson != null) {
														menuInfo.setMarkFirst(markFirstJson
																.optString("mark1Name"));
														menuInfo.setMarkFirstId(markFirstJson
																.optString("mark1Id"));
													}
													// 第二标签
													JSONObject markSecondJson = jsonobj
															.optJSONObject("markSecond");
													if (markSecondJson != null) {
														menuInfo.setMarkSecond(markSecondJson
																.optString("mark2Name"));
														menuInfo.setMarkSecondID(markSecondJson
																.optString("mark2Id"));
													}

													menulist.add(menuInfo);

												}
											}
											// Classes with no dishes are dropped, so group
											// positions count only non-empty classes. For example,
											// classes with 2, 0 and 1 dishes give two groups, and
											// the third class becomes group 1.
											if (menulist.size() > 0) {
												menuclass.setMenuList(menulist);
												menuclasslist.add(menuclass);
											}

										}
									}

									// An empty result shows the "no data" drawable as the list
									// background.
									if (menuclasslist.size() < 1) {
										expandableListView
												.setBackgroundResource(R.drawable.temporarilynodata);
									} else {
										expandableListView
												.setBackgroundColor(Color.WHITE);
									}

									waitDialog.dismiss();
									// The adapter gets the same list object the child-click
									// handler indexes.
									adapter.setData(menuclasslist,
											menuManagerSwitch);
									expandableListView.setAdapter(adapter);

								} else {
									// On a non-success code the previous adapter stays, and the
									// server's error text is shown.
									waitDialog.dismiss();
									Toast.makeText(MenuDetailActivity.this
											.getApplicationContext(), errorStr,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								waitDialog.dismiss();
								Log.e("----zzz-----", "dish list parse failed", e);
								Toast.makeText(MenuDetailActivity.this
										.getApplicationContext(), "数据解析失败",
										Toast.LENGTH_SHORT).show();
							}

						}

						// A network failure or timeout leaves the list unchanged and shows a
						// toast.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							waitDialog.dismiss();
							Toast.makeText(
									MenuDetailActivity.this
											.getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(MenuDetailActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}
}
