/*
 * Shows one chef's profile and lets the phone number and summary be edited. initData reads the
 * chef id from the "User" preferences and the chef type from AppHolder, opens the wait dialog and
 * calls chefData, whose reply fills the fields in onSuccess. Pressing the confirm button validates
 * the phone, stores mobile and summary in fields and calls changeInfo. onSuccess handles both
 * replies and tells the two requests apart by comparing the URL it receives.
 */
package com.alvalix.ui.companychef;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.util.AppHolder;
import com.alvalix.util.Utils;

import org.json.JSONObject;

public class CompanyChefDetailsFragment extends BaseFragment implements
		HttpResponseListener {
	private ImageView back;
	private TextView title;
	private EditText chef_account;
	private EditText chef_age;
	private EditText chef_name;
	private EditText chef_sex;
	private EditText chef_information;
	private EditText chef_phone;
	private Button chef_okbtn;//修改
	private SlidingMenu slidingMenu;
	private SharedPreferences sp;
	/**
	 * Set once in initData; both request builders read these fields, so mobile and summary must be
	 * assigned before changeInfo runs.
	 */
	private String chefId = "";
	private String mobile = "";
	private String summary = "";
	private String chefType = "";
	private WaitDialog waitDialog;
	/**
	 * Optional; if it is never set, the back icon does nothing.
	 */
	public void setSlideMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.company_chef_detail_fragment, null);
		waitDialog=new WaitDialog(getActivity());
		back =(ImageView) view.findViewById(R.id.company_chef_information_backimg);
		title = (TextView) view.findViewById(R.id.company_chef_information_title);
		chef_account = (EditText) view.findViewById(R.id.company_chef_account);
		chef_age = (EditText) view.findViewById(R.id.company_chef_age);
		chef_name = (EditText) view.findViewById(R.id.company_chef_name);
		chef_sex = (EditText) view.findViewById(R.id.company_chef_sex);
		chef_information = (EditText) view.findViewById(R.id.company_chef_information);
		chef_phone = (EditText) view.findViewById(R.id.company_chef_phone);
		chef_okbtn=(Button) view.findViewById(R.id.company_chef_information_okbtn);
		chef_okbtn.setOnClickListener(this);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		 // Stored under the "cafeteriaId" key; if that key is absent chefId becomes null, and the
		 // body built later contains the text null.
		 chefId =sp.getString("cafeteriaId", null);
		 chefType=AppHolder.chefType;
		 waitDialog.show();
		 chefData();
	}
	
	/**
	 * 厨娘详细信息
	 */
	private void chefData(){
    	RequestParams params = new RequestParams();
		// The body is a JSON string built by concatenation, so chefId and chefType go in
		// unescaped; for example id 12 and type 1 give {"chefId":"12","chefType":"1"}.
		params.put("data", "{\"chefId\":\""+chefId+"\",\"chefType\":\""+chefType+"\"}");
		String url="http://api.kitchen.example/partnerChefInfo/2001";
    	requestHttp(params, url, new HttpResponseHandler(this));
    }
	/**
	 * 修改
	 */
	private void changeInfo(){
    	RequestParams params = new RequestParams();
		// JSONObject.quote wraps the summary in quotes and escapes characters such as quotes and
		// newlines, so free text keeps the body valid JSON; mobile is inserted as it is.
		params.put("data", "{\"chefId\":\""+chefId+"\",\"mobile\":\""+mobile+"\",\"summary\":"+JSONObject.quote(summary)+"}");
		String url="http://api.kitchen.example/partnerChefInfo/2003";
    	requestHttp(params, url, new HttpResponseHandler(this));
    }

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.company_chef_information_backimg:
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
			break;
		case R.id.company_chef_information_okbtn:
			// mobile is overwritten before validation, but changeInfo is reached only when
			// Utils.isMobileNO accepts the value.
			mobile=chef_phone.getText().toString().trim();
			if (!Utils.isMobileNO(mobile)) {
				Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}else {
				summary=chef_information.getText().toString().trim();
				changeInfo();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Throwable throwable, String msg) {
		Log.d("ChefDetailsFragment onFailure", msg + "==="
				+ throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		String success = response.optString("result");
		String error=response.optString("error");
		// Replies are routed by exact URL equality, so these literals must stay identical to the
		// ones passed to requestHttp.
		if (url.equals("http://api.kitchen.example/partnerChefInfo/2001")) {
			// On "2000" the record's fields are copied into the views; optString gives an empty
			// string for any missing key.
			if (success.equals("2000")) {
				JSONObject res=response.optJSONObject("record");
				chef_phone.setText(res.optString("mobile"));
				chef_account.setText(res.optString("username"));
				chef_name.setText(res.optString("chefName"));
				chef_age.setText(res.optString("age"));
				chef_sex.setText(res.optString("gender"));
				chef_information.setText(res.optString("summary"));
			}else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
			waitDialog.dismiss();
		}else if(url.equals("http://api.kitchen.example/partnerChefInfo/2003")){
			// The update reply only reports success or the server's error text; the fields are not
			// reloaded.
			if (success.equals("2000")) {
				Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
				waitDialog.dismiss();
			}else {
				waitDialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
