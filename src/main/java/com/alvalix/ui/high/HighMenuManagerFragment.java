/*
 * Shows the merchant's dishes grouped by class in an expandable list. initData and every onResume
 * post the cafeteriaId to the partner-menu endpoint. onSuccess parses the reply's dishList into
 * MenuClassInfo groups holding MenuInfo children and hands them to the adapter. The reply's
 * menuManagerSwitch hides or shows the add button and is passed to the adapter and to
 * MenuTopGradeAddActivity. Tapping a dish opens that activity with the dish, its class id and its
 * class name; the add button opens it with only the switch.
 */
package com.alvalix.ui.high;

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
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuDetailListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.entity.MenuInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.topgrade.MenuTopGradeAddActivity;
import com.alvalix.util.AppHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 菜品管理列表
 */
@Deprecated
public class HighMenuManagerFragment extends BaseFragment implements
		 HttpResponseListener {
	private TextView head;
	private ExpandableListView expandableListView;
	private Button button;
	private MenuDetailListAdapter adapter;
	private WaitDialog waitDialog;
	private List<MenuInfo> menulist;
	private SharedPreferences sp;
	private String cafeteriaId;
	private List<MenuClassInfo> menuclasslist;
	private SlidingMenu slidingMenu;
	private int isswitch = 0;
	private ImageView backImg;
	/**
	 * Empty until the first reply arrives, so an add tap before then passes an empty string.
	 */
	private String menuManagerSwitch = "";

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.menu_detail, null);
		waitDialog = new WaitDialog(getActivity());
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		// Sets the shared dialog width to 80% of the stored screen width, truncated; for example,
		// 1080 gives 864.
		AppHolder.dialogwidth = (int) (0.8 * AppHolder.width);
		backImg = (ImageView) view.findViewById(R.id.menu_detail_backImg);
		button = (Button) view.findViewById(R.id.menu_detail_addbtn);
		head = (TextView) view.findViewById(R.id.head_name);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.menu_detail_list);
		expandableListView.setGroupIndicator(null);
		adapter = new MenuDetailListAdapter(getActivity());

		backImg.setOnClickListener(this);
		button.setOnClickListener(this);

		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView arg0,
							View arg1, int groupPosition, int childPosition,
							long arg4) {
						// Indexes menuclasslist by group and child. This matches the rows on
						// screen because the same list is given to the adapter in onSuccess.
						Intent intent = new Intent(getActivity(),
								MenuTopGradeAddActivity.class);
						MenuClassInfo menuClassInfo = new MenuClassInfo();
						intent.putExtra("menuInfo", (Serializable) menuclasslist
								.get(groupPosition).getMenuList()
								.get(childPosition)
								);
						// The receiving activity must read this extra under the same "calssId"
						// key.
						intent.putExtra("calssId", menuclasslist
								.get(groupPosition).getClassId());
						intent.putExtra("className", menuclasslist
								.get(groupPosition).getClassName());
						intent.putExtra("menuManagerSwitch", menuManagerSwitch);
						startActivity(intent);

						// Returning false leaves the click unconsumed, so the list's default
						// handling still runs.
						return false;
					}
				});
		return view;
	}

	@Override
	public void onResume() {
		// Reloading here makes adds or edits made in MenuTopGradeAddActivity appear on return.
		loadDate();
		super.onResume();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Must be read before loadDate, because loadDate builds the payload from this field.
		cafeteriaId = sp.getString("cafeteriaId", null);
		loadDate();

	}

	private void loadDate() {
		RequestParams params = new RequestParams();
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
		requestHttp(params, "http://www.menu-partner.example/partnerMenu/2109",new HttpResponseHandler(this));
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.menu_detail_backImg:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}

			break;
		case R.id.menu_detail_addbtn:
			Intent intent = new Intent(getActivity(),
					MenuTopGradeAddActivity.class);
			intent.putExtra("menuManagerSwitch", menuManagerSwitch);

			startActivity(intent);
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		// Only dismisses the dialog; no message is shown and the current list stays as it is.
		Log.d("SettltmentFragment onFailure",
				action + "===" + throwable.getMessage());
		waitDialog.dismiss();

	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		// Replies are matched by the request URL, and any other action is ignored.
		if (action.equals("http://www.menu-partner.example/partnerMenu/2109")) {
			String success = response.optString("result");
			String error = response.optString("error");
			// The switch is applied before the result code is checked, so the add button's
			// visibility updates even on an error reply.
			menuManagerSwitch = response.optString("menuManagerSwitch");
			if (menuManagerSwitch.equals("0")) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
			if (success.equals("2100")) {
				// A fresh list is built on each reply, replacing the previous groups completely.
				menuclasslist = new ArrayList<MenuClassInfo>();
				JSONArray jsonArray = response.optJSONArray("dishList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						MenuClassInfo menuClassInfo = new MenuClassInfo();
						menuClassInfo
								.setClassId(jsonObject.optString("classId"));
						menuClassInfo.setClassName(jsonObject
								.optString("className"));
						// Reassigned for each class, so after parsing the field holds only the
						// last class's dishes.
						menulist = new ArrayList<MenuInfo>();
						JSONArray jsonArray1 = jsonObject
								.optJSONArray("dishes");
						if (jsonArray1 != null) {
							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject jsonObject1 = (JSONObject) jsonArray1
										.opt(j);
								MenuInfo menuInfo = new MenuInfo();
								menuInfo.setDishId(jsonObject1
										.optString("dishId"));
								menuInfo.setDishName(jsonObject1
										.optString("dishName"));
								menuInfo.setDishNum(jsonObject1
										.optString("dishNum"));
								// optDouble returns NaN when a price is missing, and optInt below
								// returns 0 for a missing order.
								menuInfo.setDishPrice(jsonObject1
										.optDouble("dishPrice"));
								menuInfo.setDishYPrice(jsonObject1
										.optDouble("yPrice"));
								menuInfo.setDishUnit(jsonObject1
										.optString("dishUnit"));
								menuInfo.setDishUnitId(jsonObject1
										.optString("dishUnitId"));
								menuInfo.setJoinState(jsonObject1
										.optString("dishState"));
								menuInfo.setDishImg(jsonObject1
										.optString("dishImg"));
								menuInfo.setDisOrder(jsonObject1
										.optInt("dishOrder"));
								menuInfo.setJoinState(jsonObject1
										.optString("joinState"));
								menuInfo.setDishState(jsonObject1
										.optString("dishState"));
								menuInfo.setTradeState(jsonObject1
										.optString("tradeState"));
								menuInfo.setComboState(jsonObject1
										.optString("comboState"));
								JSONObject json1 = jsonObject1
										.optJSONObject("markFirst");
								// Missing mark objects leave the mark name and id unset on the
								// dish.
								if (json1 != null) {
									menuInfo.setMarkFirst(json1
											.optString("mark1Name"));
									menuInfo.setMarkFirstId(json1
											.optString("mark1Id"));
								}
								JSONObject json2 = jsonObject1
										.optJSONObject("markSecond");
								if (json2 != null) {
									menuInfo.setMarkSecond(json2
											.optString("mark2Name"));
									menuInfo.setMarkSecondID(json2
											.optString("mark2Id"));
								}
								menulist.add(menuInfo);
							}
						}
						// Classes with no dishes are dropped, so no empty group is shown.
						if (menulist.size() > 0) {
							menuClassInfo.setMenuList(menulist);
							menuclasslist.add(menuClassInfo);
						}

					}
				}
				// An empty result shows the placeholder image as the list background instead of a
				// blank white list.
				if (menuclasslist.size() < 1) {
					expandableListView
							.setBackgroundResource(R.drawable.temporarilynodata);
				} else {
					expandableListView.setBackgroundColor(Color.WHITE);
				}
				waitDialog.dismiss();
				// The switch is passed along with the data so the adapter can use it when
				// rendering rows.
				adapter.setData(menuclasslist, menuManagerSwitch);
				expandableListView.setAdapter(adapter);

			} else {
				// Any result code other than the expected one shows the server's error text and
				// keeps the previous list.
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

}
