/*
 * Lists one cafeteria's set meals (packages) in a SlideCutListView and opens an add screen chosen
 * by AppHolder.loginType. initView builds the views, enables or disables the add button from the
 * stored "switch" value, and resets shared AppHolder state (packageInfo, menuok, dialog width).
 * initData reads cafeteriaId and requests the package list once. onSuccess stores
 * menuManagerSwitch, which decides whether the add button is visible, parses each package and its
 * dishes into menupacklist, and gives both to a new MenuPackageListAdapter.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuPackageListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.breakfast.BreakfastMenuPackAddActivity;
import com.alvalix.ui.menu.MenuPackAddActivity;
import com.alvalix.ui.topgrade.MenuPackTopGradeAddActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 套餐
 */
@Deprecated
public class MenuPackageFragment extends BaseFragment implements  HttpResponseListener{
	private SlidingMenu slidingMenu; // 侧边栏
	private ImageView backImg; // 返回
	private Button addBtn; //增加套餐  
	private WaitDialog waitDialog;  // 等待
	private String cafeteriaId; // 食堂Id 
	private SharedPreferences sp; // 共享参数
	private List<PackageInfo> menupacklist;  // 套餐信息
	private MenuPackageListAdapter menuPackageListAdapter; // 套餐适配器
	private SlideCutListView slideCutListView; // 滑动删除控件
	private AsyncHttpClient mClient = new AsyncHttpClient();
	
	private int  isswitch = 0;		//  0--不可添加 其他--可添加
	/**
	 * Filled from the 2105 reply and passed to the adapter along with the packages.
	 */
	private String menuManagerSwitch = "";

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	};


	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.package_detail, null);
		waitDialog = new WaitDialog(getActivity());
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		slideCutListView = (SlideCutListView) view.findViewById(R.id.pakeage_list);
		backImg = (ImageView) view.findViewById(R.id.pakeage_backImg);
		addBtn = (Button) view.findViewById(R.id.pakeage_addbtn);
		// Unlike the menu screen, loginType "5" leaves the button as it is here and changes no
		// labels.
		if(!AppHolder.loginType.equals("5")){
			if(isswitch == 0  ){
				addBtn.setEnabled(false);
			    addBtn.setBackgroundResource(R.drawable.button_gray);
			 }else{
				addBtn.setEnabled(true);
				addBtn.setBackgroundResource(R.drawable.button);
			 }
		}
		// Created once per view; onSuccess appends to it without clearing it.
		menupacklist = new ArrayList<PackageInfo>();
		// Clears shared state before any add; processClick puts a fresh PackageInfo here before
		// launching an add screen.
		AppHolder.packageInfo = null;
		AppHolder.dialogwidth = (int)(AppHolder.width * 0.8);
		AppHolder.menuok.clear();
		backImg.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		cafeteriaId = sp.getString("cafeteriaId", null);
		// Loads only here and not on resume, so the list shows the data fetched when the view was
		// set up.
		loadData();
	}

	// 加载菜单套餐
	private void loadData() {
		RequestParams params = new RequestParams();
		// Uses the same request shape as the menu screen, e.g. {'cafeteriaId':'12'}; a null id is
		// written as the text null.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
		requestHttp(params, "http://www.server.example/partnerMenu/2105", new HttpResponseHandler(this));
	}
	
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.pakeage_backImg: // 返回
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.pakeage_addbtn:
			// Leaves a new, empty PackageInfo in AppHolder.packageInfo before the add screen
			// starts.
			AppHolder.packageInfo = new PackageInfo();
			Intent intent; 
			// loginType "2" and "7" each get their own add activity; every other type, including
			// "5", uses MenuPackAddActivity.
			if (AppHolder.loginType.equals("2")) {
				 intent = new Intent(getActivity(), MenuPackTopGradeAddActivity.class);
			} else if(AppHolder.loginType.equals("7")){
				 intent = new Intent(getActivity(), BreakfastMenuPackAddActivity.class);
			}else{
			     intent = new Intent(getActivity(), MenuPackAddActivity.class);
			}
			startActivity(intent);
			break;

		}
	}
	
	// 加载失败
	@Override
	public void onFailure(Throwable error, String content) {
		Log.d("MenuPackFragment onFailure", content + "===" + error.getMessage());
		waitDialog.dismiss();
	}
	
	// 加载成功
	@Override
	public void onSuccess(JSONObject response, String action) {
		if (action.equals("http://www.server.example/partnerMenu/2105")) {
		    String succssflag = response.optString("result");
		    String error = response.optString("error");
		    menuManagerSwitch = response.optString("menuManagerSwitch");
			// Only an exact "0" hides the button; a missing key gives "" and keeps it visible,
			// whatever enabled state initView set.
			if(menuManagerSwitch.equals("0")){
				addBtn.setVisibility(View.GONE);
			}else{
				addBtn.setVisibility(View.VISIBLE);
			}
			// Only a result of "2100" is parsed; otherwise the error text is toasted and the list
			// is left as it was.
			if (succssflag.equals("2100")) {
			JSONArray jsonArray = response.optJSONArray("packageList");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						PackageInfo pack = new PackageInfo();
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						pack.setClassId(jsonObject.optString("packageClassId"));
						pack.setClassName(jsonObject.optString("packageClassName"));
						pack.setPackOrder(jsonObject.optInt("packageOrder"));
						pack.setPackageName(jsonObject.optString("packageName"));
						pack.setPackageId(jsonObject.optString("packageId"));
						pack.setPackageImg(jsonObject.optString("packageLogo"));
						pack.setPackageNum(jsonObject.optString("packageNum"));
						// Price is kept as the string from the reply and is not parsed as a
						// number.
						pack.setPackagePrice(jsonObject.optString("packagePrice"));
						pack.setPackageUnit(jsonObject.optString("packageUnit"));
						pack.setPackageUnitId(jsonObject.optString("packageUnitId"));
						pack.setPackOrder(jsonObject.optInt("packageOrder"));
						// Any exception from these setters is swallowed, and parsing moves on to
						// the next field.
						try {
							pack.setPackageTime(jsonObject.optString("weekday"));
						} catch (Exception e) {
						}
						pack.setTradeState(jsonObject.optString("tradeState"));
						try {
							pack.setPackState(jsonObject.optString("comboState"));
						} catch (Exception e) {
						}
						// Only id, name and count are read for each dish; a missing dishes array
						// still gives the package an empty list.
						JSONArray dishesArray = jsonObject.optJSONArray("dishes");
						 List<MenuInfo> list = new ArrayList<MenuInfo>();
						if (dishesArray != null) {
							for (int j = 0; j < dishesArray.length(); j++ ) {
								MenuInfo menuInfo = new MenuInfo();
								JSONObject dishesObject = (JSONObject) dishesArray.opt(j);
								menuInfo.setDishId(dishesObject.optString("dishId"));
								menuInfo.setDishName(dishesObject.optString("dishName"));
								menuInfo.setDishNum(dishesObject.optString("dishNum"));
								list.add(menuInfo);
							}
						}
						pack.setMenuList(list);
						// Packages are appended in reply order, so a second successful reply on
						// the same view would add them again after the first set.
						menupacklist.add(pack);
					}
				}
				// The adapter gets 20% of screen width, e.g. 216 for a width of 1080, and a new
				// adapter is built on each successful reply.
				menuPackageListAdapter = new MenuPackageListAdapter(getActivity(), (int) (AppHolder.width * 0.2));
				// An empty list shows the no-data drawable as the background.
				if(menupacklist.size()<1){
					slideCutListView.setBackgroundResource(R.drawable.temporarilynodata);
				}else{
					slideCutListView.setBackgroundColor(Color.WHITE);
				}
				menuPackageListAdapter.setData(menupacklist,menuManagerSwitch);
				slideCutListView.setAdapter(menuPackageListAdapter);
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
