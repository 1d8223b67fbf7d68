/*
 * Base for main screens built on the SlidingMenu library. onCreate sets up a content frame and a
 * left menu frame, and subclasses fill both with fragments. switchContent uses the mSlidingMenu
 * field set in onCreate, so it must not be called before super.onCreate has run.
 */
package com.alvalix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.alvalix.R;
import com.alvalix.util.AppHolder;

/**
 * 以 Fragment 切换内容的主界面（厨师、企业厨师、企业经理、校园、中高档旧界面）：
 * 左侧是侧边栏菜单，菜单中的各项经 switchContent 换掉内容区的 Fragment。
 * 子类在 onCreate 中先把侧边栏交给菜单，再 setMenu，然后显示第一个内容。
 */
public abstract class SlidingMainActivity extends SlidingFragmentActivity {
	protected SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// The menu takes 70% of the screen width held in AppHolder.width; 1080 px gives 756 px
		// after the cast drops the fraction.
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		mSlidingMenu.setFadeDegree(0.4f);
		// Full-screen touch mode lets a swipe anywhere over the content open the menu.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/** 侧边栏的菜单；它在建自己的界面之前就要拿到侧边栏 */
	protected void setMenu(Fragment menu) {
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu).commit();
	}

	/** 换内容并收起侧边栏 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mSlidingMenu.showContent();
	}
}
