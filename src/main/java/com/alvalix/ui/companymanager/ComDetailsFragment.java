/*
 * Company home page shown inside a sliding menu. It shows the hall name and image from
 * preferences, fetches the company's details, and opens the information, activity, bank, chef
 * management, address and range screens. CompanyData posts the company id. onSuccess rebuilds
 * chef, activeInfoList and ranges from the reply, and processClick passes them to the next
 * screens. The fetch is called from both initData and onResume. chef reuses ChefDetail fields for
 * company data; for example, the company's mobile number is stored through setAge.
 */
package com.alvalix.ui.companymanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ActiveInfo;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.ZApplication;
import com.alvalix.ui.chef.ChefAddressActivity;
import com.alvalix.ui.chef.ChefBankActivity;
import com.alvalix.ui.chef.ChefDoActivity;
import com.alvalix.ui.chef.ChefRangeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**   
 * @Description:  公司详情
 * @ClassName:    ComDetailsFragment.java     
 */
public class ComDetailsFragment extends BaseFragment implements View.OnClickListener,HttpResponseListener{
	private SlidingMenu slidingMenu;
	private ImageView icon,top_left;  //主页图标和左上角图标
	private TextView title,name; //标题，店铺名称
	private RelativeLayout information,activity,bank,chefmanage,address,range;
	private WaitDialog waitDialog;
	private ChefDetail chef;  
	private ActiveInfo activeInfo;
	private ArrayList<String> ranges;
	private ArrayList<ActiveInfo> activeInfoList;
	private SharedPreferences sp;
	private String compId = "";

	/**
	 * The menu may never be set; the left icon checks for null before toggling.
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu; 
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.company_details_fragment, null);
		waitDialog = new WaitDialog(getActivity());
		icon = (ImageView)view.findViewById(R.id.company_img);
		top_left = (ImageView)view.findViewById(R.id.company_order_details_left);
		title = (TextView)view.findViewById(R.id.company_order_details_title);
		name = (TextView)view.findViewById(R.id.company_name);
		information = (RelativeLayout)view.findViewById(R.id.company_detail_information);
		activity = (RelativeLayout)view.findViewById(R.id.company_detail_activity);
		bank = (RelativeLayout)view.findViewById(R.id.company_detail_bank);
		chefmanage = (RelativeLayout)view.findViewById(R.id.company_manage);
		address = (RelativeLayout)view.findViewById(R.id.company_detail_address);
		range = (RelativeLayout)view.findViewById(R.id.company_detail_range);
		
		icon.setOnClickListener(this);
		information.setOnClickListener(this);
		activity.setOnClickListener(this);
		bank.setOnClickListener(this);
		address.setOnClickListener(this);
		range.setOnClickListener(this);
		chefmanage.setOnClickListener(this);
		top_left.setOnClickListener(this);

		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		
		// Defaults to "" when no hall name is stored.
		name.setText(sp.getString("hallName", ""));
		compId = sp.getString("cafeteriaId", null);
		// Until a reply arrives, chef holds only the company id, stored as its chef id.
		chef = new ChefDetail();
		chef.setChefId(compId);
		ZApplication.setImage(sp.getString("hallImg", ""), icon, true, null);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Only this call shows the wait dialog; the onResume fetch does not show it, but the
		// callbacks still dismiss it.
		waitDialog.show();
		CompanyData();
	}
	
	
	private void CompanyData(){
		RequestParams params = new RequestParams();
		params.put("data", "{\"compId\":\""
				+ compId + "\"}");
		this.requestHttp(params, "http://api.example/partnerChefInfo/2011",
				new HttpResponseHandler(this));
	}
	
	@Override
	public void onFailure(Throwable t, String action) {
		Log.d("ComChefDetailActivity onFailure",
				action + "===" + t.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		String success = response.optString("result");
		String error = response.optString("error");
		if (action.equals("http://api.example/partnerChefInfo/2011")) {
			if (success.equals("2000")) {
				// The new object replaces the placeholder, and compId is not copied onto it as it
				// was in initView.
				chef = new ChefDetail();
				JSONObject res = response.optJSONObject("record");
				JSONArray doactivity = res.optJSONArray("activityInfo");
				activeInfoList = new ArrayList<ActiveInfo>();
				// With no activities, activeInfoList is an empty list rather than null.
				if (doactivity!=null&&doactivity.length()>0) {
					for(int i=0;i<doactivity.length();i++){
						JSONObject ob = doactivity.optJSONObject(i);
						activeInfo = new ActiveInfo();
						activeInfo.setActivityId(ob.optString("activityId"));
						activeInfo.setActiveName(ob.optString("iconName"));
						activeInfo.setActiveLogo(ob.optString("logo"));
						activeInfo.setActivestate(ob.optString("status"));
						activeInfo.setChefId(compId);
						activeInfoList.add(activeInfo);
					}
				} 
				// companyInfo, bankInfo, addressInfo and rangeInfo are used without null checks.
				JSONObject personalInfo = res.optJSONObject("companyInfo");
				chef.setUsername(personalInfo.optString("username"));
				chef.setChefName(personalInfo.optString("compName"));
				// The mobile number goes into the age field; screens reading chef find it there.
				chef.setAge(personalInfo.optString("mobile"));
				
				JSONObject bankInfo = res.optJSONObject("bankInfo");
				
				chef.setBankName(bankInfo.optString("bankName"));
				chef.setBankNumber(bankInfo.optString("bankNumber"));
				chef.setAccountName(bankInfo.optString("accountName"));
				
				
				JSONObject address = res.optJSONObject("addressInfo");
				chef.setProvinceId(address.optString("provinceId"));
				chef.setProvinceName(address.optString("provinceName"));
				chef.setAddress(address.optString("address"));
				chef.setCityId(address.optString("cityId"));
				chef.setCityName(address.optString("cityName"));
				chef.setAreaId(address.optString("areaId"));
				chef.setAreaName(address.optString("areaName"));
				
				JSONObject rangeInfo = res.optJSONObject("rangeInfo");
				JSONArray rangsArray = rangeInfo.optJSONArray("ranges");
				chef.setDisRange(rangeInfo.optString("disRange"));
				// ranges is a new empty list on each success, and setRange runs only when the
				// array has entries, so chef's range stays unset when there are none.
				ranges = new ArrayList<String>();
				if (rangsArray!=null&&rangsArray.length()>0) {
					ranges.clear();
					for(int i=0;i<rangsArray.length();i++){
						String ss = rangsArray.optString(i);
						ranges.add(ss);
					}
					chef.setRange(ranges);
				} 
				
				
				waitDialog.dismiss();
				
			}else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onResume() {
		// Fetches again each time the fragment resumes, so returning from a child screen shows
		// fresh data.
		CompanyData();
		super.onResume();
	}
	

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.company_order_details_left:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.company_detail_information:
			Intent intent = new Intent(getActivity(),CompanyInformationActivity.class);
			Bundle company = new Bundle();
			company.putSerializable("companyInfo", chef);
			intent.putExtras(company);
			startActivity(intent);
			break;
		case R.id.company_detail_activity:
			Intent intent3 = new Intent(getActivity(),ChefDoActivity.class);
			Bundle bun  = new Bundle();
			// activeInfoList is null until the first successful reply.
			bun.putSerializable("activityinfo", activeInfoList);
			intent3.putExtras(bun);
			startActivity(intent3);
			break;
		case R.id.company_detail_bank:
			Intent intent1 = new Intent(getActivity(),ChefBankActivity.class);
			// The bank values come from the latest reply, or from the placeholder chef if none has
			// arrived.
			intent1.putExtra("bankName", chef.getBankName());
			intent1.putExtra("bankNum", chef.getBankNumber());
			intent1.putExtra("accountName", chef.getAccountName());
			startActivity(intent1);
			break;
		case R.id.company_manage:
			Intent intent2 = new Intent(getActivity(),ChefManageActivity.class);
			startActivity(intent2);
			break;
		case R.id.company_detail_address:
			Intent intent5 = new Intent(getActivity(),ChefAddressActivity.class);
			Bundle add  = new Bundle();
			add.putSerializable("address", chef);
			intent5.putExtras(add);
			startActivity(intent5);
			break;
		case R.id.company_detail_range:
			Intent intent6 = new Intent(getActivity(),ChefRangeActivity.class);
			// ranges is null until the first successful reply.
			intent6.putStringArrayListExtra("ranges", ranges);
			intent6.putExtra("disRange", chef.getDisRange());
			startActivity(intent6);
			break;
		default:
			break;
		}
		
	}

}
