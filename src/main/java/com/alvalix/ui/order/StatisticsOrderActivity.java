/*
 * Shows paged sales-analysis rows for one cafeteria, over the type and start and end times passed
 * in the launching intent, plus the order and price totals sent back with each page. onCreate
 * reads the extras, wires the back button and calls initOrderList, which sets the adapter and runs
 * reLoadData so that loadData fetches page 0. Pulling for more increments page and loads the next
 * page, appending rows to list and passing the whole list to the adapter. Requests are posted with
 * this activity as their context so that onDestroy can cancel them.
 */
package com.alvalix.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.StatisticsOrderAdapter;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.StatisticsOrderInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.topgrade.OrderDetailsTopGrateActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsOrderActivity extends Activity {

	private StatisticsOrderAdapter listAdapter;
	private ImageView backImg;
	private List<StatisticsOrderInfo> list;
	private PullDownView notifyView;
	private ListView allnotifyListView;
	private Integer totalPage = 1;
	private TextView orderTotal;
	private TextView priceTotal;
	private WaitDialog waitDialog;
	private boolean isLoading = false;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * An instance field here, so each screen keeps its own page count.
	 */
	private int page = 0;
	private String type = "0";
	/**
	 * Both times come from the intent extras and go into the request exactly as given, so a
	 * missing extra is sent as "null".
	 */
	private String initStartDateTime = null;
	private String initEndDateTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.order_seach_detail);
			backImg = (ImageView) this.findViewById(R.id.statistics_backImg);
			notifyView = (PullDownView) this.findViewById(R.id.order_seach_detail_list);
			orderTotal = (TextView) this.findViewById(R.id.order_seach_detail_orderTotal);
			priceTotal = (TextView) this.findViewById(R.id.order_seach_detail_priceTotal);
			// Without extras the bundle is null and the next line throws; the catch opens
			// BootActivity and closes this screen.
			Bundle bundle = this.getIntent().getExtras();
			type = bundle.getString("type");
			initStartDateTime = bundle.getString("initStartDateTime");
			initEndDateTime = bundle.getString("initEndDateTime");
			notifyView.notifyDidMore();
			notifyView.RefreshComplete();
			waitDialog = new WaitDialog(this);
			initLinstener();

			// Loading starts in onCreate and not in onResume, so coming back to this screen keeps
			// the rows already loaded.
			isLoading = false;
			initOrderList();
			page = 0;
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests posted with this activity as their context, so their callbacks
		// do not update views after the screen is destroyed.
		mClient.cancelRequests(this, true);
		super.onDestroy();
	}

	private void initLinstener() {
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsOrderActivity.this.finish();
			}
		});

	}

	private void initOrderList() {
		try {
			allnotifyListView = notifyView.getListView();
			listAdapter = new StatisticsOrderAdapter(this);
			allnotifyListView.setAdapter(listAdapter);
			if (!isLoading) {
				reLoadData();
				isLoading = true;
			}

			allnotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adpview, View view, int position, long arg3) {

					// The order id is read from the tapped row's TextView, not from list.
					TextView tv = (TextView) view.findViewById(R.id.order_details_menu_id);
					Intent intent;
					String ss = tv.getText().toString();

					if (AppHolder.loginType.equals("2")) {

						intent = new Intent(StatisticsOrderActivity.this, OrderDetailsTopGrateActivity.class);

					} else {

						intent = new Intent(StatisticsOrderActivity.this, OrderDetailsActivity.class);

					}
					// A fixed label is sent as type for every row, and unlike the order center no
					// receiveState extra is added.
					intent.putExtra("type", "成功单");
					intent.putExtra("id", ss);
					startActivity(intent);
				}
			});

			notifyView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

				@Override
				public void onRefresh() {
					reLoadData();
				}

				@Override
				public void onMore() {
					page++;
					loadData(page);
				}
			});

		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	private void reLoadData() {
		try {
			// Resets paging and empties the list, refreshing the adapter before page 0 is
			// requested.
			page = 0;
			totalPage = 1;
			if (list == null) {
				list = new ArrayList<StatisticsOrderInfo>();
			}
			list.clear();
			listAdapter.notifyDataSetChanged();
			notifyView.setShowFooter();
			loadData(0);
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	private void loadData(int pages) {
		try {
			// Same paging test as the order center: the last page hides the footer but is still
			// fetched, and pages at or beyond totalPage send nothing.
			if (pages >= totalPage - 1) {
				notifyView.notifyDidMore();
				notifyView.setHideFooter();
			}
			if (pages >= totalPage) {
				notifyView.setHideFooter();
			} else {
				SharedPreferences shared = this.getSharedPreferences("User", Activity.MODE_PRIVATE);
				String cafeteriaId = shared.getString("cafeteriaId", null);

				String url = "https://www.orderservice.example/sellOrderAnalysis/2402";
				RequestParams params = new RequestParams();
				waitDialog.show();
				// Text values are single-quoted, while currentPage and the fixed pageSize of 15
				// are written unquoted.
				StringBuilder sb = new StringBuilder();
				sb.append("{");
				sb.append("'cafeteriaId':").append("'" + cafeteriaId + "',");
				sb.append("'type':").append("'" + type + "',");

				sb.append("'startTime':").append("'" + initStartDateTime + "',");
				sb.append("'endTime':").append("'" + initEndDateTime + "',");
				sb.append("'currentPage':").append(pages + ",");
				sb.append("'pageSize':").append("15");
				sb.append("}");
				params.put("data", sb.toString());
				mClient.post(this, url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						String responseText = new String(response);
						isLoading = false;
						try {
							JSONObject jsonObject = new JSONObject(responseText);
							String result = jsonObject.optString("result");
							String errorinfo = jsonObject.optString("error");
							if (result.equals("2400") || result == "2400") {
								// The totals are rewritten on every successful page, even when
								// that page has no rows.
								totalPage = jsonObject.optInt("totalPage");
								orderTotal.setText(jsonObject.optString("orderTotal"));
								priceTotal.setText(jsonObject.optString("priceTotal"));

								// If "orderDetails" is absent, ja is null and ja.length() throws;
								// the catch steps page back.
								JSONArray ja = (JSONArray) jsonObject.opt("orderDetails");
								if (ja.length() == 0) {
									waitDialog.dismiss();
									notifyView.setBackgroundResource(R.drawable.temporarilynodata);
									notifyView.notifyDidMore();
									notifyView.setHideFooter();
									notifyView.RefreshComplete();
								}

								else {
									notifyView.setBackgroundColor(Color.WHITE);
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										StatisticsOrderInfo menuInfo = new StatisticsOrderInfo();
										// Each entry becomes a StatisticsOrderInfo, and missing
										// keys give empty strings.
										menuInfo.setOrdernum(jo.optString("ordernum"));
										menuInfo.setTotalSum(jo.optString("totalSum"));
										menuInfo.setPrice(jo.optString("price"));
										menuInfo.setOrderId(jo.optString("orderId"));
										list.add(menuInfo);
									}
									waitDialog.dismiss();
									notifyView.setShowFooter();
									listAdapter.setData(list);
									notifyView.notifyDidMore();
									notifyView.RefreshComplete();
								}
							} else {
								// Undoes the increment from onMore, so the next pull retries the
								// same page.
								page--;
								waitDialog.dismiss();
								notifyView.notifyDidMore();
								notifyView.RefreshComplete();
								Toast.makeText(getApplicationContext(), errorinfo, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							page--;
							waitDialog.dismiss();
							notifyView.notifyDidMore();
							notifyView.RefreshComplete();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// A network failure stops both indicators, hides the footer, undoes the
						// page step and shows a Toast.
						notifyView.notifyDidMore();
						notifyView.setHideFooter();
						notifyView.RefreshComplete();
						page--;
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});

			}
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
}
