/*
 * Lets the user edit and submit the text shown in the present view. onCreate fills it from the
 * "Value" extra, the top image closes the screen, and the confirm button calls loadDate. loadDate
 * checks the trimmed text and posts it with the stored cafeteria id. It finishes the screen when
 * the server answers with result 2300; other answers and network failures show a toast and leave
 * the screen open.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.BootActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class PresentSuperMarketActivity extends Activity{
	
	private TextView present;
	private ImageView imageView;
	private Button okBtn;
	private AsyncHttpClient mClient=new AsyncHttpClient();
	private WaitDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_business_present);
		initView();
	}
	private void initView() {
		try {
			imageView=(ImageView) findViewById(R.id.business_present_top_left);
			present=(TextView) findViewById(R.id.business_present);
			okBtn=(Button) findViewById(R.id.business_present_okbnt);
			Bundle extras=getIntent().getExtras();
			// If the intent has no extras, getExtras returns null, and the resulting exception
			// sends the user to BootActivity.
			present.setText(extras.getString("Value"));
			waitDialog=new WaitDialog(this);
			initLinster();
		} catch (Exception e) {
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
	private void initLinster() {
		try {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDate();
				}
			});
		} catch (Exception e) {
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
	private void loadDate() {
		try {
			String per=present.getText().toString().trim();
			// Text made only of spaces trims to empty and is rejected here, before any request is
			// sent.
			if(per.equals("")||per==null){
				Toast.makeText(getApplicationContext(), "简介内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			SharedPreferences preferences =getSharedPreferences("User",Context.MODE_PRIVATE);
			String cafeteriaId = preferences.getString("cafeteriaId",null); 
			RequestParams params=new RequestParams();
			// JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
			// control characters, so any user text becomes one JSON string value; the other fields
			// use single quotes as written.
			params.put("data", "{'cafeteriaId':'"+cafeteriaId+"','content':"+JSONObject.quote(per)+",'actionType':2}");
			waitDialog.show();
			mClient.post("http://api.example/partnerInstall/2305", params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
					String fileContent = new String(responseBytes);
					try {
						JSONObject root = new JSONObject(fileContent);
						String state=root.optString("result");
						String error = root.optString("error");
						// Only result "2300" closes the screen; every response path dismisses the
						// wait dialog first.
						if (state.equals("2300")) {
							waitDialog.dismiss();
							finish();
						}else{
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable throwable) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			}); 
		} catch (Exception e) {
			Intent intent=new Intent(this,BootActivity.class);
			startActivity(intent);
		}
	}
}
