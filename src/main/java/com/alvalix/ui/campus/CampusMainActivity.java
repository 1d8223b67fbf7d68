package com.alvalix.ui.campus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.alvalix.R;
import com.alvalix.util.AppHolder;

/**
 * 校园平台的旧主界面（已不再使用）：侧滑菜单是 MenuFragment，内容先显示今日订单，
 * 菜单中的各项经 switchContent 换成对应的 Fragment
 */
@Deprecated
public class CampusMainActivity extends SlidingFragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setBehindWidth((int) (AppHolder.width * 0.7));
		slidingMenu.setFadeDegree(0.4f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 菜单在它的界面建立之前就要拿到侧滑菜单
		MenuFragment menu = new MenuFragment();
		menu.setSlideMenu(slidingMenu);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu).commit();
		TodayOrderFragment today = new TodayOrderFragment();
		today.setSlideMenu(slidingMenu);
		switchContent(today);
	}

	/** 换掉内容区的 Fragment，并收起菜单 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		slidingMenu.showContent();
	}
}
