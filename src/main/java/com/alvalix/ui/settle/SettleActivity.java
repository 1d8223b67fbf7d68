/*
 * Shows one settlement's header (number, date range, balance) above a paged list of its orders. In
 * the default mode it first asks the server for the latest settlement, binds it, and then loads
 * that settlement's orders. When started with IS_SHOW_BOTTOM_LAYOUT set to false, it takes a
 * Settle from the intent and loads its orders directly. Orders arrive 10 per page into
 * SettleAdapter. The fields settlementId, page and totalPage are shared by the requests and the
 * list's refresh and load-more listener, and onNewIntent reruns the same flow with the new extras.
 */
package com.alvalix.ui.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.ResultBean;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.SettlementActivity;
import com.alvalix.ui.chef.ChefMainActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;
import com.alvalix.view.XListView;

import java.util.List;

import org.apache.http.Header;

public class SettleActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Key of the Settle extra that is read in detail mode.
	 */
	public static final String SETTLE = "SETTLE";
	
	/**
	 * Boolean extra that defaults to true. False switches to detail mode, which hides both links
	 * to other settlement screens.
	 */
	public static final String IS_SHOW_BOTTOM_LAYOUT = "isShowPreSettle";

	AsyncHttpClient mHttpClient = new AsyncHttpClient();
	
	XListView mListView;
	
	SettleAdapter mSettleAdapter;
	
	/**
	 * One-based page of the order list. It is reset to 1 on refresh and on a new intent, so that
	 * the next response replaces the adapter contents instead of appending.
	 */
	int page = 1;
	
	private ImageView left;
	
	private TextView title;
	
	/**
	 * 上期结算
	 */
	private View rl_pre_settle;
	
	/**
	 * 结算账单
	 */
	private View settle;
	
	/**
	 * Page count from the last successful order response. Load-more stops requesting once page
	 * reaches it.
	 */
	private int totalPage;
	
	TextView settleId;
	
	TextView dateTime;
	
	TextView upMoney;
	
	private View headerView;
	
	/**
	 * Id of the settlement whose orders are listed. Refresh and load-more reuse it, so it has to
	 * be set by reloadData or newData before they can query the right settlement.
	 */
	private String settlementId;
	
	boolean isShowPreSettle = true;
	
	/**
	 * Created lazily on the first order request and reused afterwards.
	 */
	private WaitDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle);
		initViews();
		initData();
		setListener();
		Utils.setAlreadySettleReadNumber(this);
	}
	
	private void initData() {
		// The header is added before setAdapter, because older ListView versions refuse headers
		// added after an adapter is set.
		mListView.addHeaderView(headerView);
		Intent data = getIntent();
		isShowPreSettle = data.getBooleanExtra(IS_SHOW_BOTTOM_LAYOUT, true);
		
		// Starts with no rows; loadOrderSettle fills it.
		mSettleAdapter = new SettleAdapter(this, null);
		mListView.setAdapter(mSettleAdapter);
		newData(data);
	}
	
	private void newData(Intent data) {
		if (isShowPreSettle) {
			rl_pre_settle.setVisibility(View.VISIBLE);
			title.setText("结算信息");
			settle.setVisibility(View.VISIBLE);
			reloadData();
		} else {
			rl_pre_settle.setVisibility(View.GONE);
			settle.setVisibility(View.GONE);
			title.setText("结算详情");
			// Detail mode needs this extra, because a missing Settle makes the next line throw.
			Settle settle = (Settle) data.getSerializableExtra(SETTLE);
			settlementId = settle.getSettleId();
			bindData(settle);
			loadOrderSettle(page, settle.getSettleId());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isShowPreSettle = intent.getBooleanExtra(IS_SHOW_BOTTOM_LAYOUT, true);
		// Resetting page here makes the first request for the new intent show the wait dialog and
		// clear the previous settlement's orders.
		page = 1;
		newData(intent);
		Utils.setAlreadySettleReadNumber(this);
	}
	

	private void initViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.item_settle_header, null);
		left = (ImageView) findViewById(R.id.settlement_top_left);
		title = (TextView) findViewById(R.id.title);
		mListView = (XListView) findViewById(R.id.order_center_order_list);
		settleId = (TextView) headerView.findViewById(R.id.tv_settlement);
		dateTime = (TextView) headerView.findViewById(R.id.tv_date);
		upMoney = (TextView) headerView.findViewById(R.id.tv_money);
		settle = findViewById(R.id.tv_settle);
		rl_pre_settle = findViewById(R.id.rl_pre_settle);
	}

	private void setListener() {
		findViewById(R.id.settlement_top_left).setOnClickListener(this);
		settle.setOnClickListener(this);
		rl_pre_settle.setOnClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				loadOrderSettle(page, settlementId);
			}
			
			@Override
			public void onLoadMore() {
				// With totalPage 3 and page 3, no request is sent; the footer stops and the "no
				// more data" toast shows.
				if (page < totalPage) {
					page++;
					loadOrderSettle(page, settlementId);
				} else {
					mListView.stopLoadMore();
					Toast.makeText(SettleActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.settlement_top_left:
			finish();
			break;
		case R.id.tv_settle://跳转到本期结算
			// A login type of "11" opens ChefMainActivity with a CHEF_SETTLE extra and returns
			// early. Any other login type opens SettlementActivity.
			if ("11".equals(AppHolder.loginType)) {
				Intent i = new Intent(SettleActivity.this, ChefMainActivity.class);
				i.putExtra("CHEF_SETTLE", "CHEF_SETTLE");
				startActivity(i);
				return;
			}
			Intent s = new Intent(this, SettlementActivity.class);
			startActivity(s);
			break;
		case R.id.rl_pre_settle://跳转到上期结算
			Intent p = new Intent(this, SettleListActivity.class);
			startActivity(p);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Requests searchType 0 with page 1 and page size 1 for the current cafeteria and login type,
	 * so at most the first returned settlement is used. On success it binds the header and stores
	 * settlementId before starting the order request, which depends on that id.
	 */
	private void reloadData() {
		RequestParams params = new RequestParams();
		StringBuilder data = new StringBuilder();
		data.append("{\"searchType\":\"");
		data.append("0\",");
		data.append("\"currentPage\":1,\"pageSize\":1,");
		data.append("\"cafeteriaId\":\"").append(AppHolder.cafeteriaId).append("\",\"belong\":\"").append(AppHolder.loginType).append("\"}");
		params.put("data", data.toString());
		Log.d("------", "data: " + data.toString());
		mHttpClient.post("http://www.partner.example/partnerlogin/1905", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				// A null body is only logged, and the header and list stay as they were.
				if (body != null) {
					String resultJson = new String(body);
					Log.d("------", "data: " + resultJson);
					Gson gson = new Gson();
					ResultBean bean = gson.fromJson(resultJson, ResultBean.class);
					// Only result "1900" is treated as success; any other result shows the
					// server's error text.
					if ("1900".equals(bean.getResult())) {
						List<Settle> settlementList = bean.getSettlementList();
						// An empty settlement list shows the empty background without loading any
						// orders.
						if (settlementList != null && settlementList.size() > 0) {
							Settle settle = settlementList.get(0);
							bindData(settle);
							settlementId = settle.getSettleId();
							loadOrderSettle(page, settlementId);
						} else {
							// 数据为空
							setEmptyView();
						}
					} else {
						Toast.makeText(SettleActivity.this, bean.getError(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.d("------", "数据访问失败 ");
				}
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable throwable) {
				Log.d("------", "onFailure: " + throwable.getMessage());
			}
		});
	}
	
	/**
	 * Fills the header views, showing the date range as "start 至 end".
	 */
	private void bindData(Settle settle) {
		settleId.setText(settle.getSettleNo());
		dateTime.setText(settle.getStartTime() + " 至 " + settle.getEndTime());
		upMoney.setText(settle.getBalanceAmount() + " 元");
		//记录已读的结算id
		Utils.setAlreadySettleReadNumber(this, settle.getSettleId());
	}
	
	/**
	 * Fetches one page of 10 orders for the given settlement. Unlike reloadData, currentPage is
	 * sent as a quoted string. Page 1 shows the wait dialog and replaces the adapter rows, while
	 * later pages append to them.
	 */
	private void loadOrderSettle(int page, String settlementId) {
		if (mDialog == null) {
			mDialog = new WaitDialog(this);
		}
		if (page == 1) {
			mDialog.show();
		}
		RequestParams params = new RequestParams();
		StringBuilder data = new StringBuilder();
		data.append("{\"settlementId\":\"").append(settlementId)
		.append("\",\"currentPage\":\"").append(page)
		.append("\",\"pageSize\":10, \"belong\":\"").append(AppHolder.loginType).append("\"}");
		params.put("data", data.toString());
		Log.d("------", "loadOrderSettle: " + data.toString());
		mHttpClient.post("http://www.partner.example/partnerlogin/1906", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				// A null body skips parsing, but the code below still stops the dialog or footer.
				String json = body == null ? null : new String(body);
				Log.d("------", "onSuccess: " + json);
				if (json != null) {
					Gson gson = new Gson();
					ResultBean bean = gson.fromJson(json, ResultBean.class);
					if (bean != null && "1900".equals(bean.getResult())) {
						totalPage = bean.getTotalPage();
						// The page checked here is the method parameter captured when the request
						// was sent, not the field's current value.
						if (page == 1) {
							mSettleAdapter.clear();
						}
						if (bean.getSettlOrderList() != null) {
							mSettleAdapter.addAll(bean.getSettlOrderList());
							mSettleAdapter.notifyDataSetChanged();
						}
					}
				}
				// This stops the same indicator the request started: the dialog and
				// pull-to-refresh for page 1, or the load-more footer for later pages.
				if (page == 1) {
					mDialog.dismiss();
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
				// The empty state is re-evaluated after every response, which also turns pull-up
				// loading off when no rows exist.
				setEmptyView();
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable throwable) {
				Log.d("------", "onFailure: " + throwable.getMessage());
				if (page == 1) {
					mListView.stopRefresh();
					mDialog.dismiss();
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
		// Uses the adapter row count to switch between the no-data background with load-more
		// disabled and a white background with load-more enabled.
		if (mSettleAdapter.getCount() == 0) {
			mListView.setBackgroundResource(R.drawable.temporarilynodata);
			mListView.setPullLoadEnable(false);//设置没有数据的时候不能上拉
		} else {
			mListView.setBackgroundColor(Color.WHITE);
			mListView.setPullLoadEnable(true);//设置有数据的时候可以上拉
		}
	}
}
