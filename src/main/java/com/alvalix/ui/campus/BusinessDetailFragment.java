/*
 * Fragment form of the merchant details screen for the old campus UI. It builds the same
 * BusinessDetail on its own inflated layout, reloads it in onResume, and starts the editor that
 * BusinessDetail picks for a tapped row. The top-left button toggles the sliding menu instead of
 * closing the screen.
 */
package com.alvalix.ui.campus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.ui.business.BusinessDetail;

/**
 * 商家信息（校园旧界面）：与 BusinessDetailActivity 显示同样的信息、打开同样的修改页，
 * 左上角打开侧边栏。
 */
@Deprecated
public class BusinessDetailFragment extends BaseFragment {

	private SlidingMenu slidingMenu;
	private BusinessDetail detail;

	/** 获取侧边栏对象，以控制开和关 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.business_detail, null);
		detail = new BusinessDetail(getActivity(), view, this);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		detail.load();
	}

	@Override
	protected void processClick(View v) {
		if (v.getId() == R.id.business_detail_top_left) {
			// slidingMenu is set only if setSlideMenu was called before the tap; without it the
			// top-left button does nothing.
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			return;
		}
		Intent intent = new Intent();
		Class<?> editor = detail.editor(v.getId(), intent);
		if (editor != null) {
			// There is no getEditor hook here, so the class returned by BusinessDetail is started
			// as it is.
			intent.setClass(getActivity(), editor);
			startActivity(intent);
		}
	}
}
