/*
 * Shows the company's orders in a pull-down list with two tabs, new (orderType 0) and old
 * (orderType 1), fetched ten per page from one endpoint. Refresh, a tab switch and a RESULT_OK
 * return from the order detail screen reset to page 0 and replace the list; load-more advances the
 * page and appends. The shared state is page, isRefresh and totalPage. The request reads page, and
 * the response handlers use isRefresh to replace rows, append them or roll the page back. Each
 * handled response ends in stop, which resets the pull-down footer and refresh state.
 */
package com.alvalix.ui.companymanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.ComOrderDetailAdapter;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.OrderInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComOrderCenterFragment extends BaseFragment implements
		HttpResponseListener, PullDownView.OnPullDownListener  {

	private TextView newordertv;
	private TextView oldordertv;
	private TextView neworder_lin;
	private TextView oldorder_lin;
	private ImageView top_left;
	private SlidingMenu slidingMenu;
	// 更多加载的页数
	private static int page = 0;
	/**
	 * Set by onRefresh and onMore just before a request; onSuccess reads it to choose between
	 * replacing and appending.
	 */
	private boolean isRefresh = false;
	/**
	 * Filled from the last successful response. It is 0 before the first one, so an early
	 * load-more gives page 1, and 2 > 0 stops at once.
	 */
	private Integer totalPage = 0;
	private PullDownView pullDownView;
	private ListView allOrderListView;
	private ComOrderDetailAdapter orderCenterListAdapter;
	private String chefId = "";
	private String orderType = "0";
	private String chefType = "";
	private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
	private ImageView nodata;
	private SharedPreferences sp;
	private WaitDialog waitDialog;
	/**
	 * Request code for the detail screen; a RESULT_OK reply from it reloads the list.
	 */
	private final int REQUEST_OK = 85;

	/**
	 * 构造函数
	 */
	public ComOrderCenterFragment() {
		super();

	}

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chef_order_center_fragment, null);
		nodata = (ImageView) view.findViewById(R.id.nodata);
		top_left = (ImageView) view.findViewById(R.id.order_center_top_left);
		newordertv = (TextView) view.findViewById(R.id.order_center_neworder);
		oldordertv = (TextView) view.findViewById(R.id.order_center_oldorder);
		neworder_lin = (TextView) view
				.findViewById(R.id.order_center_neworder_lin);
		oldorder_lin = (TextView) view
				.findViewById(R.id.order_center_oldorder_lin);
		pullDownView = (PullDownView) view
				.findViewById(R.id.order_center_order_list);
		newordertv.setOnClickListener(this);
		oldordertv.setOnClickListener(this);
		top_left.setOnClickListener(this);
		allOrderListView = pullDownView.getListView();
		waitDialog = new WaitDialog(getActivity());
		// Listeners are attached only after pullDownView and allOrderListView are looked up above.
		initOrderList();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OK:
			// Any other result code leaves the list as it is.
			if (getActivity().RESULT_OK == resultCode) {
				waitDialog.show();
				onRefresh();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 数据初始化
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		orderCenterListAdapter = new ComOrderDetailAdapter(getActivity(), sp);
		sp = getActivity().getSharedPreferences(
				"User", getActivity().MODE_PRIVATE);
		// A missing cafeteriaId becomes the text "null" in the request body.
		chefId = sp.getString("cafeteriaId", null);
		chefType = AppHolder.chefType;
		waitDialog.show();
		// 获取新订单数据
		getNewOrderData();
	}

	/**
	 * 获取新订单列表
	 */
	private void getNewOrderData() {
		RequestParams params = new RequestParams();
		// orderType is written unquoted, so it goes out as a JSON number, while currentPage and
		// pageNum are quoted strings. For example, with page 2 on the old tab the body holds
		// "orderType":1 and "currentPage":"2".
		params.put("data", "{\"chefId\":\"" + chefId + "\","
				+ "\"orderType\":" + orderType + ","
				+ "\"currentPage\":\"" + page + "\"," + "\"pageNum\":\""
				+ "10" + "\"," + "\"chefType\":\"" + chefType + "\"}");
		// onSuccess compares the URL against this exact string to recognise the reply, so the two
		// must change together.
		requestHttp(params, "http://www.api.example/partnerChefOrders/1006",
				new HttpResponseHandler(this));
	}

	/**
	 * 点击事件监听
	 */
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.order_center_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.order_center_neworder:
			newordertv.setTextColor(0xffff332d);
			neworder_lin.setBackgroundColor(0xffff332d);
			oldordertv.setTextColor(0xff888888);
			oldorder_lin.setBackgroundColor(0xffcacaca);
			// A tab switch changes only orderType, then reloads from page 0 through onRefresh.
			orderType = "0";
			onRefresh();
			break;
		case R.id.order_center_oldorder:
			oldordertv.setTextColor(0xffff332d);
			oldorder_lin.setBackgroundColor(0xffff332d);
			newordertv.setTextColor(0xff888888);
			neworder_lin.setBackgroundColor(0xffcacaca);
			orderType = "1";
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化订单列表
	 */
	private void initOrderList() {
		try {
			pullDownView.setOnPullDownListener(this);
			// 某一条订单条目点击，进入订单详情
			allOrderListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									ComOrderDetailActivity.class);
							intent.putExtra("orderid",
									orderInfeos.get(position - 1).getOrderId());
							startActivityForResult(intent, REQUEST_OK);
						}
					});
		} catch (Exception e) {
			// Any exception while wiring the listeners sends the user to BootActivity.
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 刷新事件监听
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		// Paging is reset before the request so that the response replaces the list.
		page = 0;
		getNewOrderData();
	}

	/**
	 * 加载更多事件监听
	 */
	@Override
	public void onMore() {
		isRefresh = false;
		page++;
		// Pages are 0-based and totalPage is a count. With totalPage 3, page going from 1 to 2
		// fetches page 2; going from 2 to 3 gives 4 > 3, so it stops with a toast and sends
		// nothing.
		if (page + 1 > totalPage) {
			stop();
			Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
		} else {
			getNewOrderData();
		}
	}

	/**
	 * 更新列表页面
	 */
	private void stop() {
		pullDownView.notifyDidMore();
		pullDownView.setHideFooter();
		pullDownView.RefreshComplete();
	}

	@Override
	public void onFailure(Throwable error, String url) {
		Log.d("ChefOrderCenter onFailure", url + "===" + error.getMessage());
		// A failed load-more undoes the increment from onMore so that a retry asks for the same
		// page. A failed refresh keeps page 0.
		if (!isRefresh && page > 0) {
			page--;
		}
		waitDialog.dismiss();
		stop();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		Log.d("ChefOrderCenter onSuccess", url + "=====" + response.toString());
		String code = response.optString("result");
		// Replies for any other URL are ignored, and the dialog stays open for them.
		if (url.equals("http://www.api.example/partnerChefOrders/1006")) {
			if (code.equals("1000")) {
				totalPage = response.optInt("totalPage");
				ArrayList<OrderInfo> infeos = dealwith(response);
				if (isRefresh) {
					// On refresh the old rows are dropped before the new page is added.
					orderInfeos.removeAll(orderInfeos);
					orderInfeos.addAll(infeos);
				} else {
					orderInfeos.addAll(infeos);
				}
				if (orderInfeos != null && orderInfeos.size() > 0) {
					// Fewer rows than full pages means the end was reached. For example, on page 1
					// with 14 rows, 14 < 20 hides the footer.
					if (orderInfeos.size() < (page + 1) * 10) {
						pullDownView.setHideFooter();
					}
					orderCenterListAdapter.setData(orderInfeos);
					allOrderListView.setAdapter(orderCenterListAdapter);
					nodata.setVisibility(View.GONE);
				} else {
					// The adapter still receives the empty list so old rows disappear, and the
					// no-data image shows.
					orderCenterListAdapter.setData(orderInfeos);
					nodata.setVisibility(View.VISIBLE);
				}

			} else {
				// Any code other than "1000" shows the server's error text and leaves the list
				// unchanged.
				Toast.makeText(getActivity(), response.optString("error"),
						Toast.LENGTH_SHORT).show();
			}
			waitDialog.dismiss();
			stop();
		}
	}

	private ArrayList<OrderInfo> dealwith(JSONObject response) {
		ArrayList<OrderInfo> arrayList = new ArrayList<OrderInfo>();
		// A missing or empty "record" array yields an empty list. Missing fields become empty
		// strings through optString.
		JSONArray res = response.optJSONArray("record");
		if (res != null && res.length() > 0) {
			JSONObject object;
			for (int i = 0; i < res.length(); i++) {
				object = res.optJSONObject(i);
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setCreateTime(object.optString("placeOrderTime"));
				orderInfo.setVisitTime(object.optString("bookTime"));
				orderInfo.setAddress(object.optString("address"));
				orderInfo.setOrderId(object.optString("orderId"));
				orderInfo.setChefid(object.optString("chefId"));
				orderInfo.setOrderNo(object.optString("ordernum"));
				orderInfo.setMobile(object.optString("userMobile"));
				orderInfo.setUserName(object.optString("userName"));
				orderInfo.setChefName(object.optString("chefName"));
				orderInfo.setOrderState(object.optString("orderStateType"));
				orderInfo.setAudit(object.optString("audit"));
				arrayList.add(orderInfo);
			}
		}
		return arrayList;
	}

}
