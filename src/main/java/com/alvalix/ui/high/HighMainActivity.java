/*
 * Sets up the sliding screen for the mid-to-high-end platform: the base activity prepares the
 * sliding menu, HighMenuFragment is installed beside it, and TodayOrderFragment is the first
 * content.
 */
package com.alvalix.ui.high;

import android.os.Bundle;

import com.alvalix.base.SlidingMainActivity;

/**
 * 中高档平台的旧主界面（已不再使用）：侧滑菜单是 HighMenuFragment，内容先显示今日订单，
 * 菜单中的各项经 switchContent 换成对应的 Fragment
 */
@Deprecated
public class HighMainActivity extends SlidingMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜单在它的界面建立之前就要拿到侧滑菜单
		HighMenuFragment menu = new HighMenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		setMenu(menu);
		TodayOrderFragment today = new TodayOrderFragment();
		// The content fragment gets the same sliding menu instance as the menu fragment.
		today.setSlideMenu(mSlidingMenu);
		switchContent(today);
	}
}
