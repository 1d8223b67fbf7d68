/*
 * Shows sales totals for a cafeteria over today, this week, this month or a chosen date range
 * (type "0" to "3"). Four tabs recolour themselves and set type. The first three request at once,
 * while the range tab only reveals the start and end pickers, and the search button sends the
 * request once both dates are set. loadData always sends cafeteriaId, type and both range strings,
 * and onSuccess fills five totals from the reply. Tapping the order row opens
 * StatisticsOrderActivity with the same type and range, so it covers the same period.
 */
package com.alvalix.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.order.StatisticsOrderActivity;

import org.json.JSONObject;

/**
 * 销售统计页面
 * 
 */
@Deprecated
public class StatisticsFragment extends BaseFragment implements HttpResponseListener{

	private SlidingMenu slidingMenu;
	private TextView today, week, month, time;
	private TextView todayLin, weekLin, monthLin, timeLin;
	private TextView startDateTime, endDateTime;
	private Button seachBtm;

	/**
	 * Static and therefore shared across instances; initView resets it to "0".
	 */
	private static String type = "0"; // 0当天1本周2本月3选时间段

	private ImageView returnBtn;
	private LinearLayout topLin;
	private WaitDialog waitDialog;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private SharedPreferences sp;

	private String cafeteriaId;
	private RelativeLayout relativeLayout;
	private TextView orderTotal;
	private TextView amountSubsidy;
	private TextView onlineTotal;
	private TextView offlineTotal;
	private TextView priceTotal;
	private LinearLayout statisticsRel;
	/**
	 * The range strings are set only by the pickers and never cleared, so an earlier choice is
	 * kept when the user returns to the range tab.
	 */
	private String initStartDateTime = "";
	private String initEndDateTime = "";

	/** 获取侧边栏对象，以控制开和关 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.statistics, null);

		waitDialog = new WaitDialog(getActivity());
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);

		type = "0";

		seachBtm = (Button) view.findViewById(R.id.time_btn);
		today = (TextView) view.findViewById(R.id.statistics_today);
		week = (TextView) view.findViewById(R.id.statistics_week);
		month = (TextView) view.findViewById(R.id.statistics_moon);
		time = (TextView) view.findViewById(R.id.statistics_time);
		todayLin = (TextView) view.findViewById(R.id.statistics_today_lin);
		weekLin = (TextView) view.findViewById(R.id.statistics_week_lin);
		monthLin = (TextView) view.findViewById(R.id.statistics_moon_lin);
		timeLin = (TextView) view.findViewById(R.id.statistics_time_lin);
		returnBtn = (ImageView) view.findViewById(R.id.statistics_top_left);

		topLin = (LinearLayout) view.findViewById(R.id.statistics_time_linout);
		startDateTime = (TextView) view.findViewById(R.id.statistics_begintime);
		endDateTime = (TextView) view.findViewById(R.id.statistics_endtime);

		orderTotal = (TextView) view.findViewById(R.id.statistics_orderTotal);
		amountSubsidy = (TextView) view.findViewById(R.id.statistics_amountSubsidy);
		onlineTotal = (TextView) view.findViewById(R.id.statistics_onlineTotal);
		offlineTotal = (TextView) view.findViewById(R.id.statistics_offlineTotal);
		priceTotal = (TextView) view.findViewById(R.id.statistics_priceTotal);

		statisticsRel = (LinearLayout) view.findViewById(R.id.statistics_rel);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.statistics_order);

		today.setOnClickListener(this);
		week.setOnClickListener(this);
		month.setOnClickListener(this);
		time.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		startDateTime.setOnClickListener(this);
		endDateTime.setOnClickListener(this);
		seachBtm.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The first load uses type "0", the today filter that initView set.
		this.cafeteriaId = sp.getString("cafeteriaId", null);
		this.loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// The range strings go into every request, including today, week and month. For example,
		// type "2" with nothing picked sends empty startTime and endTime.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','type':'"
				+ type + "','startTime':'" + initStartDateTime
				+ "','endTime':'" + initEndDateTime + "'}");
		requestHttp(params, "http://www.server.example/sellOrderAnalysis/2401",
				new HttpResponseHandler(this));
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.statistics_order:
			Intent intent = new Intent(getActivity(),
					StatisticsOrderActivity.class);

			// Passes the current filter on; if the range tab was chosen but no dates were picked,
			// the dates are empty.
			intent.putExtra("type", type);
			intent.putExtra("initStartDateTime", initStartDateTime);
			intent.putExtra("initEndDateTime", initEndDateTime);

			startActivity(intent);

			break;

		case R.id.statistics_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.statistics_today:
			today.setTextColor(0xffff332d);
			todayLin.setBackgroundColor(0xffff332d);
			week.setTextColor(0xff888888);
			month.setTextColor(0xff888888);
			time.setTextColor(0xff888888);
			weekLin.setBackgroundColor(0xffcacaca);
			monthLin.setBackgroundColor(0xffcacaca);
			timeLin.setBackgroundColor(0xffcacaca);
			// The today, week and month tabs hide the date bar and show the totals before
			// requesting.
			topLin.setVisibility(View.GONE);
			statisticsRel.setVisibility(View.VISIBLE);
			type = "0";
			loadData();
			break;
		case R.id.statistics_week:
			today.setTextColor(0xff888888);
			todayLin.setBackgroundColor(0xffcacaca);
			week.setTextColor(0xffff332d);
			month.setTextColor(0xff888888);
			time.setTextColor(0xff888888);
			weekLin.setBackgroundColor(0xffff332d);
			monthLin.setBackgroundColor(0xffcacaca);
			timeLin.setBackgroundColor(0xffcacaca);
			topLin.setVisibility(View.GONE);
			statisticsRel.setVisibility(View.VISIBLE);
			type = "1";
			loadData();
			break;
		case R.id.statistics_time:
			today.setTextColor(0xff888888);
			todayLin.setBackgroundColor(0xffcacaca);
			week.setTextColor(0xff888888);
			month.setTextColor(0xff888888);
			time.setTextColor(0xffff332d);
			weekLin.setBackgroundColor(0xffcacaca);
			monthLin.setBackgroundColor(0xffcacaca);
			timeLin.setBackgroundColor(0xffff332d);
			// The range tab only shows the date bar and hides the totals; no request is made until
			// the search button is tapped.
			topLin.setVisibility(View.VISIBLE);
			statisticsRel.setVisibility(View.GONE);
			type = "3";
			break;
		case R.id.statistics_moon:
			today.setTextColor(0xff888888);
			todayLin.setBackgroundColor(0xffcacaca);
			week.setTextColor(0xff888888);
			month.setTextColor(0xffff332d);
			time.setTextColor(0xff888888);
			weekLin.setBackgroundColor(0xffcacaca);
			monthLin.setBackgroundColor(0xffff332d);
			timeLin.setBackgroundColor(0xffcacaca);
			topLin.setVisibility(View.GONE);
			statisticsRel.setVisibility(View.VISIBLE);
			type = "2";
			loadData();
			break;
		case R.id.statistics_begintime:

			// Each tap creates a new picker; its callback stores the chosen string and closes the
			// picker.
			final TimePickerFragment tm = new TimePickerFragment(getActivity());

			tm.showDialogForTiems();
			tm.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String str) {
					startDateTime.setText(str);
					initStartDateTime = str;
					tm.dismiss();
				}
			});

			break;
		case R.id.statistics_endtime:
			final TimePickerFragment tm1 = new TimePickerFragment(getActivity());

			tm1.showDialogForTiems();
			tm1.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String str) {
					endDateTime.setText(str);
					initEndDateTime = str;
					tm1.dismiss();
				}
			});

			break;

		case R.id.time_btn:
			// A search always uses the range type, whatever tab was last set.
			type = "3";
			// Both dates must have been picked; otherwise a toast asks for them and no request is
			// sent.
			if (initEndDateTime == "" || initStartDateTime == "") {
				Toast.makeText(getActivity(), "开始时间结束时间不允许为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// The totals come back into view only when a range request actually goes out.
				statisticsRel.setVisibility(View.VISIBLE);
				loadData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("StatisticsFragment onFailure", action + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		if (action.equals("http://www.server.example/sellOrderAnalysis/2401")) {
			String success = response.optString("result");
			String error = response.optString("error");
			// "2400" is the success code; any other result shows the reply's error text.
			if ((success.equals("2400")) || (success == "2400")) {
				// The order count is shown as sent. The four amounts below are shown with two
				// decimals, so a missing value reads "0.00".
				orderTotal.setText(response.optString("orderTotal"));
				String amountSubsidys=String.format("%.2f", response.optDouble("amountSubsidy", 0));
				amountSubsidy.setText(amountSubsidys);
				String onlineTotals=String.format("%.2f", response.optDouble("onlineTotal", 0));
				onlineTotal.setText(onlineTotals);
				String offlineTotals=String.format("%.2f", response.optDouble("offlineTotal", 0));
				offlineTotal.setText(offlineTotals);
				String priceTotals=String.format("%.2f", response.optDouble("priceTotal", 0));
				priceTotal.setText(priceTotals);
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
