/*
 * Keeps the package being edited in the shared AppHolder.packageInfo so MenuPackMenuActivity can
 * change its dishes while this form is paused, and onResume redraws the dish text from it. When
 * the form opens, a copy of the dish list goes into AppHolder.packageInfofirst; reset copies it
 * back. Save validates, lets a subclass check and add fields, and posts JSON with a dishes array
 * through MenuAddActivity.saved.
 */
package com.alvalix.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加、修改套餐窗体。添加时列表窗体先放一个新的 AppHolder.packageInfo，不带参数；修改时带
 * package（PackageInfo）和 menuManagerSwitch。套餐里的菜在 AppHolder.packageInfo 里，由
 * MenuPackMenuActivity 修改；AppHolder.packageInfofirst 是打开时的菜，重置时恢复。
 * 精品（MenuPackTopGradeAddActivity）和早餐（BreakfastMenuPackAddActivity）的套餐窗体继承它。
 */
public class MenuPackAddActivity extends Activity {

	protected PackageInfo pack;// 修改的套餐，添加时为 null
	protected String menuManagerSwitch = "";
	protected AsyncHttpClient mClient = new AsyncHttpClient();
	protected WaitDialog waitDialog;

	private ImageView backImg;
	private TextView title, menus;
	private EditText name, price, num, order;
	private Button okBtn, closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_add);
		waitDialog = new WaitDialog(this);
		if (moreLayout() != 0) {
			ViewStub more = (ViewStub) findViewById(R.id.package_add_more);
			more.setLayoutResource(moreLayout());
			more.inflate();
		}
		backImg = (ImageView) findViewById(R.id.package_add_backImg);
		title = (TextView) findViewById(R.id.package_add_title);
		menus = (TextView) findViewById(R.id.package_add_menus);
		name = (EditText) findViewById(R.id.package_add_name);
		price = (EditText) findViewById(R.id.package_add_price);
		num = (EditText) findViewById(R.id.package_add_num);
		order = (EditText) findViewById(R.id.package_add_order);
		okBtn = (Button) findViewById(R.id.package_add_okbtn);
		closeBtn = (Button) findViewById(R.id.package_add_closebtn);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pack = (PackageInfo) extras.getSerializable("package");
			menuManagerSwitch = extras.getString("menuManagerSwitch", "");
		}
		// An edit replaces the holder; an add reuses a holder the list screen left, or makes one
		// if there is none.
		if (pack != null) {
			AppHolder.packageInfo = pack;
		} else if (AppHolder.packageInfo == null) {
			AppHolder.packageInfo = new PackageInfo();
		}
		// Taken after the holder is chosen, so the snapshot is the dish list as it was when the
		// form opened.
		AppHolder.packageInfofirst = copy(AppHolder.packageInfo.getMenuList());
		if (pack != null) {
			title.setText("修改套餐");
			closeBtn.setText("重置");
			showPack();
		}
		if (menuManagerSwitch.equals("0")) {
			okBtn.setVisibility(View.GONE);
			closeBtn.setVisibility(View.GONE);
		}
		initLinster();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again each time MenuPackMenuActivity returns, picking up its
		// changes.
		showMenus();
	}

	/** 显示套餐里的菜（MenuPackMenuActivity 改过的） */
	private void showMenus() {
		StringBuilder text = new StringBuilder();
		List<MenuInfo> list = AppHolder.packageInfo.getMenuList();
		for (int i = 0; list != null && i < list.size(); i++) {
			// Example: dishes A×2 and B×1 give "A×2，B×1"; a null or empty list gives empty text.
			text.append(i == 0 ? "" : "，").append(list.get(i).getDishName()).append("×").append(list.get(i).getDishNum());
		}
		menus.setText(text);
	}

	/** 放在 package_add_more 处的界面，0 为没有 */
	protected int moreLayout() {
		return 0;
	}

	/** 添加或修改套餐的地址 */
	protected String url(boolean add) {
		return add ? "http://www.partner-service.example/partnerMenu/2106"
				: "http://www.partner-service.example/partnerMenu/2107";
	}

	/** 子类检查自己的字段，有错时返回提示 */
	protected String check() {
		return null;
	}

	/** 子类加上自己的字段和文件 */
	protected void putMore(JSONObject data, RequestParams rp) throws Exception {
	}

	/** 显示修改的套餐（重置时也用） */
	protected void showPack() {
		name.setText(pack.getPackageName());
		price.setText(pack.getPackagePrice());
		num.setText(pack.getPackageNum());
		order.setText(pack.getPackOrder() == null ? "" : pack.getPackOrder().toString());
		// A new copy is set so later edits to the holder leave packageInfofirst intact for the
		// next reset.
		AppHolder.packageInfo.setMenuList(copy(AppHolder.packageInfofirst));
	}

	/**
	 * Only dish id, name and count are copied into new MenuInfo objects; other fields keep their
	 * defaults. A null list gives an empty list.
	 */
	private static List<MenuInfo> copy(List<MenuInfo> list) {
		List<MenuInfo> c = new ArrayList<MenuInfo>();
		for (int i = 0; list != null && i < list.size(); i++) {
			MenuInfo m = new MenuInfo();
			m.setDishId(list.get(i).getDishId());
			m.setDishName(list.get(i).getDishName());
			m.setDishNum(list.get(i).getDishNum());
			c.add(m);
		}
		return c;
	}

	private void initLinster() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		menus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuPackAddActivity.this, MenuPackMenuActivity.class);
				intent.putExtra("menuManagerSwitch", menuManagerSwitch);
				startActivity(intent);
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pack == null) {
					finish();
				} else {
					showPack();
					// showPack replaced the holder's list, and onResume does not run on a reset,
					// so the text is redrawn here.
					showMenus();
				}
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 保存套餐：添加时带 cafeteriaId，修改时带 packageId；dishes 为套餐里的菜和份数
	 */
	private void save() {
		try {
			List<MenuInfo> list = AppHolder.packageInfo.getMenuList();
			String msg = null;
			if (name.getText().toString().trim().equals("")) {
				msg = "套餐名称不能为空";
			} else if (price.getText().toString().trim().equals("")) {
				msg = "套餐价格不能为空";
			} else if (list == null || list.size() < 1) {
				msg = "请添加套餐菜品";
			} else {
				// A subclass check runs only when every base check passes.
				msg = check();
			}
			if (msg != null) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = new JSONObject();
			if (pack == null) {
				data.put("cafeteriaId", String.valueOf(getSharedPreferences("User", MODE_PRIVATE).getString("cafeteriaId", null)));
			} else {
				data.put("packageId", pack.getPackageId());
			}
			data.put("packageName", name.getText().toString().trim());
			data.put("packagePrice", price.getText().toString().trim());
			data.put("packageNum", num.getText().toString().trim());
			data.put("packageOrder", order.getText().toString().trim());
			JSONArray dishes = new JSONArray();
			// Each entry carries only dishId and dishNum, one object per dish in list order.
			for (MenuInfo m : list) {
				dishes.put(new JSONObject().put("dishId", m.getDishId()).put("dishNum", m.getDishNum()));
			}
			data.put("dishes", dishes);
			RequestParams rp = new RequestParams();
			putMore(data, rp);
			rp.put("data", data.toString());
			waitDialog.show();
			// Same success and failure handling as the dish form: close on success, otherwise
			// toast.
			mClient.post(url(pack == null), rp, MenuAddActivity.saved(this, waitDialog));
		} catch (Exception e) {
			startActivity(new Intent(MenuPackAddActivity.this, BootActivity.class));
		}
	}
}
