/*
 * Lists a cafeteria's packages. Each time the screen resumes, it clears the image-picking state
 * shared through AppHolder and Bimp, then rebuilds the view and wires the back and add buttons. It
 * then posts the stored cafeteriaId to the server and fills a SlideCutListView with the
 * PackageInfo objects parsed from the JSON reply. The add button is first enabled or greyed from
 * the stored "switch" flag, and is then shown or hidden by the server's menuManagerSwitch. A
 * WaitDialog covers the request. Exceptions thrown during setup or while sending send the user to
 * BootActivity.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.king.photo.util.Bimp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuPackageListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.DistrictModel;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPackTopGradeMainActivity extends Activity{

	private SharedPreferences sp;
	private ImageView backImg;
	private SlideCutListView slideCutListView;
	private MenuPackageListAdapter menuPackageListAdapter;
	private List<PackageInfo> menupacklist;
	private Button addBtn;
	/**
	 * Read once in onCreate from the "switch" preference, so a later change to that preference is
	 * not seen until the activity is recreated.
	 */
	private int isswitch=0;
	private WaitDialog waitDialog;
	
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Taken from the latest response and passed to the adapter together with the list; it stays
	 * empty until the first reply arrives.
	 */
	private String menuManagerSwitch="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail);
		sp=getSharedPreferences("User", Context.MODE_PRIVATE);
		isswitch=sp.getInt("switch", 0);
		waitDialog=new WaitDialog(MenuPackTopGradeMainActivity.this);
	};
	@Override
	protected void onResume() {
		super.onResume();
		// These are static collections shared with the add and edit screens, so clearing them on
		// each resume means a return from those screens starts with no leftover chosen or deleted
		// images.
		AppHolder.detailImages.clear();
		AppHolder.delimage.clear();
		AppHolder.summaryImages.clear();
		AppHolder.delSumimage.clear();
		AppHolder.topGradeImg = true;
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		// Runs on every resume, not just on creation, so the list is fetched again whenever the
		// user comes back, for example after adding a package.
		initView();//初始化
	};
	private void initView() {
		try {
			slideCutListView = (SlideCutListView) findViewById(R.id.pakeage_list);
			backImg = (ImageView) findViewById(R.id.pakeage_backImg);
			addBtn = (Button) findViewById(R.id.pakeage_addbtn);
				// When loginType is "5" this block is skipped and the button keeps whatever
				// enabled state and background it already has.
				if(!AppHolder.loginType.equals("5"))
				{
				if(isswitch==0){
					addBtn.setEnabled(false);
					addBtn.setBackgroundResource(R.drawable.button_gray);
				}else{
					addBtn.setEnabled(true);
					addBtn.setBackgroundResource(R.drawable.button);
				}
			}
			menupacklist = new ArrayList<PackageInfo>();
			// No package stays selected in AppHolder; the add button installs a fresh empty
			// PackageInfo before it opens the add screen.
			AppHolder.packageInfo = null;
			// Dialog width is 80% of the stored screen width; for example, 1080 gives 864.
			AppHolder.dialogwidth = (int) (AppHolder.width * 0.8);
			AppHolder.menuok.clear();

			//设置监听
			initLinster();

			/**
			 * 获取套餐
			 */
			loadDate();
		} catch (Exception e) {
			Intent intent =new Intent(MenuPackTopGradeMainActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinster() {
		try {
			backImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MenuPackTopGradeMainActivity.this.finish();
				}
			});
			addBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker state is reset again here because the user may have picked images
					// since the last resume.
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					AppHolder.packageInfo = new PackageInfo();
					Intent intent = new Intent(MenuPackTopGradeMainActivity.this,MenuPackTopGradeAddActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Intent intent =new Intent(MenuPackTopGradeMainActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 获取套餐
	 */
	private void loadDate() {
		try {
			SharedPreferences sp=getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId=sp.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// The data value is a single-quoted JSON-like string; for example, cafeteriaId "12"
			// gives {'cafeteriaId':'12'}.
			params.put("data", "{'cafeteriaId':'"+cafeteriaId+"'}");
			// Shown before the asynchronous post; only the response callbacks dismiss it.
			waitDialog.show();
			mClient.post("http://www.menu-service.example/zPartnerMenu/5005",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBytes) {
							String aa = new String(responseBytes);
							try {
								JSONObject jsonObject = new JSONObject(aa);
								String result = jsonObject.optString("result");
								String error = jsonObject.optString("error");
								// optString returns "" when the key is absent, so only an explicit
								// "0" hides the add button; any other value shows it, overriding
								// nothing set by initView except visibility.
								menuManagerSwitch = jsonObject.optString("menuManagerSwitch");
								if (menuManagerSwitch.equals("0")) {
									addBtn.setVisibility(View.GONE);
								}else{
									addBtn.setVisibility(View.VISIBLE);
								};
								// Only on "2100" is the list rebuilt; any other result shows the
								// server's error text and leaves the current list and adapter as
								// they were.
								if (result.equals("2100")) {
									menupacklist = new ArrayList<PackageInfo>();
									// getJSONArray throws JSONException when "packageList" is
									// missing; that is caught below, which dismisses the dialog
									// without any message.
									JSONArray jsonArray = jsonObject
											.getJSONArray("packageList");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											PackageInfo menu = new PackageInfo();
											JSONObject json = (JSONObject) jsonArray
													.get(i);
											menu.setClassId(json.optString("packageClassId"));
											menu.setClassName(json.optString("packageClassName"));
											// optInt yields 0 when "packageOrder" is absent or not
											// numeric.
											menu.setPackOrder(json.optInt("packageOrder"));
											menu.setPackageName(json.optString("packageName"));
											menu.setPackageId(json.optString("packageId"));
											menu.setPackageImg(json.optString("packageLogo"));
											menu.setPackageNum(json.optString("packageNum"));
											menu.setPackagePrice(json.optString("packagePrice"));
											menu.setPackageUnit(json.optString("packageUnit"));
											menu.setPackageUnitId(json.optString("packageUnitId"));
											menu.setPackOrder(json.optInt("packageOrder"));
											menu.setTradeState(json.optString("tradeState"));
											menu.setBoxPrice(json.optString("boxPrice"));
											menu.setBoxname(json.optString("boxName"));
											menu.setBoxType(json.optString("boxType"));
											try {
												menu.setPackState(json.optString("comboState"));
											} catch (Exception e) {
											}
											try {
												// Each image entry becomes a DistrictModel with
												// imageId as its id and image as its name; if the
												// array is missing, the package's detailed list is
												// left unset.
												JSONArray  detailImages=json.optJSONArray("detailImages");
												if(detailImages!=null){
													DistrictModel model;
													List<DistrictModel> hotpath=new ArrayList<DistrictModel>();
													for(int j=0;j<detailImages.length();j++){
													JSONObject detabj=(JSONObject) detailImages.get(j);
												    model=new DistrictModel();
												    model.setId(detabj.optString("imageId"));
												    model.setName(detabj.optString("image"));
													  hotpath.add(model);
												  }
													menu.setDetailed(hotpath);
												}	
											} catch (Exception e) {
											}
											try {
												// Same mapping as above, but for the summary image
												// list.
												JSONArray  detailImages=json.optJSONArray("summaryDetailImages");
												if(detailImages!=null){
													DistrictModel model;
													List<DistrictModel> hotpath=new ArrayList<DistrictModel>();
													for(int j=0;j<detailImages.length();j++){
													JSONObject detabj=(JSONObject) detailImages.get(j);
												    model=new DistrictModel();
												    model.setId(detabj.optString("imageId"));
												    model.setName(detabj.optString("image"));
													  hotpath.add(model);
												  }
													menu.setSummary(hotpath);
												}	
											} catch (Exception e) {
											}
											//设置菜品
											JSONArray menulistjson = json.optJSONArray("dishes");
											List<MenuInfo> menulist = new ArrayList<MenuInfo>();
											// The null check in the loop condition gives a package
											// without "dishes" an empty dish list instead of
											// failing.
											for (int j = 0; menulistjson != null && j < menulistjson
													.length(); j++) {
												MenuInfo info = new MenuInfo();
												JSONObject menujson = (JSONObject) menulistjson
														.get(j);
												info.setDishId(menujson.optString("dishId"));
												info.setDishName(menujson.optString("dishName"));
												info.setDishNum(menujson.optString("dishNum"));
												menulist.add(info);
											}
											menu.setMenuList(menulist);
											menupacklist.add(menu);
										}
									}
									// The adapter receives 20% of the stored width; for example,
									// 1080 gives 216.
									menuPackageListAdapter =new MenuPackageListAdapter(MenuPackTopGradeMainActivity.this,(int)(AppHolder.width*0.2));
									// An empty result shows the no-data drawable as the list
									// background instead of plain white.
									if(menupacklist.size()<1){
										slideCutListView.setBackgroundResource(R.drawable.temporarilynodata);
									}else{
										slideCutListView.setBackgroundColor(Color.WHITE);
									}
									// The data is set before the adapter is attached, so the list
									// draws the new packages on its first layout.
									menuPackageListAdapter.setData(menupacklist,menuManagerSwitch);
									slideCutListView.setAdapter(menuPackageListAdapter);
									waitDialog.dismiss();
								}else{
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(), error,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A malformed reply only closes the dialog; the list keeps its
								// previous contents and no message is shown.
								waitDialog.dismiss();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A network or HTTP failure closes the dialog and shows a
							// connection-failure toast.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}

					});
		} catch (Exception e) {
			// Reached only if building or sending the request throws; errors inside the callbacks
			// are handled there.
			Intent intent =new Intent(MenuPackTopGradeMainActivity.this,BootActivity.class);
			startActivity(intent);
		}
	}
}
