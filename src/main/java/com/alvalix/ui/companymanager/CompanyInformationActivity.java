/*
 * Shows a company's account and name from the "companyInfo" extra and lets the user change its
 * contact phone. initView fills the fields, onClick checks the phone text, and changeCompanyInfo
 * posts it with the company id read from the "User" preferences. onSuccess closes the screen when
 * the result code is "2000" and otherwise shows the server's error text.
 */
package com.alvalix.ui.companymanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.util.Utils;

import org.json.JSONObject;

public class CompanyInformationActivity extends BaseActivity implements View.OnClickListener, HttpResponseListener {
	
	private TextView company_account;
	private TextView company_name;
	private EditText phonenum;
	private ImageView company_information_backimg;
	private Button company_information_okbtn;
	private WaitDialog waitDialog;
	private String comphone = "";
	private String companyId;
	private ChefDetail chef ;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_information);
		initView();
	}
	private void initView() {
		company_account = (TextView)findViewById(R.id.company_account);
		company_name = (TextView)findViewById(R.id.company_name);
		phonenum = (EditText)findViewById(R.id.company_phone);
		
		company_information_backimg = (ImageView)findViewById(R.id.company_information_backimg);
		company_information_backimg.setOnClickListener(this);
		company_information_okbtn = (Button)findViewById(R.id.company_information_okbtn);
		company_information_okbtn.setOnClickListener(this);
		waitDialog = new WaitDialog(this);
		sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		companyId = sp.getString("cafeteriaId", null);
		Bundle extras = getIntent().getExtras();
		// The fields are filled only when extras exist; without them they stay blank, but the id
		// sent still comes from preferences.
		if(extras != null){
			chef = (ChefDetail) extras.getSerializable("companyInfo");
			company_account.setText(chef.getUsername());
			company_name.setText(chef.getChefName());
			// The editable phone field starts from the extra's getAge() value.
			phonenum.setText(chef.getAge());
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_information_backimg:
			finish();
			break;
		case R.id.company_information_okbtn:
			// The text is trimmed, so a phone made only of spaces fails the empty check.
			comphone = phonenum.getText().toString().trim();
			
			if(comphone.length()==0){
				Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
				return;
			}
			// Submission happens only when both checks pass, and only then is the wait dialog
			// shown.
			if(!Utils.isMobileNO(comphone)){
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			waitDialog.show();
			changeCompanyInfo();
			break;
		default:
			break;
		}

	}
	
	private void changeCompanyInfo() {
		String cafeteriaId = this.getSharedPreferences("User", Context.MODE_PRIVATE).getString("cafeteriaId", null);
		RequestParams params = new RequestParams();
		// The payload uses single-quoted keys and values, with the company id read again from
		// preferences.
		params.put("data", "{'compId':'" + cafeteriaId +"','mobile':'" + comphone +"'}");
		requestHttp(params, "http://www.chef-service.example/partnerChefInfo/2012", new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		String success = response.optString("result");
		String error = response.optString("error");
		// Only the result code "2000" counts as success; any other code shows the server's "error"
		// text and keeps the screen open.
		if(success.equals("2000")){
			
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			finish();
			waitDialog.dismiss();
		
		}else{
			waitDialog.dismiss();
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
	}
}
