package com.alvalix.dialog;

import android.app.Activity;

/**
 * 派送时选取餐时间的对话框，即 DdfTimeDialog：确定时返回 "HH:mm"，调用者作为 takeMealTime 上传。
 */
public class TimeDialog extends DdfTimeDialog {

	public TimeDialog(Activity context) {
		super(context);
	}
}
