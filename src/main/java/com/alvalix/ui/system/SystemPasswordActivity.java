/*
 * Checks the three fields on the device, then posts the old and new password with the stored
 * cafeteriaId as a JSON data string. On the success result it stores the new password in the User
 * preferences under pwd and closes; server errors and network failures show a toast and keep the
 * screen open for another try.
 */
package com.alvalix.ui.system;

import android.app.Activity;
import android.content.Context;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码：原密码须与服务器上的相符，新密码输入两次；成功后保存的登录密码随之更新
 */
public class SystemPasswordActivity extends Activity {
	private ImageView backImg;
	private EditText oldView, newView, againView;
	private Button okBtn;
	private WaitDialog waitDialog;
	/**
	 * One client per screen; every request is sent through it.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_password);
		waitDialog = new WaitDialog(this);
		backImg = (ImageView) findViewById(R.id.system_password_top_left);
		oldView = (EditText) findViewById(R.id.system_password_old);
		newView = (EditText) findViewById(R.id.system_password_new);
		againView = (EditText) findViewById(R.id.system_password_again);
		okBtn = (Button) findViewById(R.id.system_password_okbtn);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields are trimmed, so surrounding spaces are neither compared nor
				// sent.
				String oldPwd = oldView.getText().toString().trim();
				String newPwd = newView.getText().toString().trim();
				String again = againView.getText().toString().trim();
				// Empty old or new password is reported first; an empty confirmation with a filled
				// new password fails as a mismatch.
				if (oldPwd.equals("") || newPwd.equals("")) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!newPwd.equals(again)) {
					Toast.makeText(getApplicationContext(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					loadDate(oldPwd, newPwd);
				}
			}
		});
	}

	// 数据请求
	private void loadDate(String oldPwd, final String newPwd) {
		try {
			// Final so the response handler can update the stored password after success.
			final SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
			JSONObject data = new JSONObject();
			// String.valueOf turns a missing id into the string "null".
			data.put("cafeteriaId", String.valueOf(sp.getString("cafeteriaId", null)));
			data.put("oldPassword", oldPwd);
			data.put("newPassword", newPwd);
			RequestParams params = new RequestParams();
			params.put("data", data.toString());
			// Shown only after the JSON is built, so a build error never leaves the dialog open.
			waitDialog.show();
			mClient.post("https://www.server.example/partnerlogin/1903", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					waitDialog.dismiss();
					try {
						JSONObject jo = new JSONObject(new String(responseBody));
						if (jo.optString("result").equals("1900")) {
							// commit writes at once, before finish, so the stored password is
							// updated by the time the screen closes.
							sp.edit().putString("pwd", newPwd).commit();
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), jo.optString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A body that is not JSON only prints a stack trace; the screen stays open
						// without a message.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					waitDialog.dismiss();
					// The user can retry, since the fields keep their text.
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// A JSON build error only prints a stack trace and sends nothing.
			e.printStackTrace();
		}
	}
}
