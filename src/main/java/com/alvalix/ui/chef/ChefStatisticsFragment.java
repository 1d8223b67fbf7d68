/*
 * Shows the chef's order count and order total for today, this week, this month or a custom date
 * range. Each tab click in processClick recolors the four tabs, sets type and the time bounds, and
 * calls chefData. chefData posts these with the chef id and chef type to endpoint 1007. The custom
 * tab only reveals the date pickers, and its query button sends the request once both dates are
 * filled. onSuccess writes the totals from a "1000" reply; it and onFailure close the wait dialog.
 */
package com.alvalix.ui.chef;

import android.content.Context;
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
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.util.AppHolder;

import org.json.JSONObject;

/**
 * 厨师统计
 */
public class ChefStatisticsFragment extends BaseFragment implements HttpResponseListener {
	private String chefId;
	/**
	 * Static, so the value is shared by every instance and outlives the view; initView resets it
	 * to "0" so a new view starts on today. The codes are "0" today, "1" week, "2" month and "3"
	 * custom range.
	 */
	private static String type = "0";//表示时间
	private ImageView top_left;
	private SlidingMenu slidingMenu;
	private SharedPreferences sp;
	private WaitDialog waitDialog;
	private TextView statistics_ordersum;//订单总数
	private TextView statistics_order_money;//订单金额
	private TextView statistics_week;
	private TextView statistics_month;
	private TextView statistics_time;
	private TextView statistics_today;
	private TextView statistics_todayLin;
	private TextView statistics_weekLin;
	private TextView statistics_monthLin;
	private TextView statistics_timeLin;
	private LinearLayout statistics_time_linout;//时间段查询
	private LinearLayout statistics_rel;// 显示 今天，本周，本月合计的
	private Button chef_time_btn;// 时间段确定按钮
	private TextView startDateTime;// 时间段查询的开始时间
	private TextView endDateTime;// 时间段查询的结束时间
	/**
	 * Empty for the preset tabs; filled from the picker labels only when the query button is
	 * pressed.
	 */
	private String timeStart = "";//开始的时间段
	private String timeEnd = "";//结束的时间段
	private RelativeLayout statistics_orderSum;
	private RelativeLayout statistics_orderMoney;
	private String chefType="";

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_statistics_fragment, null);
		
		waitDialog = new WaitDialog(getActivity());
		// Needed because type is static and may still hold the tab chosen in an earlier view.
		type = "0";
		chef_time_btn = (Button) view.findViewById(R.id.chef_time_btn);
		statistics_rel = (LinearLayout) view.findViewById(R.id.statistics_rel);
		
		statistics_time_linout = (LinearLayout) view.findViewById(R.id.chef_statistics_time_linout);
		startDateTime = (TextView) view.findViewById(R.id.chef_statistics_begintime);
		endDateTime = (TextView) view.findViewById(R.id.chef_statistics_endtime);
		
		top_left = (ImageView)view.findViewById(R.id.statistics_top_left);
		 statistics_ordersum = (TextView)view.findViewById(R.id.statistics_ordersum);//订单数量
		 statistics_order_money = (TextView)view.findViewById(R.id.statistics_order_money);//成交总额
		 
		 statistics_today = (TextView)view.findViewById(R.id.statistics_today);
		 statistics_week = (TextView)view.findViewById(R.id.statistics_week);
		 statistics_month = (TextView)view.findViewById(R.id.statistics_month);
		 statistics_time = (TextView)view.findViewById(R.id.statistics_time);
		 
		 statistics_todayLin = (TextView)view.findViewById(R.id.statistics_today_lin);
		 statistics_weekLin = (TextView)view.findViewById(R.id.statistics_week_lin);
		 statistics_monthLin = (TextView)view.findViewById(R.id.statistics_moon_lin);
		 statistics_timeLin = (TextView)view.findViewById(R.id.statistics_time_lin);
		 statistics_orderSum = (RelativeLayout)view.findViewById(R.id.statistics_order);
		 statistics_orderMoney = (RelativeLayout)view.findViewById(R.id.statistics_orderNum);
		top_left.setOnClickListener(this);
		startDateTime.setOnClickListener(this);
		endDateTime.setOnClickListener(this);
		chef_time_btn.setOnClickListener(this);
		statistics_today.setOnClickListener(this);
		statistics_week.setOnClickListener(this);
		statistics_month.setOnClickListener(this);
		statistics_time.setOnClickListener(this);
		// Captured once when the view is built, so a later change to AppHolder.chefType reaches
		// the request only after the view is rebuilt.
		chefType = AppHolder.chefType;
		return view;
	}
	
	
	@Override protected void initData(Bundle savedInstanceState) {
		 sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		// The first request uses type "0" with empty bounds, which matches the today tab.
		chefId = sp.getString("cafeteriaId", null);
		waitDialog.show();
		chefData();
	}

	private void chefData() {
		RequestParams params = new RequestParams();
		// type is inserted without quotes, so it goes out as a JSON number while the other fields
		// are strings; e.g. the week tab sends "type":1 with empty startTime and endTime.
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"type\":" + type + ",\"startTime\":\"" + timeStart + "\",\"endTime\":\"" + timeEnd 
				+ "\",\"chefType\":\"" + chefType + "\"}");
		requestHttp(params, "http://www.service.example/partnerChefOrders/1007", new HttpResponseHandler(this));
	}

	@Override protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.statistics_top_left:
			if(slidingMenu!=null){
				slidingMenu.toggle();
			}
			break;
			
			//今天
		case R.id.statistics_today:
			// The active tab gets red text and a red underline, and the others get grey text and
			// light grey lines; each tab case repeats this pattern for its own views.
			statistics_today.setTextColor(0xFFFF332D);
			statistics_todayLin.setBackgroundColor(0xFFFF332D);
			
			statistics_week.setTextColor(0xFF888888);
			statistics_month.setTextColor(0xFF888888);
			statistics_time.setTextColor(0xFF888888);
			
			statistics_weekLin.setBackgroundColor(0xFFCACACA);
			statistics_monthLin.setBackgroundColor(0xFFCACACA);
			statistics_timeLin.setBackgroundColor(0xFFCACACA);
			
			statistics_time_linout.setVisibility(View.GONE);
			statistics_rel.setVisibility(View.VISIBLE);
			statistics_orderSum.setVisibility(View.VISIBLE);
			statistics_orderMoney.setVisibility(View.VISIBLE);
			// Clearing the bounds keeps a range from an earlier custom query from being sent with
			// a preset type.
			timeStart = "";
			timeEnd = "";
			type = "0";
			chefData();
			break;
			
			//本周
		case R.id.statistics_week:
			statistics_today.setTextColor(0xFF888888);
			statistics_todayLin.setBackgroundColor(0xFFCACACA);
			
			statistics_week.setTextColor(0xFFFF332D);
			statistics_month.setTextColor(0xFF888888);
			statistics_time.setTextColor(0xFF888888);
			
			statistics_weekLin.setBackgroundColor(0xFFFF332D);
			statistics_monthLin.setBackgroundColor(0xFFCACACA);
			statistics_timeLin.setBackgroundColor(0xFFCACACA);
			
			statistics_orderSum.setVisibility(View.VISIBLE);
			statistics_rel.setVisibility(View.VISIBLE);
			statistics_orderMoney.setVisibility(View.VISIBLE);
			statistics_time_linout.setVisibility(View.GONE);
			type = "1";
			timeStart = "";
			timeEnd = "";
			chefData();
			break;
			
			//本月
		case R.id.statistics_month:
			statistics_today.setTextColor(0xFF888888);
			statistics_todayLin.setBackgroundColor(0xFFCACACA);
			
			statistics_week.setTextColor(0xFF888888);
			statistics_month.setTextColor(0xFFFF332D);
			statistics_time.setTextColor(0xFF888888);
			
			statistics_weekLin.setBackgroundColor(0xFFCACACA);
			statistics_monthLin.setBackgroundColor(0xFFFF332D);
			statistics_timeLin.setBackgroundColor(0xFFCACACA);
			
			statistics_orderSum.setVisibility(View.VISIBLE);
			statistics_rel.setVisibility(View.VISIBLE);
			statistics_orderMoney.setVisibility(View.VISIBLE);
			statistics_time_linout.setVisibility(View.GONE);
			
			type = "2";
			timeStart = "";
			timeEnd = "";
			chefData();
			break;
			
			//时间
		case R.id.statistics_time:
			statistics_today.setTextColor(0xFF888888);
			statistics_todayLin.setBackgroundColor(0xFFCACACA);
			
			statistics_week.setTextColor(0xFF888888);
			statistics_month.setTextColor(0xFF888888);
			statistics_time.setTextColor(0xFFFF332D);
			
			statistics_weekLin.setBackgroundColor(0xFFCACACA);
			statistics_monthLin.setBackgroundColor(0xFFCACACA);
			statistics_timeLin.setBackgroundColor(0xFFFF332D);
			
			// Hides the totals block and shows the date pickers. No request is sent until the
			// query button is pressed, so the previous tab's totals stay in the views meanwhile.
			statistics_rel.setVisibility(View.GONE);
			statistics_orderSum.setVisibility(View.VISIBLE);
			statistics_orderMoney.setVisibility(View.VISIBLE);
			statistics_time_linout.setVisibility(View.VISIBLE);
			type = "3";
			break;
			
			//选择开始的时间段
		case R.id.chef_statistics_begintime:
			// Each click builds a new picker. The callback only updates the label, and timeStart
			// is read from that label when the query button is pressed.
			final TimePickerFragment tm = new TimePickerFragment(getActivity());
			tm.showDialogForTiems();
			tm.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String str) {
					startDateTime.setText(str);
					tm.dismiss();
				}
			});
			
			break;
			//选择结束的时间段
		case R.id.chef_statistics_endtime:
			final TimePickerFragment tm1 = new TimePickerFragment(getActivity());
			tm1.showDialogForTiems();
			tm1.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String str) {
					endDateTime.setText(str);
					tm1.dismiss();
				}
			});
			break;
			//查询按钮
		case R.id.chef_time_btn:
			// The labels are read as text, and a label never set is empty, which blocks the
			// request. No check is made that the start comes before the end.
			timeStart = startDateTime.getText()+"";
			timeEnd = endDateTime.getText()+"";
			// Both bounds must be non-empty. The totals block is shown again before the request so
			// that the result is visible.
			if (!(timeEnd.equals("")) && !(timeStart.equals(""))) {
				statistics_rel.setVisibility(View.VISIBLE);
				chefData();
			} else {
				Toast.makeText(getActivity(), "请输入查询时间", Toast.LENGTH_SHORT).show();

			}
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onFailure(Throwable throwable, String url) {
		Log.d("ChefOrderCenter onFailure", url + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
			String success = response.optString("result");
			// Success here is "1000", unlike the "2000" checked by the settlement screen.
			// priceTotal and orderTotal are shown as given with unit suffixes, e.g. "35" becomes
			// "35单".
			if (success.equals("1000")) {
				statistics_order_money.setText(response.optString("priceTotal")+"元");
				statistics_ordersum.setText(response.optString("orderTotal")+"单");
				waitDialog.dismiss();
			} else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), response.optString("error"), Toast.LENGTH_SHORT).show();
			}
	}
}
