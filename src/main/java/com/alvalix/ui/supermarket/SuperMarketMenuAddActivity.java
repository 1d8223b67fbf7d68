/*
 * Adds a summary on top of the top-grade dish form. AppHolder.summary is shared state: it is
 * seeded from the edited item, edited in MenuSuperMarketDetail2Activity, redrawn on every resume,
 * and sent as the summary key on save.
 */
package com.alvalix.ui.supermarket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.entity.MenuInfo;
import com.alvalix.ui.topgrade.MenuTopGradeAddActivity;
import com.alvalix.util.AppHolder;

import org.json.JSONObject;

/**
 * 商超添加、修改商品窗体：MenuSuperMarketMianActivity 打开它（isAdd、menuManagerSwitch，修改时还有
 * menuInfo、calssId、className）。和精品的一样有明细、摘要图片，另有商品简介：简介在
 * MenuSuperMarketDetail2Activity 里写，经 AppHolder.summary 带回。
 */
public class SuperMarketMenuAddActivity extends MenuTopGradeAddActivity {

	private TextView summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When adding, or when the item has no summary, AppHolder.summary keeps whatever value it
		// already held.
		if (menuInfo != null && menuInfo.getSummaryImage() != null) {
			AppHolder.summary = menuInfo.getSummaryImage();
		}
		summary = (TextView) findViewById(R.id.menu_add_summary);
		// In read-only mode the summary shows but cannot be opened.
		if (!menuManagerSwitch.equals("0")) {
			summary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the summary is passed, wrapped in a new MenuInfo.
					MenuInfo info = new MenuInfo();
					info.setSummaryImage(AppHolder.summary);
					Intent intent = new Intent(SuperMarketMenuAddActivity.this, MenuSuperMarketDetail2Activity.class);
					intent.putExtra("menuInfo", info);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on resume so the text written in the detail screen shows when the user returns.
		summary.setText(AppHolder.summary);
	}

	@Override
	protected String thing() {
		return "商品";
	}

	@Override
	protected int moreLayout() {
		return R.layout.supermarket_menu_add;
	}

	@Override
	protected void putMore(JSONObject data, RequestParams rp) throws Exception {
		// The top-grade fields go in first, then summary is added.
		super.putMore(data, rp);
		data.put("summary", AppHolder.summary);
	}
}
