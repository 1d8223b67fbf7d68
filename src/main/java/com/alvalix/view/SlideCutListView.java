package com.alvalix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行可左滑的 ListView：行里左栏占满宽度，右栏（删除按钮，宽度由适配器给定）排在屏幕外，
 * 向左滑动该行露出右栏，松手后超过一半就停在打开位置，否则收回。
 * 同一时间只开一行；按到别的行、上下滚动或数据变化时收回。
 */
public class SlideCutListView extends ListView {
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSliding;
	private ViewGroup mTouchBox, mOpenBox;
	private ListAdapter mObserved;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeOpenRow();
		}
	};

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mObserved != null) {
			mObserved.unregisterDataSetObserver(mObserver);
		}
		mObserved = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		closeOpenRow();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slide(ev) || super.onTouchEvent(ev);
	}

	private boolean slide(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			mTouchBox = position == INVALID_POSITION ? null
					: slideBox(getChildAt(position - getFirstVisiblePosition()));
			if (mOpenBox != null && mOpenBox != mTouchBox) {
				closeOpenRow();
			}
			mStartScroll = mTouchBox == null ? 0 : mTouchBox.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (!mSliding) {
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
					closeOpenRow();
				} else if (mTouchBox != null && hiddenWidth(mTouchBox) > 0
						&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mSliding = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mSliding) {
				int x = (int) (mStartScroll - dx);
				mTouchBox.scrollTo(Math.max(0, Math.min(x, hiddenWidth(mTouchBox))), 0);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSliding) {
				mSliding = false;
				int width = hiddenWidth(mTouchBox);
				boolean open = mTouchBox.getScrollX() > width / 2;
				mTouchBox.scrollTo(open ? width : 0, 0);
				mOpenBox = open ? mTouchBox : null;
				return true;
			}
			return false;
		}
		return false;
	}

	private void closeOpenRow() {
		if (mOpenBox != null) {
			mOpenBox.scrollTo(0, 0);
			mOpenBox = null;
		}
	}

	/** 行内并排放左右两栏的那一层 */
	private static ViewGroup slideBox(View row) {
		while (row instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) row;
			if (group.getChildCount() > 1) {
				return group;
			}
			if (group.getChildCount() == 0) {
				return null;
			}
			row = group.getChildAt(0);
		}
		return null;
	}

	/** 右栏超出行宽的部分，即能滑出的宽度 */
	private static int hiddenWidth(ViewGroup box) {
		View last = box.getChildAt(box.getChildCount() - 1);
		return Math.max(0, last.getRight() - box.getWidth());
	}
}
