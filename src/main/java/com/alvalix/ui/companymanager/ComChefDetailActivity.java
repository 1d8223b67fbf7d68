/*
 * Shows one chef's profile, lets the user edit the phone, the introduction and the taking-orders
 * or resting state, and links to the work time, good dish and good menu screens. init reads the
 * chef from the "chefInfo" extra, and initData then fetches the full profile. onSuccess tells the
 * fetch and the save apart by the action string. A fetch fills the views, and a save returns
 * RESULT_OK to the caller and closes the screen. isopen, summary and mobile hold the values that
 * changeData sends. They are filled by the fetch, so the state toggle starts from the server's
 * value. The fetch also stores business times in chef, which the work time screen receives.
 */
package com.alvalix.ui.companymanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.chef.ChefGoodDishActivity;
import com.alvalix.ui.chef.ChefGoodMenuActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;

import org.json.JSONObject;

/**
 * @description  厨师个人信息
 * @Class name   ComChefDetailActivity.java
 */
public class ComChefDetailActivity extends BaseActivity implements View.OnClickListener,HttpResponseListener {
	private ImageView backimg;// 返回按钮
	private Button okBtn, resetBtn;// 确定、重置
	private ImageView state;// 状态
	private RelativeLayout workTime, goodDish, goodMenu; // 定义变量
	private TextView account, name, sex, age,stateText;
	private EditText phone,intro;
	private ChefDetail chef;
	private WaitDialog waitDialog;
	/**
	 * Stays "" when no chef was passed in.
	 */
	private String chefId = "" ;
	/**
	 * Copied from AppHolder once, in init.
	 */
	private String chefType = "" ;
	private String summary = "";   //厨师简介
	/**
	 * "1" is shown as taking orders; any other value is shown as resting.
	 */
	private String isopen = "";    //厨师状态
	private String mobile = "";    //手机号
	
	// 请求码：营业时间
	private final int REQUEST_STATE_TIME = 12345;
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_chef_detail);
		
		init();

	}
	/**
	 * After the work time screen returns RESULT_OK, the profile is fetched again, so chef holds
	 * the updated business times; no wait dialog is shown for this fetch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_STATE_TIME:
			if (resultCode == RESULT_OK) {
				initData();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	
	private void init() {
		
		waitDialog = new WaitDialog(this);
		backimg = (ImageView)findViewById(R.id.companychef_information_backimg);
		state = (ImageView)findViewById(R.id.chef_Img);
		stateText = (TextView)findViewById(R.id.stateText);
		account = (TextView)findViewById(R.id.companychef_account);
		name = (TextView)findViewById(R.id.companychef_name);
		sex = (TextView)findViewById(R.id.companychef_sex);
		age = (TextView)findViewById(R.id.companychef_age);
		phone = (EditText)findViewById(R.id.company_phone);
		intro = (EditText)findViewById(R.id.companychef_information);
		workTime = (RelativeLayout)findViewById(R.id.company_worktime);
		goodDish = (RelativeLayout)findViewById(R.id.company_good_dish);
		goodMenu = (RelativeLayout)findViewById(R.id.company_good_menu);
		okBtn = (Button)findViewById(R.id.companychef__okbtn);
		resetBtn = (Button)findViewById(R.id.companychef_resetbtn);
		
		backimg.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		state.setOnClickListener(this);
		workTime.setOnClickListener(this);
		goodDish.setOnClickListener(this);
		goodMenu.setOnClickListener(this);
		
		
		// When the extra is missing, chef is null and chefId keeps its empty default.
		chef = (ChefDetail) getIntent().getSerializableExtra("chefInfo");
		chefType = AppHolder.chefType;
		if(chef!=null){
			chefId = chef.getChefId();
		}
		// The dialog is dismissed in onSuccess or onFailure.
		waitDialog.show();
		initData();
		
	}



	private void initData() {
		RequestParams params = new RequestParams();
		// Built by hand; chefId and chefType are inserted without escaping.
		params.put("data",
				"{\"chefId\":\"" + chefId + "\",\"chefType\":\"" + chefType + "\","
						+ "}");
		this.requestHttp(params, "http://api.example/partnerChefInfo/2001",
				new HttpResponseHandler(this));
	}
	
	
	private void changeData() {
		RequestParams params = new RequestParams();
		// The summary is trimmed and its backslashes, quotes and newlines are escaped, with
		// backslashes first so the escapes added after them are not doubled; a"b becomes a\"b.
		// mobile has passed Utils.isMobileNO, and isopen is inserted as stored.
		params.put("data", "{\"chefId\":\""
				+ chefId + "\",\"summary\":\"" + summary.trim().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")+ "\",\"mobile\":\""
				+mobile+"\",\"isOpen\":\""
				+isopen+ "\"}");
		this.requestHttp(params, "http://api.example/partnerChefInfo/2003",
				new HttpResponseHandler(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.companychef_information_backimg:
			finish();
			break;
			
		case R.id.chef_Img:
			// Only the local state and icon change here; the server gets the new value when OK is
			// pressed.
			if(isopen.equals("1")){      //接单状态，改为休息
				stateText.setText("休息");
				state.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				isopen = "0";
			}else{
				stateText.setText("接单");
				state.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				isopen = "1";
			}
			break;
		case R.id.company_worktime:
			Intent intent = new Intent(ComChefDetailActivity.this,
					CompanyChefWorkActivity.class);
			Bundle bund = new Bundle();
			// chef is the object rebuilt by the fetch, with business times, or the list item from
			// the intent if no fetch has succeeded yet.
			bund.putSerializable("workTime", chef);
			intent.putExtras(bund);
			startActivityForResult(intent, REQUEST_STATE_TIME);
			break;
		case R.id.company_good_menu:
			Intent intent2 = new Intent(ComChefDetailActivity.this,
					ChefGoodMenuActivity.class);
			intent2.putExtra("chefid",chefId);
			startActivity(intent2);
			break;
		case R.id.company_good_dish:
			Intent intent1 = new Intent(ComChefDetailActivity.this,
					ChefGoodDishActivity.class);
			intent1.putExtra("chefid",chefId);
			startActivity(intent1);
			break;
		case R.id.companychef_resetbtn:
			// Clears only the two text fields; summary, mobile and isopen keep their values until
			// OK copies the fields again.
			phone.setText("");
			intro.setText("");
			break;
		case R.id.companychef__okbtn:
			// Copied into fields because changeData reads them rather than the views.
			summary = intro.getText().toString();
			mobile = phone.getText().toString();
			// An invalid number stops the save before any request or dialog.
			if(!Utils.isMobileNO(mobile)){
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			waitDialog.show();
			changeData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable t, String action) {
		Log.d("ComDetailsFragment onFailure",
				action + "===" + t.getMessage());
		waitDialog.dismiss();
		
	}
	@Override
	public void onSuccess(JSONObject response, String action) {
		String success = response.optString("result");
		String error = response.optString("error");
		// The action string is matched against the request URL to route the reply.
		if(action.equals("http://api.example/partnerChefInfo/2001")){
			if (success.equals("2000")) {
				// A fresh ChefDetail replaces the one from the intent and gets only business times
				// and chefId, so fields set on the list item are not carried over.
				chef = new ChefDetail();
				JSONObject res1 = response.optJSONObject("record");
				// record, personalInfo and, further down, businessTimeInfo are used without null
				// checks.
				JSONObject res = res1.optJSONObject("personalInfo");
				
				account.setText(res.optString("username"));
				summary = res.optString("summary");
				intro.setText(res.optString("summary"));
				name.setText(res.optString("chefName"));
				age.setText(res.optString("age"));
				sex.setText(res.optString("gender"));
				phone.setText(res.optString("mobile"));
				// This value is where the state toggle and the next save start from.
				isopen = res.optString("isOpen");
				if(isopen.equals("1")){
					stateText.setText("接单");
					state.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				}else{
					stateText.setText("休息");
					state.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				}
				
				JSONObject businessTimeInfo = res1.optJSONObject("businessTimeInfo");
				chef.setThirdBusinessBegin(businessTimeInfo.optString("thirdBusinessBegin"));
				chef.setThirdBusinessEnd(businessTimeInfo.optString("thirdBusinessEnd"));
				chef.setFirstBusinessBegin(businessTimeInfo.optString("firstBusinessBegin"));
				chef.setFirstBusinessEnd(businessTimeInfo.optString("firstBusinessEnd"));
				chef.setSecondBusinessBegin(businessTimeInfo.optString("secondBusinessBegin"));
				chef.setSecondBusinessEnd(businessTimeInfo.optString("secondBusinessEnd"));
				chef.setBtimeType(businessTimeInfo.optString("btimeType"));
				// Set again because the new object starts without the id.
				chef.setChefId(chefId);
				waitDialog.dismiss();
				
			}else {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
		}else if(action.equals("http://api.example/partnerChefInfo/2003")){
			if (success.equals("2000")) {
				// The intent carries no data; RESULT_OK alone makes ChefManageActivity reload its
				// list.
				Intent intent = new Intent(this,ChefManageActivity.class);
				setResult(RESULT_OK,intent);
				waitDialog.dismiss();
				finish();
			}else {
				waitDialog.dismiss();
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
