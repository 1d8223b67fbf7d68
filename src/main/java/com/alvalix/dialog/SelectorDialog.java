/*
 * Wraps DdfSelectorDialog, passing the mode on and keeping its own copy to decide the title after
 * the dialog is shown.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.alvalix.R;

import java.util.List;

/**
 * 单列滚轮选择框，即 DdfSelectorDialog：mode 0 选上门范围，2 选优惠，1 选星期（时间规则）。
 * 确定时把列表里的那个字符串对象原样交给监听器（调用者用 == 比较）。
 */
public class SelectorDialog extends DdfSelectorDialog {
	/**
	 * Kept here so showDialogForTiems can check the mode after the base call.
	 */
	private final int mode;

	public SelectorDialog(Activity context, int mode) {
		super(context, mode);
		this.mode = mode;
	}

	@Override
	public void showDialogForTiems(List<String> list) {
		super.showDialogForTiems(list);
		// DdfSelectorDialog 的 1 是退款说明，这里的 1 是时间规则
		if (mode == 1 && isShowing()) {
			((TextView) findViewById(R.id.dialog_range)).setText("请选择时间");
		}
	}
}
