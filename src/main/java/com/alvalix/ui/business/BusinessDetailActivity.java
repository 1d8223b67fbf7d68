/*
 * Shows the merchant details held by BusinessDetail. The details reload in every onResume, so
 * values changed in an editor appear on return. A tap on a row asks BusinessDetail for an editor
 * class and starts it. Subclasses can swap the layout and the editor classes.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvalix.R;

/**
 * 商家信息：每次显示时向服务器取一次（partnerInstall/2301），点各行打开对应的修改页，
 * 修改页成功后自己关闭，回到这里时重新取，显示新值。
 */
public class BusinessDetailActivity extends Activity implements View.OnClickListener {
	private BusinessDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		detail = new BusinessDetail(this, getWindow().getDecorView(), this);
	}

	/** 布局；商超的详情页用它自己的 */
	protected int getLayoutId() {
		return R.layout.business_detail;
	}

	/** 修改页；商超的详情页换成它自己的副本 */
	protected Class<?> getEditor(Class<?> editor) {
		return editor;
	}

	@Override
	protected void onResume() {
		super.onResume();
		detail.load();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.business_detail_top_left) {
			finish();
			return;
		}
		Intent intent = new Intent();
		// The intent goes to editor before its class is set, so any extras editor adds reach the
		// started screen. A null result means the row has no editor, and nothing is started.
		Class<?> editor = detail.editor(v.getId(), intent);
		if (editor != null) {
			intent.setClass(this, getEditor(editor));
			startActivity(intent);
		}
	}
}
