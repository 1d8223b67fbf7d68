package com.alvalix.ui.chef;

import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** 暂时只占位，由后续的任务写全 */
public class ChefCommentFragment extends Fragment {

	public void setSlideMenu(SlidingMenu slidingMenu) {
	}
}
