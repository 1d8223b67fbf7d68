/*
 * Requests one announcement for the stored cafeteriaId and fills the title, time and content views
 * from the announcement object in the reply. A wait dialog covers the request and is closed on
 * success and on failure.
 */
package com.alvalix.ui.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 系统公告详情：由公告列表或推送打开，extra "id" 为公告ID（推送来的没有 id，服务器给最新的一条）
 */
public class SystemNotifyDetailActivity extends Activity {
	private ImageView backImg;
	private TextView titleView, timeView, contentView;
	private WaitDialog waitDialog;
	private AsyncHttpClient mClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notify_detail);
		waitDialog = new WaitDialog(this);
		backImg = (ImageView) findViewById(R.id.system_notify_detail_top_left);
		titleView = (TextView) findViewById(R.id.system_notify_detail_title);
		timeView = (TextView) findViewById(R.id.system_notify_detail_time);
		contentView = (TextView) findViewById(R.id.system_notify_detail_content);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String id = getIntent().getStringExtra("id");
		// A missing id is sent as an empty string rather than the text null.
		loadData(id == null ? "" : id);
	}

	// 数据请求
	private void loadData(String id) {
		SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		String cafeteriaId = sp.getString("cafeteriaId", null);
		RequestParams params = new RequestParams();
		// A missing cafeteriaId preference ends up as the text null in this hand-built data
		// string.
		params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','id':'" + id + "'}");
		waitDialog.show();
		mClient.post("http://www.api-server.example/partnerSysConfig/2502", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				waitDialog.dismiss();
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					// This endpoint's success code differs from the menu ones; any other result
					// shows the server's error text.
					if (jo.optString("result").equals("2500")) {
						JSONObject notify = jo.getJSONObject("announcement");
						titleView.setText(notify.optString("title"));
						timeView.setText(notify.optString("createTime"));
						// The body text comes from the notify key.
						contentView.setText(notify.optString("notify"));
					} else {
						Toast.makeText(getApplicationContext(), jo.optString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors only print a stack trace, leaving the views blank.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				waitDialog.dismiss();
				// The dialog is closed first so a network failure does not leave it covering the
				// screen.
				Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
