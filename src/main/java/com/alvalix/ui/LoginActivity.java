/*
 * The activity is its own HttpResponseListener. login shows the wait dialog and sends the request,
 * and both onSuccess and onFailure close that dialog. The name field starts with the last saved
 * name. Any server result other than 1900 keeps the user on this screen and shows the server's
 * error text.
 */
package com.alvalix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;

import org.json.JSONObject;

/**
 * 登录界面：校验用户名和密码，成功后保存到 User 中，再交给 BootActivity 走同一条登录和进入平台的路径
 */
public class LoginActivity extends BaseActivity implements HttpResponseListener {
	private static final String LOGIN_URL = "https://www.server.example/partnerlogin/1901";
	private EditText nameEdit;
	private EditText pwdEdit;
	private WaitDialog waitDialog;
	private String name;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		waitDialog = new WaitDialog(this);
		nameEdit = (EditText) findViewById(R.id.login_name);
		pwdEdit = (EditText) findViewById(R.id.login_pwd);
		// Starts with the name saved by the last successful login, or empty when no name is
		// stored.
		nameEdit.setText(getSharedPreferences("User", Context.MODE_PRIVATE).getString("name", ""));
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		name = nameEdit.getText().toString().trim();
		// Both fields are trimmed, so a password with leading or trailing spaces is sent without
		// them.
		pwd = pwdEdit.getText().toString().trim();
		if (name.equals("") || pwd.equals("")) {
			Toast.makeText(getApplicationContext(), "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		waitDialog.show();
		RequestParams param = new RequestParams();
		// JSONObject.quote adds the surrounding quotes and escapes characters such as " and \, so
		// a name like a"b still produces valid JSON.
		param.put("data", "{\"partnerName\":" + JSONObject.quote(name) + ",\"password\":" + JSONObject.quote(pwd) + "}");
		requestHttp(param, LOGIN_URL, new HttpResponseHandler(this));
	}

	@Override
	public void onSuccess(JSONObject obj, String url) {
		waitDialog.dismiss();
		if (obj.optString("result").equals("1900")) {
			// 保存账号，BootActivity 用它登录并进入对应的平台
			SharedPreferences.Editor editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
			editor.putString("name", name);
			editor.putString("pwd", pwd);
			// commit writes synchronously, so both values are stored before BootActivity starts
			// and reads them.
			editor.commit();
			startActivity(new Intent(this, BootActivity.class));
			// Finishing removes the login screen from the back stack.
			finish();
		} else {
			Toast.makeText(getApplicationContext(), obj.optString("error"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(Throwable throwable, String url) {
		waitDialog.dismiss();
		Toast.makeText(getApplicationContext(), "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
	}
}
