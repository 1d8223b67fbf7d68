/*
 * Lists the company's chef orders in a pull-to-refresh list, ten per page, under a header showing
 * the hall name and image, and opens ComOrderDetailActivity for a tapped order. initView reads
 * chefId from the "User" preferences and chefType from AppHolder, and builds the list and header;
 * initData attaches the adapter to the shared orderInfeos list and requests the first page.
 * onRefresh resets page to 0 and onMore advances it; both go through getOrderData. onSuccess then
 * either replaces or appends rows, depending on isRefresh. stop() resets the pull view's
 * indicators after every reply or failure.
 */
package com.alvalix.ui.companymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.alvalix.ui.ZApplication;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComTodayOederFragment extends BaseFragment implements
		HttpResponseListener, PullDownView.OnPullDownListener {
	private SlidingMenu slidingMenu;
	private ImageView top_left, nodata;
	private ComOrderDetailAdapter mainAdapter;
	private PullDownView pullDownView;
	private ListView mainOrderList;
	private WaitDialog waitDialog;
	/**
	 * The one list the adapter shows; it is cleared and filled in place, so the adapter's
	 * reference stays valid, and tapped row positions index into it.
	 */
	private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
	/**
	 * Chooses in onSuccess whether a reply replaces the rows (true) or is appended to them
	 * (false).
	 */
	private boolean isRefresh = false;
	/**
	 * Zero-based page number sent as currentPage; the page size is fixed at 10 in the request.
	 */
	private int page = 0;
	/**
	 * Page count reported by the last successful reply; onMore stops requesting once page + 1
	 * exceeds it.
	 */
	private int totalPage = 1;
	private String chefId = "";
	private String chefType = "";
	private SharedPreferences sp;
	private ImageView chef_img;
	private TextView chef_name, order_title;

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chef_main, null);
		waitDialog = new WaitDialog(getActivity());
		pullDownView = (PullDownView) view.findViewById(R.id.main_order);
		// Puts the pull view in its idle state, with the footer hidden, before any data arrives.
		pullDownView.notifyDidMore();
		pullDownView.RefreshComplete();
		pullDownView.setHideFooter();
		nodata = (ImageView) view.findViewById(R.id.nodata);
		top_left = (ImageView) view.findViewById(R.id.top_main_left);
		order_title = (TextView) view.findViewById(R.id.order_title);
		top_left.setOnClickListener(this);
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		chefId = sp.getString("cafeteriaId", null);
		chefType = AppHolder.chefType;
		initPullDownView();
		return view;
	}

	@Override
	public void onResume() {
		// Every resume reloads page 0, so returning from the detail screen shows any accept or
		// cancel made there.
		waitDialog.show();
		onRefresh();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Relies on initView having already run, since mainOrderList is only assigned in
		// initPullDownView. The adapter gets the same list instance that onSuccess later changes.
		mainAdapter = new ComOrderDetailAdapter(getActivity(), sp);
		mainAdapter.setData(orderInfeos);
		mainOrderList.setAdapter(mainAdapter);
		getOrderData();
	}

	// 获取订单列表
	private void getOrderData() {
		waitDialog.show();
		RequestParams params = new RequestParams();
		// With chefId "7", chefType "1" and page 0, the body is
		// {"chefId":"7","chefType":"1","currentPage":"0","pageNum":"10"}.
		params.put("data", "{\"chefId\":\"" + chefId + "\",\"chefType\":\""
				+ chefType + "\",\"currentPage\":\"" + page
				+ "\",\"pageNum\":\"10\"}");
		requestHttp(params, "http://www.shop.example/partnerChefOrders/1001",
				new HttpResponseHandler(this));
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.top_main_left:
			if (slidingMenu != null)
				slidingMenu.toggle();
			break;
		}
	}

	private void initPullDownView() {
		try {
			mainOrderList = pullDownView.getListView();
			View headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.company_order_header, null);
			chef_img = (ImageView) headerView.findViewById(R.id.company_top_Img);
			chef_name = (TextView) headerView
					.findViewById(R.id.company_top_name);
			chef_name.setText(sp.getString("hallName", ""));
			ZApplication.setImage(sp.getString("hallImg", ""), chef_img, true,
					null);
			// The header is added here, before initData sets the adapter; older ListView versions
			// reject addHeaderView after setAdapter.
			mainOrderList.addHeaderView(headerView);
			pullDownView.setOnPullDownListener(this);
			mainOrderList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// the first two rows are list headers
							if (position > 1) {
								Intent intent = new Intent(getActivity(),
										ComOrderDetailActivity.class);
								// Position 2 is the first order, index 0 in orderInfeos.
								intent.putExtra("orderid",
										orderInfeos.get(position - 2)
												.getOrderId());
								startActivity(intent);
							}

						}
					});
		} catch (Exception e) {
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only acts when the host activity is a CompanyManagerMainActivity; otherwise it does nothing.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof CompanyManagerMainActivity) {
			CompanyManagerMainActivity mainActivity = (CompanyManagerMainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("CompanyChefToday onFailure", action + "===" + throwable.getMessage());
		waitDialog.dismiss();
		stop();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		Log.d("ChefToday onSuccess", action + "=====" + response.toString());
		String resultcode = response.optString("result");
		String error = response.optString("error");
		if (action.equals("http://www.shop.example/partnerChefOrders/1001")) {
			if (resultcode.equals("1000")) {
				totalPage = response.optInt("totalPage");
				ArrayList<OrderInfo> newArrayList = dealwith(response);
				if (isRefresh) {
					// removeAll with the list itself empties it in place.
					orderInfeos.removeAll(orderInfeos);
					orderInfeos.addAll(newArrayList);
				} else {
					orderInfeos.addAll(newArrayList);
				}
				if (orderInfeos != null && orderInfeos.size() > 0) {
					// Fewer rows than a full set of pages means there is no next page: on page 1
					// with 17 rows, 17 < 20, so the footer is hidden.
					if (orderInfeos.size() < (page + 1) * 10) {
						pullDownView.setHideFooter();
					}
					mainAdapter.setData(orderInfeos);
					nodata.setVisibility(View.GONE);
				} else {
					mainAdapter.setData(orderInfeos);
					// An empty result still resets the adapter, so stale rows disappear, and it
					// shows the nodata image.
					nodata.setVisibility(View.VISIBLE);
				}
				stop();
			} else {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				stop();
			}
			waitDialog.dismiss();
		}
	}

	/**
	 * Turns the "record" array into OrderInfo objects; a missing or empty array gives an empty
	 * list, which a refresh turns into an empty screen. Each field is copied as a string,
	 * including orderStateType.
	 */
	private ArrayList<OrderInfo> dealwith(JSONObject response) {
		ArrayList<OrderInfo> arrayList = new ArrayList<OrderInfo>();
		JSONArray res = response.optJSONArray("record");
		if (res != null && res.length() > 0) {
			for (int i = 0; i < res.length(); i++) {
				JSONObject object = res.optJSONObject(i);
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setCreateTime(object.optString("placeOrderTime"));// 下单时间
				orderInfo.setVisitTime(object.optString("bookTime"));// 预约时间
				orderInfo.setAddress(object.optString("address"));
				orderInfo.setOrderId(object.optString("orderId"));
				orderInfo.setChefid(object.optString("chefId"));
				orderInfo.setOrderNo(object.optString("ordernum"));
				orderInfo.setMobile(object.optString("userMobile"));
				orderInfo.setUserName(object.optString("userName"));
				orderInfo.setChefName(object.optString("chefName"));
				orderInfo.setAudit(object.optString("audit"));
				orderInfo.setOrderState(object.optString("orderStateType"));
				arrayList.add(orderInfo);
			}
		}
		return arrayList;
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 0;
		getOrderData();
	}

	@Override
	public void onMore() {
		isRefresh = false;
		page++;
		// page is increased before the check. With totalPage 3, the next onMore after page 2 makes
		// page 3, and 4 > 3, so no request is sent.
		if (page + 1 > totalPage) {
			stop();
			Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
		} else {
			getOrderData();
		}
	}

	/**
	 * Called after every reply and failure so the refresh and load-more indicators never stay
	 * spinning.
	 */
	private void stop() {
		pullDownView.notifyDidMore();
		pullDownView.setHideFooter();
		pullDownView.RefreshComplete();
	}
}
