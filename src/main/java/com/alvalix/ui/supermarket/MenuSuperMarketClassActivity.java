/*
 * Shows the shop's menu categories in a SlideCutListView with an add button. Each onResume
 * rebuilds a fresh list and adapter and reloads from the server, so returning from
 * MenuClassAddActivity shows any new category without duplicates. The add button is first enabled
 * from the saved "switch" preference, then shown or hidden by the server's menuManagerSwitch once
 * the response arrives. Any exception during setup sends the user to BootActivity.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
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
import com.alvalix.adapter.MenuClassListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuClassInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.menu.MenuClassAddActivity;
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
 * 菜单分类列表
 *
 */
public class MenuSuperMarketClassActivity extends Activity {

	private ImageView backImg;
	private Button addBtn;

	private SlideCutListView slideCutListView;
	private PullDownView classView;
	private MenuClassListAdapter menuClassListAdapter;
	private List<MenuClassInfo> menuclasslist;
	private SharedPreferences sp;
	/**
	 * Requests are posted with this activity as context, so onDestroy can cancel the ones still
	 * pending.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	/**
	 * Saved "switch" preference; 0 disables the add button for login types other than "5".
	 */
	private int isswitch = 0;
	private String menuManagerSwitch = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_menu_class);
		sp = getSharedPreferences("User", MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		waitDialog = new WaitDialog(this);
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refreshes the list each time the screen returns to
		// the foreground.
		super.onResume();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests before the dialog is dismissed, so a late callback is not left
		// to touch a closing screen.
		mClient.cancelRequests(this, true);
		waitDialog.dismiss();
		super.onDestroy();
	}

	private void initView() {
		try {
			slideCutListView = (SlideCutListView) findViewById(R.id.menu_class_list);
			backImg = (ImageView) findViewById(R.id.menu_class_backImg);
			addBtn = (Button) findViewById(R.id.menu_class_addbtn);

			// Login type "5" skips this check and keeps the button as laid out.
			if (!(AppHolder.loginType.equals("5"))) {
				if (isswitch == 0) {
					addBtn.setEnabled(false);
					addBtn.setBackgroundResource(R.drawable.button_gray);
				} else {
					addBtn.setEnabled(true);
					addBtn.setBackgroundResource(R.drawable.button);
				}
			}
			menuclasslist = new ArrayList<MenuClassInfo>();
			// Rows get 20 percent of AppHolder.width, so a width of 1080 gives 216.
			menuClassListAdapter = new MenuClassListAdapter(this,
					(int) (AppHolder.width * 0.2));

			initLinster();
			loadDate();
		} catch (Exception e) {
			Intent intent = new Intent(MenuSuperMarketClassActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinster() {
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
					Intent intent = new Intent(
							MenuSuperMarketClassActivity.this,
							MenuClassAddActivity.class);
					startActivity(intent);
				}
			});

		} catch (Exception e) {

			Intent intent = new Intent(MenuSuperMarketClassActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 加载分类数据
	 */
	private void loadDate() {
		try {
			SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
			String cafeteriaId = sp.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
			// Captures the list created in the current initView, so this response fills only this
			// load's list.
			final List<MenuClassInfo> classList = menuclasslist;
			waitDialog.show();
			mClient.post(MenuSuperMarketClassActivity.this,
					"http://api.example/partnerMenu/2101", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String jsonstr = new String(responseBody);
							try {

								JSONObject obj = new JSONObject(jsonstr);
								String res = obj.optString("result");
								String error = obj.optString("error");
								menuManagerSwitch = obj
										.optString("menuManagerSwitch");
								// "0" hides the add button whatever the enable state set in
								// initView; the server's value wins once it arrives.
								if (menuManagerSwitch.equals("0")) {
									addBtn.setVisibility(View.GONE);
								} else {
									addBtn.setVisibility(View.VISIBLE);
								}
								// "2100" means success. A missing "classes" array makes
								// getJSONArray throw, which lands in the JSONException catch and
								// only closes the dialog.
								if (res.equals("2100")) {

									JSONArray array = obj
											.getJSONArray("classes");
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {

											MenuClassInfo classinfo = new MenuClassInfo();
											JSONObject menu2xx = (JSONObject) array
													.get(i);
											classinfo.setClassId(menu2xx
													.optString("classId"));
											classinfo.setClassName(menu2xx
													.optString("className"));
											classinfo.setClassOrder(menu2xx
													.optInt("classOrder"));
											classinfo.setTradeState(menu2xx
													.optString("tradeState"));

											classList.add(classinfo);

										}
									}
									// An empty result shows the no-data picture as the list
									// background instead of a blank list.
									if (classList.size() < 1) {
										slideCutListView
												.setBackgroundResource(R.drawable.temporarilynodata);
									} else {
										slideCutListView
												.setBackgroundColor(Color.WHITE);
									}
									// The switch value is passed on with the data, so the adapter
									// can act on it too.
									menuClassListAdapter.setData(classList,
											menuManagerSwitch);
									slideCutListView
											.setAdapter(menuClassListAdapter);
									waitDialog.dismiss();
								} else {
									waitDialog.dismiss();
									Toast.makeText(
											getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {

								waitDialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();

						}
					});
		} catch (Exception e) {

			Intent intent = new Intent(MenuSuperMarketClassActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}
}
