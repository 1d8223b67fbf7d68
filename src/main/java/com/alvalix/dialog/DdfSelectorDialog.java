/*
 * Dialog that shows a single wheel of caller-supplied strings. showDialogForTiems inflates and
 * caches the layout, sets a title chosen by mark, fills the wheel and shows the window. The
 * wheel's selection callback updates selectedItem, and the confirm button passes that value to the
 * OnGetTimesListener.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DdfSelectorDialog extends Dialog {
	private Activity mContext = null;
	private WheelView houseView = null;
	private WheelView minuteView = null;
	private View parentView = null;	
	/**
	 * Holds the first list entry until the wheel reports a selection.
	 */
	private String selectedItem = "";
	private OnGetTimesListener linstener = null;
	private List<String> house = new ArrayList<String>();
	 /**
	  * Values 0, 1 and 2 pick the title text, and 1 and 2 also hide mark_type; any other value
	  * leaves the layout's own text.
	  */
	 private int mark;
	public DdfSelectorDialog(Activity context,int mark) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mContext = context;
		this.mark = mark;
	}
	
	
	

	public void setLinstener(OnGetTimesListener linstener) {
		this.linstener = linstener;
	}
	
	/**
	 * Converts density-independent pixels to pixels using the display metrics and truncates the
	 * result; for example, 300 dip at density 2.0 gives 600.
	 */
	public static int dip2px(float dip, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
		return margin;
	}

	/**
	 * An empty list makes get(0) throw. The catch below swallows that and any other exception, so
	 * the dialog is simply not shown.
	 */
	public void showDialogForTiems(List<String> list) {
		try {

			house = list;
			selectedItem = list.get(0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The view is inflated only on the first call and reused afterwards, so the wheel
			// lookup and its layout params are also done only once.
			if (parentView == null) {
				parentView = getLayoutInflater().inflate(
						R.layout.dialog_sendrange_layout, null);
			}
		
			
			if (houseView == null) {
				houseView = (WheelView) parentView
						.findViewById(R.id.view_whellview_fanwei);
				houseView.setLayoutParams(params);
			}
			
			Button sub = (Button) parentView.findViewById(R.id.btn_sub);
			Button cancel = (Button) parentView.findViewById(R.id.btn_cancel);
			
			TextView range = (TextView)parentView.findViewById(R.id.dialog_range);
			
			TextView mark_type = (TextView)parentView.findViewById(R.id.mark_type);
			if(mark == 0 ){
				range.setText("请选择上门范围");
			}else if(mark == 1){
				range.setText("请选择退款说明");
				mark_type.setVisibility(View.GONE);
			}else if(mark == 2){
				range.setText("请选择优惠");
				mark_type.setVisibility(View.GONE);
			}
		
			
			
			cancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			// The buttons are looked up on every call and their listeners are replaced each time.
			sub.setOnClickListener(new MyOnclick());
			houseView.setOffset(1);
			houseView.setItems(house);
			// The wheel is refilled and scrolled on every show, while selectedItem was already
			// reset to the first entry above.
			houseView.scrollTop();
			houseView
					.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {
							selectedItem = item;
						}
					});
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					DdfSelectorDialog.dip2px(300f, mContext));
			mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			parentView.setLayoutParams(mLayoutParams);
			setContentView(parentView);
			setShowPosition();
			show();

		} catch (Exception e) {
			
		}
	}

	private void setShowPosition() {
		Window window = DdfSelectorDialog.this.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// x is 0 and y is the full display height in pixels; the width fills the screen and the
		// height wraps the content.
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		DdfSelectorDialog.this.onWindowAttributesChanged(wl);
		// A tap outside the window dismisses the dialog.
		setCanceledOnTouchOutside(true);
	}

	public class MyOnclick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Confirm reports the current item but does not dismiss the dialog; the listener
			// decides whether to close it.
			if (linstener != null) {
				linstener.getString(selectedItem);
			}
			
		}

	}

}
