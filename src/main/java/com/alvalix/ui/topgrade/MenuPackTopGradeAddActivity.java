package com.alvalix.ui.topgrade;

import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.ui.menu.MenuPackAddActivity;

import org.json.JSONObject;

/**
 * 精品平台添加、修改套餐窗体（MenuPackTopGradeMainActivity 和套餐列表打开它，参数同
 * MenuPackAddActivity），比外卖的多明细图片和摘要图片。
 */
public class MenuPackTopGradeAddActivity extends MenuPackAddActivity {

	private MenuTopGradeAddActivity.Pictures pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictures = new MenuTopGradeAddActivity.Pictures(this, pack == null ? null : pack.getDetailed(),
				pack == null ? null : pack.getSummary(), !menuManagerSwitch.equals("0"));
	}

	@Override
	protected int moreLayout() {
		return R.layout.menu_top_grade_add;
	}

	@Override
	protected String url(boolean add) {
		return add ? "http://www.menu-service.example/zPartnerMenu/5006"
				: "http://www.menu-service.example/zPartnerMenu/5007";
	}

	@Override
	protected void putMore(JSONObject data, RequestParams rp) throws Exception {
		pictures.put(data, rp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pictures.onResult(requestCode, resultCode, data);
	}
}
