/*
 * Sets up the company manager's sliding screen: the base activity prepares the sliding menu, the
 * manager menu fragment is installed beside it, and a today-orders fragment is the first content.
 */
package com.alvalix.ui.companymanager;

import android.os.Bundle;

import com.alvalix.base.SlidingMainActivity;

/**
 * 企业经理主界面：侧边栏是 ComManagerMenuFragment，内容先显示公司所有厨师的今日订单。
 */
public class CompanyManagerMainActivity extends SlidingMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜单先拿到侧边栏，再建它的界面
		ComManagerMenuFragment menu = new ComManagerMenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		setMenu(menu);
		ComTodayOederFragment today = new ComTodayOederFragment();
		today.setSlideMenu(mSlidingMenu);
		switchContent(today);
	}
}
