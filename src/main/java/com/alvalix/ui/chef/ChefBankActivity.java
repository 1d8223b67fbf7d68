/*
 * Edits bank card details, prefilled from the bankName, bankNum and accountName extras. OK trims
 * the three fields and checks them on the device. It then posts them under the chef id or the
 * company id, as AppHolder.chefType selects. A 2000 reply shows a toast and closes; any other
 * reply shows the server's error and keeps the form.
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
import com.alvalix.util.AppHolder;

import org.json.JSONObject;

/**
 * 银行卡：私厨（chefType 1）存到 2003，企业经理存到公司的 2012（与 ChefRangeActivity 相同）。
 * 调用者传入 bankName、bankNum、accountName。
 */
public class ChefBankActivity extends BaseActivity implements View.OnClickListener, HttpResponseListener {
	private EditText bankName, bankNum, accountName;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_bank);
		waitDialog = new WaitDialog(this);
		bankName = (EditText) findViewById(R.id.chef_bank_name);
		bankNum = (EditText) findViewById(R.id.chef_bank_num);
		accountName = (EditText) findViewById(R.id.chef_bank_account);
		bankName.setText(getIntent().getStringExtra("bankName"));
		bankNum.setText(getIntent().getStringExtra("bankNum"));
		accountName.setText(getIntent().getStringExtra("accountName"));
		findViewById(R.id.chef_bank_backimg).setOnClickListener(this);
		findViewById(R.id.chef_bank_okbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chef_bank_backimg) {
			finish();
			return;
		}
		String name = bankName.getText().toString().trim();
		String num = bankNum.getText().toString().trim();
		String account = accountName.getText().toString().trim();
		// The card number must be 12 to 19 digits and nothing else. For example, '123456789012'
		// passes, but an 11-digit number fails, and so does '6222 1234 5678 9012', because trim
		// only strips the ends.
		if (name.equals("") || account.equals("") || !num.matches("\\d{12,19}")) {
			Toast.makeText(this, "请填写正确的银行卡信息", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
			boolean chef = "1".equals(AppHolder.chefType);
			JSONObject data = new JSONObject();
			// The key and the endpoint are chosen by the same flag, so chefId always goes with the
			// chef endpoint and compId with the company endpoint.
			data.put(chef ? "chefId" : "compId", String.valueOf(sp.getString("cafeteriaId", null)));
			data.put("bankName", name);
			data.put("bankNumber", num);
			data.put("accountName", account);
			RequestParams params = new RequestParams();
			params.put("data", data.toString());
			waitDialog.show();
			requestHttp(params, chef ? "http://www.service.example/partnerChefInfo/2003"
					: "http://www.service.example/partnerChefInfo/2012", new HttpResponseHandler(this));
		} catch (Exception e) {
			// JSON build errors are only logged, and the wait dialog is never shown for them.
			Log.d("ChefBankActivity", e.getMessage());
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("ChefBankActivity onFailure", action + "===" + throwable.getMessage());
		// A network failure just closes the wait dialog; the typed values remain.
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		waitDialog.dismiss();
		if (response.optString("result").equals("2000")) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), response.optString("error"), Toast.LENGTH_SHORT).show();
		}
	}
}
