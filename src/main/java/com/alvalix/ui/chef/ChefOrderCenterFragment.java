/*
 * Shows a chef's orders in a pull-down list, fetched from the server ten at a time and switched
 * between two order types by two tabs. Each request goes through getNewOrderData; its response
 * comes back in onSuccess or onFailure, which fill or roll back the shared paging state (page,
 * isRefresh, totalPage, orderInfeos) and then call stop to reset the pull-down view. onRefresh
 * starts again from page 0 and replaces the list, while onMore asks for the next page and appends
 * it. Tapping a row opens ChefOrderDetailsActivity for a result, and a RESULT_OK return triggers a
 * refresh. initData relies on the dialog and views created in initView.
 */
package com.alvalix.ui.chef;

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
import com.alvalix.adapter.ChefOrderDetailAdapter;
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

/**
 * Receives the server responses through HttpResponseListener and the pull gestures through
 * PullDownView.OnPullDownListener, so both paths update the same paging fields.
 */
public class ChefOrderCenterFragment extends BaseFragment implements
		HttpResponseListener, PullDownView.OnPullDownListener {
	private ImageView top_left, nodata;
	private SlidingMenu slidingMenu;
	private ChefOrderDetailAdapter orderCenterListAdapter;
	private TextView newordertv, oldordertv, neworder_lin, oldorder_lin;
	private WaitDialog waitDialog;
	private PullDownView pullDownView;
	/**
	 * Number of pages reported by the last successful response; onMore compares against it to
	 * decide whether another request is needed.
	 */
	private Integer totalPage = 0;
	/**
	 * Chooses, in onSuccess, whether the incoming page replaces orderInfeos (refresh) or is
	 * appended to it (load more).
	 */
	private boolean isRefresh = false;
	/**
	 * Static, so every instance of this fragment shares one page counter; initData and onRefresh
	 * reset it to 0.
	 */
	private static int page = 0;
	private SharedPreferences sp;
	private ListView allOrderListView;
	/**
	 * The accumulated orders across all loaded pages; the adapter shows this list and row clicks
	 * index into it.
	 */
	private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
	private String chefType = "";
	private String chefId = "";
	/**
	 * Sent as orderType in each request and switched between 0 and 1 by the two tabs.
	 */
	private int orderType = 0;

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;

	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chef_order_center_fragment, null);
		waitDialog = new WaitDialog(getActivity());
		top_left = (ImageView) view
				.findViewById(R.id.order_center_top_left);
		nodata = (ImageView) view
				.findViewById(R.id.nodata);
		newordertv = (TextView) view
				.findViewById(R.id.order_center_neworder);
		oldordertv = (TextView) view
				.findViewById(R.id.order_center_oldorder);
		neworder_lin = (TextView) view
				.findViewById(R.id.order_center_neworder_lin);
		oldorder_lin = (TextView) view
				.findViewById(R.id.order_center_oldorder_lin);
		pullDownView = (PullDownView) view
				.findViewById(R.id.order_center_order_list);
		// Puts the pull-down view into its finished, footer-hidden state before any data arrives,
		// the same three calls that stop makes.
		pullDownView.notifyDidMore();
		pullDownView.RefreshComplete();
		pullDownView.setHideFooter();
		newordertv.setOnClickListener(this);
		oldordertv.setOnClickListener(this);
		top_left.setOnClickListener(this);
		allOrderListView = pullDownView.getListView();
		initOrderList();

		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences("User",
				getActivity().MODE_PRIVATE);
		orderCenterListAdapter = new ChefOrderDetailAdapter(getActivity(), sp);
		// If no cafeteriaId is stored, the null is concatenated into the request JSON as the text
		// null.
		chefId = sp.getString("cafeteriaId", null);
		chefType = AppHolder.chefType;
		waitDialog.show();
		page = 0;
		getNewOrderData();

	}

	/**
	 * For example, chefId "7", orderType 0 and page 2 produce
	 * {"chefId":"7","orderType":0,"currentPage":"2","pageNum":"10",...}. The page size is fixed at
	 * 10, and currentPage and pageNum are sent as quoted strings while orderType is a number.
	 */
	private void getNewOrderData() {
		RequestParams params = new RequestParams();
		// 1. 获取最新订单orderType=0 2.历史订单orderType=1
		String data = "{\"chefId\":\"" + chefId + "\",\"orderType\":"
				+ orderType + ",\"currentPage\":\"" + page
				+ "\",\"pageNum\":\"" + 10 + "\",\"chefType\":\"" + chefType
				+ "\"}";
		params.put("data", data);
		// The URL is also the tag that comes back as the second argument of onSuccess and
		// onFailure, which is how responses are matched to this request.
		requestHttp(params,
				"http://www.chef-orders.example/partnerChefOrders/1006",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable throwable, String error) {
		Log.d("ChefOrderCenter onFailure", error + "===" + throwable.getMessage());
		waitDialog.dismiss();
		stop();
		// Undoes the increment made by onMore, so a failed load-more asks for the same page next
		// time; a refresh is already at page 0.
		if (!isRefresh && page > 0) {
			page -= 1;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OK:
			// ChefOrderDetailsActivity sets RESULT_OK after accepting or cancelling an order, so
			// the list reloads from page 0 to show the new state.
			if (getActivity().RESULT_OK == resultCode) {
				waitDialog.show();
				onRefresh();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(JSONObject response, String error) {
		Log.d("ChefOrderCenter onSuccess", error + "=====" + response.toString());
		String resultcode = response.optString("result");
		// Only responses tagged with the order-list URL are handled; any other tag is ignored.
		if (error
				.equals("http://www.chef-orders.example/partnerChefOrders/1006")) {
			if (resultcode.equals("1000")) {
				totalPage = response.optInt("totalPage");
				ArrayList<OrderInfo> currentPageOrderList = dealwith(response);
				if (isRefresh) {
					// Removing the list's own contents from itself empties it before the fresh
					// first page is added.
					orderInfeos.removeAll(orderInfeos);
					orderInfeos.addAll(currentPageOrderList);
				} else {
					orderInfeos.addAll(currentPageOrderList);
				}
				if (orderInfeos != null && orderInfeos.size() > 0) {
					// A short page means nothing more to load: with page 1, fewer than 20
					// accumulated orders (say 15) hides the footer.
					if (orderInfeos.size() < (page + 1) * 10) {
						pullDownView.setHideFooter();
					}
					orderCenterListAdapter.setData(orderInfeos);
					// The adapter is set again on every successful response, which redraws the
					// list from orderInfeos.
					allOrderListView.setAdapter(orderCenterListAdapter);
					nodata.setVisibility(View.GONE);
				} else {
					orderCenterListAdapter.setData(orderInfeos);
					// An empty result still clears the adapter's data, and the placeholder image
					// is shown instead of the list.
					nodata.setVisibility(View.VISIBLE);
				}
				waitDialog.dismiss();
				stop();
			} else {
				waitDialog.dismiss();
				stop();
				// Same page rollback as onFailure when the server answers with a result code other
				// than "1000".
				if (!isRefresh && page > 0) {
					page -= 1;
				}
				Toast.makeText(getActivity(), response.optString("error"), Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	/**
	 * Missing or empty "record" yields an empty list; otherwise each array element maps to one
	 * OrderInfo, and absent keys become "" through optString.
	 */
	private ArrayList<OrderInfo> dealwith(JSONObject response) {
		ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
		JSONArray res = response.optJSONArray("record");
		if (res != null && res.length() > 0) {
			for (int i = 0; i < res.length(); i++) {
				JSONObject object = res.optJSONObject(i);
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
				orderList.add(orderInfo);
			}
			return orderList;
		}
		return orderList;

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.order_center_top_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.order_center_neworder:
			// The chosen tab gets the highlight color and its underline, the other tab is greyed,
			// and the list reloads from page 0 with the new orderType.
			newordertv.setTextColor(0xffff332d);
			neworder_lin.setBackgroundColor(0xffff332d);
			oldordertv.setTextColor(0xff888888);
			oldorder_lin.setBackgroundColor(0xffcacaca);
			orderType = 0;
			onRefresh();
			break;
		case R.id.order_center_oldorder:
			oldordertv.setTextColor(0xffff332d);
			oldorder_lin.setBackgroundColor(0xffff332d);
			newordertv.setTextColor(0xff888888);
			neworder_lin.setBackgroundColor(0xffcacaca);
			orderType = 1;
			onRefresh();
			break;
		default:
			break;
		}
	}

	private void initOrderList() {
		try {
			pullDownView.setOnPullDownListener(this);
			allOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							ChefOrderDetailsActivity.class);
					// Row positions run one ahead of orderInfeos indices, so the row at position 1
					// opens orderInfeos.get(0).
					intent.putExtra("orderid",
							orderInfeos.get(position - 1).getOrderId());
					// REQUEST_OK ties the returning result to onActivityResult.
					startActivityForResult(intent, REQUEST_OK);
				}
			});
		} catch (Exception e) {
			// Any exception while wiring the listeners sends the user to BootActivity instead.
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 0;
		getNewOrderData();
	}

	@Override
	public void onMore() {
		isRefresh = false;
		// page is incremented before the check. With totalPage 3, onMore requests pages 1 and 2,
		// and the next call (page 3, 3 + 1 > 3) only stops and shows a toast.
		page += 1;
		if ((page + 1) > totalPage) {
			stop();
			Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
		} else {
			getNewOrderData();
		}
	}

	/**
	 * Ends any refresh or load-more animation and always hides the footer.
	 */
	private void stop() {
		pullDownView.notifyDidMore();
		pullDownView.setHideFooter();
		pullDownView.RefreshComplete();
	}

	/**
	 * Request code used when opening the order details, and matched in onActivityResult.
	 */
	private final int REQUEST_OK = 1253;

}
