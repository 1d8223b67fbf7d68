/*
 * Adds nothing to DdfTimeDialog and only passes the activity to its constructor.
 */
package com.alvalix.dialog;

import android.app.Activity;

/**
 * 时、分两列滚轮的时间选择框，即 DdfTimeDialog：确定时返回 "HH:mm"，对话框留给调用者关闭。
 */
public class OneTimeSelectorDialog extends DdfTimeDialog {

	public OneTimeSelectorDialog(Activity context) {
		super(context);
	}
}
