/*
 * Shows a centred, partly transparent waiting dialog. Its frame animation starts in onCreate once
 * the layout is set. setDismiss closes it after a delay, and setActivityHighlight can remove the
 * dimming behind it.
 */
package com.alvalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待dialog
 */
public class WaitDialog extends Dialog {
	private TextView mTextView = null;
	private String mText = null;
	private ImageView mAnimImageView = null;
	private AnimationDrawable mAnim = null;

	public WaitDialog(Context context) {
		super(context, R.style.CommonDialog2);
	}

	/**
	 * Lets a caller replace the default CommonDialog2 style.
	 */
	public WaitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nobutton_main);
		// 让对话框居中
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// An alpha of 0.8 draws the whole window at 80% opacity.
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);

		mAnimImageView = ((ImageView) findViewById(R.id.dialog_waiting_anim));
		// The ImageView's drawable in the layout must be an AnimationDrawable, otherwise this cast
		// throws.
		mAnim = (AnimationDrawable) mAnimImageView.getDrawable();
		mAnim.start();
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	/**
	 * Dismisses after time ms on the Timer's own thread. It needs onCreate to have run
	 * first, or mAnim is still null.
	 */
	public void setDismiss(final WaitDialog dialog, int time) {
		final Timer timer = new Timer();
		// A one-shot task: timer.cancel ends the Timer's thread after it fires once.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mAnim.stop();
				dialog.dismiss();
				timer.cancel();
			}
		}, time);
	}

	// 高亮显示：使用此方法可取消黑色阴影
	public void setActivityHighlight(boolean isHightlight) {
		// Passing false changes nothing. Only true sets dimAmount to 0 so the screen behind is not
		// darkened.
		if (isHightlight) {
			Window mWindow = getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.dimAmount = 0.0f;
			mWindow.setAttributes(lp);
		}
	}
}
