/*
 * Lets the user edit a description handed in through the "Value" extra and post it to a remote
 * service. initView fills the field and wires the listeners, and the confirm button calls
 * loadDate, which sends the trimmed text with the cafeteriaId from the "User" preferences. A
 * result of "2300" closes the screen and any other result toasts the reply's error. An exception
 * while setting up or sending opens BootActivity.
 */
package com.alvalix.ui.business;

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

import org.json.JSONObject;

/**
 * 简介
 */
public class PresentActivity extends Activity {

	/** 网络链接 */
	private AsyncHttpClient mClient = new AsyncHttpClient();

	/** 自定义等待框 */
	private WaitDialog waitDialog;

	/** 返回上一页 图标 */
	private ImageView imageView;
	
	/**简介 */
	private TextView present;
	
	/**确认修改按钮 */
	private Button okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_present);
		initView();
	}

	/**
	 * 找控件
	 */
	private void initView() {
		try {
			imageView = (ImageView) findViewById(R.id.business_present_top_left);
			present = (TextView) findViewById(R.id.business_present);
			okBtn = (Button) findViewById(R.id.business_present_okbnt);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// With no extras, bundle is null and this call throws, so the catch below sends the
			// user to BootActivity instead of showing an empty editor.
			String value = bundle.getString("Value");
			present.setText(value);
			waitDialog = new WaitDialog(PresentActivity.this);
			// Listeners are attached last, so if any earlier step throws, the confirm button never
			// reaches loadDate with a null dialog.
			initLinster();
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 初始化监听
	 */
	private void initLinster() {
		try {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PresentActivity.this.finish();
				}
			});

			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					loadDate();
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 请求修改简介
	 */
	private void loadDate() {
		try {
			String text=present.getText().toString().trim();
			// Text that trims to nothing, such as three spaces, skips the request and shows the
			// empty-content toast.
			if(!text.equals("")&&text!=null){
			SharedPreferences userInfo = getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId = userInfo.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// 简介内容需转义，避免引号破坏请求数据
			params.put("data",
					"{'cafeteriaId':'" + cafeteriaId + "','content':" + JSONObject.quote(text)
							+ ",'actionType':" + 2 + "}");
			// Every callback path below dismisses this dialog, including a reply that fails to
			// parse.
			waitDialog.show();
			String url = "http://www.service.example/partnerInstall/2305";
			mClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers,
						byte[] responseBody) {
					String response1 = new String(responseBody);
					try {
						JSONObject response = new JSONObject(response1);
						String result = response.optString("result");
						String error = response.optString("error");
						// Only "2300" counts as success. A missing result reads as "" through
						// optString and falls through to the error toast.
						if (result.equals("2300")) {
							waitDialog.dismiss();
							PresentActivity.this.finish();
						} else {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), error,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						// A body that is not JSON ends up here: the dialog closes, no message
						// appears and the screen stays open.
						waitDialog.dismiss();
					}
				}

				@Override
				public void onFailure(int arg0,
						org.apache.http.Header[] arg1, byte[] arg2,
						Throwable arg3) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	    else{
	    	Toast.makeText(getApplicationContext(), "简介内容不能为空", Toast.LENGTH_SHORT).show();
	    }
		} catch (Exception e) {
			// Only errors thrown while building or sending the request reach this catch, because
			// the callbacks run later and catch their own errors.
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
}
