/*
 * Shows the cafeteria's meal packages in a swipeable list and sends the add button to a creation
 * screen chosen by login type. Each onResume runs initView, which rebinds views, clears the shared
 * AppHolder package and menu selections, attaches listeners and then calls loadDate. loadDate
 * posts the cafeteriaId stored in the "User" preferences, and the asynchronous reply fills
 * menupacklist and builds the adapter. Because every resume starts a fresh list, coming back from
 * an add screen reloads the data instead of adding to the old list. An exception during setup
 * opens BootActivity.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuPackageListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.breakfast.BreakfastMenuPackAddActivity;
import com.alvalix.ui.topgrade.MenuPackTopGradeAddActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPackageActivity extends Activity {
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private SlideCutListView slideCutListView;
	private ImageView backImg;
	private Button addBtn;// 新增按钮
	private List<PackageInfo> menupacklist;
	private MenuPackageListAdapter menuPackageListAdapter;
	private WaitDialog waitDialog;
	private SharedPreferences sp;
	/**
	 * Read once in onCreate from the "switch" preference (default 0); for login types other than
	 * "5", 0 disables the add button and any other value enables it.
	 */
	private int isswitch=0;
	/**
	 * Filled from each server reply; "0" hides the add button, and the value is also handed to the
	 * adapter along with the list.
	 */
	private String menuManagerSwitch="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail);
		sp=getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch=sp.getInt("switch", 0);
		waitDialog=new WaitDialog(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the package list is reloaded after an add screen
		// finishes.
		initView();
	}
	private void initView(){
		try {
			slideCutListView=(SlideCutListView) findViewById(R.id.pakeage_list);
			backImg=(ImageView) findViewById(R.id.pakeage_backImg);
			addBtn=(Button) findViewById(R.id.pakeage_addbtn);
			// Login type "5" skips this block, leaving the button in whatever enabled state the
			// layout defines.
			if(!AppHolder.loginType.equals("5")){
				if(isswitch==0){
					addBtn.setEnabled(false);
					addBtn.setBackgroundResource(R.drawable.button_gray);
				}else{
					addBtn.setEnabled(true);
					addBtn.setBackgroundResource(R.drawable.button);
				}
			}
			// A new list for each load; the reply handler appends to this field, so replacing it
			// here keeps a second resume from duplicating entries.
			menupacklist=new ArrayList<PackageInfo>();
			AppHolder.packageInfo=null;//套餐放进去必要属性（类别名称，及类别ID）新增先清空
			// Stores 80% of AppHolder.width in the shared holder; the int cast truncates, e.g.
			// 1000 gives 800 and 1001 gives 800.
			AppHolder.dialogwidth = (int)(AppHolder.width*0.8);
			AppHolder.menuok.clear();//新增菜单先清空
			initLinster();
			loadDate();
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackageActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
	/*
	 * 加载点击事件
	 */
	private void initLinster(){
		try {
			backImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						// A fresh PackageInfo is placed in AppHolder before the add screen opens,
						// replacing the null set in initView.
						AppHolder.packageInfo = new PackageInfo();
						Intent intent=null;
						// Login types "2" and "7" get their own add screens; every other type,
						// including "5", uses MenuPackAddActivity.
						if(AppHolder.loginType.equals("2")){
							intent=new Intent(MenuPackageActivity.this,MenuPackTopGradeAddActivity.class);
						}else if(AppHolder.loginType.equals("7")){
							intent=new Intent(MenuPackageActivity.this,BreakfastMenuPackAddActivity.class);
						}else{
							intent=new Intent(MenuPackageActivity.this,MenuPackAddActivity.class);
						}
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(MenuPackageActivity.this,BootActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackageActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 初始化数据
	 */
	private void loadDate(){
		try {
			String userId = getSharedPreferences("User",
					Context.MODE_PRIVATE).getString("cafeteriaId",null);
			RequestParams pq = new RequestParams();
			// The payload is a single-quoted JSON-like string; if no cafeteriaId is stored, string
			// concatenation puts the text "null" in it.
			pq.put("data","{'cafeteriaId':'"+userId+"'}");
			waitDialog.show();
			mClient.post("http://www.partner-service.example/partnerMenu/2105",pq, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String str = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(str);
								String result = jsonObject.optString("result");
								String error = jsonObject.optString("error");
								// The add button's visibility follows this flag before the result
								// code is checked, so it changes even when the reply reports an
								// error.
								menuManagerSwitch=jsonObject.optString("menuManagerSwitch");
								if(menuManagerSwitch.equals("0")){
									addBtn.setVisibility(View.GONE);
								}else{
									addBtn.setVisibility(View.VISIBLE);
								}
								// Only result "2100" builds the list; any other code closes the
								// dialog and toasts the server's error text.
								if (result.equals("2100")) {
									// getJSONArray throws if packageList is missing, which lands
									// in the JSONException handler: the dialog closes and no
									// adapter is set.
									JSONArray jsonArray = jsonObject.getJSONArray("packageList");
									if(jsonArray!=null){
										for (int i = 0; i < jsonArray.length(); i++) {
											PackageInfo pack=new PackageInfo();
											JSONObject json=(JSONObject)jsonArray.get(i);
											pack.setClassId(json.optString("packageClassId"));
											pack.setClassName(json.optString("packageClassName"));
											pack.setPackOrder(json.optInt("packageOrder"));
											pack.setPackageName(json.optString("packageName"));
											pack.setPackageId(json.optString("packageId"));
											pack.setPackageImg(json.optString("packageLogo"));
											pack.setPackageNum(json.optString("packageNum"));
											pack.setPackagePrice(json.optString("packagePrice"));
											pack.setPackageUnit(json.optString("packageUnit"));
											pack.setPackageUnitId(json.optString("packageUnitId"));
											pack.setPackOrder(json.optInt("packageOrder"));
											try {
												pack.setPackageTime(json.optString("weekday"));
											} catch (Exception e) {}
											pack.setTradeState(json.optString("tradeState"));
											try {
												pack.setPackState(json.optString("comboState"));
											} catch (Exception e) {}
											// optJSONArray yields null when dishes is absent, and
											// the loop condition then gives the package an empty
											// dish list.
											JSONArray jsonarry = json.optJSONArray("dishes");
											List<MenuInfo> list=new ArrayList<MenuInfo>();
											for (int j = 0; jsonarry != null && j < jsonarry.length(); j++) {
												MenuInfo menuInfo=new MenuInfo();
												JSONObject jsonobject=(JSONObject) jsonarry.get(j);
												menuInfo.setDishId(jsonobject.optString("dishId"));
												menuInfo.setDishName(jsonobject.optString("dishName"));
												menuInfo.setDishNum(jsonobject.optString("dishNum"));
												list.add(menuInfo);
											}
											pack.setMenuList(list);
											menupacklist.add(pack);
										}
									}
									// The adapter gets 20% of the width held in AppHolder, e.g.
									// 1080 becomes 216.
									menuPackageListAdapter=new MenuPackageListAdapter(MenuPackageActivity.this,(int)(AppHolder.width * 0.2));
									// An empty result swaps the list background to the no-data
									// image instead of white.
									if(menupacklist.size()<1){
										slideCutListView.setBackgroundResource(R.drawable.temporarilynodata);
									}else{
										slideCutListView.setBackgroundColor(Color.WHITE);
									}
									menuPackageListAdapter.setData(menupacklist, menuManagerSwitch);
									slideCutListView.setAdapter(menuPackageListAdapter);
									waitDialog.dismiss();
								}else{
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// Malformed JSON only closes the dialog; no message is shown.
								waitDialog.dismiss();
							}
						}
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackageActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
}
