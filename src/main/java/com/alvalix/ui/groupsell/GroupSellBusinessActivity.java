/*
 * Shows a merchant-info edit screen, pre-fills it from the "User" shared preferences, lets the
 * user pick a region through AddressDialog, and posts the edited phone, region ids and address to
 * a server. The province, city and district ids are shared fields: initView loads them from
 * preferences, the region picker's callback overwrites them, and loadDate sends whatever values
 * they hold at submit time. A WaitDialog is shown for the duration of the request and dismissed on
 * every response path.
 */
package com.alvalix.ui.groupsell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.AddressDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.util.AppHolder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSellBusinessActivity extends Activity {
	private ImageView backImg;
	private Button okBtn;
	private TextView quyuView;
	private TextView usernameView;
	private TextView nameView;
	private EditText phoneView;
	private EditText addressView;
	/**
	 * Shown just before the POST is sent and dismissed in every success, error and failure branch
	 * of the response handler.
	 */
	private WaitDialog waitDialog;
	private AddressDialog addressDialog;
	/**
	 * Holds "" when no stored or picked value exists, since both preferences and optString default
	 * to the empty string.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;
	
	private AsyncHttpClient mClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupsell_business);
		waitDialog = new WaitDialog(this);
		addressDialog = new AddressDialog(this);
		// Stores a dialog width of 30% of the screen width in the static AppHolder, e.g. 1080 px
		// gives 324.
		AppHolder.dialogwidth = (int) (AppHolder.width * 0.3);
		initView();
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.groupsell_business_top_left);
		okBtn = (Button) findViewById(R.id.groupsell_business_okbtn);
		quyuView = (TextView) findViewById(R.id.groupsell_business_quyu);
		nameView = (TextView) findViewById(R.id.groupsell_business_name);
		phoneView = (EditText) findViewById(R.id.groupsell_business_phone);
		addressView = (EditText) findViewById(R.id.groupsell_business_address);
		usernameView = (TextView) findViewById(R.id.groupsell_business_userName);
		// The preferences file uses "country" keys for the district level, so countryName and
		// countryId feed the district display and districtId.
		SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		usernameView.setText(sp.getString("name", ""));
		nameView.setText(sp.getString("hallName", ""));
		phoneView.setText(sp.getString("mobile", ""));
		quyuView.setText(sp.getString("provinceName", "") + sp.getString("cityName", "") + sp.getString("countryName", ""));
		provinceId = sp.getString("provinceId", "");
		cityId = sp.getString("cityId", "");
		districtId = sp.getString("countryId", "");
		addressView.setText(sp.getString("address", ""));
		initLinstenter();
	}

	private void initLinstenter() {
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Submission runs only from this button, and each tap can send another request.
				loadDate();

			}
		});
		quyuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The selection arrives as JSON holding address, proId, cityId and disId, and it
				// replaces both the displayed region and the ids that loadDate sends.
				addressDialog.showDialogForTiems();
				addressDialog.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String str) {
						try {
							JSONObject object = new JSONObject(str);
							// optString yields "" for any missing key, so a partial result clears
							// the matching field instead of keeping the old value.
							quyuView.setText(object.optString("address"));
							provinceId = object.optString("proId");
							cityId = object.optString("cityId");
							districtId = object.optString("disId");
						} catch (JSONException e) {
							// On a parse error the earlier region and ids stay unchanged, but the
							// dialog is still dismissed below.
							e.printStackTrace();
						}
						addressDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 提交商家信息
	 */
	private void loadDate() {
		// Only spaces are stripped, so "   " counts as empty and blocks submission, while a tab or
		// newline does not.
		if (phoneView.getText() == null || phoneView.getText().toString().replace(" ", "").equals("")) {
			Toast.makeText(getApplicationContext(), "商家电话不能为空", Toast.LENGTH_SHORT).show();
		} else if (addressView.getText() == null || addressView.getText().toString().replace(" ", "").equals("")) {
			Toast.makeText(getApplicationContext(), "商家地址不能为空", Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
			String cafeteriaId = sp.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// The payload is a single-quoted JSON-style string, so free-text fields pass through
			// escape, e.g. O'Neil becomes O\'Neil. The ids are inserted as they are.
			params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','mobile':'" + escape(phoneView.getText().toString()) + "','provinceId':'" + provinceId + "','cityId':'"
					+ cityId + "','countryId':'" + districtId + "','address':'" + escape(addressView.getText().toString()) + "'}");
			waitDialog.show();
			mClient.post("http://www.shop.example/gPartner/2704", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					// Decodes the body with the platform default charset.
					String value = new String(bytes);
					try {
						JSONObject object = new JSONObject(value);
						String result = object.optString("result");
						String error = object.optString("error");
						// Only the result code "2700" counts as success. Any other code shows the
						// server's error text, which is empty if the key is absent.
						if (result.equals("2700")) {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "信息修改成功", Toast.LENGTH_SHORT).show();
						} else {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "信息修改失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Escapes user input for use inside a single-quoted JSON string value.
	 */
	private static String escape(String value) {
		// Backslashes must be doubled first. If quotes were escaped first, the backslash added
		// before each quote would be doubled too, turning a'b into a\\'b instead of a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
