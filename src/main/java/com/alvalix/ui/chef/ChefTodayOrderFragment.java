/*
 * Shows the chef's orders for today as a paged pull-to-refresh list. The list sits under a header
 * with the chef's photo, name, star rating, opening hours and an open/closed switch. The header
 * and list are built once from the "User" preferences when the view is created. Pulling down or
 * resuming reloads page 0 and replaces the list, and loading more fetches the next page and
 * appends it. Replies come back to onSuccess or onFailure, which tell page requests and switch
 * requests apart by address and always end the pull indicators after a page reply. Tapping an
 * order opens its details.
 */
package com.alvalix.ui.chef;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.alvalix.ui.ZApplication;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 厨师订单列表fragment
 */
public class ChefTodayOrderFragment extends BaseFragment implements
		HttpResponseListener, PullDownView.OnPullDownListener {
	private SlidingMenu slidingMenu;
	private ImageView StateImg;
	private ListView mainOrderList;
	private ChefOrderDetailAdapter mainAdapter;
	private WaitDialog waitDialog;
	private TextView chef_name, chef_worktimes, statuTV;
	private SharedPreferences sp;
	private ImageView chef_img,top_left,nodata;
	private RatingBar mRatingBar;
	/**
	 * Holds the state to request next, the opposite of the shown state: "0" while open, "1" while
	 * closed.
	 */
	private String isopen="1";
	private LinearLayout statuLin;
	/**
	 * Orders loaded so far; the adapter, the item clicks and the page arithmetic all read this one
	 * list.
	 */
	private List<OrderInfo> orderInfeos = new ArrayList<OrderInfo>();
	/**
	 * page is the zero-based last requested page; totalPage comes from each page reply and starts
	 * at 1.
	 */
	private int page=0,totalPage=1;
	private PullDownView pullDownView;
	/**
	 * True for a reload from page 0 and false for load-more; it decides whether a reply replaces
	 * or appends and whether a failure steps page back.
	 */
	private boolean isRefresh=false;
	/**
	 * chefId and chefType go into every page request; susinessStatus only sets the switch's
	 * starting state.
	 */
	private String chefId="",susinessStatus="",chefType="";
	
	public ChefTodayOrderFragment() {
	}

	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chef_main, null);
		waitDialog = new WaitDialog(getActivity());
		pullDownView = (PullDownView) view.findViewById(R.id.main_order);
		// Resets the pull indicators and hides the footer before any data arrives.
		pullDownView.notifyDidMore();
		pullDownView.RefreshComplete();
		pullDownView.setHideFooter();
		top_left = (ImageView) view.findViewById(R.id.top_main_left);
		top_left.setOnClickListener(this);
		nodata = (ImageView) view.findViewById(R.id.nodata);
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		susinessStatus=sp.getString("businessStatus", "0");
		chefId = sp.getString("cafeteriaId", null);
		chefType=AppHolder.chefType;
		initPullDownView();
		return view;
	}

	@Override
	public void onResume() {
		// Each return to the fragment reloads from page 0 and replaces the list.
		waitDialog.show();
		onRefresh();
		super.onResume();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The adapter gets the same list object that the replies fill, and later setData calls
		// pass that list again.
		mainAdapter = new ChefOrderDetailAdapter(getActivity(),sp);
		mainAdapter.setData(orderInfeos);
		mainOrderList.setAdapter(mainAdapter);
		waitDialog.show();
		getOrderData();
	}
	
	private void getOrderData() {//今日新订单查询
		RequestParams params = new RequestParams();
		// Ten orders per page; page 2 asks for the third block of ten, and onSuccess relies on the
		// same size.
		params.put(
				"data",
				"{\"chefId\":\""+chefId+"\",\"chefType\":\""+chefType+"\",\"currentPage\":\""+page+"\",\"pageNum\":\"10\"}");
		requestHttp(params,
				"http://www.shop.example/partnerChefOrders/1001",
				new HttpResponseHandler(this));
	}

	private void getHeaderData(){
		RequestParams params = new RequestParams();
		// Sends the value in isopen, the opposite of the current state, so each tap asks for a
		// toggle.
		params.put(
				"data",
				"{\"chefId\":\""	+ chefId + "\",\"isOpen\":\""+isopen+"\"}");
		requestHttp(params,
				"http://www.shop.example/partnerChefOrders/1003",
				new HttpResponseHandler(this));
	
	
	}
	
	
	
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.top_main_left:
			if (slidingMenu != null)
				slidingMenu.toggle();
			break;

		default:
			break;
		}
	}

	private void initPullDownView() {
		try {

			mainOrderList = pullDownView.getListView();
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.chef_order_header, null);
			chef_img = (ImageView) v.findViewById(R.id.chef_top_Img);

			chef_name = (TextView) v.findViewById(R.id.chef_top_name);
			chef_worktimes = (TextView) v.findViewById(R.id.chef_top_time);
			mRatingBar = (RatingBar) v.findViewById(R.id.chef_today_bar);
			statuLin=(LinearLayout) v.findViewById(R.id.businessStatus_Lin);
			StateImg = (ImageView) v.findViewById(R.id.chef_topImg);
			statuTV=(TextView) v.findViewById(R.id.businessStatus);
			//根据厨师的营业状态改变按钮状态
			if(susinessStatus.equals("1")||susinessStatus=="1"){
				StateImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);	
				statuTV.setText("接单中");
				isopen="0";
			}else{
				StateImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				statuTV.setText("休息中");
				isopen="1";
			}
			statuLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getHeaderData();
					
				}
			});
			
			
			sp = getActivity().getSharedPreferences("User",
					Context.MODE_PRIVATE);
			// 根据后台给的数据设置星级
			float starimgnum = sp.getFloat("starNum", 0);
			// Ratings above 5 are capped at 5, and a missing value shows 0 stars.
			if (starimgnum > 5){
				starimgnum = 5;
			}
				mRatingBar.setRating(starimgnum);
			chef_name.setText(sp.getString("hallName", ""));
			String cantingtime = "24小时营业";
			// fullTimeBusiness "0" lists the three stored hour ranges, "1" shows round-the-clock
			// opening, and any other value leaves the text as the layout has it.
			if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
				chef_worktimes.setText("营业时间：" + sp.getString("firstBusinesshours", "")+"  "
						+ sp.getString("secondBusinesshours", "")
						+ sp.getString("thirdBusinesshours", ""));
			} else if(sp.getString("fullTimeBusiness", "").trim().equals("1")){
				chef_worktimes.setText("营业时间：" + cantingtime);
			}
			ZApplication.setImage(sp.getString("hallImg", ""), chef_img,
					true, null);
			// The header takes a list position, which is why item clicks are offset.
			mainOrderList.addHeaderView(v);
			pullDownView.setOnPullDownListener(this);
			mainOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Positions 0 and 1 come before the orders, so position 2 maps to order index
					// 0 and position 5 maps to index 3.
					if (position > 1) {
						Intent intent = new Intent(getActivity(),
								ChefOrderDetailsActivity.class);
						intent.putExtra("orderid", orderInfeos.get(
								position - 2).getOrderId());
						startActivity(intent);

					}

				}
			});
		} catch (Exception e) {
			// Any exception while building the header sends the user to BootActivity.
			Intent intent = new Intent(getActivity(), BootActivity.class);
			startActivity(intent);

		}

	}

	// 切换Fragment
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof ChefMainActivity) {
			ChefMainActivity fca = (ChefMainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}

	@Override
	public void onFailure(Throwable error, String url) {
		Log.d("ChefToday onFailure", url + "===" + error.getMessage());
		// A failed load-more steps page back, so the next onMore asks for the same page again; a
		// refresh resets page anyway.
		if(!isRefresh&&url.equals("http://www.shop.example/partnerChefOrders/1001")){
			page--;
		}
		waitDialog.dismiss();
		stop();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		Log.d("ChefToday onSuccess", url + "=====" + response.toString());
		String resultcode=response.optString("result");
		String error=response.optString("error");
		if (url.equals("http://www.shop.example/partnerChefOrders/1001")) {//今日新订单查询
			if (resultcode.equals("1000")) {
				totalPage=response.optInt("totalPage");
				ArrayList<OrderInfo> eInfos=dealwith(response);
				if(isRefresh){
					// A refresh clears the list before adding page 0; load-more appends.
					orderInfeos.removeAll(orderInfeos);
					orderInfeos.addAll(eInfos);
				}else{
					orderInfeos.addAll(eInfos);
				}
				if(orderInfeos!=null&&orderInfeos.size()>0){
					// Fewer orders than full pages means the last page has arrived: page 1 with 15
					// orders is under 20, so the footer hides.
					if(orderInfeos.size()<(page+1)*10){
						pullDownView.setHideFooter();
					}
					mainAdapter.setData(orderInfeos);
					nodata.setVisibility(View.GONE);
				}else{
					mainAdapter.setData(orderInfeos);
					nodata.setVisibility(View.VISIBLE);
				}
				stop();
			} else {
				// As in onFailure, an error code on load-more rolls page back.
				if(!isRefresh){
					page--;
				}
				stop();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
						.show();
			}
			waitDialog.dismiss();
		}  else if (url.equals("http://www.shop.example/partnerChefOrders/1003")) {//点击顶部改变状态
			JSONObject res = response.optJSONObject("record");
			String success=response.optString("result");
			// Only result 1000 changes the switch, and the shown state follows the isOpen value
			// the server returns rather than the value sent.
			if (success=="1000"||success.equals("1000")) {
				String op=res.optString("isOpen");
				if(op=="1"||op.equals("1")){
					StateImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);	
					statuTV.setText("营业中");
					isopen="0";
					// The accepted state goes to AppHolder and to preferences, so other code and
					// the next initView see it.
					AppHolder.businessStatus="1";
					sp.edit().putString("businessStatus", "1").commit();
				}else{
					StateImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
					statuTV.setText("休息中");
					isopen="1";
					AppHolder.businessStatus="0";
					sp.edit().putString("businessStatus", "0").commit();
				}
			} else {
				Toast.makeText(getActivity(), error,
						Toast.LENGTH_SHORT).show();
			}
			waitDialog.dismiss();
		}
	}

	private ArrayList<OrderInfo> dealwith(JSONObject response) {
		ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
		OrderInfo orderInfo;
		// A missing or empty record array gives an empty list, and on a refresh onSuccess then
		// shows the no-data image.
		JSONArray res=response.optJSONArray("record");
		if(res!=null&&res.length()>0){
			for (int i = 0; i < res.length(); i++) {
				JSONObject object=res.optJSONObject(i);
					orderInfo = new OrderInfo();
					orderInfo.setCreateTime(object.optString("placeOrderTime"));
					orderInfo.setVisitTime(object.optString("bookTime"));
					orderInfo.setAddress(object.optString("address"));
					orderInfo.setOrderId(object.optString("orderId"));
					orderInfo.setChefid(object.optString("chefId"));
					orderInfo.setOrderNo(object.optString("ordernum"));
					orderInfo.setMobile(object.optString("userMobile"));
					orderInfo.setUserName(object.optString("userName"));
					orderInfo.setChefName(object.optString("chefName"));
					orderInfo.setAudit(object.optString("audit"));
					orderInfo.setOrderState(object.optString("orderStateType"));
					orderInfos.add(orderInfo);
			}
		}
		return orderInfos;
	}

	@Override
	public void onRefresh() {
		// Starts from page 0 and marks the load as a refresh, so the reply replaces the list.
		isRefresh=true;
		page=0;
		getOrderData();
	}

	@Override
	public void onMore() {
		isRefresh=false;
		page++;
		// page is zero-based, so with totalPage 3 a step to page 3 is refused because 3 + 1 > 3.
		if(page+1>totalPage){//没有下一页了
			stop();
			Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
		}else{
			getOrderData();
		}
	}
	/**
	 * Ends both the refresh and load-more indicators and hides the footer. Called after every
	 * order reply and every failure.
	 */
	private void stop(){
		pullDownView.notifyDidMore();
		pullDownView.setHideFooter();
		pullDownView.RefreshComplete();
	}
}
