/*
 * Lists the chef's orders in two tabs, latest and history, with pull-to-refresh and page-by-page
 * loading of ten orders per request. initView wires the tab and back clicks and the list's item
 * and pull listeners; initData reads the chef id and type, builds the adapter and requests page 0.
 * Every fetch goes through getNewOrderData, which sends the current orderType and page. onSuccess
 * parses the records with dealwith and either replaces or extends orderInfeos depending on
 * isRefresh, and tapping a row opens ChefOrderDetailsActivity with that order's id.
 */
package com.alvalix.ui.companychef;

import android.content.Context;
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
import com.alvalix.ui.chef.ChefOrderDetailsActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业厨娘订单中心
 */
public class CompanyChefOrderCenterFragment extends BaseFragment implements HttpResponseListener, PullDownView.OnPullDownListener{
	private ImageView top_left;
	private ListView allOrderListView;
	private SlidingMenu slidingMenu;
	private PullDownView pullDownView;
	private ChefOrderDetailAdapter orderCenterListAdapter;
	private WaitDialog waitDialog;
	private TextView newordertv;//最新订单
	private ImageView nodata;
	private TextView oldordertv;//历史订单
	private TextView neworder_lin;//设置最新订单下划线
	private TextView oldorder_lin;//设置历史订单下划线
	/**
	 * Set from each successful reply; it stays 0 until the first reply arrives, so onMore stops at
	 * once before then (page becomes 1, and 2 > 0).
	 */
	private Integer totalPage = 0;
	private SharedPreferences sp;
	/**
	 * Single list shared with the adapter through setData; it is cleared and refilled in place on
	 * refresh.
	 */
	private List<OrderInfo> orderInfeos =new ArrayList<OrderInfo>();
	private String chefType="";
	private String chefId="";
	/**
	 * Sent with every request; changed only by the tab clicks, which then reload from page 0.
	 */
	private int orderType=0;//0，最新1，历史
	private int page = 0;
	/**
	 * True for a refresh, which replaces the list, false for load-more, which appends to it;
	 * onFailure also reads it.
	 */
	private boolean isRefresh =false;

	
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_order_center_fragment, null);
		waitDialog=new WaitDialog(getActivity());
		top_left=(ImageView) view.findViewById(R.id.order_center_top_left);
		newordertv=(TextView) view.findViewById(R.id.order_center_neworder);
		nodata=(ImageView)view.findViewById(R.id.nodata);
		oldordertv=(TextView) view.findViewById(R.id.order_center_oldorder);
		neworder_lin=(TextView) view.findViewById(R.id.order_center_neworder_lin);
		oldorder_lin=(TextView) view.findViewById(R.id.order_center_oldorder_lin);
		pullDownView =(PullDownView) view.findViewById(R.id.order_center_order_list);
		newordertv.setOnClickListener(this);
		oldordertv.setOnClickListener(this);
		top_left.setOnClickListener(this);
		allOrderListView = pullDownView.getListView();
		initOrderList();
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		sp=getActivity().getSharedPreferences("User",Context.MODE_PRIVATE);
		orderCenterListAdapter =new ChefOrderDetailAdapter(getActivity(),sp);
    	 chefId =sp.getString("cafeteriaId", null);
		 chefType=AppHolder.chefType;
		 waitDialog.show();
		getNewOrderData();
	}
	private void initOrderList() {
		try {
			pullDownView.setOnPullDownListener(this);
			allOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position从0开始
					//厨娘详细订单
					Intent intent = new Intent(getActivity(),ChefOrderDetailsActivity.class);
					// The clicked position is offset by one to index orderInfeos, so row 1 opens
					// the first order.
					intent.putExtra("orderid", orderInfeos.get(position-1).getOrderId());
					startActivity(intent);
				
				}
			});
		} catch (Exception e) {
			//初始化出错时回到启动页
			Intent intent = new Intent(getActivity(),BootActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 订单信息
	 */
	private void getNewOrderData(){
    	RequestParams params = new RequestParams();
		// pageNum is fixed at 10, the page size the footer check in onSuccess assumes; orderType
		// goes in as a number, the page as a string.
		params.put("data", "{\"chefId\":\""+chefId+"\",\"orderType\":"+ orderType +",\"currentPage\":\""+ page +"\",\"pageNum\":\"10\",\"chefType\":\""+chefType+"\"}");
		String url="http://api.kitchen.example/partnerChefOrders/1006";
    	requestHttp(params, url, new HttpResponseHandler(this));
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
			// Swaps the highlight colours so the chosen tab's text and underline stand out, then
			// reloads from page 0 with the new orderType.
			newordertv.setTextColor(0xffFF332D);
			neworder_lin.setBackgroundColor(0xffFF332D);
			oldordertv.setTextColor(0xff888888);
			oldorder_lin.setBackgroundColor(0xffCACACA);
			orderType=0;
			onRefresh();
			
			break;
			case R.id.order_center_oldorder:
			oldordertv.setTextColor(0xffFF332D);
			oldorder_lin.setBackgroundColor(0xffFF332D);
			newordertv.setTextColor(0xff888888);
			neworder_lin.setBackgroundColor(0xffCACACA);
			orderType=1;
			onRefresh();

			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String msg) {
		waitDialog.dismiss();
		stop();
		// A failed load-more undoes the page increment made by onMore, so the next pull asks for
		// the same page again; a failed refresh leaves page at 0.
		if (!isRefresh && page > 0) {
			page -= 1;
		}
	}


	@Override
	public void onSuccess(JSONObject response, String url) {
		Log.d("ChefOrderCenter onSuccess", url + "=====" + response.toString());
		String successCode = response.optString("result");
		if (url.equals("http://api.kitchen.example/partnerChefOrders/1006")) {
			// Only result "1000" counts as success; any other code shows the server's error text
			// and leaves the list unchanged.
			if (successCode.equals("1000")) {
				totalPage = response.optInt("totalPage");
				ArrayList<OrderInfo> newArrayList=dealwith(response);
				if (isRefresh) {
					// Removing the list from itself empties it while keeping the same instance the
					// adapter holds.
					orderInfeos.removeAll(orderInfeos);
					orderInfeos.addAll(newArrayList);
				}else {
					orderInfeos.addAll(newArrayList);
				}
				if (orderInfeos != null && orderInfeos.size() > 0) {
					// Fewer orders than a full set of pages means the last page came back short;
					// for example on page 1 with 15 orders, 15 < 20, so the footer is hidden.
					if (orderInfeos.size() < (page + 1) * 10) {
						pullDownView.setHideFooter();
					}
					orderCenterListAdapter.setData(orderInfeos);
					// The adapter is attached again on every non-empty reply; an empty result
					// shows the nodata image instead.
					allOrderListView.setAdapter(orderCenterListAdapter);
					nodata.setVisibility(View.GONE);
				}else {
					orderCenterListAdapter.setData(orderInfeos);
					nodata.setVisibility(View.VISIBLE);
				}
				
			}else {
				Toast.makeText(getActivity(), response.optString("error"), Toast.LENGTH_SHORT).show();
			}
			waitDialog.dismiss();
			// Ends both the refresh and load-more indicators whatever the result code was.
			stop();
		}
	}
	private ArrayList<OrderInfo> dealwith(JSONObject response) {
		ArrayList<OrderInfo> arrayList=new ArrayList<OrderInfo>();
		// A missing or empty record array yields an empty list; missing keys in a record become
		// empty strings through optString.
		JSONArray res = response.optJSONArray("record");
		if (res != null && res.length() > 0) {
			for (int i = 0; i < res.length(); i++) {
				JSONObject object = res.optJSONObject(i);
				OrderInfo orderInfo=new OrderInfo();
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
	//下啦刷新事件
		@Override
		public void onRefresh() {
			isRefresh = true;
			page = 0;
			getNewOrderData();
		}
		//上啦加载事件
		@Override
		public void onMore() {
			isRefresh = false;
			page += 1;
			// page was already incremented, so page + 1 is the page count this load would reach;
			// with totalPage 3, page 2 is requested, and the next pull stops with the all-loaded
			// toast, leaving page at 3.
			if (page + 1 > totalPage) {
				stop();
				Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
			} else {
				getNewOrderData();
			}
		}
		//停止刷新
		private void stop() {
			pullDownView.notifyDidMore();
			pullDownView.setHideFooter();
			pullDownView.RefreshComplete();
		}

}
