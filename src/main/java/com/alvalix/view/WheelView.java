package com.alvalix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖排的文字项，上下各留 offset 个空行，中间一行为选中项。
 * 滚动停下后对齐到最近的一项，并把该项在 setItems 所给列表中的下标和文字交给监听器。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int ITEM_HEIGHT_DIP = 40;
	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 0;
	private int itemHeight;
	private int lastScrollY;
	private OnWheelViewListener onWheelViewListener;

	// 手指抬起后每 50ms 看一次，滚动停下时对齐并回调
	private final Runnable scrollCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			smoothScrollTo(0, selectedIndex * itemHeight);
			onSelected();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (ITEM_HEIGHT_DIP * context.getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	/** 列表照原样保存，回调给出的就是列表里的同一个字符串 */
	public void setItems(List<String> list) {
		items = list == null ? new ArrayList<String>() : list;
		views.removeAllViews();
		for (int i = 0; i < items.size() + offset * 2; i++) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			int index = i - offset;
			tv.setText(index >= 0 && index < items.size() ? items.get(index) : "");
			views.addView(tv);
		}
		selectedIndex = 0;
		refreshItemView();
		requestLayout();
	}

	/** 回到第一项，并把它报给监听器 */
	public void scrollTop() {
		removeCallbacks(scrollCheck);
		scrollTo(0, 0);
		selectedIndex = 0;
		refreshItemView();
		onSelected();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 只显示 offset*2+1 行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int index = Math.round(t / (float) itemHeight);
		selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
		refreshItemView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollY = getScrollY();
			removeCallbacks(scrollCheck);
			postDelayed(scrollCheck, 50);
		}
		return super.onTouchEvent(ev);
	}

	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(
					i == selectedIndex + offset ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}

	private void onSelected() {
		if (onWheelViewListener != null && selectedIndex < items.size()) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}
}
