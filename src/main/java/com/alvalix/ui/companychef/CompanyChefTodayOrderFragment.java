/*
 * Shows the chef's orders for today under a header card built from values stored in the "User"
 * preferences: name, image, star rating, business hours and whether orders are being accepted.
 * initView reads the status, chef id and type and calls initPullDownView, which inflates the
 * header, adds it to the list and wires the pull and item listeners. initData then attaches the
 * adapter and requests page 0. getOrderData fetches ten orders per page, onSuccess parses them
 * with dealwith and replaces or extends orderInfeos according to isRefresh, and tapping an order
 * row opens ChefOrderDetailsActivity.
 */
package com.alvalix.ui.companychef;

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
import com.alvalix.ui.chef.ChefOrderDetailsActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业厨娘今日订单
 */
public class CompanyChefTodayOrderFragment extends BaseFragment implements HttpResponseListener, PullDownView.OnPullDownListener{
	private ImageView top_left;
	private ListView mainOrderList;
	private SlidingMenu slidingMenu;
	private PullDownView pullDownView;
	/**
	 * True during a pull-to-refresh, so the reply replaces the list; false after load-more, so the
	 * reply is appended.
	 */
	private boolean isRefresh = false;
	private ChefOrderDetailAdapter mainAdapter;
	private List<OrderInfo> orderInfeos =new ArrayList<OrderInfo>();
	private ImageView chef_img;
	private ImageView img;//空图片
	private ImageView nodata;
	private RatingBar mRatingBar; //喵喵评分
	private TextView statuTV;
	private TextView chef_name;//厨娘名称
	private TextView chef_worktimes;//工作时间
	private SharedPreferences sp;
	private int page = 0;
	/**
	 * Starts at 1 and is overwritten by each successful reply; onMore compares the next page
	 * against it.
	 */
	private int totalPage = 1;
	private WaitDialog waitDialog;
	private String chefId="";//厨娘编号
	/**
	 * Read from preferences with "0" as the default; only "1" selects the accepting-orders label.
	 */
	private String susinessStatus = "";//0休息 1 接单
	private String chefType="";
	
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.chef_main, null);
		waitDialog=new WaitDialog(getActivity());
		pullDownView =(PullDownView)view.findViewById(R.id.main_order);
		pullDownView.notifyDidMore();
		pullDownView.RefreshComplete();
		pullDownView.setHideFooter();
		top_left=(ImageView) view.findViewById(R.id.top_main_left);
		top_left.setOnClickListener(this);
		nodata=(ImageView)view.findViewById(R.id.nodata);
		sp=getActivity().getSharedPreferences("User",Context.MODE_PRIVATE);
		// Read here, before initPullDownView, because the header label there depends on
		// susinessStatus.
		susinessStatus=sp.getString("businessStatus", "0");
		 chefId=sp.getString("cafeteriaId", null);
		 chefType=AppHolder.chefType;
		 initPullDownView();
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mainAdapter =new ChefOrderDetailAdapter(getActivity(),sp);
		mainAdapter.setData(orderInfeos);
		// mainOrderList is assigned only in initPullDownView, so initView must have run first; the
		// adapter is attached once here, and later replies only call setData.
		mainOrderList.setAdapter(mainAdapter);
		waitDialog.show();
		 getOrderData();
	}
	/**
	 * 订单信息
	 */
	private void getOrderData(){
    	RequestParams params = new RequestParams();
		// pageNum is fixed at 10, matching the size check in onSuccess; the body is concatenated,
		// so a null chefId is sent as the text null.
		params.put("data", "{\"chefId\":\""+chefId+"\",\"chefType\":\""+chefType+"\",\"currentPage\":\""+ page +"\",\"pageNum\":\"10\"}");
		String url="http://api.kitchen.example/partnerChefOrders/1001";
    	requestHttp(params, url, new HttpResponseHandler(this));
    }
	

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.top_main_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;

		default:
			break;
		}
	}
	
	private void initPullDownView() {
		try {
			mainOrderList = pullDownView.getListView();
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.chef_order_header, null);
			chef_img =(ImageView) v.findViewById(R.id.chef_top_Img);
			img=(ImageView) v.findViewById(R.id.chef_topImg);
			img.setVisibility(View.GONE);
			top_left=(ImageView) v.findViewById(R.id.top_main_left);
			chef_name=(TextView) v.findViewById(R.id.chef_top_name);
			chef_worktimes=(TextView) v.findViewById(R.id.chef_top_time);
			mRatingBar=(RatingBar) v.findViewById(R.id.chef_today_bar);
			statuTV=(TextView)v.findViewById(R.id.businessStatus);
			// Any stored value other than "1", including the default "0", shows the resting label.
			if (susinessStatus.equals("1") || susinessStatus=="1") {
				statuTV.setText("接单中");
			}else {
				statuTV.setText("休息中");
			}
			sp=getActivity().getSharedPreferences("User",Context.MODE_PRIVATE);
			float starimgnum=sp.getFloat("starNum", 0);
			// Ratings above 5 are capped to fit the bar; for example a stored 6.5 shows as 5, and
			// a missing value shows 0.
			if (starimgnum>5) {
				starimgnum=5;
			}
			mRatingBar.setRating(starimgnum);
			chef_name.setText(sp.getString("hallName", ""));
			String cantingtime="24小时营业";
			// "0" shows the three stored business-hour strings, "1" shows the round-the-clock
			// text; any other value leaves the view's inflated text.
			if (sp.getString("fullTimeBusiness", "").trim().equals("0")) {
				 chef_worktimes.setText("营业时间："+sp.getString("firstBusinesshours", "")+"  "+sp.getString("secondBusinesshours", "")
		        		+sp.getString("thirdBusinesshours", ""));
			}else if (sp.getString("fullTimeBusiness","").trim().equals("1")) {
				chef_worktimes.setText("营业时间："+cantingtime);
				
			}
			ZApplication.setImage(sp.getString("hallImg", ""), chef_img, true, null);
			// The header is added here, before initData calls setAdapter.
			mainOrderList.addHeaderView(v);
			pullDownView.setOnPullDownListener(this);
			mainOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position从0开始
					if (position > 1) {
						Intent intent = new Intent(getActivity(),ChefOrderDetailsActivity.class);
						intent.putExtra("orderid", orderInfeos.get(position-2).getOrderId());
						startActivity(intent);
					}
					
				
				}
			});
		} catch (Exception e) {
			//初始化出错时回到启动页
			Intent intent = new Intent(getActivity(),BootActivity.class);
			startActivity(intent);
		}
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or hosted by an activity other than
		// CompanyChefMainActivity.
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof CompanyChefMainActivity) {
			CompanyChefMainActivity fca = (CompanyChefMainActivity) getActivity();
			fca.switchContent(fragment);
		}
	}


	@Override
	public void onFailure(Throwable throwable, String msg) {
		// Closes the dialog and indicators; page keeps any increment made by onMore.
		Log.d("ChefToday onFailure", msg + "===" + throwable.getMessage());
		 waitDialog.dismiss();
		 stop();
	}

	//下啦刷新事件
	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 0;
		getOrderData();
	}
	//上啦加载事件
	@Override
	public void onMore() {
		isRefresh = false;
		page += 1;
		// page was incremented first, so with totalPage 2 the first load-more asks for page 1, and
		// the next stops with the all-loaded toast, leaving page at 2.
		if (page + 1 > totalPage) {
			stop();
			Toast.makeText(getActivity(), "已经加载所有数据", Toast.LENGTH_SHORT).show();
		} else {
			getOrderData();
		}
	}
	//停止刷新
	private void stop() {
		pullDownView.notifyDidMore();
		pullDownView.setHideFooter();
		pullDownView.RefreshComplete();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		Log.d("ChefToday onSuccess", url + "=====" + response.toString());
		String resultcode = response.optString("result");
		String error=response.optString("error");
		if (url.equals("http://api.kitchen.example/partnerChefOrders/1001")) {
			// Only result "1000" is success; otherwise the server's error text is shown and the
			// list is kept as it was.
			if (resultcode.equals("1000")) {
				totalPage = response.optInt("totalPage");
				ArrayList<OrderInfo> newArrayList=dealwith(response);
				if (isRefresh) {
					// removeAll with the list itself empties it while keeping the instance the
					// adapter holds.
					orderInfeos.removeAll(orderInfeos);
					orderInfeos.addAll(newArrayList);
				}else {
					orderInfeos.addAll(newArrayList);
				}
				if (orderInfeos != null && orderInfeos.size() > 0) {
					// Fewer orders than (page + 1) * 10 means the last page came back short; for
					// example page 0 with 7 orders hides the footer.
					if (orderInfeos.size() < (page + 1) * 10) {
						pullDownView.setHideFooter();
					}
					mainAdapter.setData(orderInfeos);
					nodata.setVisibility(View.GONE);
				}else {
					mainAdapter.setData(orderInfeos);
					nodata.setVisibility(View.VISIBLE);
				}
				stop();
				waitDialog.dismiss();
			}else {
				stop();
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
	/**
	 * 解析数据
	 */
	private ArrayList<OrderInfo> dealwith(JSONObject response) {
		ArrayList<OrderInfo> arrayList=new ArrayList<OrderInfo>();
		JSONArray res = response.optJSONArray("record");
		// A missing or empty record array yields an empty list; absent keys become empty strings
		// through optString.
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
				orderInfo.setAudit(object.optString("audit"));
				orderInfo.setOrderState(object.optString("orderStateType"));
				arrayList.add(orderInfo);
			}
		}
		
		return arrayList;
	}
}
