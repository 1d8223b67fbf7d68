/*
 * Lets the user review and edit the dishes of the package held in AppHolder.packageInfo, working
 * on a local copy. The first resume copies each dish's id, count and name into packageInfo.
 * MenuPackMenuAddActivity gets that copy; when it returns with AppHolder.menuaddok set,
 * AppHolder.menuok replaces the local list. The OK button writes copies back into
 * AppHolder.packageInfo and sets AppHolder.menuok. The back image and the back key close the
 * screen without writing anything back. A menuManagerSwitch of "0" hides the add and OK buttons.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvalix.R;
import com.alvalix.adapter.MenuPackageMenuListAdapter;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

public class MenuPackMenuActivity extends Activity {
	// 变量
	/* 套餐明细 */
	public PackageInfo packageInfo = new PackageInfo();
	private String menuManagerSwitch ="";
	/**
	 * Set after the first copy, so later resumes keep the user's edits instead of copying again.
	 */
	private boolean menuCopied = false;

	// 组件
	private ListView listView;
	private MenuPackageMenuListAdapter listAdapter;
	private ImageView backImg;
	private Button addBtn, okBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail_menu);
		// The starting intent must carry extras. A missing key gives null, which makes the equals
		// check in initView throw, and the catch opens BootActivity.
		menuManagerSwitch = this.getIntent().getExtras().getString("menuManagerSwitch");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!menuCopied && AppHolder.packageInfo != null
				&& AppHolder.packageInfo.getMenuList() != null) {
			// New MenuInfo objects carrying only id, count and name, so edits here do not touch
			// the shared list.
			List<MenuInfo> Menulist = new ArrayList<MenuInfo>();
			for (int i = 0; i < AppHolder.packageInfo.getMenuList().size(); i++) {
				MenuInfo menuinfo = new MenuInfo();
				menuinfo.setDishId(AppHolder.packageInfo.getMenuList().get(i)
						.getDishId());
				menuinfo.setDishNum(AppHolder.packageInfo.getMenuList().get(i)
						.getDishNum());
				menuinfo.setDishName(AppHolder.packageInfo.getMenuList().get(i)
						.getDishName());
				Menulist.add(menuinfo);
			}
			packageInfo.setMenuList(Menulist);
			menuCopied = true;
		}
		// The flag is cleared as it is read, so the add screen's list replaces the local one only
		// once per return. That list already holds the earlier dishes followed by the picked ones.
		if (AppHolder.menuaddok) {
			AppHolder.menuaddok = false;
			packageInfo.setMenuList(AppHolder.menuok);
		}
		// Views, adapter and listeners are rebuilt on each resume to show the current list.
		initView();
	}

	private void initView() {
		try {
			AppHolder.dialogwidth = (int) (AppHolder.width * 0.8d);
			listView = (ListView) findViewById(R.id.package_detail_menu_list);
			backImg = (ImageView) findViewById(R.id.package_detail_menu_top_left);
			addBtn = (Button) findViewById(R.id.package_detail_menu_addBtn);
			okBtn = (Button) findViewById(R.id.package_detail_menu_okBtn);
			if (packageInfo != null && packageInfo.getMenuList() != null) {
				listAdapter = new MenuPackageMenuListAdapter(this);
				listAdapter.setData(packageInfo.getMenuList(),menuManagerSwitch);
				listView.setAdapter(listAdapter);
				listView.setBackgroundColor(Color.WHITE);
			} else {
				listView.setBackgroundResource(R.drawable.temporarilynodata);
			}
			// 响应事件
			initLinstenter();
			if (menuManagerSwitch.equals("0")) {
				addBtn.setVisibility(View.GONE);
				okBtn.setVisibility(View.GONE);
			}else {
				addBtn.setVisibility(View.VISIBLE);
				okBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackMenuActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinstenter() {
		try {
			backImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Closes the screen without copying edits into AppHolder.
					loadDate();
				}
			});
			addBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(MenuPackMenuActivity.this,
							MenuPackMenuAddActivity.class);
					// This passes the local edited copy with AppHolder.packageInfo's packageId. The
					// add screen uses the packageId in the request and keeps these dishes.
					packageInfo.setPackageId(AppHolder.packageInfo.getPackageId());
					intent.putExtra("packageInfo", packageInfo);
					startActivity(intent);
				}
			});
			// 确定
			okBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// With no dish list there is nothing to write back, so the screen just closes.
					if (packageInfo == null || packageInfo.getMenuList() == null) {
						finish();
					} else {
						List<MenuInfo> Menulist = new ArrayList<MenuInfo>();
						for (int i = 0; i < packageInfo.getMenuList().size(); i++) {
							MenuInfo menuinfo = new MenuInfo();
							menuinfo.setDishId(packageInfo.getMenuList().get(i)
									.getDishId());
							menuinfo.setDishNum(packageInfo.getMenuList().get(i)
									.getDishNum());
							menuinfo.setDishName(packageInfo.getMenuList().get(i)
									.getDishName());
							Menulist.add(menuinfo);
						}
						// menuok receives the local list objects themselves, while the shared
						// package gets the fresh copies built above.
						AppHolder.menuok = packageInfo.getMenuList();
						AppHolder.packageInfo.setMenuList(Menulist);
						finish();
					}
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(MenuPackMenuActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called, so the activity's default key handling is skipped for every key.
		// The back key still closes the screen through loadDate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadDate();
		}
		return false;
	}

	// 关闭页面
	private void loadDate() {
		// Despite its name, this only closes the screen.
		finish();
	}
}
