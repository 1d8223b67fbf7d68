/*
 * Changes the chef's password. OK checks on the device that the old and new passwords are filled
 * in and that the new one was typed the same way twice. It then posts both with the cafeteriaId
 * from preferences. Only a 2000 reply writes the new password to the User preferences as pwd and
 * closes; other replies show the error.
 */
package com.alvalix.ui.chef;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
 * 厨师修改密码：原密码由服务端核对，新密码输两次；成功后存为登录用的 pwd。
 */
public class ChefChangePswActivity extends BaseActivity implements View.OnClickListener, HttpResponseListener {
	private EditText oldPsw, newPsw, againPsw;
	private WaitDialog waitDialog;
	/**
	 * Holds the new password from the latest submit, so that onSuccess stores exactly the value
	 * that was sent.
	 */
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_change_psw);
		waitDialog = new WaitDialog(this);
		oldPsw = (EditText) findViewById(R.id.chef_psw_old);
		newPsw = (EditText) findViewById(R.id.chef_psw_new);
		againPsw = (EditText) findViewById(R.id.chef_psw_again);
		findViewById(R.id.chef_psw_backimg).setOnClickListener(this);
		findViewById(R.id.chef_psw_okbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chef_psw_backimg) {
			finish();
			return;
		}
		// Passwords are not trimmed, so leading and trailing spaces count as characters; a single
		// space is not empty and passes.
		password = newPsw.getText().toString();
		if (oldPsw.getText().toString().equals("") || password.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password.equals(againPsw.getText().toString())) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// Both passwords go through JSONObject.quote. The id is placed between literal quotes as
		// it stands.
		params.put("data", "{\"chefId\":\"" + sp.getString("cafeteriaId", null) + "\",\"oldPassword\":"
				+ JSONObject.quote(oldPsw.getText().toString()) + ",\"password\":" + JSONObject.quote(password) + "}");
		waitDialog.show();
		requestHttp(params, "https://www.chefapp.example/partnerChefInfo/2003", new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("ChefChangePswActivity onFailure", action + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		waitDialog.dismiss();
		if (response.optString("result").equals("2000")) {
			// commit writes pwd synchronously, before finish closes the screen.
			getSharedPreferences("User", MODE_PRIVATE).edit().putString("pwd", password).commit();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), response.optString("error"), Toast.LENGTH_SHORT).show();
		}
	}
}
