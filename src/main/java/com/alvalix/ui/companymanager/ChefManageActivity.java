/*
 * Shows a paged, pull-to-refresh list of chefs for the company id stored in the "User"
 * preferences, and opens a chef's detail screen on tap. loadDate posts the company id and page to
 * the server. onSuccess either replaces the list or appends to it, depending on the isRefrash flag
 * that onRefresh and onMore set before each request. currentPage and totalPage are shared between
 * the pull callbacks and the response handler, which overwrites both from each reply. A RESULT_OK
 * back from the detail screen triggers a full reload from page 0.
 */
package com.alvalix.ui.companymanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.ChefManageListAdapter;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.PullDownView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 厨师管理
 * @ClassName: ChefManageActivity.java
 */
public class ChefManageActivity extends BaseActivity implements
		HttpResponseListener, PullDownView.OnPullDownListener {

	private PullDownView pullDownView;

	private ListView mainList; // 底部listView
	private ImageView backImg;

	private TextView head;

	/**
	 * Backs the adapter and is only changed in place, so notifyDataSetChanged is enough to show
	 * new rows.
	 */
	private ArrayList<ChefDetail> orderInfeos;

	private ChefManageListAdapter adapter;

	/**
	 * Zero-based page index sent in each request; onSuccess replaces it with the server's
	 * currentPage.
	 */
	private int currentPage = 0;
	private int totalPage = 0;
	/**
	 * When true, the next successful reply replaces the list; when false, it is appended.
	 */
	private boolean isRefrash = false;

	private WaitDialog waitDialog;
	private String comId = "";
	private SharedPreferences sp;

	// 请求码：厨师详情
	private final int REQUEST_STATE = 0x53;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chef_manage);

		sp = getSharedPreferences("User", MODE_PRIVATE);
		// The key is read with a null default, so comId is null if no company id was stored.
		comId = sp.getString("cafeteriaId", null);

		waitDialog = new WaitDialog(this);

		initView();
	}

	/**
	 * RESULT_OK from ComChefDetailActivity means a chef was saved there, so the list is reloaded
	 * from page 0 with the wait dialog shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_STATE:
			if (resultCode == RESULT_OK) {
				waitDialog.show();
				onRefresh();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any exception while binding views sends the user to BootActivity instead of letting the
	 * activity crash.
	 */
	private void initView() {
		try {
			backImg = (ImageView) findViewById(R.id.menu_detail_backImg);

			// top head
			head = (TextView) findViewById(R.id.head_name);
			pullDownView = ((PullDownView) findViewById(R.id.menu_detail_list));
			mainList = pullDownView.getListView();

			initLinstener();
			initData();

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			this.startActivity(intent);
		}
	}

	private void initData() {

		orderInfeos = new ArrayList<ChefDetail>();

		adapter = new ChefManageListAdapter(this, orderInfeos);
		mainList.setAdapter(adapter);

		// The first load runs with isRefrash false and currentPage 0, so page 0 is appended to the
		// empty list.
		loadDate();

	}

	private void initLinstener() {
		try {
			backImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// The pull view starts with its animations ended and its footer hidden.
			pullDownView.setOnPullDownListener(this);
			pullDownView.notifyDidMore();
			pullDownView.RefreshComplete();
			pullDownView.setHideFooter();

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			this.startActivity(intent);
		}

		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is ignored and other positions map to list index position minus one;
				// tapping position 3 opens the chef at index 2.
				if (arg2 < 1) {
					return;
				}
				// A chef whose isOpen is "3" only gets a toast; any other value opens the detail
				// screen, which reports back through REQUEST_STATE.
				if (orderInfeos.get(arg2 - 1).getIsOpen().equals("3")) {
					Toast.makeText(getApplicationContext(), "该厨师已被冻结", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(ChefManageActivity.this,
							ComChefDetailActivity.class);
					intent.putExtra("chefInfo", (Serializable) orderInfeos.get(arg2 - 1));
					startActivityForResult(intent, REQUEST_STATE);
				}
			}
		});
	}

	private void loadDate() {
		RequestParams params = new RequestParams();
		// The JSON is built by hand, with every value quoted as a string and a fixed page size of
		// 10.
		params.put("data", "{\"compId\":\"" + comId + "\","+"\"currentPage\":\""
				+ currentPage +"\","+"\"pageNum\":\""
				+ 10+"\"}");
		waitDialog.show();
		// The reply comes back to onSuccess or onFailure through HttpResponseHandler, with this
		// activity as the listener.
		this.requestHttp(params, "http://api.example/partnerChefInfo/2013",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable t, String action) {
		// On failure the list and the page counters are left as they were, including a currentPage
		// already advanced by onMore.
		Log.d("ComChefDetailActivity onFailure", action + "===" + t.getMessage());
		pullDownView.RefreshComplete();
		pullDownView.notifyDidMore();
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		pullDownView.RefreshComplete();
		pullDownView.notifyDidMore();
		String success = response.optString("result");
		String error = response.optString("error");
		// "2000" marks success; any other result shows the server's error text as a toast.
		if (success.equals("2000")) {
			totalPage = response.optInt("totalPage");
			currentPage = response.optInt("currentPage");
			ArrayList<ChefDetail> newArrayList = dealwith(response);
			if (isRefrash) {
				// Removing the list from itself empties it before the fresh page is added.
				orderInfeos.removeAll(orderInfeos);
				orderInfeos.addAll(newArrayList);
			} else {
				orderInfeos.addAll(newArrayList);
			}
			if (orderInfeos != null && orderInfeos.size() > 0) {
				// Hides the footer when the list holds fewer than a full run of pages; with
				// currentPage 1, 20 rows are expected, so 17 rows hides it.
				if (orderInfeos.size() < (currentPage + 1) * 10) {
					pullDownView.setHideFooter();
				}
				adapter.notifyDataSetChanged();
			} else {
				// If the list is still empty, a new adapter is bound over the same empty list.
				adapter = new ChefManageListAdapter(this, orderInfeos);
				mainList.setAdapter(adapter);
			}
			waitDialog.dismiss();
		} else {
			waitDialog.dismiss();
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		}

	}

	// 处理json数据
	private ArrayList<ChefDetail> dealwith(JSONObject response) {
		// A missing or empty "record" array yields an empty list; only the name, id and isOpen are
		// copied, and a missing key gives "".
		ArrayList<ChefDetail> arrayList = new ArrayList<ChefDetail>();
		JSONArray res = response.optJSONArray("record");

		if (res != null && res.length() > 0) {

			for (int i = 0; i < res.length(); i++) {
				JSONObject object = res.optJSONObject(i);
				ChefDetail orderInfo = new ChefDetail();
				orderInfo.setChefName(object.optString("chefName"));
				orderInfo.setChefId(object.optString("chefId"));
				orderInfo.setIsOpen(object.optString("isOpen"));
				arrayList.add(orderInfo);
			}
		}

		return arrayList;
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 together with the flag makes the reply replace the whole list.
		isRefrash = true;
		currentPage = 0;
		loadDate();
	}

	@Override
	public void onMore() {

		isRefrash = false;
		// The page is advanced before the check: with totalPage 3 and currentPage 2, it becomes 3,
		// 3 + 1 > 3 calls stop, and the request for page 3 is still sent.
		currentPage++;
		if (currentPage + 1 > totalPage) {
			stop();
		}
		loadDate();
	}

	/**
	 * Ends both pull animations and hides the footer.
	 */
	private void stop() {
		pullDownView.notifyDidMore();
		pullDownView.RefreshComplete();
		pullDownView.setHideFooter();
	}

}
