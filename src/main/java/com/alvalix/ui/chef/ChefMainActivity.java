/*
 * Builds the private chef main screen. After super.onCreate, the menu fragment gets mSlidingMenu
 * before it is installed. showFirst then picks the first content fragment from the launch intent.
 */
package com.alvalix.ui.chef;

import android.content.Intent;
import android.os.Bundle;

import com.alvalix.base.SlidingMainActivity;

/**
 * 私厨主界面：侧边栏是 MenuFragment，内容先显示今日订单；
 * 从结算页（SettleActivity）带 CHEF_SETTLE 打开时显示本期结算。
 */
public class ChefMainActivity extends SlidingMainActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜单先拿到侧边栏，再建它的界面
		MenuFragment menu = new MenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		setMenu(menu);
		showFirst(getIntent());
	}

	private void showFirst(Intent intent) {
		// Any non-null CHEF_SETTLE value, even an empty string, selects the settlement view; the
		// value itself is never read.
		if (intent.getStringExtra("CHEF_SETTLE") != null) {
			ChefSettlementFragment settlement = new ChefSettlementFragment();
			settlement.setSlideMenu(mSlidingMenu);
			switchContent(settlement);
		} else {
			ChefTodayOrderFragment today = new ChefTodayOrderFragment();
			today.setSlideMenu(mSlidingMenu);
			switchContent(today);
		}
	}
}
