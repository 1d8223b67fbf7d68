package com.alvalix.ui.companychef;

import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/** 暂时只占位，由后续的任务写全 */
public class CompanyChefMainActivity extends SlidingFragmentActivity {

	public void switchContent(Fragment fragment) {
	}
}
