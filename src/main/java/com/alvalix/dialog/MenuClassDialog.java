/*
 * Single-wheel picker that uses DdfSelectorDialog in mode 1 and only replaces the title text once
 * the base class has shown the dialog.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.alvalix.R;

import java.util.List;

/**
 * 单列滚轮选择框（DdfSelectorDialog），标题只写“请选择”，确定时返回选中的字符串。
 */
public class MenuClassDialog extends DdfSelectorDialog {

	public MenuClassDialog(Activity context) {
		// 1 让 DdfSelectorDialog 隐藏单位文字
		super(context, 1);
	}

	@Override
	public void showDialogForTiems(List<String> list) {
		super.showDialogForTiems(list);
		// The title is changed only if the base call actually showed the dialog.
		if (isShowing()) {
			((TextView) findViewById(R.id.dialog_range)).setText("请选择");
		}
	}
}
