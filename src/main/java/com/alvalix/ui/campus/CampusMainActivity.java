/*
 * Builds the old campus main screen. After super.onCreate it hands mSlidingMenu to the menu
 * fragment and to the first content fragment, then installs each of them.
 */
package com.alvalix.ui.campus;

import android.os.Bundle;

import com.alvalix.base.SlidingMainActivity;

/**
 * 校园平台的旧主界面（已不再使用）：侧滑菜单是 MenuFragment，内容先显示今日订单，
 * 菜单中的各项经 switchContent 换成对应的 Fragment
 */
@Deprecated
public class CampusMainActivity extends SlidingMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜单在它的界面建立之前就要拿到侧滑菜单
		MenuFragment menu = new MenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		setMenu(menu);
		TodayOrderFragment today = new TodayOrderFragment();
		today.setSlideMenu(mSlidingMenu);
		switchContent(today);
	}
}
