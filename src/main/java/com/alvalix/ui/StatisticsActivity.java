/*
 * Shows order statistics for the stored cafeteria over a chosen range. Four tabs set the shared
 * type code (0 day, 1 week, 2 month, 3 custom), and all but the custom tab call loadData
 * immediately. The custom tab reveals two date fields filled through TimePickerFragment and a
 * search button that loads only when both are set. loadData posts the cafeteriaId, the type and
 * both dates, and a sequence number lets only the latest response update the five totals. Tapping
 * the order area opens StatisticsOrderActivity with the same type and dates.
 */
package com.alvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.order.StatisticsOrderActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单统计
 * 
 */
public class StatisticsActivity extends Activity {
	/**
	 * Result panel; hidden while a custom range is being chosen, and shown again on search or when
	 * another tab is picked.
	 */
	private LinearLayout statisticsRel;
	private RelativeLayout relativeLayout;//详情
	private ImageView okBtn;
	private ImageView returnBtn;//返回
	private TextView today;//今日
	private TextView todayLin;//今日下边框
	private TextView week;//本周
	private TextView weekLin;//本周下边框
	private TextView month;//本月
	private TextView monthLin;//本月下边框
	private TextView time;//指定时间
	private TextView timeLin;//指定时间下边框
	/**
	 * Holds the start and end date fields and the search button, visible only on the custom tab.
	 */
	private LinearLayout topLin;
	
	private TextView startDateTime;
	private TextView endDateTime;
	private Button seachBtm;
	
	//统计结果
	private TextView orderTotal;//总订单量
	private TextView amountSubsidy;//补贴总金额
	private TextView onlineTotal;//网上支付总金额
	private TextView offlineTotal;//线下支付收款总金额
	private TextView priceTotal;//支付总金额
	/**
	 * Static, so the value is shared by every instance of this activity; onCreate resets it so
	 * each new screen starts on the day view.
	 */
	private static String type = "0";//类型{0:日统计 1:周统计 2:月统计 3:时间统计}
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	
	/**
	 * Both start empty and change only through the pickers; they are sent with every request,
	 * including day, week and month.
	 */
	private String initStartDateTime = "";
	private String initEndDateTime = "";
	/**
	 * Incremented by each loadData call; callbacks compare the number they captured against it, so
	 * only the newest request may touch the views.
	 */
	private int requestSeq = 0;//最新请求序号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistics);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置竖屏显示
		waitDialog = new WaitDialog(this);
		// Reset here because the static field may still hold an earlier instance's selection.
		type = "0";//设置默认
		seachBtm = (Button) findViewById(R.id.time_btn);
		today =(TextView) findViewById(R.id.statistics_today);
		week =(TextView) findViewById(R.id.statistics_week);
		month =(TextView) findViewById(R.id.statistics_moon);
		time = (TextView) findViewById(R.id.statistics_time);
		todayLin =(TextView) findViewById(R.id.statistics_today_lin);
		weekLin =(TextView) findViewById(R.id.statistics_week_lin);
		monthLin =(TextView) findViewById(R.id.statistics_moon_lin);
		timeLin =(TextView) findViewById(R.id.statistics_time_lin);
		
		returnBtn =(ImageView) findViewById(R.id.statistics_top_left);
		topLin =(LinearLayout) findViewById(R.id.statistics_time_linout);
		startDateTime = (TextView)findViewById(R.id.statistics_begintime);
		endDateTime = (TextView)findViewById(R.id.statistics_endtime);
		orderTotal =(TextView) findViewById(R.id.statistics_orderTotal);
		amountSubsidy =(TextView) findViewById(R.id.statistics_amountSubsidy);
		onlineTotal =(TextView) findViewById(R.id.statistics_onlineTotal);
		offlineTotal =(TextView) findViewById(R.id.statistics_offlineTotal);
		priceTotal =(TextView) findViewById(R.id.statistics_priceTotal);
		statisticsRel =(LinearLayout) findViewById(R.id.statistics_rel);
		relativeLayout = (RelativeLayout) findViewById(R.id.statistics_order);
		///----------tabbar linstenter----------///
		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				today.setTextColor(0xffff332d);
				todayLin.setBackgroundColor(0xffff332d);
				week.setTextColor(0xff888888);
				month.setTextColor(0xff888888);
				time.setTextColor(0xff888888);
				
				weekLin.setBackgroundColor(0xffcacaca);
				monthLin.setBackgroundColor(0xffcacaca);
				timeLin.setBackgroundColor(0xffcacaca);
				
				topLin.setVisibility(View.GONE);
				statisticsRel.setVisibility(View.VISIBLE);
				type = "0";
				loadData();
			}
		});
		week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
			}
		});
		month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
			}
		});
		// Unlike the other tabs this one does not load; it only reveals the date row and hides the
		// results until the search button is pressed.
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				today.setTextColor(0xff888888);
				todayLin.setBackgroundColor(0xffcacaca);
				week.setTextColor(0xff888888);
				month.setTextColor(0xff888888);
				time.setTextColor(0xffff332d);
				
				weekLin.setBackgroundColor(0xffcacaca);
				monthLin.setBackgroundColor(0xffcacaca);
				timeLin.setBackgroundColor(0xffff332d);
				
				topLin.setVisibility(View.VISIBLE);
				statisticsRel.setVisibility(View.GONE);
				type = "3";
			}
		});
		///---返回---///
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsActivity.this.finish();
			}
		});
		////-------开始时间-------////
		startDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new picker is made on each tap; its listener is attached after the dialog is
				// shown and closes it once a value is delivered.
				final TimePickerFragment tm = new TimePickerFragment(StatisticsActivity.this);
				tm.showDialogForTiems();
				//获取
				tm.setLinstener(new OnGetTimesListener() {
					@Override
					public void getString(String str1) {
						startDateTime.setText(str1);
						// Kept apart from the view because loadData and the details intent read
						// this field, not the text view.
						initStartDateTime = str1;
						tm.dismiss();
					}
				});
			}
		});
		////-------结束时间-------////
		endDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final TimePickerFragment tm = new TimePickerFragment(StatisticsActivity.this);
				tm.showDialogForTiems();
				//获取
				tm.setLinstener(new OnGetTimesListener() {
					@Override
					public void getString(String str1) {
						endDateTime.setText(str1);
						initEndDateTime = str1;
						tm.dismiss();
					}
				});
			}
		});
		
		///-------搜索------///
		seachBtm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = "3";
				// Each field holds its initial empty string until its picker reports a value;
				// while either does, only a toast is shown and no request is sent.
				if(initEndDateTime=="" || initStartDateTime=="")
					Toast.makeText(getApplicationContext(), "开始时间结束时间不允许为空", Toast.LENGTH_SHORT).show();
				else{
					statisticsRel.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});
		////---------订单详情----------////
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the current tab and the picked dates, so the details screen sees the same
				// selection as the totals here; the dates may be empty for day, week or month.
				Intent intent = new Intent(StatisticsActivity.this, StatisticsOrderActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("initStartDateTime", initStartDateTime);
				intent.putExtra("initEndDateTime",initEndDateTime);
				startActivity(intent);
			}
		});
		// Runs with type "0" set above, so the screen opens on day statistics.
		loadData();//默认请求日
	}
	//加载网络数据
	private void loadData(){
		try {
			//参数
			SharedPreferences p = getSharedPreferences("User",Context.MODE_PRIVATE);
			// A missing id becomes the text null in the data string below.
			String cafeteriaId = p.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// Captured before posting so each callback knows which request it belongs to. If day
			// is tapped (seq 1) and then week (seq 2), and the day reply arrives last, 1 != 2 and
			// that reply is dropped, leaving the week totals.
			final int seq = ++requestSeq;
			// The dialog stays up until the latest request's callback dismisses it, since stale
			// callbacks return before reaching dismiss.
			waitDialog.show();
			// Built by concatenation with single quotes, so picked date strings are inserted as
			// they are, inside quotes.
			params.put("data", "{'cafeteriaId':'"+cafeteriaId+"','type':'"+type+"','startTime':'"+initStartDateTime+"','endTime':'"+initEndDateTime+"'}");
			mClient.post("http://www.service.example/sellOrderAnalysis/2401", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (seq != requestSeq) return;
					String content = new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.optString("result");
						String error = jsonObject.optString("error");
						//判断请求是否成功
						if(result.equals("2400") || result == "2400"){
							// orderTotal is shown as returned text. The four money fields below
							// use optDouble with a default of 0, so a missing or non-numeric value
							// shows 0.00, and 3.456 shows 3.46.
							orderTotal.setText(jsonObject.optString("orderTotal"));
							//补贴总金额
							Double amountSubsidys = jsonObject.optDouble("amountSubsidy", 0);
							String amountSubsidy2 = String.format("%.2f", amountSubsidys);
							amountSubsidy.setText(amountSubsidy2);
							//在线支付总金额
							Double onlineTotals = jsonObject.optDouble("onlineTotal", 0);
							String onlineTotal2 = String.format("%.2f", onlineTotals);
							onlineTotal.setText(onlineTotal2);
							//线下支付总金额
							Double offlineTotals = jsonObject.optDouble("offlineTotal", 0);
							String offlineTotal2 = String.format("%.2f", offlineTotals);
							offlineTotal.setText(offlineTotal2);
							//总金额
							Double priceTotals = jsonObject.optDouble("priceTotal", 0);
							String priceTotal2 = String.format("%.2f", priceTotals);
							priceTotal.setText(priceTotal2);
							
							//隐藏对话框
							waitDialog.dismiss();
						} else {
							waitDialog.dismiss();
							// Other result codes show the server's error text, which is empty when
							// the key is absent.
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Reached when the body is not valid JSON: the dialog closes and the trace
						// is printed, with no message to the user.
						waitDialog.dismiss();
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					// Stale failures are ignored too, so an earlier request failing cannot close
					// the dialog or toast while a newer one is pending.
					if (seq != requestSeq) return;
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Only synchronous setup errors get here, and BootActivity is opened over this screen.
			Intent intent = new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
}
