/*
 * Progress dialog whose views exist only after onCreate runs. mProgress holds the latest value
 * across that gap, so onCreate can apply it when the dialog is first shown.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvalix.R;

/**
 * 下载新版本时的进度对话框，不能取消；下载任务经 Handler 调用 setProgress 更新百分比。
 */
public class UpdatingDialog extends Dialog {
	private ProgressBar mProgressBar = null;
	private TextView mPercentView = null;
	private int mProgress = 0;

	public UpdatingDialog(Activity context) {
		super(context, R.style.CommonDialog2);
		// Neither the back key nor an outside touch closes it, so the caller must dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updating_dialog);
		getWindow().setGravity(Gravity.CENTER);
		mProgressBar = (ProgressBar) findViewById(R.id.updating_progress);
		mPercentView = (TextView) findViewById(R.id.updating_percent);
		setProgress(mProgress);
	}

	/** progress 为 0-100 的百分比；对话框显示前设的值在显示时补上 */
	public void setProgress(int progress) {
		mProgress = progress;
		// Before onCreate the views are still null and only mProgress is stored; setProgress(40)
		// before show makes onCreate display 40%.
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
			mPercentView.setText(progress + "%");
		}
	}
}
