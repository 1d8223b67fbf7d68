/*
 * Lists settlements in pages of 10, optionally filtered by a start and end time chosen through
 * TimePickerFragment. Tapping a row opens SettleActivity in detail mode with that Settle. The
 * first load in onCreate has no times, so the request uses searchType 1 instead. The fields page,
 * totalPage, beginTime and endTime are shared by search, refresh and load-more, and the picker
 * writes the times as soon as they are picked. So a refresh uses the currently picked range even
 * if Search was never pressed.
 */
package com.alvalix.ui.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.ResultBean;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;
import com.alvalix.view.XListView;

import org.apache.http.Header;

public class SettleListActivity extends Activity implements View.OnClickListener {

	public TextView tvBeginTime;
	public TextView tvEndTime;
	public XListView mListView;
	private String beginTime, endTime;
	private WaitDialog mDialog;
	private SettleListAdapter mListAdapter;
	AsyncHttpClient mHttpClient = new AsyncHttpClient();
	/**
	 * Set just before the picker opens, and read in its callback to choose which time field it
	 * fills.
	 */
	private int way;//1:开始时间，2:结束时间
	private int totalPage;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle_list);
		initViews();
		initData();
		// Both times are still null here, so the first request asks for searchType 1.
		search(null, null, page);
		setListener();
	}

	private void setListener() {
		findViewById(R.id.end_time).setOnClickListener(this);
		findViewById(R.id.begin_time).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.settlement_top_left).setOnClickListener(this);//返回
	}

	private void initViews() {
		tvBeginTime = (TextView) findViewById(R.id.begin_time);
		tvEndTime = (TextView) findViewById(R.id.end_time);
		mListView = (XListView) findViewById(R.id.order_center_order_list);
	}

	private void initData() {
		mListAdapter = new SettleListAdapter(null, SettleListActivity.this);
		mListView.setAdapter(mListAdapter);
		// The adapter is empty at this point, so the no-data background shows until the first
		// response arrives.
		setEmptyView();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				search(beginTime, endTime, page);
			}
			
			@Override
			public void onLoadMore() {
				if (page < totalPage) {
					page++;
					search(beginTime, endTime, page);
				} else {
					mListView.stopLoadMore();
					Toast.makeText(SettleListActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The list position is shifted by one to get the adapter index, so row position 1
				// opens item 0.
				if (position <= mListAdapter.getCount()) {
					Settle settle = (Settle) mListAdapter.getItem(position - 1);
					Utils.setAlreadySettleReadNumber(getApplication(), settle.getSettleId());
					Intent intent = new Intent(SettleListActivity.this, SettleActivity.class);
					// False makes SettleActivity show this Settle directly instead of fetching the
					// latest settlement.
					intent.putExtra(SettleActivity.IS_SHOW_BOTTOM_LAYOUT, false);
					intent.putExtra(SettleActivity.SETTLE, settle);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settlement_top_left:	//返回
			finish();
			break;

		case R.id.begin_time:
			way = 1;
			showDateTimePicker();
			break;
		case R.id.end_time:
			way = 2;
			showDateTimePicker();
			break;
		case R.id.tv_search:
			// checkData only requires both times to be non-empty and does not compare their order.
			if (checkData()) {
				page = 1;
				search(beginTime, endTime, 1);
			} else {
				Toast.makeText(this, "请检查搜索输入的条件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private boolean checkData() {
		if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
			return false;
		}
		return true;
	}

	/**
	 * 时间选择
	 */
	private void showDateTimePicker() {
		// Each tap creates a new picker. Its callback stores the chosen text in the field selected
		// by way and then closes itself.
		final TimePickerFragment tm = new TimePickerFragment(this);
		tm.showDialogForTiems();
		tm.setLinstener(new OnGetTimesListener()
		{					
			@Override
			public void getString(String str) {
				if (way == 1) {
					beginTime = str;
					tvBeginTime.setText(beginTime);	
				}else{
					endTime = str;
					tvEndTime.setText(endTime);
				}
				tm.dismiss();
			}
		});
	}

	/**
	 * An empty beginTime sends searchType 1 and ignores endTime; otherwise both times are sent as
	 * a range. For example, times A and B on page 2 produce
	 * {"startTime":"A","endTime":"B","currentPage":2,"pageSize":10,"cafeteriaId":…,"belong":…}.
	 * The page parameter is final so the callbacks can use the value this request was sent with.
	 */
	private void search(String beginTime, String endTime, final int page) {
		if (mDialog == null) {
			mDialog = new WaitDialog(this);
		}
		if (page == 1) {
			mDialog.show();
		}
		RequestParams params = new RequestParams();
		StringBuilder data = new StringBuilder();
		if (TextUtils.isEmpty(beginTime)) {
			data.append("{\"searchType\":\"1\",");
		} else {
			data.append("{\"startTime\":\"")
				.append(beginTime)
				.append("\",")
				.append("\"endTime\":\"")
				.append(endTime)
				.append("\",");
		}
		data.append("\"currentPage\":").append(page).append(",")
			.append("\"pageSize\":").append(10).append(",")
			.append("\"cafeteriaId\":\"").append(AppHolder.cafeteriaId).append("\",\"belong\":\"").append(AppHolder.loginType).append("\"}");
		params.put("data", data.toString());
		Log.d("-----", "reloadData: " + data.toString());
		mHttpClient.post("http://www.partner.example/partnerlogin/1905", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				if (body != null) {
					String json = new String(body);
					Log.d("------", "onSuccess: " + json);
					Gson gson = new Gson();
					ResultBean resultBean = gson.fromJson(json, ResultBean.class);
					// On result "1900", page 1 replaces the rows and later pages append the
					// returned settlements.
					if ("1900".equals(resultBean.getResult())) {
						totalPage = resultBean.getTotalPage();
						if (page == 1) {
							mListAdapter.clear();
						}
						mListAdapter.addAll(resultBean.getSettlementList());
						mListAdapter.notifyDataSetChanged();
					} else {
						// Any other result shows the server's error text and keeps the current
						// rows.
						Toast.makeText(SettleListActivity.this, resultBean.getError(), Toast.LENGTH_SHORT).show();
					}
				}
				// Whatever the outcome, this stops the indicator that this page started: the
				// dialog and refresh header for page 1, or the load-more footer otherwise.
				if (page == 1) {
					mDialog.dismiss();
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				setEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
				// Failures show no message; they only stop the indicators and recheck the empty
				// state.
				if (page == 1) {
					mDialog.dismiss();
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				setEmptyView();
			}
		});
	}
	
	/**
	 * 设置当数据为空显示的界面
	 */
	private void setEmptyView() {
		// Uses the row count to show the no-data background and block pull-up loading when empty,
		// or a white background with loading allowed when rows exist.
		if (mListAdapter.getCount() == 0) {
			mListView.setBackgroundResource(R.drawable.temporarilynodata);
			mListView.setPullLoadEnable(false);//设置没有数据的时候不能上拉
		} else {
			mListView.setBackgroundColor(Color.WHITE);
			mListView.setPullLoadEnable(true);//设置有数据的时候可以上拉
		}
	}
}
