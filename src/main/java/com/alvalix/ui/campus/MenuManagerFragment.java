/*
 * Shows one cafeteria's dishes, grouped by class, in an expandable list, and opens MenuAddActivity
 * to edit a tapped dish or to add a new one. initView builds the views and enables or disables the
 * add button from the stored "switch" value and AppHolder.loginType. initData reads cafeteriaId
 * from the "User" preferences and requests the list, and onResume requests it again on each
 * resume. onSuccess parses the reply into MenuClassInfo groups of MenuInfo, stores
 * menuManagerSwitch (which also decides whether the add button is visible) and hands both to the
 * adapter. The child-click listener and the add button pass menuManagerSwitch on to the editor.
 */
package com.alvalix.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuDetailListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.menu.MenuAddActivity;
import com.alvalix.util.AppHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单管理
 */
@Deprecated
public class MenuManagerFragment extends BaseFragment implements HttpResponseListener {
	private SlidingMenu slidingMenu; // 滑动菜单
	private ImageView backImg; // 返回按钮
	private Button button; // 增加商品按钮
	private WaitDialog waitDialog; // 等待对话框
	private ExpandableListView expandableListView; // 菜单detail
	private SharedPreferences sp; // 共享reference
	private String cafeteriaId; // 食堂Id
	private MenuDetailListAdapter adapter; // 菜单Detail适配器
	private List<MenuClassInfo> menuclasslist; // 菜单组信息集合
	private List<MenuInfo> menulist; // 菜单信息集合
	private TextView head; // 标题

	/**
	 * Read from the "switch" preference in initView and only consulted when loginType is not "5".
	 */
	private int isswitch = 0; // 0--不可添加 其他--可添加

	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Set from each 2109 reply; it stays empty until the first reply arrives, so an edit or add
	 * opened before then passes an empty string.
	 */
	private String menuManagerSwitch = "";

	/**
	 * 设置滑动菜单
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	};

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.menu_detail, null);
		waitDialog = new WaitDialog(getActivity());
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		// Dialog width is 80% of screen width, e.g. a width of 1080 gives 864 after the int cast.
		AppHolder.dialogwidth = (int) (AppHolder.width * 0.8);
		backImg = (ImageView) view.findViewById(R.id.menu_detail_backImg);
		button = (Button) view.findViewById(R.id.menu_detail_addbtn);
		head = (TextView) view.findViewById(R.id.head_name);
		// For loginType "5" the button keeps its enabled state and only its label and the title
		// change; for any other type a stored switch of 0 greys it out and disables it. In every
		// case onSuccess may hide it later.
		if (!AppHolder.loginType.equals("5")) {
			if (isswitch == 0) {
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.button_gray);
			} else {
				button.setEnabled(true);
				button.setBackgroundResource(R.drawable.button);
			}
		} else {
			button.setText("添加商品");
			head.setText("商品管理");
		}
		expandableListView = (ExpandableListView) view.findViewById(R.id.menu_detail_list);
		expandableListView.setGroupIndicator(null);
		adapter = new MenuDetailListAdapter(getActivity());
		backImg.setOnClickListener(this);
		button.setOnClickListener(this);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
				Intent intent = new Intent(getActivity(), MenuAddActivity.class);
				MenuClassInfo m = new MenuClassInfo();
				// This MenuClassInfo only carries the isAdd flag: "0" here marks an edit of an
				// existing dish, against "1" in the add-button path.
				m.setIsAdd("0");
				// groupPosition and childPosition index menuclasslist, the same list handed to the
				// adapter in onSuccess, so the tapped row maps to its MenuInfo; the cast requires
				// MenuInfo to be Serializable.
				intent.putExtra("menuInfo", (Serializable) menuclasslist.get(groupPosition).getMenuList().get(childPosition));
				intent.putExtra("calssId", menuclasslist.get(groupPosition).getClassId());
				intent.putExtra("className", menuclasslist.get(groupPosition).getClassName());
				intent.putExtra("isAdd", m.getIsAdd());
				intent.putExtra("menuManagerSwitch", menuManagerSwitch);
				startActivity(intent);
				// Returning false reports the click to the ExpandableListView as not handled.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Reloads on each resume so the list reflects edits made in MenuAddActivity on return; the
		// request uses whatever cafeteriaId holds at that moment.
		loadDate();
		super.onResume();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Must be set before loadDate builds its request; a missing key leaves null, which string
		// concatenation writes as the text null.
		cafeteriaId = sp.getString("cafeteriaId", null);
		loadDate();
	}

	// 加载数据
	private void loadDate() {
		RequestParams params = new RequestParams();
		// The body is a hand-built JSON-like string with single quotes, e.g. cafeteriaId 12 gives
		// {'cafeteriaId':'12'}.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
		// The URL also serves as the action string that onSuccess compares against to pick out
		// this reply.
		requestHttp(params, "http://www.server.example/partnerMenu/2109", new HttpResponseHandler(this));
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.menu_detail_backImg: // 返回
			// slidingMenu is only set through setSlideMenu, so the back button does nothing until
			// that has been called.
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.menu_detail_addbtn:
			MenuClassInfo m = new MenuClassInfo();
			m.setIsAdd("1");
			Intent intent = new Intent(getActivity(), MenuAddActivity.class);
			intent.putExtra("isAdd", m.getIsAdd());
			intent.putExtra("menuManagerSwitch", menuManagerSwitch);
			startActivity(intent);
			break;
		}
	}

	// 加载失败时调用
	@Override
	public void onFailure(Throwable error, String content) {
		Log.d("SettltmentFragment onFailure", content + "===" + error.getMessage());
		waitDialog.dismiss();
	}

	// 加载成功
	@Override
	public void onSuccess(JSONObject response, String action) {
		// Replies for any other action are ignored.
		if (action.equals("http://www.server.example/partnerMenu/2109")) {
			String succssflag = response.optString("result");
			String error = response.optString("error");
			menuManagerSwitch = response.optString("menuManagerSwitch");
			// Only an exact "0" hides the add button; a missing key gives "" from optString, which
			// leaves it visible.
			if(menuManagerSwitch.equals("0")){
				button.setVisibility(View.GONE);
			}else{
				button.setVisibility(View.VISIBLE);
			}
			// Only a result of "2100" is parsed; any other value shows the server's error text in
			// a toast.
			if (succssflag.equals("2100")) {
				// Each successful reply builds a new list that replaces the previous groups, so
				// repeated loads from onResume do not duplicate rows.
				menuclasslist = new ArrayList<MenuClassInfo>();
				JSONArray jsonArray = response.optJSONArray("dishList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is cast to JSONObject, so a non-object element would throw
						// ClassCastException.
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						MenuClassInfo classInfo = new MenuClassInfo();
						classInfo.setClassId(jsonObject.optString("classId"));
						classInfo.setClassName(jsonObject.optString("className"));
						menulist = new ArrayList<MenuInfo>();
						JSONArray menuArray = jsonObject.optJSONArray("dishes");
						if (menuArray != null) {
							for (int j = 0; j < menuArray.length(); j++) {
								JSONObject menuObject = (JSONObject) menuArray.opt(j);
								MenuInfo menuInfo = new MenuInfo();
								menuInfo.setDishId(menuObject.optString("dishId"));
								menuInfo.setDishName(menuObject.optString("dishName"));
								menuInfo.setDishNum(menuObject.optString("dishNum"));
								// optDouble yields NaN when the key is missing, and optInt below
								// yields 0.
								menuInfo.setDishPrice(menuObject.optDouble("dishPrice"));
								menuInfo.setDishYPrice(menuObject.optDouble("yPrice"));
								menuInfo.setDishUnit(menuObject.optString("dishUnit"));
								menuInfo.setDishUnitId(menuObject.optString("dishUnitId"));
								menuInfo.setJoinState(menuObject.optString("dishState"));
								menuInfo.setDishImg(menuObject.optString("dishImg"));
								menuInfo.setDisOrder(menuObject.optInt("dishOrder"));
								menuInfo.setJoinState(menuObject.optString("joinState"));
								menuInfo.setDishState(menuObject.optString("dishState"));
								menuInfo.setTradeState(menuObject.optString("tradeState"));
								menuInfo.setComboState(menuObject.optString("comboState"));
								JSONObject markFirstObject = menuObject.optJSONObject("markFirst");
								if (markFirstObject != null) {
									menuInfo.setMarkFirst(markFirstObject.optString("mark1Name"));
									menuInfo.setMarkFirstId(markFirstObject.optString("mark1Id"));
								}
								JSONObject markSecondObject = menuObject.optJSONObject("markSecond");
								if (markSecondObject != null) {
									menuInfo.setMarkSecond(markSecondObject.optString("mark2Name"));
									menuInfo.setMarkSecondID(markSecondObject.optString("mark2Id"));
								}
								menulist.add(menuInfo);
							}
						}
						// Classes whose dishes array is missing or empty are dropped, e.g. a reply
						// with two classes, one of them without dishes, shows a single group.
						if (menulist.size() > 0) {
							classInfo.setMenuList(menulist);
							menuclasslist.add(classInfo);
						}
					}
				}
				// An empty result shows the no-data drawable as the list background.
				if(menuclasslist.size()<1){
					expandableListView.setBackgroundResource(R.drawable.temporarilynodata);
				}else{
					expandableListView.setBackgroundColor(Color.WHITE);
				}
				waitDialog.dismiss();
				adapter.setData(menuclasslist, menuManagerSwitch);
				expandableListView.setAdapter(adapter);
			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
