/*
 * The supply day lives in weekday as "1" to "5", or "" when none is chosen. showWeek shows it,
 * check requires it before saving, and putMore adds it to the request data.
 */
package com.alvalix.ui.breakfast;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.MenuClassDialog;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.menu.MenuPackAddActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 早餐平台（7）添加、修改套餐窗体（套餐列表打开它，参数同 MenuPackAddActivity），
 * 比外卖的多供应时间：周一到周五中的一天，weekday 为 "1" 到 "5"。
 */
public class BreakfastMenuPackAddActivity extends MenuPackAddActivity {

	private static final List<String> WEEK = Arrays.asList("周一", "周二", "周三", "周四", "周五");
	private TextView week;
	private String weekday = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		week = (TextView) findViewById(R.id.package_add_week);
		// pack is null when adding a package, so the day starts empty.
		showWeek(pack == null ? "" : pack.getPackageTime());
		// When the switch is "0", the day is shown but no picker is attached.
		if (menuManagerSwitch.equals("0")) {
			return;
		}
		week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MenuClassDialog dialog = new MenuClassDialog(BreakfastMenuPackAddActivity.this);
				dialog.showDialogForTiems(WEEK);
				dialog.setLinstener(new OnGetTimesListener() {
					@Override
					public void getString(String str) {
						// The picked label maps back to its number: 周三 is index 2 and is sent as
						// "3".
						showWeek(String.valueOf(WEEK.indexOf(str) + 1));
						dialog.dismiss();
					}
				});
			}
		});
	}

	private void showWeek(String day) {
		// Starting at the list size means text that cannot be parsed falls outside the range and
		// clears the day; "6" does the same, giving index 5.
		int i = WEEK.size();
		try {
			i = Integer.parseInt(day) - 1;
		} catch (Exception e) {
		}
		boolean known = i >= 0 && i < WEEK.size();
		weekday = known ? day : "";
		week.setText(known ? WEEK.get(i) : "");
	}

	@Override
	protected void showPack() {
		super.showPack();
		// If showPack runs before onCreate has bound week, the day is skipped here, and onCreate
		// shows it from pack afterward.
		if (week != null) {
			showWeek(pack.getPackageTime());
		}
	}

	@Override
	protected int moreLayout() {
		return R.layout.breakfast_package_add;
	}

	@Override
	protected String check() {
		return weekday.equals("") ? "请选择供应时间" : null;
	}

	@Override
	protected void putMore(JSONObject data, RequestParams rp) throws Exception {
		data.put("weekday", weekday);
	}
}
