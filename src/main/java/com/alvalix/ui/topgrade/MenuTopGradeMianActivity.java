/*
 * Lists a cafeteria's dishes grouped by class in an ExpandableListView. Each time the screen
 * resumes, it clears the image-picking state shared through AppHolder and Bimp, rebuilds the
 * adapter and listeners, and posts the stored cafeteriaId to the server. It then turns the JSON
 * reply into MenuClassInfo groups that hold MenuInfo children. Tapping a dish opens
 * MenuTopGradeAddActivity with that dish, its class and the server's menuManagerSwitch. The add
 * button opens the same screen with no extras. The add button is first enabled or greyed from the
 * stored "switch" flag, and is then shown or hidden by menuManagerSwitch.
 */
package com.alvalix.ui.topgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.king.photo.util.Bimp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.BowlInfo;
import com.alvalix.entity.DistrictModel;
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

public class MenuTopGradeMianActivity extends Activity{

	private Button button;
	private ImageView backImg;
	private ExpandableListView expandableListView;
	private MenuTopGrateDetailListAdapter adapter;
	/**
	 * Its group indexes are the adapter's group positions, because the same list is handed to the
	 * adapter; the child click listener relies on this to look up the tapped dish.
	 */
	private List<MenuClassInfo> menuclasslist;
	/**
	 * Reassigned for each class while parsing, so every MenuClassInfo keeps its own separate dish
	 * list.
	 */
	private List<MenuInfo> menulist;
	private WaitDialog waitDialog;

	private AsyncHttpClient mClient = new AsyncHttpClient();
	private SharedPreferences sp;
	/**
	 * Read once in onCreate from the "switch" preference and used only by initView.
	 */
	private int isswitch=0;
	private String menuManagerSwitch="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_detail);
		sp=getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch=sp.getInt("switch", 0);
		waitDialog=new WaitDialog(MenuTopGradeMianActivity.this);
	};
	@Override
	protected void onResume() {
		super.onResume();
		AppHolder.detailImages.clear();
		AppHolder.delimage.clear();
		AppHolder.summaryImages.clear();
		AppHolder.delSumimage.clear();
		AppHolder.topGradeImg = true;
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		// Runs on every resume, so the dish list is fetched again after returning from the add or
		// edit screen.
		initView();//初始化
	};
	private void initView() {
		try {
			AppHolder.dialogwidth=(int)(AppHolder.width*0.8);
			backImg = (ImageView) findViewById(R.id.menu_detail_backImg);
			button = (Button) findViewById(R.id.menu_detail_addbtn);
			// When loginType is "5" this block is skipped and the button keeps whatever state it
			// already has.
			if (!AppHolder.loginType.equals("5")) {
				if (isswitch == 0) {
					button.setEnabled(false);
					button.setBackgroundResource(R.drawable.button_gray);
				}else{
					button.setEnabled(true);
					button.setBackgroundResource(R.drawable.button);
				}
			}

			expandableListView = (ExpandableListView) findViewById(R.id.menu_detail_list);
			// Passing null removes the default expand/collapse arrow from the group rows.
			expandableListView.setGroupIndicator(null);
			// A new adapter is built on every resume; it only gets data once a successful response
			// arrives.
			adapter = new MenuTopGrateDetailListAdapter(MenuTopGradeMianActivity.this);
			initLinstener();
			loadDate();
		} catch (Exception e) {
			Intent intent =new Intent(MenuTopGradeMianActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinstener() {
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuTopGradeMianActivity.this.finish();

			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				// No extras are sent, so the add screen receives no "menuInfo" and no class data.
				Intent intent = new Intent(MenuTopGradeMianActivity.this,MenuTopGradeAddActivity.class);
				startActivity(intent);
			}
		});
		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
					Intent intent = new Intent(MenuTopGradeMianActivity.this,MenuTopGradeAddActivity.class);
					// The cast needs MenuInfo to be Serializable, otherwise it throws
					// ClassCastException at runtime.
					intent.putExtra("menuInfo", (Serializable) menuclasslist.get(groupPosition).getMenuList().get(childPosition));
					// The receiving screen has to read this exact key, spelled "calssId".
					intent.putExtra("calssId", menuclasslist.get(groupPosition).getClassId());
					intent.putExtra("className", menuclasslist.get(groupPosition).getClassName());
					intent.putExtra("menuManagerSwitch", menuManagerSwitch);
					startActivity(intent);
					// Returning false reports the click as unhandled, so the list still carries
					// out its own default child-click handling.
					return false;
			}
		});
	}
	private void loadDate() {
		try {
			SharedPreferences sp=getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId=sp.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			params.put("data", "{'cafeteriaId':'"+cafeteriaId+"'}");
			// A fresh list is created before the request is sent; if the request fails, the new
			// adapter is never given data.
			menuclasslist = new ArrayList<MenuClassInfo>();
			waitDialog.show();
			// Sets a 60-second timeout on this client, which applies to this request and to every
			// later one.
			mClient.setTimeout(60000);
			mClient.post("http://www.menu-service.example/zPartnerMenu/5009",
					params, new AsyncHttpResponseHandler() {


						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBytes) {
							String aa = new String(responseBytes);
							try {
								JSONObject jsonObject = new JSONObject(aa);
								String result = jsonObject.optString("result");
								String error = jsonObject.optString("error");
								// optString gives "" when the key is missing, so only an explicit
								// "0" hides the add button.
								menuManagerSwitch = jsonObject.optString("menuManagerSwitch");
								if (menuManagerSwitch.equals("0")) {
									button.setVisibility(View.GONE);
								}else{
									button.setVisibility(View.VISIBLE);
								};
								if (result.equals("2100")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("dishList");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject obj = (JSONObject) jsonArray
													.get(i);
											MenuClassInfo info = new MenuClassInfo();
											info.setClassId(obj.optString("classId"));
											info.setClassName(obj.optString("className"));
											menulist = new ArrayList<MenuInfo>();
											JSONArray dishArray = obj.optJSONArray("dishes");
											if (dishArray != null) {
												for (int j = 0; j < dishArray.length(); j++) {
													JSONObject obj2 = (JSONObject) dishArray
															.get(j);
													MenuInfo menuInfo = new MenuInfo();
													menuInfo.setBoxname(obj2.optString("boxName"));
													menuInfo.setBoxType(obj2.optString("boxType"));
													menuInfo.setBoxPrice(obj2.optString("boxPrice"));
													menuInfo.setDishId(obj2.optString("dishId"));
													menuInfo.setDishName(obj2.optString("dishName"));
													menuInfo.setDishNum(obj2.optString("dishNum"));
													// optDouble yields NaN when "dishPrice" is absent or
													// not numeric; the same holds for yPrice and
													// bowlPrice.
													menuInfo.setDishPrice(obj2.optDouble("dishPrice"));
													menuInfo.setDishYPrice(obj2.optDouble("yPrice"));
													menuInfo.setDishUnit(obj2.optString("dishUnit"));
													menuInfo.setDishUnitId(obj2.optString("dishUnitId"));
													menuInfo.setJoinState(obj2.optString("dishState"));
													menuInfo.setDishImg(obj2.optString("dishImg"));
													menuInfo.setDisOrder(obj2.optInt("dishOrder"));
													menuInfo.setJoinState(obj2.optString("joinState"));
													menuInfo.setDishState(obj2.optString("dishState"));
													menuInfo.setTradeState(obj2.optString("tradeState"));
													menuInfo.setComboState(obj2.optString("comboState"));
													menuInfo.setBowlNo(obj2.optString("bowlNo"));
													menuInfo.setBowlPrice(obj2.optDouble("bowlPrice"));
													menuInfo.setBowlNum(obj2.optString("bowlNum"));
													menuInfo.setBowlDishState(obj2.optString("bowlDishState"));
													try {
														// Only a bowlState of "1" builds a bowl list. If
														// bowlList is missing in that case, the
														// NullPointerException is swallowed, leaving
														// smallBig set but the bowl list unset.
														String smallbig=obj2.optString("bowlState");
														menuInfo.setSmallBig(smallbig);
														if(smallbig.equals("1")){
															JSONArray bowlList=obj2.optJSONArray("bowlList");
															List<BowlInfo> bowl=new ArrayList<BowlInfo>();
															BowlInfo bowin;
															for(int k=0;k<bowlList.length();k++){
																JSONObject bowleobj=(JSONObject) bowlList.get(k);
																bowin=new BowlInfo();
																bowin.setBowlNo(bowleobj.optString("bowlNo"));
																bowin.setBowlNum(bowleobj.optString("bowlNum"));
																bowin.setBowlPrice(bowleobj.optString("bowlPrice"));
																bowl.add(bowin);
															}
															menuInfo.setBowl(bowl);
														}
													} catch (Exception e) {
													}
													try {
														// Each detail image maps imageId to id and image to
														// name; without the array, detailed stays unset.
														JSONArray  detailImages=obj2.optJSONArray("detailImages");
														if(detailImages!=null){
															DistrictModel model;
															List<DistrictModel> hotpath=new ArrayList<DistrictModel>();
															for(int j2=0;j2<detailImages.length();j2++){
															JSONObject detabj=(JSONObject) detailImages.get(j2);
														    model=new DistrictModel();
														    model.setId(detabj.optString("imageId"));
														    model.setName(detabj.optString("image"));
															  hotpath.add(model);
														  }
															menuInfo.setDetailed(hotpath);
														}	
													} catch (Exception e) {
													}
													try {
														// Same mapping, filling the dish's summary image
														// list.
														JSONArray  detailImages=obj2.optJSONArray("summaryDetailImages");
														if(detailImages!=null){
															DistrictModel model;
															List<DistrictModel> hotpath=new ArrayList<DistrictModel>();
															for(int j2=0;j2<detailImages.length();j2++){
															JSONObject detabj=(JSONObject) detailImages.get(j2);
														    model=new DistrictModel();
														    model.setId(detabj.optString("imageId"));
														    model.setName(detabj.optString("image"));
															  hotpath.add(model);
														  }
															menuInfo.setSummary(hotpath);
														}	
													} catch (Exception e) {
													}
													// markFirst is optional; when it is absent, the
													// first mark name and id are never set.
													JSONObject markFirst=obj2.optJSONObject("markFirst");
													if(markFirst!=null){
														menuInfo.setMarkFirst(markFirst.optString("mark1Name"));
														menuInfo.setMarkFirstId(markFirst.optString("mark1Id"));
													}
													// markSecond is optional in the same way.
													JSONObject markSecond=obj2.optJSONObject("markSecond");
													if(markSecond!=null){
														menuInfo.setMarkSecond(markSecond.optString("mark2Name"));
														menuInfo.setMarkSecondID(markSecond.optString("mark2Id"));
													}
													menulist.add(menuInfo);
												}
											}
											// Classes with no dishes are dropped, so a reply with
											// three classes where one is empty shows two groups.
											if (menulist.size() > 0) {
												info.setMenuList(menulist);
												menuclasslist.add(info);
											}
										}
									}
									// When no class has dishes, the no-data drawable becomes the
									// list background.
									if(menuclasslist.size()<1){
										expandableListView.setBackgroundResource(R.drawable.temporarilynodata);
									}else{
										expandableListView.setBackgroundColor(Color.WHITE);
									}
									// The dialog closes before the data is bound; setData runs
									// before setAdapter, so the first draw shows the parsed
									// groups.
									waitDialog.dismiss();
									adapter.setData(menuclasslist,menuManagerSwitch);
									expandableListView.setAdapter(adapter);
								}else{
									// Any result other than "2100" shows the server's error text
									// and binds no data.
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(), error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A JSONException from a missing key or malformed reply closes the
								// dialog and shows a parse-failure toast.
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(), "数据解析失败",
										Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A network failure or timeout closes the dialog and shows a
							// connection-failure toast.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();

						}

					});
		} catch (Exception e) {
			// Reached only if building or sending the request throws; failures after sending are
			// handled by the callbacks.
			Intent intent =new Intent(MenuTopGradeMianActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
}
