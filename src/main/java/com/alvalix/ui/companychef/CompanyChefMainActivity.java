/*
 * Sets up the company chef's sliding screen: the base activity prepares the sliding menu, this
 * menu fragment is installed beside it, and today's orders become the first content shown.
 */
package com.alvalix.ui.companychef;

import android.os.Bundle;

import com.alvalix.base.SlidingMainActivity;

/**
 * 企业厨师主界面：侧边栏是 ComChefMenuFragment，内容先显示今日订单。
 */
public class CompanyChefMainActivity extends SlidingMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜单先拿到侧边栏，再建它的界面
		ComChefMenuFragment menu = new ComChefMenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		setMenu(menu);
		CompanyChefTodayOrderFragment today = new CompanyChefTodayOrderFragment();
		today.setSlideMenu(mSlidingMenu);
		switchContent(today);
	}
}
