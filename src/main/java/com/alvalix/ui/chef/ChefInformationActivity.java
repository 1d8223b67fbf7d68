/*
 * Edits the chef's profile summary and saves it. initView reads the chef id from the "User"
 * preferences and shows the values passed in the intent extras. Account, name, gender and age
 * appear only as hints, while the summary is filled in as editable text. The OK button sends the
 * trimmed summary with the chef id, and onSuccess closes the screen on result "2000" or toasts the
 * server's error text.
 */
package com.alvalix.ui.chef;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;

import org.json.JSONObject;

public class ChefInformationActivity extends BaseActivity implements
		HttpResponseListener {

	private ImageView back;
	private TextView title;
	private Bundle extras;
	private EditText chef_account;
	private EditText chef_name;
	private EditText chef_sex;
	private EditText chef_information;
	private Button chef_okbtn;
	private EditText chef_age;
	private WaitDialog waitDialog;
	private SharedPreferences sp;
	private String chefId = "";
	private String summary="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_information);
		initView();
		initLinster();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.chef_information_backimg);
		title = (TextView) findViewById(R.id.chef_information_title);
		chef_account = (EditText) findViewById(R.id.chef_account);
		chef_name = (EditText) findViewById(R.id.chef_name);
		chef_age = (EditText) findViewById(R.id.chef_age);
		chef_sex = (EditText) findViewById(R.id.chef_sex);
		chef_information = (EditText) findViewById(R.id.chef_information);
		chef_okbtn = (Button) findViewById(R.id.chef_information_okbtn);
		waitDialog = new WaitDialog(this);
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// Yields null when the key is absent; string concatenation then writes the text null into
		// the request's chefId field.
		chefId = sp.getString("cafeteriaId", null);
		extras = getIntent().getExtras();
		if (extras != null) {
			// The + "" turns each value into text, so a missing extra shows as the hint null.
			chef_account.setHint(extras.getSerializable("userName") + "");
			chef_name.setHint(extras.getSerializable("chefName") + "");
			chef_sex.setHint(extras.getSerializable("gender") + "");
			chef_age.setHint(extras.getSerializable("age") + "");
			chef_information.setText(extras.getSerializable("summary") + "");
		}
	}
	private void changeInfo() {
		RequestParams params = new RequestParams();
		// Trimming happens only at send time and quote escapes the result and adds its quotes, so
		// a summary of "  hi " is sent as "hi".
		params.put("data", "{\"chefId\":\""+chefId+"\",\"summary\":"+JSONObject.quote(summary.trim())+"}");
		requestHttp(params,
						"http://www.chefapp.example/partnerChefInfo/2003",
						new HttpResponseHandler(ChefInformationActivity.this));
	}
	private void initLinster() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击返回按钮关闭当前窗口
				finish();
			}
		});
		chef_okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				summary = chef_information.getText().toString();
				// The check uses the untrimmed text, so a summary of only spaces passes and is
				// sent as an empty string.
				if (summary.length() <= 0) {
					Toast.makeText(ChefInformationActivity.this, "个人信息不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					waitDialog.show();
					changeInfo();
				}
			}
		});
	}

	@Override
	public void onFailure(Throwable e, String error) {
		Log.d("ChefInformationActivity onFailure", error + "===" + e.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String error) {
		String resultcode=response.optString("result");
	    if(resultcode.equals("2000")){
	    	// The toast is shown after finish; it still appears while the screen closes.
	    	finish();
	    	Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			waitDialog.dismiss();
	    }else{
	    	 waitDialog.dismiss();
		    Toast.makeText(this, response.optString("error"), Toast.LENGTH_SHORT).show();
	    }
	}

}
