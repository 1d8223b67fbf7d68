package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a side menu lying behind the content.
 * The menu frame sits under the content frame and is hidden; showMenu() shows it
 * and moves the content aside by the menu width, showContent() hides it again,
 * toggle() does whichever is due. Mode, touch mode and fade degree are kept only.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private int mMode = LEFT;
	private int mBehindWidth;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.GONE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(context);
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 放入菜单界面（在内容之下） */
	public void setMenu(View menu) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(menu);
	}

	/** 放入主界面 */
	public void setContent(View content, ViewGroup.LayoutParams params) {
		mContentFrame.removeAllViews();
		if (params == null) {
			mContentFrame.addView(content);
		} else {
			mContentFrame.addView(content, params);
		}
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/** 菜单宽度；0 或更小时菜单占满整个宽度 */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		mMenuFrame.getLayoutParams().width = width > 0 ? width : LayoutParams.MATCH_PARENT;
		mMenuFrame.requestLayout();
		if (mMenuShowing) {
			mContentFrame.setTranslationX(menuWidth());
		}
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (mMenuShowing) {
			return;
		}
		mMenuShowing = true;
		mMenuFrame.setVisibility(View.VISIBLE);
		mContentFrame.setTranslationX(menuWidth());
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		if (!mMenuShowing) {
			return;
		}
		mMenuShowing = false;
		mContentFrame.setTranslationX(0);
		mMenuFrame.setVisibility(View.GONE);
	}

	private int menuWidth() {
		return mBehindWidth > 0 ? mBehindWidth : getWidth();
	}
}
