/*
 * Lets the user change a business's region and street address and sends the change to the server.
 * onCreate creates the wait dialog and then calls initView. initView fills the fields from the
 * BusinessInfo passed in the launching Intent under "Value", seeds the three region ids from it
 * and calls initLinster. initLinster wires the back image, the region field and the OK button.
 * Picking a region in AddressDialog overwrites the region ids, and OK runs loadDate, which posts
 * them with the typed street text and closes the screen when the server answers "2300". An
 * exception during setup or sending opens BootActivity instead.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.AddressDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.BusinessInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity {

	private ImageView imageView;
	private EditText city, addressView;
	private Button okbtn;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private WaitDialog waitDialog;
	private AddressDialog addressDialog;
	private BusinessInfo bus;
	/**
	 * The region ids start from the BusinessInfo and are replaced each time the address dialog
	 * returns, so loadDate sends whatever they hold when OK is tapped; detailAddress is never
	 * assigned here.
	 */
	private String provinceId, cityId, districtId, detailAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_address);
		waitDialog = new WaitDialog(AddressActivity.this);
		initView();
	}

	private void initView() {
		try {
			// Sets the shared dialog width to 30% of the stored width, truncated by the int cast;
			// for example, 1080 gives 324.
			AppHolder.dialogwidth = (int) (AppHolder.width * 0.3);
			imageView = (ImageView) findViewById(R.id.business_address_top_left);
			city = (EditText) findViewById(R.id.business_address_city);
			addressView = (EditText) findViewById(R.id.business_address);
			okbtn = (Button) findViewById(R.id.business_address_ok);
			// If the Intent has no extras, the dereference throws and the catch below starts
			// BootActivity, so the form is never filled.
			bus = (BusinessInfo) AddressActivity.this.getIntent().getExtras()
					.getSerializable("Value");
			// Province, city and area names are joined with no separator.
			city.setText(bus.getProvinceName() + bus.getCityName()
					+ bus.getAreaName());
			addressView.setText(bus.getAddress());
			provinceId = bus.getProvinceId();
			cityId = bus.getCityId();
			districtId = bus.getAreaId();
			addressDialog = new AddressDialog(AddressActivity.this);
			initLinster();
		} catch (Exception e) {
			Intent it = new Intent(AddressActivity.this, BootActivity.class);
			startActivity(it);
		}
	}

	private void initLinster() {
		try {
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AddressActivity.this.finish();
				}
			});
			city.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap on the region field shows the dialog again and installs a fresh
					// listener on it.
					addressDialog.showDialogForTiems();
					addressDialog.setLinstener(new OnGetTimesListener() {

						@Override
						public void getString(String string) {
							try {
								// The dialog's reply is read as JSON with keys address, proId,
								// cityId and disId; optString gives "" for a missing key. If
								// parsing fails, the old text and ids stay, and the dialog is
								// still dismissed.
								JSONObject jsonObject = new JSONObject(string);
								city.setText((jsonObject.optString("address")));
								provinceId = jsonObject.optString("proId");
								cityId = jsonObject.optString("cityId");
								districtId = jsonObject.optString("disId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							addressDialog.dismiss();
						}
					});

				}
			});
			okbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadDate();
				}
			});
		} catch (Exception e) {
			Intent it = new Intent(AddressActivity.this, BootActivity.class);
			startActivity(it);
		}
	}

	private void loadDate() {
		try {
			// Whitespace-only text counts as empty and stops the send; the region ids are not
			// checked.
			if (addressView.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入详细地址",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Returns null when nothing was stored, and String.valueOf then puts the text "null"
			// into the payload.
			String cafeteriaId = getSharedPreferences("User",
					Context.MODE_PRIVATE).getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// built as a JSON object so quotes in the address are escaped
			JSONObject data = new JSONObject();
			data.put("cafeteriaId", String.valueOf(cafeteriaId));
			data.put("provinceId", String.valueOf(provinceId));
			data.put("cityId", String.valueOf(cityId));
			data.put("districtId", String.valueOf(districtId));
			data.put("detailAddress", addressView.getText().toString());
			// The whole JSON object travels as the single form field "data".
			params.put("data", data.toString());
			// Shown before the asynchronous post; each callback path below dismisses it.
			waitDialog.show();
			mClient.post("http://api.partner.example/partnerInstall/2304", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String result = jsonObject.optString("result");
								String error = jsonObject.optString("error");
								// Only a result of "2300" closes the screen; any other result
								// toasts the server's error text, which is "" when the reply has
								// no error key.
								if (result.equals("2300")) {
									waitDialog.dismiss();
									finish();
								} else {
									waitDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											error, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(), "地址修改失败，请重试",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// AsyncHttpClient calls onFailure for transport errors and non-2xx
							// statuses, so the dialog must be dismissed here as well.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent it = new Intent(AddressActivity.this, BootActivity.class);
			startActivity(it);
		}
	}
}
