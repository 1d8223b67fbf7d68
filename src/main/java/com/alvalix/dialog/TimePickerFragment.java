/*
 * Shows a DatePicker inside a dialog and hands the chosen date to an OnGetTimesListener as a
 * zero-padded string. Two entry points share one inflated layout and one picker.
 * showDialogForTiems reports year-month-day. showDatePickerUp2Now caps the picker at the current
 * time, hides the day column and reports only year-month. Each entry point seeds the date fields
 * from today's Calendar, wires the cancel and confirm buttons, sizes the content, positions the
 * window and shows it. The picker is set up only the first time a show method runs, so later calls
 * keep that first setup.
 */
package com.alvalix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.alvalix.R;
import com.alvalix.listenner.OnGetTimesListener;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 时间选择器
 */
public class TimePickerFragment extends Dialog implements DatePicker.OnDateChangedListener {
    /**
     * Kept as an Activity rather than a plain Context because setShowPosition reads its
     * WindowManager display; dip2px also uses it.
     */
    private Activity mContext = null;
    /**
     * year, monthOfYear and dayOfMonth hold the last date read from the Calendar or the picker.
     * monthOfYear is 0-based as in Calendar, so 0 is January.
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Found in parentView on the first show call and reused afterwards. That first call also sets
     * its initial date and listener.
     */
    private DatePicker houseView = null;
    private View parentView = null;
    /**
     * The latest formatted date. It is overwritten by the show methods, onDateChanged and the
     * confirm handlers, but only the confirm handlers pass it on.
     */
    private String time = "";
    /**
     * While this is null, both confirm handlers return without reading the picker or calling
     * anything.
     */
    private OnGetTimesListener linstener = null;

    public void setLinstener(OnGetTimesListener linstener) {
        this.linstener = linstener;
    }

    public TimePickerFragment(Activity context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.mContext = context;
    }

    /**
     * applyDimension scales by the display density, and the int cast truncates toward zero. For
     * example, 300 at density 2.0 gives 600, and 300 at 1.5 gives 450.
     */
    public static int dip2px(float dip, Context context) {
        DisplayMetrics me = context.getResources().getDisplayMetrics();
        int margin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, me);
        return margin;
    }

    /**
     * 弹出时间选择器
     */
    public void showDialogForTiems() {
        // Today's date seeds both the picker's initial date and the initial time string.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence the +1 before padding. Month index 2 with day 5 gives
        // year + "-03-05"; index 10 with day 12 gives year + "-11-12".
        int mon = monthOfYear + 1;
        if (mon < 10 && dayOfMonth < 10) {
            time = year + "-" + "0" + mon + "-" + "0" + dayOfMonth;
        } else if (mon < 10) {
            time = year + "-" + "0" + mon + "-" + dayOfMonth;
        } else if (dayOfMonth < 10) {
            time = year + "-" + mon + "-" + "0" + dayOfMonth;
        } else {
            time = year + "-" + mon + "-" + dayOfMonth;
        }
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated once so that repeated show calls reuse the same view and the picker keeps its
        // state.
        if (null == parentView) {
            parentView = getLayoutInflater().inflate(R.layout.dialog_statistics, null);
        }
        // Only the first call initialises the picker. Later calls leave it at the last date the
        // user chose instead of resetting it to today.
        if (null == houseView) {
            houseView = (DatePicker) parentView.findViewById(R.id.datepicker);
            houseView.setLayoutParams(params);
            houseView.init(year, monthOfYear, dayOfMonth, this);
        }
        Button sub = (Button) parentView.findViewById(R.id.btn_sub);
        Button cancel = (Button) parentView.findViewById(R.id.btn_cancel);

        // Cancel only dismisses the dialog; the listener is not called.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // setOnClickListener replaces any earlier handler, so the most recently called show method
        // decides what confirm reports.
        sub.setOnClickListener(new MyOnclick());
        // The content height is fixed at 300dp converted to pixels, and the width matches the
        // parent.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(300, mContext));
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        parentView.setLayoutParams(mLayoutParams);
        this.setContentView(parentView);
        setShowPosition();
        show();
    }

    /**
     * 显示选择开始时间到至今的时间选择框（包括当天）
     */
    public void showDatePickerUp2Now() {
        // Same seeding as showDialogForTiems, although only the year and month end up in the
        // reported string.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        int mon = monthOfYear + 1;
        if (mon < 10 && dayOfMonth < 10) {
            time = year + "-" + "0" + mon + "-" + "0" + dayOfMonth;
        } else if (mon < 10) {
            time = year + "-" + "0" + mon + "-" + dayOfMonth;
        } else if (dayOfMonth < 10) {
            time = year + "-" + mon + "-" + "0" + dayOfMonth;
        } else {
            time = year + "-" + mon + "-" + dayOfMonth;
        }
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (null == parentView) {
            parentView = getLayoutInflater().inflate(R.layout.dialog_statistics, null);
        }
        // The max date and the hidden day column are applied only when this method is the one that
        // first creates the picker. If showDialogForTiems ran first on this instance, neither is
        // applied here.
        if (null == houseView) {
            houseView = (DatePicker) parentView.findViewById(R.id.datepicker);
            // The cap is the moment of creation and is not refreshed on later show calls.
            houseView.setMaxDate(System.currentTimeMillis());// 当前时间
            houseView.setLayoutParams(params);
            hideDay(houseView);
            houseView.init(year, monthOfYear, dayOfMonth, this);
        }
        Button sub = (Button) parentView.findViewById(R.id.btn_sub);
        Button cancel = (Button) parentView.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // Confirm here reports year-month through MyYDOnclick.
        sub.setOnClickListener(new MyYDOnclick());
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(300, mContext));
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        parentView.setLayoutParams(mLayoutParams);
        this.setContentView(parentView);
        setShowPosition();
        show();
    }

    /**
     * 隐藏日期选择器中的日
     */
    private void hideDay(DatePicker mDatePicker) {
        // Any exception from either branch is printed, and the day column stays as it was.
        try {
            /* 处理android5.0以上的特殊情况 */
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above, the framework id "day" is looked up. A result of 0 means it
                // was not found, and then nothing is hidden.
                int daySpinnerId =
                        Resources.getSystem()
                                .getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = mDatePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        // GONE takes the spinner out of the layout, so the remaining columns use
                        // its space.
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // Below API 21, the code scans only the fields declared directly on the picker's
                // runtime class for either name. setAccessible is needed to read a private field.
                Field[] datePickerfFields =
                        mDatePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerfFields) {
                    if ("mDaySpinner".equals(datePickerField.getName())
                            || "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(mDatePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置弹出框的位置
     */
    private void setShowPosition() {
        // Mutates the window's own attribute object: full width, height wrapping content, x 0, and
        // y equal to the display height in pixels. It then pushes these attributes through
        // onWindowAttributesChanged.
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(wl);
        // Tapping outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The picker calls this on every change because init registered this dialog. moon is 0-based,
     * so moon < 9 pads the displayed months 1 to 9: moon 8 gives "09", and moon 9 gives "10".
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int moon, int day) {
        if (moon < 9 && day < 10) {
            time = year + "-" + "0" + (moon + 1) + "-" + "0" + day;
        } else if (moon < 9) {
            time = year + "-" + "0" + (moon + 1) + "-" + day;
        } else if (day < 10) {
            time = year + "-" + (moon + 1) + "-" + "0" + day;
        } else {
            time = year + "-" + (moon + 1) + "-" + day;
        }
    }

    // 确定
    public class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Reads the picker directly at click time, so the string matches what is shown even if
            // onDateChanged never fired. It does not dismiss the dialog.
            if (linstener != null) {
                year = houseView.getYear();
                monthOfYear = houseView.getMonth();
                dayOfMonth = houseView.getDayOfMonth();
                if (monthOfYear < 9 && dayOfMonth < 10) {
                    time = year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                } else if (monthOfYear < 9) {
                    time = year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth;
                } else if (dayOfMonth < 10) {
                    time = year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth;
                } else {
                    time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
                linstener.getString(time);
            }
        }
    }

    // 确定(年月)
    public class MyYDOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (linstener != null) {
                year = houseView.getYear();
                monthOfYear = houseView.getMonth();
                dayOfMonth = houseView.getDayOfMonth();
                // Year-month only: month index 11 gives year + "-12". The day is read but left
                // out.
                if (monthOfYear < 9) {
                    time = year + "-" + "0" + (monthOfYear + 1);
                } else {
                    time = year + "-" + (monthOfYear + 1);
                }
                linstener.getString(time);
            }
        }
    }

}
