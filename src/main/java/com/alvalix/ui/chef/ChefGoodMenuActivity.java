/*
 * Lets a chef pick the cuisines they specialise in and saves the choice. initView reads the chef
 * id from the intent and the chef type from AppHolder and requests the chef's details. That
 * response fills chefMenuList from record.cuisinesInfo.allCuisines, using each item's
 * "isSpecialty" flag as its select state, and initDate then builds the grid adapter. Tapping a
 * cell toggles the flag between "1" and "0", and the OK button gathers the ids of cells marked "1"
 * and posts them. Both responses reach the same onSuccess and are told apart by its second
 * argument.
 */
package com.alvalix.ui.chef;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.ChefGoodMenuAdapter;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefGridMenu;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.util.AppHolder;
import com.alvalix.view.ImageDetailsGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChefGoodMenuActivity extends BaseActivity implements
		HttpResponseListener {

	private ImageDetailsGridView myGridview;
	private ImageView back;
	private ChefGoodMenuAdapter mAdapter;
	private TextView chef_good_menu_title;
	private List<ChefGridMenu> chefMenuList = new ArrayList<ChefGridMenu>();
	private Bundle extras;
	private String chefId = "";
	private List<String> menuList = new ArrayList<String>();
	private String chefType = "";
	private WaitDialog waitDialog;
	private Button chef_good_okbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_good_menu);
		waitDialog = new WaitDialog(this);
		// 获取屏幕的宽度，并赋值给AppHolder
		WindowManager wm = this.getWindowManager();
		// Stored in AppHolder for sizing; the grid adapter is given the full width.
		AppHolder.width = wm.getDefaultDisplay().getWidth();
		initView();
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.chef_good_menu_backimg);
		chef_good_menu_title = (TextView) findViewById(R.id.chef_good_menu_title);
		myGridview = (ImageDetailsGridView) findViewById(R.id.myGridView);
		chef_good_okbtn = (Button) findViewById(R.id.chef_good_okbtn);
		// A transparent selector removes the grid's default press highlight.
		myGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		extras = getIntent().getExtras();
		// 获取厨师的Id
		chefId = extras.getString("chefid");
		chefType = AppHolder.chefType;
		initLinster();
		waitDialog.show();
		chefData();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// 厨师擅长做的菜系
		if (chefMenuList != null && chefMenuList.size() > 0) {
			mAdapter = new ChefGoodMenuAdapter(this, chefMenuList, AppHolder.width);
			myGridview.setAdapter(mAdapter);
		}
	}

	/***
	 * 初始化监听
	 */
	private void initLinster() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		myGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i,
					long arg3) {
				ChefGridMenu chefGridMenu = chefMenuList.get(i);
				// The select value is the server's "isSpecialty" text; anything but "1", including
				// "", counts as unselected and turns into "1" on a tap.
				if (chefGridMenu.getSelect().equals("1")) {
					// 变颜色为灰色
					chefGridMenu.setSelect("0");
				} else {
					// 颜色为红色
					chefGridMenu.setSelect("1");
				}
				// The items are edited in place, so notifying the adapter is enough to redraw
				// them.
				mAdapter.notifyDataSetChanged();
			}
		});
		chef_good_okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 把厨师Id对应的菜系Id放到一个数组中
				menuList = new ArrayList<String>();
				// Ends as the id of the last selected cell, so it stays null when no cell is
				// selected.
				String allmenu = null;
				for (int j = 0; j < chefMenuList.size(); j++) {
					ChefGridMenu chefGridMenu = new ChefGridMenu();
					chefGridMenu = chefMenuList.get(j);
					if (chefGridMenu.getSelect().equals("1")) {
						allmenu = chefGridMenu.getCuisineId();
						if (allmenu != null && !allmenu.equals("")) {
							// 把获取到的菜系放到对应的队列数据中，准备上传给服务器
							menuList.add(allmenu);
						}
					}
				}
				// Shown when nothing is selected or the last selected cell has an empty id.
				if (allmenu == null || allmenu.equals("")) {
					Toast.makeText(ChefGoodMenuActivity.this, "必须选择一个菜系",
							Toast.LENGTH_SHORT).show();
				}
				changeMenu();
			}

			private void changeMenu() {
				// 修改菜系
				StringBuffer buffer = new StringBuffer();
				// Builds {'chefId':7,'cuisines':['3','5' ]} for chef 7 with cuisines 3 and 5;
				// org.json's parser accepts single quotes and the unquoted id, so the JSONObject
				// built below is what gets sent.
				buffer.append("{'chefId':" + chefId).append(",'cuisines':[");
				for (int j = 0; j < menuList.size(); j++) {
					String menu = menuList.get(j);
					if (j + 1 != menuList.size()) {
						buffer.append("'" + menu + "',");
					} else {
						buffer.append("'" + menu + "' ]}");
					}
				}
				try {
					RequestParams params = new RequestParams();
					JSONObject obj = new JSONObject(buffer.toString());
					params.put("data", obj);
					requestHttp(params,
							"http://www.chefapp.example/partnerChefInfo/2003",
							new HttpResponseHandler(ChefGoodMenuActivity.this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void chefData() {
		// 获取厨师的信息
		RequestParams params = new RequestParams();
		// chefType is read from AppHolder; both values are sent as JSON strings.
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"chefType\":\""
				+ chefType + "\"}");
		requestHttp(params, "http://www.chefapp.example/partnerChefInfo/2001",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable e, String error) {
		// A failure of either request shows the same generic network error toast.
		waitDialog.dismiss();
		Toast.makeText(this.getApplicationContext(), "网络请求失败",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(JSONObject response, String error) {

		String resultcode = response.optString("result");
		if (error.equals("http://www.chefapp.example/partnerChefInfo/2001")) {
			if (resultcode.equals("2000")) {
				// The cuisines sit two levels down, under record and then cuisinesInfo.
				JSONObject jsonObject = response.optJSONObject("record")
						.optJSONObject("cuisinesInfo");
				JSONArray array = jsonObject.optJSONArray("allCuisines");
				chefMenuList = new ArrayList<ChefGridMenu>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.optJSONObject(i);
						ChefGridMenu chefGridMenu = new ChefGridMenu();
						chefGridMenu.setMenu(ob.optString("cuisineName"));
						chefGridMenu.setSelect(ob.optString("isSpecialty"));
						chefGridMenu.setCuisineId(ob.optString("cuisineId"));
						chefGridMenu.setColour(ob.optString("colour"));
						chefMenuList.add(chefGridMenu);
					}
				}
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(this.getApplicationContext(),
						response.optString("error"), Toast.LENGTH_SHORT).show();
			}
			// Runs after a failed result too; chefMenuList is then unchanged, so on the first load
			// the grid stays empty.
			initDate();
		} else if (error.equals("http://www.chefapp.example/partnerChefInfo/2003")) {
			if (resultcode.equals("2000")) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				waitDialog.dismiss();
				finish();
			} else {
				waitDialog.dismiss();
				Toast.makeText(this.getApplicationContext(),
						response.optString("error"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
