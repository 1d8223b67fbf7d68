/*
 * Dialog with hour and minute wheels built from zero-padded strings. showDialogForTiems rebuilds
 * both lists, caches the inflated views, wires each wheel to strhour or strminute, and shows the
 * window. The confirm button sends "HH:mm", built from those two fields, to the
 * OnGetTimesListener.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DdfTimeDialog extends Dialog {
	private Activity mContext = null;
	private WheelView houseView = null;
	private WheelView minuteView = null;
	private View parentView = null;
	/**
	 * Both start at "00" and change only through the wheel callbacks; this code does not reset
	 * them between shows.
	 */
	private String strhour = "00", strminute = "00";
	private OnGetTimesListener linstener = null;
	private List<String> hour = new ArrayList<String>();
	private List<String> minute = new ArrayList<String>();
	private TextView time;

	public DdfTimeDialog(Activity context) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
	}

	public void setLinstener(OnGetTimesListener linstener) {
		this.linstener = linstener;
	}

	/**
	 * Truncating dip-to-pixel conversion; for example, 300 dip at density 1.5 gives 450.
	 */
	public static int dip2px(float dip, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
		return margin;
	}

	public void showDialogForTiems() {

		Calendar.getInstance();

		// Clearing first keeps repeated shows from appending a second set of entries.
		hour.clear();
		minute.clear();
		// Produces "00" through "23": i = 7 becomes "07", while i = 15 stays "15".
		for (int i = 0; i < 24; i++) {
			String house = i + "";
			if (i < 10) {
				house = "0" + i;
			}
			hour.add(house);

		}

		// The same padding gives "00" through "59", 60 entries.
		for (int j = 0; j < 60; j++) {
			String num = j + "";
			if (j < 10) {
				num = "0" + j;
			}
			minute.add(num);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The view is inflated once and reused; the time label is cleared only on the first
		// lookup.
		if (parentView == null) {
			parentView = getLayoutInflater().inflate(
					R.layout.dialog_business_time, null);
		}
		if (time == null) {
			time = (TextView) parentView.findViewById(R.id.times);
			time.setText("");
		}
		if (houseView == null) {
			houseView = (WheelView) parentView
					.findViewById(R.id.view_whellview_house);
			houseView.setLayoutParams(params);
		}
		if (minuteView == null) {
			minuteView = (WheelView) parentView
					.findViewById(R.id.view_whellview_minute);
			minuteView.setLayoutParams(params);
		}
		// The buttons are looked up on every call and their click listeners are replaced each
		// time.
		Button sub = (Button) parentView.findViewById(R.id.btn_sub);
		Button cancel = (Button) parentView.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		sub.setOnClickListener(new MyOnclick());
		houseView.setOffset(1);
		houseView.setItems(hour);
		houseView.scrollTop();

		houseView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				strhour = item;
			}
		});
		minuteView.setOffset(1);
		minuteView.setItems(minute);
		minuteView.scrollTop();

		minuteView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				strminute = item;
			}
		});
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, DdfTimeDialog.dip2px(300f, mContext));
		mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		parentView.setLayoutParams(mLayoutParams);
		setContentView(parentView);
		setShowPosition();
		show();
	}

	private void setShowPosition() {
		Window window = DdfTimeDialog.this.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// x is 0 and y is the full display height in pixels; the width fills the screen and the
		// height wraps the content.
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		DdfTimeDialog.this.onWindowAttributesChanged(wl);
		// A tap outside the window dismisses the dialog.
		setCanceledOnTouchOutside(true);
	}

	public class MyOnclick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (linstener != null) {
				// For example, hour 09 and minute 30 give "09:30"; if neither wheel has reported a
				// selection the result is "00:00". The dialog stays open after confirm.
				linstener.getString(strhour+":"+strminute);
			}
		}

	}

}
