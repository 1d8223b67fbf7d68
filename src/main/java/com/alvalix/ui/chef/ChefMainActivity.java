package com.alvalix.ui.chef;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.alvalix.R;
import com.alvalix.util.AppHolder;

/**
 * 私厨主界面：侧边栏是 MenuFragment，内容先显示今日订单；
 * 从结算页（SettleActivity）带 CHEF_SETTLE 打开时显示本期结算。
 */
public class ChefMainActivity extends SlidingFragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		mSlidingMenu.setFadeDegree(0.4f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 菜单先拿到侧边栏，再建它的界面
		MenuFragment menu = new MenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu).commit();
		showFirst(getIntent());
	}

	private void showFirst(Intent intent) {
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

	/** 换内容并收起侧边栏 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mSlidingMenu.showContent();
	}
}
