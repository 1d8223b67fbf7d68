/*
 * Edits the address of a chef or a company. The ids and text start from the ChefDetail passed as
 * address. Tapping the city field opens AddressDialog, and its JSON answer replaces the province,
 * city and area ids. OK checks the input and posts the ids with the typed street address, using
 * the id key and endpoint that AppHolder.chefType selects at save time. A 2000 reply shows a toast
 * and closes, so the calling details screen reloads on resume.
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
import com.alvalix.dialog.AddressDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.util.AppHolder;

import org.json.JSONObject;

/**
 * 地址：省市区用 AddressDialog 选，详细地址手填。私厨（chefType 1）存到 2003，企业经理存到公司的 2012。
 * 调用者传入 address（ChefDetail）。
 */
public class ChefAddressActivity extends BaseActivity implements View.OnClickListener, HttpResponseListener {
	private EditText city, addressView;
	private WaitDialog waitDialog;
	private AddressDialog addressDialog;
	/**
	 * These ids are sent on save. areaId stays empty until a prefilled or picked area exists, and
	 * save refuses to send while it is empty.
	 */
	private String provinceId = "", cityId = "", areaId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_address);
		waitDialog = new WaitDialog(this);
		// Set just before the AddressDialog is constructed, to 30% of AppHolder.width cut down to
		// an int; for example, 1080 gives 324.
		AppHolder.dialogwidth = (int) (AppHolder.width * 0.3);
		addressDialog = new AddressDialog(this);
		city = (EditText) findViewById(R.id.business_address_city);
		addressView = (EditText) findViewById(R.id.business_address);
		ChefDetail chef = (ChefDetail) getIntent().getSerializableExtra("address");
		// ChefDetailsFragment fills areaId with optString, so a missing area arrives as an empty
		// string rather than null. In that case the prefill still runs, but areaId stays empty and
		// save still asks for a city.
		if (chef != null && chef.getAreaId() != null) {
			city.setText(chef.getProvinceName() + chef.getCityName() + chef.getAreaName());
			addressView.setText(chef.getAddress());
			provinceId = chef.getProvinceId();
			cityId = chef.getCityId();
			areaId = chef.getAreaId();
		}
		// The field is not focusable, so a tap runs onClick and opens the dialog instead of the
		// keyboard.
		city.setFocusable(false);
		city.setOnClickListener(this);
		findViewById(R.id.business_address_top_left).setOnClickListener(this);
		findViewById(R.id.business_address_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_address_top_left:
			finish();
			break;
		case R.id.business_address_city:
			addressDialog.showDialogForTiems();
			// Each tap installs a new listener that replaces the old one. It reads address, proId,
			// cityId and disId from the JSON string the dialog returns.
			addressDialog.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String string) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						city.setText(jsonObject.optString("address"));
						provinceId = jsonObject.optString("proId");
						cityId = jsonObject.optString("cityId");
						areaId = jsonObject.optString("disId");
					} catch (Exception e) {
						Log.d("ChefAddressActivity", e.getMessage());
					}
					addressDialog.dismiss();
				}
			});
			break;
		case R.id.business_address_ok:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// The street address is trimmed, so a field of spaces counts as empty.
		if (areaId.equals("") || addressView.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请选择所在城市并输入详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
			boolean chef = "1".equals(AppHolder.chefType);
			JSONObject data = new JSONObject();
			// cafeteriaId from the User preferences is the id under either key.
			data.put(chef ? "chefId" : "compId", String.valueOf(sp.getString("cafeteriaId", null)));
			data.put("provinceId", provinceId);
			data.put("cityId", cityId);
			data.put("areaId", areaId);
			data.put("address", addressView.getText().toString().trim());
			RequestParams params = new RequestParams();
			params.put("data", data.toString());
			waitDialog.show();
			requestHttp(params, chef ? "http://www.service.example/partnerChefInfo/2003"
					: "http://www.service.example/partnerChefInfo/2012", new HttpResponseHandler(this));
		} catch (Exception e) {
			// Errors while building the JSON are only logged, before the wait dialog is shown.
			Log.d("ChefAddressActivity", e.getMessage());
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		Log.d("ChefAddressActivity onFailure", action + "===" + throwable.getMessage());
		// A network failure only closes the wait dialog; the picked area and the typed text
		// remain.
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
