/*
 * Lists a chef's signature dishes and reloads them after a new one is added. onCreate stores the
 * screen width in AppHolder and reads the chef id from the intent; initView builds the adapter,
 * and initData shows the wait dialog and sends the first page request. The add button opens
 * ChefAddGoodDishActivity for a result, and a RESULT_OK return resets page to 0 and requests
 * again. onSuccess parses the "record" array into ChefGoodDish items and installs a fresh adapter
 * each time, replacing the previous list.
 */
package com.alvalix.ui.chef;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.ChefGoodDishAdapter;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefGoodDish;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChefGoodDishActivity extends BaseActivity implements
		HttpResponseListener {
	private SlideCutListView slideCutListView;
	private ChefGoodDishAdapter chefGoodDishAdapter;
	private List<ChefGoodDish> chefGoodDishList;
	private ImageView backImg;
	private Button addBtn;
	private String chefId = "";
	private WaitDialog waitDialog;
	private boolean isRefresh = false;
	/**
	 * Sent as currentPage; this class only ever sets it to 0, and each request asks for 100 items.
	 */
	private int page = 0;
	private static final int REQUEST_ADDNEW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_good_dish);
		// 获取屏幕的宽度，并赋值给AppHolder
		WindowManager wm = this.getWindowManager();
		// Display.getWidth gives pixels; the adapter receives 20% of it, so a width of 1080 passes
		// 216.
		AppHolder.width = wm.getDefaultDisplay().getWidth();
		// 获取chefId
		chefId = getIntent().getStringExtra("chefid");
		initView();
	}

	private void initView() {
		try {
			slideCutListView = (SlideCutListView) findViewById(R.id.chef_good_dish_list);
			backImg = (ImageView) findViewById(R.id.chef_good_backImg);
			addBtn = (Button) findViewById(R.id.chef_good_dish_okbtn);
			chefGoodDishList = new ArrayList<ChefGoodDish>();
			chefGoodDishAdapter = new ChefGoodDishAdapter(this,
					(int) (AppHolder.width * 0.20));
			initLinster();
			initData();
		} catch (Exception E) {

		}
	}

	private void initData() {
		// 对数据进行填充
		chefGoodDishAdapter.setData(chefGoodDishList);
		slideCutListView.setAdapter(chefGoodDishAdapter);
		// 初始化加载对话框
		waitDialog = new WaitDialog(this);
		// waitDialog is created only here, so onActivityResult and the callbacks depend on
		// initData having run first.
		waitDialog.show();
		loadDate();
		slideCutListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/***
	 * 初始化监听
	 */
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
					// 添加招到按钮添加新的招牌菜
					Intent intent = new Intent(ChefGoodDishActivity.this,
							ChefAddGoodDishActivity.class);
					// Passed under the camel-cased key "chefId", unlike the "chefid" key this
					// activity reads from its own intent.
					intent.putExtra("chefId", chefId);
					startActivityForResult(intent, REQUEST_ADDNEW);
				}
			});
		} catch (Exception e) {

			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ADDNEW:
			// 添加新的招牌菜成功，重新加载数据
			if (resultCode == RESULT_OK) {
				isRefresh = true;
				page = 0;
				waitDialog.show();
				loadDate();
			}
			break;
		default:
			break;
		}
	}

	private void loadDate() {
		RequestParams params = new RequestParams();
		// Both paging values go as JSON strings, e.g.
		// {"chefId":"7","currentPage":"0","pageNum":"100"}.
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"currentPage\":\""
				+ page + "\"," + "\"pageNum\":\"" + 100 + "\"}");
		requestHttp(params, "http://www.chefapp.example/partnerChefInfo/2004",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable e, String error) {
		Log.d("ChefGoodDishActivity onFailure", error + "===" + e.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String error) {
		String resultcode = response.optString("result");
		// The second argument is compared with the request address, so only the dish-list response
		// is handled here.
		if (error.equals("http://www.chefapp.example/partnerChefInfo/2004")) {
			if (resultcode.equals("2000")) {
				// 拼装厨师的招牌菜
				chefGoodDishList = dealWith(response);
				// A new adapter is built instead of updating the old one, so the list redraws from
				// scratch with the fresh data.
				chefGoodDishAdapter = new ChefGoodDishAdapter(this,
						(int) (AppHolder.width * 0.20));
				chefGoodDishAdapter.setData(chefGoodDishList);
				slideCutListView.setAdapter(chefGoodDishAdapter);
			} else {
				Toast.makeText(this, response.optString("error"),
						Toast.LENGTH_SHORT).show();
			}
			waitDialog.dismiss();
		}
	}

	private ArrayList<ChefGoodDish> dealWith(JSONObject json) {
		ArrayList<ChefGoodDish> arrayList = new ArrayList<ChefGoodDish>();
		ChefGoodDish chefGoodDish;
		JSONObject object;
		// 搜索到服务器返回的json数组
		JSONArray array = json.optJSONArray("record");
		// A missing or empty "record" yields an empty list; absent fields in an item become empty
		// strings through optString.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				object = array.optJSONObject(i);
				chefGoodDish = new ChefGoodDish();
				chefGoodDish.setClassId(object.optString("id"));
				chefGoodDish.setDishimage(object.optString("menuUrl"));
				chefGoodDish.setDishname(object.optString("menuName"));
				arrayList.add(chefGoodDish);
			}
		}
		return arrayList;
	}
}
