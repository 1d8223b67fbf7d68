/*
 * Collects feedback text and a phone number and submits them. initView prefills the phone from
 * stored preferences and wires the buttons, the confirm button checks the phone and then the
 * content, and loadDate posts both as JSON together with the stored cafeteriaId. The response
 * shows either a success toast or the server's error text, and exceptions during setup or request
 * building open BootActivity.
 */
package com.alvalix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class SuggestionActivity extends Activity {
	private ImageView backImg;//返回
	private Button okbtn;//确定
	private EditText suggestionView;//意见反馈
	private EditText phoneView;//电话
	
	/**
	 * Hold the trimmed values from the last confirm tap; loadDate reads them, so they must be
	 * assigned before it is called.
	 */
	private String suggestion = "";
	private String phone = "";
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		initView();
	}
	private void initView(){
		try {
			backImg = (ImageView) findViewById(R.id.suggestion_top_left);
			okbtn = (Button) findViewById(R.id.suggestion_present_okbnt);
			suggestionView = (EditText) findViewById(R.id.suggestion);
			phoneView = (EditText) findViewById(R.id.suggestion_phone);
			//加载手机号默认信息
			SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
			// Defaults to an empty string, so the field starts blank when no number is stored.
			String mobile = sp.getString("mobile", "");
			phoneView.setText(mobile);
			// Created after the view lookups, so if one of those throws, the catch opens
			// BootActivity before the dialog or the listeners exist.
			waitDialog = new WaitDialog(this);
			initLinster();
		} catch (Exception e) {
			Intent intent = new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
	private void initLinster(){
		try {
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SuggestionActivity.this.finish();
				}
			});
			okbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The phone is checked first, so with both fields invalid only the phone
					// message appears.
					phone = phoneView.getText().toString().trim();
					if(!Utils.isMobileNO(phone)){
						Toast.makeText(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
						return;
					}
					suggestion = suggestionView.getText().toString().trim();
					// The text is trimmed first, so whitespace-only feedback counts as empty.
					if(suggestion.length()<=0){
						Toast.makeText(getApplicationContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// Each valid tap sends a new request; the fields are not cleared afterwards.
					loadDate();
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
	//加载网络数据
	private void loadDate(){
		try {
			SharedPreferences p = getSharedPreferences("User",Context.MODE_PRIVATE);
			String cafeteriaId = p.getString("cafeteriaId", null);
			//用JSONObject拼装参数，使反馈内容中的引号等字符被正确转义
			JSONObject data = new JSONObject();
			// String.valueOf turns a missing id into the text null rather than a JSON null.
			data.put("cafeteriaId", String.valueOf(cafeteriaId));
			data.put("content", suggestion);
			data.put("mobile", phone);
			data.put("userType", "1");
			RequestParams params = new RequestParams();
			params.put("data", data.toString());
			waitDialog.show();
			mClient.post("http://www.service.example/feedback/2601", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String content = new String (arg2);
					try {
						JSONObject jsonObject = new JSONObject(content);
						String result = jsonObject.optString("result");
						String error = jsonObject.optString("error");
						//判断请求是否成功
						if(result.equals("2600")){
							Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
							waitDialog.dismiss();
						}else {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						waitDialog.dismiss();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					//失败
					waitDialog.dismiss();
					// The body and error are ignored; a fixed network message is shown instead.
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
}
