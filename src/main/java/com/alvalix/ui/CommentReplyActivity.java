/*
 * Posts a cafeteria's reply to one comment and closes the screen on success. onCreate calls
 * initView, which reads commentId from the intent extras and wires the back and OK buttons. OK
 * calls loadDate, which checks the trimmed text, escapes it and posts it with the cafeteriaId from
 * the User preferences. Result 2300 finishes the activity, any other result shows the server's
 * error, and parse or network failures show a toast.
 */
package com.alvalix.ui;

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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 点评回复 界面
 *
 */
public class CommentReplyActivity extends Activity {
	private ImageView imageView;

	private TextView announcemen;

	private Button okBtn;

	private AsyncHttpClient mClient = new AsyncHttpClient();

	private String commentId;// 评论ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_reply);
		initView();
	}

	private void initView() {
		try {
			imageView = (ImageView) findViewById(R.id.comment_reply_top_left);
			announcemen = (TextView) findViewById(R.id.comment_reply_content);
			okBtn = (Button) findViewById(R.id.comment_reply_okbtn);
			// A launching intent without extras throws here, and the catch turns that into a jump
			// to BootActivity.
			commentId = getIntent().getExtras().getString("commentId");
			initLinster();
		} catch (Exception e) {
			Intent intent = new Intent(CommentReplyActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinster() {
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
	}

	private void loadDate() {
		try {
			String conten = announcemen.getText().toString().trim();
			// Input made only of whitespace trims to empty and is rejected with a toast before any
			// request.
			if (conten.equals("") || conten == null) {
				Toast.makeText(getApplicationContext(), "回复不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences userinfo = getSharedPreferences(
						"User", Context.MODE_PRIVATE);
				String cafeteriaId = userinfo.getString("cafeteriaId",
						null);

				// 转义引号和反斜杠，避免回复内容破坏请求数据的格式
				String escaped = conten.replace("\\", "\\\\").replace("'", "\\'");
				RequestParams params = new RequestParams();
				// The body is one form field holding a single-quoted JSON-like string with
				// cafeteriaId, the escaped content and commentId.
				params.put("data", "{'cafeteriaId':'" + cafeteriaId
						+ "','content':'" + escaped + "','commentId':'"
						+ commentId + "'}");
				mClient.post("http://www.server.example/partnerInstall/2308", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
												  Header[] headers, byte[] responseBody) {
								String json = new String(responseBody);
								try {
									JSONObject jo = new JSONObject(json);
									String result = jo.optString("result");
									String error = jo.optString("error");
									// Only result 2300 closes the screen; otherwise the server's
									// error text is shown, which is empty when that field is
									// absent because optString returns an empty string.
									if (result
											.equals("2300")) {
										finish();
									} else {
										Toast.makeText(
												getApplicationContext(), error,
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
												  Header[] headers, byte[] responseBody, Throwable error) {
								Toast.makeText(getApplicationContext(),
										"网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
			}
		} catch (Exception e) {
			Intent intent = new Intent(CommentReplyActivity.this,
					BootActivity.class);
			startActivity(intent);
		}
	}
}
