/*
 * Fetches the dishes that can be added to a package once, when the screen is created, and shows
 * them in a list with a tick per row. Tapping a row toggles its position in listnum, which the
 * adapter also reads when drawing rows. The add button writes the package's existing dishes,
 * followed by the ticked ones, into AppHolder.menuok. It then sets AppHolder.menuaddok and closes
 * the screen, so MenuPackMenuActivity takes the list on its next resume. The back image closes the
 * screen without touching shared state.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.MenuPackageMenuAddListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPackMenuAddActivity extends Activity {
	//变量
	private List<Integer> listnum = new ArrayList<Integer>();
	/**
	 * Taken from the extras; null when the screen is started without them.
	 */
	private PackageInfo packageInfo ;
	private List<MenuInfo> list ;
	private AsyncHttpClient mClient = new AsyncHttpClient() ;
	private WaitDialog waitDialog;
	//组件
	private MenuPackageMenuAddListAdapter listAdapter ;
	private ListView listView ;
	private ImageView backImg ;
	private Button addBtn ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail_menu_add);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			packageInfo = (PackageInfo) bundle.getSerializable("packageInfo");
		}
		waitDialog = new WaitDialog(this);
		// Views and data are set up only here, so the list is fetched once per screen instance.
		initView() ;
	}
	private void initView() {
		try {
			listView = (ListView) findViewById(R.id.package_detail_menu_add_list);
			backImg = (ImageView) findViewById(R.id.package_detail_menu_add_top_left);
			addBtn = (Button)findViewById(R.id.package_detail_menu_add_addBtn);
			listAdapter = new MenuPackageMenuAddListAdapter(this);
			// Starts empty, so the response's dishes are appended from position 0 and match the
			// row positions.
			list = new ArrayList<MenuInfo>() ;
			loadDate() ;
			//调用 响应事件
			initLinstenter();
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackMenuAddActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}
	
	private void initLinstenter() {
		try {
			backImg.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
			addBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// menuok is rebuilt from the dishes the caller passed in (its current list)
					// first, and the newly picked ones are appended after them. The caller
					// therefore receives the full list.
					AppHolder.menuok = new ArrayList<MenuInfo>() ; 
					if (packageInfo.getMenuList() != null) {
						for (int i = 0; i < packageInfo.getMenuList().size(); i++) {
							// Each dish is copied inside its own try, so a failing entry is
							// skipped while the rest are still copied.
							try {
								MenuInfo menuinfo = new MenuInfo() ;
								menuinfo.setDishId(packageInfo.getMenuList().get(i).getDishId());
								menuinfo.setDishNum(packageInfo.getMenuList().get(i).getDishNum());
								menuinfo.setDishName(packageInfo.getMenuList().get(i).getDishName());
								AppHolder.menuok.add(menuinfo) ;
							} catch (Exception e) {
							}
						}
					}
					// Picks are appended in tap order. For example, listnum [3, 0] adds list[3]
					// and then list[0]. These are the fetched objects themselves, each with
					// dishNum "1".
					for (int i = 0; i < listnum.size(); i++) {
						int num = listnum.get(i);
						AppHolder.menuok.add(list.get(num));
					}
					// MenuPackMenuActivity reads and clears this flag on resume.
					AppHolder.menuaddok= true ; 
					finish() ;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> adtpterView, View view,
						int position, long id) {
					boolean iseq =false ; 
					for (int i = 0; i < listnum.size(); i++) {
						// The Integer is unboxed here, so positions are compared by value.
						if (listnum.get(i) == position) {
							iseq = true ;
							// remove(int) removes by index. The i-- keeps the next element from
							// being skipped. For example, with [2, 5], tapping 5 removes it and
							// untick the row; tapping 7 instead finds nothing and gives [2, 7].
							listnum.remove(i); 
							i -- ; 
						}
					}
					// The tapped row's icon changes at once. The adapter reads listnum when it
					// shows a row.
					ImageView imageview = (ImageView) view
							.findViewById(R.id.package_detail_add_menu_list_Img);
					if (!iseq) {
						imageview.setImageResource(R.drawable.merchantmessage_inputbox_select_green);
						listnum.add(position); 
					}else {
						imageview.setImageResource(R.drawable.merchantmessage_inputbox_select_normal);
					}
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackMenuAddActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}
	private void loadDate() {
		SharedPreferences sp = getSharedPreferences("User",Activity.MODE_PRIVATE);
		// 获取商户ID
		String cafeteriaId = sp.getString("cafeteriaId", null);
		RequestParams params = new RequestParams() ;
		// packageId is added to the request only when the caller supplied one.
		if (packageInfo != null && packageInfo.getPackageId() != null) {
			String jsonStr = "{'cafeteriaId':'" + cafeteriaId
					+ "','packageId':'" + packageInfo.getPackageId() + "'}";
			params.put("data", jsonStr);
		}else {
			String jsonStr = "{'cafeteriaId':'" + cafeteriaId + "'}";
			params.put("data", jsonStr);
		}
		mClient.post("http://api.menu-service.example/partnerMenu/2116", params,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonobject = new JSONObject(result);
							// 获取返回信息码
							String resultStr = jsonobject.optString("result");
							// 返回错误消息
							String errorStr = jsonobject.optString("error");
							// "2100" is the success code; any other code shows the server's error
							// text.
							if (resultStr.equals("2100")) {
								JSONArray jsonArray = jsonobject
										.getJSONArray("menuList");
								if (jsonArray!= null) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = (JSONObject) jsonArray.get(i);
										MenuInfo info = new MenuInfo() ; 
										info.setDishId(json.optString("dishId"));
										// Every dish offered here starts with a count of "1".
										info.setDishNum("1");
										info.setDishName(json.optString("dishName"));
										list.add(info);
									}
									if (list.size() < 1) {
										listView.setBackgroundResource(R.drawable.temporarilynodata);
									}else {
										listView.setBackgroundColor(Color.WHITE);
									}
									// The adapter receives the listnum object itself, so rows
									// drawn later reflect the current ticks.
									listAdapter.setData(list, listnum);
									listView.setAdapter(listAdapter);
								}
								waitDialog.dismiss();
							} else {
								waitDialog.dismiss();
								Toast.makeText(MenuPackMenuAddActivity.this.getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse failure shows the "no data" background without a toast.
							waitDialog.dismiss();
							listView.setBackgroundResource(R.drawable.temporarilynodata);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// A network failure leaves the list empty and shows a toast.
						waitDialog.dismiss();
						Toast.makeText(MenuPackMenuAddActivity.this.getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
