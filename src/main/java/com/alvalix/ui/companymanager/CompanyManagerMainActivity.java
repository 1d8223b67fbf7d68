package com.alvalix.ui.companymanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.alvalix.R;
import com.alvalix.util.AppHolder;

/**
 * 企业经理主界面：侧边栏是 ComManagerMenuFragment，内容先显示公司所有厨师的今日订单。
 */
public class CompanyManagerMainActivity extends SlidingFragmentActivity {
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
		ComManagerMenuFragment menu = new ComManagerMenuFragment();
		menu.setSlideMenu(mSlidingMenu);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu).commit();
		ComTodayOederFragment today = new ComTodayOederFragment();
		today.setSlideMenu(mSlidingMenu);
		switchContent(today);
	}

	/** 换内容并收起侧边栏 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mSlidingMenu.showContent();
	}
}
