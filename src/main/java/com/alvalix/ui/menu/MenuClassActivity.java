/*
 * Shows the dish categories for the cafeteria stored in preferences and opens the add screen from
 * its add button. Each onResume rebuilds the list and adapter and posts a request carrying the
 * cafeteria id. The response handler fills the list, sets the adapter and decides whether the add
 * button shows. onCreate must run first, because it reads the preference flag and creates the wait
 * dialog that the request shows and every callback dismisses. An exception during setup or while
 * sending the request opens BootActivity.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuClassListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  修改菜肴分类主窗体
 */

public class MenuClassActivity extends Activity {
	private SlideCutListView slideCutListView;

	private Button addBtn;
	private ImageView backImg;//返回上一层

	private List<MenuClassInfo> menuclasslist;//商品分类list
	private MenuClassListAdapter menuClassListAdapter;

	private AsyncHttpClient mClient = new AsyncHttpClient();
	private PullDownView classView;
	
	private SharedPreferences sp;
	/**
	 * Read once in onCreate from the "switch" preference; 0 greys out and disables the add button
	 * for any login type other than "5".
	 */
	private int isswitch=0;
	/**
	 * Set from each list response and handed to the adapter; "0" hides the add button.
	 */
	private String menuManagerSwitch="";
	
	private WaitDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_class);
		sp = getSharedPreferences("User",
				Context.MODE_PRIVATE);
		isswitch=sp.getInt("switch", 0);
		waitDialog = new WaitDialog(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs here rather than in onCreate, so returning from the add or edit screen
		// reloads the list.
		initView();

	}
	private void initView() {
		try {
			slideCutListView = (SlideCutListView) findViewById(R.id.menu_class_list);//分类list
			backImg = (ImageView) findViewById(R.id.menu_class_backImg);//返回上一层
			addBtn = (Button) findViewById(R.id.menu_class_addbtn);//添加分类
			// Login type "5" skips this block, leaving the button's enabled state and background
			// as the layout defines them.
			if(!AppHolder.loginType.equals("5")){
				if(isswitch==0){
					addBtn.setEnabled(false);
					addBtn.setBackgroundResource(R.drawable.button_gray);
				}else{
					addBtn.setEnabled(true);
					addBtn.setBackgroundResource(R.drawable.button);
				}
			}
			
			// A fresh list each time keeps a reload from appending to the categories already
			// shown.
			menuclasslist = new ArrayList<MenuClassInfo>();
			//分类适配器宽度参数为屏幕宽度的1/5
			menuClassListAdapter = new MenuClassListAdapter(this,(int) (AppHolder.width * 0.2));
			initLinster();
			loadDate();
		} catch (Exception e) {
			// A failure while finding views or starting the request opens BootActivity.
			Intent intent = new Intent(MenuClassActivity.this, BootActivity.class);
			startActivity(intent);
		}

	}
	private void initLinster() {
		try {
			backImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MenuClassActivity.this.finish();

				}
			});
			addBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MenuClassActivity.this,
							MenuClassAddActivity.class);
					MenuClassActivity.this.startActivity(intent);

				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(MenuClassActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}


	// 加载菜肴分类数据
	private void loadDate() {
		try {
			String cafeteriaId = getSharedPreferences("User",
					Context.MODE_PRIVATE).getString("cafeteriaId", null);
			RequestParams rp = new RequestParams();
			// The body is one form field "data" holding a single-quoted object; a missing
			// cafeteriaId is inserted as the text null.
			rp.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
			// Shown before posting; each callback path below dismisses it.
			waitDialog.show();
			mClient.post("http://api.menu-partner.example/partnerMenu/2101", rp,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String temp = new String(arg2);
							try {
								JSONObject obj = new JSONObject(temp);
								String result = obj.optString("result");
								String error = obj.optString("error");
								// The switch is applied before the result is checked, so button
								// visibility follows the server even when the result is not 2100.
								menuManagerSwitch = obj.optString("menuManagerSwitch");
								// 开关为0时隐藏添加按钮
								if (menuManagerSwitch.equals("0")) {
									addBtn.setVisibility(View.GONE);
								} else {
									addBtn.setVisibility(View.VISIBLE);
								}
								// Only a result of 2100 fills the list; any other shows the
								// server's error text, which optString leaves empty when absent.
								if (result.equals("2100")) {
									// getJSONArray throws JSONException when "classes" is missing
									// or not an array, which lands in the catch below.
									JSONArray dateary = obj.getJSONArray("classes");
									if (dateary != null) {
										for (int i = 0; i < dateary.length(); i++) {
											MenuClassInfo info = new MenuClassInfo();
											JSONObject temobj = (JSONObject) dateary
													.get(i);
											info.setClassId(temobj.optString("classId"));
											info.setClassName(temobj.optString("className"));
											// optInt yields 0 when classOrder is absent or not
											// numeric.
											info.setClassOrder(temobj.optInt("classOrder"));
											info.setTradeState(temobj.optString("tradeState"));
											menuclasslist.add(info);
										}

									}
									// An empty list swaps the list background for the no-data
									// image; otherwise the background is plain white.
									if (menuclasslist.size() < 1) {
										slideCutListView
												.setBackgroundResource(R.drawable.temporarilynodata);
									} else {
										slideCutListView
												.setBackgroundColor(Color.WHITE);
									}
									menuClassListAdapter.setData(menuclasslist, menuManagerSwitch);
									slideCutListView.setAdapter(menuClassListAdapter);
									waitDialog.dismiss();
								} else {
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(), "数据加载失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						// A network or HTTP failure leaves the list empty and only reports the
						// failure.
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(MenuClassActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}


}
