/*
 * Lists a cafeteria's orders ten per page, with one tab for new orders (type "0") and one for
 * history (type "1"), and opens a detail screen when a row is tapped. On each resume, onResume
 * re-reads cafeteriaId, resets the page, and rebuilds the adapter through initOrderList, which
 * starts a reload. reLoadData clears allOrderList and requests page 0, and a pull-down refresh or
 * a tab switch does the same. A pull-up asks for the next page until totalPage is reached. Each
 * loadData reply arrives in onSuccess, which appends the parsed orders and hands the whole list to
 * the adapter, or in onFailure, which steps the page back. Because type and page are static, every
 * instance of this class shares them.
 */
package com.alvalix.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.OrderCenterListAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.topgrade.OrderDetailsTopGrateActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class OrderCenterFragment extends BaseFragment implements
		HttpResponseListener {

	private SlidingMenu slidingMenu;
	private TextView newordertext, oldordertext;
	private TextView oldordertextlin, newordertextlin;
	private PullDownView OrderView; // 分页
	private List<OrderInfo> allOrderList = new ArrayList<OrderInfo>(); // 订单集合
	private ListView allOrderListView; // 全部订单
	/**
	 * Static, so it keeps its value across fragment instances; initView resets it to "0" each time
	 * the view is built.
	 */
	private static String type = "0"; // 0新订单 1历史订单
	private OrderCenterListAdapter orderCenterListAdapter;
	private WaitDialog waitDialog;
	private ImageView returnBtn;
	private boolean isLoading = false; // 第一次进来是否在加载
	/**
	 * Zero-based page index, also static; it is advanced before a request and stepped back when
	 * that request fails.
	 */
	private static int page = 0; // 记录当前页数,分页使用
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private OrderInfo orderInfo;
	/**
	 * Page count from the last successful reply; reset to 1 on reload so onMore cannot advance
	 * until the server reports the real count.
	 */
	private Integer totalPage = 1;
	private Integer totalNum = 0;
	private String cafeteriaId;
	private SharedPreferences sp;

	/** 获取侧边栏对象，以控制开和关 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.order_center, null);

		waitDialog = new WaitDialog(getActivity());
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);

		type = "0";

		newordertext = (TextView) view.findViewById(R.id.order_center_neworder);
		oldordertext = (TextView) view.findViewById(R.id.order_center_oldorder);

		newordertextlin = (TextView) view
				.findViewById(R.id.order_center_neworder_lin);
		oldordertextlin = (TextView) view
				.findViewById(R.id.order_center_oldorder_lin);

		OrderView = (PullDownView) view.findViewById(R.id.order_center_order_list);

		returnBtn = (ImageView) view.findViewById(R.id.order_center_top_left);

		OrderView.notifyDidMore();
		OrderView.RefreshComplete();

		// The fragment itself is the listener; processClick tells the three views apart by id.
		newordertext.setOnClickListener(this);
		oldordertext.setOnClickListener(this);
		returnBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {

		// Re-read on every resume so the next request uses the current value; it is null if
		// nothing has been stored.
		cafeteriaId = sp.getString("cafeteriaId", null);

		// Clearing the flag makes initOrderList reload, so every resume starts again from page 0
		// with a fresh adapter.
		isLoading = false;
		page = 0;
		initOrderList();
		super.onResume();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.order_center_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}

			break;
		// Switching tabs recolours the chosen tab and its underline, sets the order type and
		// restarts from the first page.
		case R.id.order_center_neworder:
			newordertext.setTextColor(0xffff332d);
			newordertextlin.setBackgroundColor(0xffff332d);
			oldordertext.setTextColor(0xff888888);
			oldordertextlin.setBackgroundColor(0xffcacaca);
			type = "0";
			reLoadData();
			break;
		case R.id.order_center_oldorder:
			oldordertext.setTextColor(0xffff332d);
			oldordertextlin.setBackgroundColor(0xffff332d);
			newordertext.setTextColor(0xff888888);
			newordertextlin.setBackgroundColor(0xffcacaca);
			type = "1";
			reLoadData();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化订单列表
	 */
	private void initOrderList() {

		allOrderListView = (ListView) OrderView.getListView();

		// A new adapter is bound on every call, so the list stays empty until the reload's reply
		// calls setData.
		orderCenterListAdapter = new OrderCenterListAdapter(getActivity());
		allOrderListView.setAdapter(orderCenterListAdapter);

		if (!isLoading) {
			reLoadData();
			isLoading = true;
		}

		OrderView
				.setOnPullDownListener(new com.alvalix.view.PullDownView.OnPullDownListener() {

					@Override
					public void onRefresh() {
						reLoadData();
					}

					@Override
					public void onMore() {
						// page is zero-based and totalPage is a count: with totalPage 3 the pages
						// are 0, 1 and 2, so at page 2 the check 2+1>=3 stops paging and hides the
						// footer.
						if (page + 1 >= totalPage) {
							OrderView.notifyDidMore();
							OrderView.setHideFooter();
							return;
						}
						// Incremented before the request; onFailure or an error result steps it
						// back, so the next pull asks for the same page.
						page++;
						loadData(page);
					}

				});

		allOrderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// The order id is taken from the tapped row's own text view, not from
				// allOrderList.
				TextView idview = (TextView) view
						.findViewById(R.id.order_center_orderId);

				String id = idview.getText().toString();

				Intent intent = null;

				// A loginType of "2" opens the other detail activity; both receive the same
				// extras.
				if (AppHolder.loginType.equals("2")) {

					intent = new Intent(getActivity(),
							OrderDetailsTopGrateActivity.class);
				} else {

					intent = new Intent(getActivity(),
							OrderDetailsActivity.class);
				}

				intent.putExtra("id", id);
				// The list position runs one ahead of the allOrderList index, so position 1 reads
				// the first order.
				intent.putExtra("type", allOrderList.get(position - 1).getOrderState());
				intent.putExtra("receiveState", allOrderList.get(position - 1).getReceiveState());
				startActivity(intent);
			}
		});

	}

	/**
	 * 重新查找数据
	 */
	private void reLoadData() {

		// Any exception while resetting or starting the request sends the user to BootActivity
		// instead.
		try {
			page = 0;
			totalPage = 1;

			if (allOrderList == null) {
				allOrderList = new ArrayList<OrderInfo>();
			}
			allOrderList.clear();
			// Notifies right away so the old rows disappear before the new page arrives.
			orderCenterListAdapter.notifyDataSetChanged();
			// The footer may have been hidden at the last page of an earlier load, so it is shown
			// again.
			OrderView.setShowFooter();
			loadData(page);

		} catch (Exception e) {
			
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 翻页后查找数据
	 * 
	 * @param pages
	 */
	private void loadData(int pages) {
		// Each callback path dismisses this dialog again.
		waitDialog.show();
		RequestParams params = new RequestParams();
		// The body is a single-quoted JSON-like string built by concatenation. For example,
		// cafeteriaId "12", type "1" and page 2 give
		// {'cafeteriaId':'12','orderType':'1','currentPage':2,'pageNum':10}.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','orderType':'"
				+ type + "','currentPage':" + pages + ",'pageNum':10}");

		requestHttp(params, "http://www.server.example/partnerOrderCenter/2201",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("OrderCenterFragment onFailure", action + "===" + throwable.getMessage());
		// Undoes the increment made by onMore, but never goes below page 0.
		if (page > 0) {
			page--;
		}
		waitDialog.dismiss();
		OrderView.notifyDidMore();
		OrderView.RefreshComplete();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {

		// Only replies whose action matches this request's address are handled; all others are
		// ignored.
		if (action.equals("http://www.server.example/partnerOrderCenter/2201")) {

			String success = response.optString("result");
			String error = response.optString("error");

			// A result of "2200" means success; any other result shows the reply's error text in a
			// toast.
			if ((success.equals("2200")) || (success == "2200")) {

				totalPage = response.optInt("totalPage");
				JSONArray ja = (JSONArray) response.opt("orderInfo");
				// An empty page ends paging. The placeholder background appears only when no
				// orders have been loaded at all.
				if (ja.length() == 0) {
					waitDialog.dismiss();
					if (allOrderList.isEmpty()) {
						OrderView.setBackgroundResource(R.drawable.temporarilynodata);
					}
					OrderView.notifyDidMore();
					OrderView.setHideFooter();
					OrderView.RefreshComplete();

				} else {
					// Restores the plain background, in case the placeholder was set by an earlier
					// empty reply.
					OrderView.setBackgroundColor(0xffffffff);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = (JSONObject) ja.opt(i);
						orderInfo = new OrderInfo();

						// optString returns an empty string for a missing key, so a missing field
						// is stored as empty text.
						if (jo.optString("orderId") != null) {
							orderInfo.setOrderId(jo.optString("orderId"));
						}

						if (jo.optString("orderNo") != null) {
							orderInfo.setOrderNo(jo.optString("orderNo"));
						}

						if (jo.optString("createTime") != null) {
							orderInfo.setCreateTime(jo.optString("createTime"));
						}

						if (jo.optString("address") != null) {
							orderInfo.setAddress(jo.optString("address"));
						}

						if (jo.optString("mobile") != null) {
							orderInfo.setMobile(jo.optString("mobile"));
						}

						if (jo.optString("userName") != null) {
							orderInfo.setUserName(jo.optString("userName"));
						}

						if (jo.optString("orderState") != null)
							orderInfo.setOrderState(jo.optString("orderState"));
						
						if (jo.optString("receiveState") != null)
							orderInfo.setReceiveState(jo.optString("receiveState"));

						// Orders are appended, so pages accumulate in allOrderList until the next
						// reload clears it.
						allOrderList.add(orderInfo);
					}

					waitDialog.dismiss();

					OrderView.setShowFooter();
					// The adapter always receives the whole accumulated list, not just the new
					// page.
					orderCenterListAdapter.setData(allOrderList);
					OrderView.notifyDidMore();
					OrderView.RefreshComplete();
				}

				waitDialog.dismiss();
			} else {
				// An error result steps the page back, just as onFailure does.
				page--;
				waitDialog.dismiss();
				OrderView.notifyDidMore();
				OrderView.RefreshComplete();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}

		}

	}

}
