/*
 * Lets a chef change a phone number: the field is prefilled from the ChefDetail in the "phone"
 * extra, the input is checked with Utils.isMobileNO, and the number is posted with the stored
 * cafeteriaId. A result of "2000" closes the screen; any other result shows the server's error
 * text.
 */
package com.alvalix.ui.chef;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChefPhoneActivity extends BaseActivity implements View.OnClickListener,
		HttpResponseListener {
	private Button okBtn;
	private ImageView backImg;
	private EditText phone;
	private SharedPreferences sp;
	private Bundle bd;
	/**
	 * Serializable extra read under the key "phone"; when it is null the field starts empty.
	 */
	ChefDetail chef;
	private WaitDialog waitDialog;
	private String mobile = "";
	private String chefId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_phone);
		waitDialog = new WaitDialog(this);
		init();
	}

	private void init() {
		backImg = (ImageView) findViewById(R.id.chef_phone_left);
		okBtn = (Button) findViewById(R.id.phone_okbtn);
		phone = (EditText) findViewById(R.id.chef_phoneET);
		bd = getIntent().getExtras();
		chef = (ChefDetail) bd.getSerializable("phone");
		if (chef != null) {
			phone.setText(chef.getMobile());
		}
		backImg.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		sp = getSharedPreferences("User", MODE_PRIVATE);
		chefId = sp.getString("cafeteriaId", null);
	}

	/**
	 * Posts chefId and the validated mobile as {"chefId":"...","mobile":"..."}; chefId is the text
	 * null if no cafeteriaId is stored.
	 */
	private void changeRange() {
		RequestParams params = new RequestParams();
		String data = "{\"chefId\":\"" + chefId + "\",\"mobile\":\"" + mobile
				+ "\"}";
		params.put("data", data);
		requestHttp(params,
				"http://www.chef-orders.example/partnerChefInfo/2003",
				new HttpResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chef_phone_left:
			finish();
			break;
		case R.id.phone_okbtn:
			// Appending "" turns the EditText content into a String.
			mobile = phone.getText() + "";
			// Invalid input stops here, before the wait dialog or any request.
			if (!Utils.isMobileNO(mobile)) {
				Toast.makeText(ChefPhoneActivity.this, "手机号码格式不正确",
						Toast.LENGTH_SHORT).show();
				break;
			}
			waitDialog.show();
			changeRange();
			break;
		default:
			break;
		}

	}

	@Override
	public void onFailure(Throwable throwable, String tag) {
		Log.d("ChefPhoneActivity onFailure", tag + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String tag) {
		String resultcode = response.optString("result");
		// Unlike the other chef screens, this endpoint's success code is checked as "2000", and
		// the tag is not compared.
		if (resultcode.equals("2000")) {
			waitDialog.dismiss();
			finish();
			Toast.makeText(ChefPhoneActivity.this, "修改成功", Toast.LENGTH_SHORT)
					.show();
		} else {
			waitDialog.dismiss();
			Toast.makeText(getApplicationContext(), response.optString("error"), Toast.LENGTH_SHORT).show();
		}
	}
}
