/*
 * Shows the notifications for the cafeteria stored in the "User" preferences as a paged list
 * inside a PullDownView, requesting 15 items per page. reLoadData resets page and totalPage,
 * clears the shared list and requests page 0; pulling for more increments page and requests the
 * next one. Each accepted response updates totalPage, appends its items to list and hands the
 * whole list to the adapter. Rejected, unparseable or failed responses step page back so the same
 * page is requested again. Exceptions during setup or request preparation start BootActivity.
 */
package com.alvalix.ui.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.SystemNotifyListAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.NotifyInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNotifyActivity  extends Activity{
	// UI
	private ImageView backImg;
	/**
	 * Accumulates the items of every page loaded so far; only reLoadData clears it.
	 */
	private List<NotifyInfo> list;
	private PullDownView notifyView;
	private ListView allnotifyListView;
	private SystemNotifyListAdapter listAdapter;
	private WaitDialog waitDialog;
	private NotifyInfo notityInfo;
	// task
	private AsyncHttpClient mClient;
	/**
	 * Starts at 1 so page 0 passes the check in loadData before the server has reported a real
	 * page count.
	 */
	private Integer totalPage = 1;
	private boolean isLoading = false;
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		this.setContentView(R.layout.system_notify);
		backImg = (ImageView) findViewById(R.id.system_top_left);
		notifyView = (PullDownView) findViewById(R.id.system_notify_list);
		notifyView.notifyDidMore();
		notifyView.RefreshComplete();
		waitDialog =new WaitDialog(this);
		initLinstener();
		isLoading = false;
		initOrderList();
		page =0;
	}
	
	private void initLinstener() {
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	// 通知列表
	private void initOrderList() {
		try {
		allnotifyListView = notifyView.getListView();
		listAdapter = new SystemNotifyListAdapter(this);
		allnotifyListView.setAdapter(listAdapter);
		// isLoading is false on the first call, so the initial load always runs; onSuccess sets it
		// back to false.
		if (!isLoading) {
			reLoadData();
			isLoading = true;
		}
		notifyView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				reLoadData();
			}

			@Override
			public void onMore() {
				// The page is advanced before the request, and every error path decrements it
				// again.
				page++;
				loadData(page);
			}

		});
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);

		}
	}
	// 刷新数据
	private void reLoadData() {
		try {
		page = 0;
		// Resetting to 1 lets the refresh request for page 0 through, whatever count the previous
		// response reported.
		totalPage = 1;
		if (list == null) {
			list = new ArrayList<NotifyInfo>();
		}
		list.clear();
			listAdapter.notifyDataSetChanged();
			notifyView.setShowFooter();
			loadData(0);
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	// 数据请求
	private void loadData(int page) {
		try {
			// With totalPage 3, pages 0 and 1 are requested with the footer shown, page 2 is
			// requested with the footer hidden as the last page, and page 3 sends no request.
			if (page >= totalPage - 1) {
				notifyView.notifyDidMore();
				notifyView.setHideFooter();
			}
			if (page >= totalPage) {
				notifyView.setHideFooter();
				
			} else {
				SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
				String cafeteriaId = sp.getString("cafeteriaId", null);
				RequestParams params = new RequestParams();
				waitDialog.show();
				// currentPage goes in as an unquoted number and pageSize is fixed at 15.
				params.put("data","{'cafeteriaId':'"+ cafeteriaId+ "','currentPage':"+ page+ ",'pageSize':15}");
				mClient.post("http://www.api-server.example/partnerSysConfig/2501", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String str = new String(responseBody);
								isLoading = false;
								try {
									JSONObject jo = new JSONObject(str);
									String result = jo.optString("result");
									String error = jo.optString("error");

									if (result.equals("2500") || result == "2500") {
										// optInt yields 0 when the key is missing, which makes
										// every later loadData skip its request until reLoadData
										// resets totalPage.
										totalPage = jo.optInt("totalPage");
										JSONArray ja = (JSONArray) jo.opt("announcement");
										// An empty page shows the no-data background but leaves
										// items already in list in place.
										if (ja.length() == 0) {
											waitDialog.dismiss();
											notifyView.setBackgroundResource(R.drawable.temporarilynodata);
											notifyView.notifyDidMore();
											notifyView.setHideFooter();
											notifyView.RefreshComplete();
										} else {
											notifyView.setBackgroundColor(Color.WHITE);
											for (int i = 0; i < ja.length(); i++) {
												JSONObject jo1 = (JSONObject) ja.get(i);
												NotifyInfo notityInfo = new NotifyInfo();
												if (jo1.optString("Id") != null) {notityInfo.setId(jo1.optString("Id")); }
												if (jo1.optString("notify") != null) {notityInfo.setNotify(jo1.optString("notify")); }
												if (jo1.optString("createTime") != null) {notityInfo.setCreateTime(jo1.optString("createTime")); }
												if (jo1.optString("title") != null) {notityInfo.setTitle(jo1.optString("title")); }
												list.add(notityInfo);
											}
											waitDialog.dismiss();
											notifyView.setShowFooter();
											// The adapter receives the entire accumulated list,
											// not only this page's items.
											listAdapter.setData(list);
											notifyView.notifyDidMore();
											notifyView.RefreshComplete();
										}
									} else {
										// The field is reached through SystemNotifyActivity.this
										// because loadData's parameter is also named page;
										// stepping it back makes the next pull retry the same
										// page.
										SystemNotifyActivity.this.page--;
										waitDialog.dismiss();
										notifyView.notifyDidMore();
										notifyView.RefreshComplete();
										Toast.makeText(
												getApplicationContext(), error,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									SystemNotifyActivity.this.page--;
									waitDialog.dismiss();
									notifyView.notifyDidMore();
									notifyView.RefreshComplete();
									Toast.makeText(getApplicationContext(),
											"数据加载失败", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// On a network failure the footer is hidden as well, and page is
								// stepped back as in the other error paths.
								notifyView.notifyDidMore();
								notifyView.setHideFooter();
								notifyView.RefreshComplete();
								SystemNotifyActivity.this.page--;
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络",Toast.LENGTH_SHORT).show();
							}
						});
			}
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
}
