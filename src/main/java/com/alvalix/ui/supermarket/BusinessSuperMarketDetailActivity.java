/*
 * Reuses BusinessDetailActivity for the supermarket by overriding two hooks: a different layout,
 * and a mapping that swaps three parent editor classes for supermarket ones while returning any
 * other class unchanged.
 */
package com.alvalix.ui.supermarket;

import com.alvalix.R;
import com.alvalix.ui.business.AnnouncemenActivity;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.ui.business.ChangeBusinessActivity;
import com.alvalix.ui.business.PresentActivity;

/**
 * 商超的商家信息：和 BusinessDetailActivity 一样取信息、显示，
 * 营业信息、公告、简介打开商超自己的修改页。
 */
public class BusinessSuperMarketDetailActivity extends BusinessDetailActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.supermarket_business_detail;
	}

	@Override
	protected Class<?> getEditor(Class<?> editor) {
		// Classes are compared by identity; e.g. asking for PresentActivity yields
		// PresentSuperMarketActivity.
		if (editor == ChangeBusinessActivity.class) {
			return ChangeBusinessSuperMarketActivity.class;
		} else if (editor == AnnouncemenActivity.class) {
			return AnnouncemenSuperMarketActivity.class;
		} else if (editor == PresentActivity.class) {
			return PresentSuperMarketActivity.class;
		}
		return editor;
	}
}
