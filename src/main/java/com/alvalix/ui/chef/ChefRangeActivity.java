/*
 * Lets the chef pick a delivery distance and send it to the server. initView reads the selectable
 * distances and the current distance from the launching Intent. The range row opens a
 * SelectorDialog whose callback stores the choice in strRange, and the OK button sends that value
 * through changeRange. The reply arrives in onSuccess or onFailure, which close the wait dialog; a
 * "2000" result also closes the screen.
 */
package com.alvalix.ui.chef;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.SelectorDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 厨师配送范围
 */
public class ChefRangeActivity extends BaseActivity implements HttpResponseListener {

	private RelativeLayout rl_range;
	private TextView range;
	/**
	 * Choices shown by the selector; replaced by the Intent's "ranges" list when one is supplied.
	 */
	private List<String> sendRanges = new ArrayList<String>();
	private ImageView backimg;
	private Button okBtn;
	private WaitDialog waitDialog;
	private SharedPreferences sp;
	/**
	 * Stays empty unless the Intent carries "ranges", because the preference lookup happens only
	 * inside that branch of initView.
	 */
	private String chefId = "";
	/**
	 * Distance the user picked, without the unit suffix; stays empty until a choice is made in the
	 * selector.
	 */
	private String strRange = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chef_range);
		initView();
		initLinster();
	}

	private void initView() {
		waitDialog = new WaitDialog(this);
		rl_range = (RelativeLayout) findViewById(R.id.chef_range_RL);
		range = (TextView) findViewById(R.id.chef_range);
		backimg = (ImageView) findViewById(R.id.chef_range_dbackimg);
		okBtn = (Button) findViewById(R.id.range_okbtn);

		if (getIntent().getStringArrayListExtra("ranges") != null) {
			sendRanges = getIntent().getStringArrayListExtra("ranges");
			// The hint shows the current distance with the metre suffix, e.g. a disRange of "3000"
			// becomes "3000米".
			range.setHint(getIntent().getExtras().getString("disRange") + "米");
			sp = getSharedPreferences("User", MODE_PRIVATE);
			chefId = sp.getString("cafeteriaId", null);
		}

	}

	/**
	 * Picks the endpoint and the JSON key from AppHolder.chefType: "1" sends chefId under "chefId"
	 * to 2003, any value other than "1" or "2" sends it under "compId" to 2012, and "2" sends no
	 * request. Both values are concatenated in as quoted JSON strings.
	 */
	private void changeRange() {
		if (AppHolder.chefType.equals("1")) {
			RequestParams paramsSend = new RequestParams(); // 上送参数

			paramsSend.put("data", "{\"chefId\":\"" + chefId + "\",\"disRange\":\"" + strRange + "\"}");
			requestHttp(paramsSend, "http://www.service.example/partnerChefInfo/2003",
					new HttpResponseHandler(this));
		} else if (!AppHolder.chefType.equals("2")) {
			RequestParams paramsSend = new RequestParams(); // 上送参数

			paramsSend.put("data", "{\"compId\":\"" + chefId + "\",\"disRange\":\"" + strRange + "\"}");
			requestHttp(paramsSend, "http://www.service.example/partnerChefInfo/2012",
					new HttpResponseHandler(this));
		}
	}

	private void initLinster() {
		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no new choice, the current distance from the Intent is sent back, so
				// pressing OK without choosing still issues a request.
				if (strRange.length() <= 0) {
					strRange = getIntent().getExtras().getString("disRange");
				}
				waitDialog.show();
				changeRange();
			}
		});

		rl_range.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener sets strRange only when an item is chosen; e.g. choosing "500"
				// shows "500米" and a later OK press sends "500".
				final SelectorDialog dialog = new SelectorDialog(ChefRangeActivity.this, 0);
				dialog.showDialogForTiems(sendRanges);
				dialog.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String str) {
						range.setText(str + "米");
						dialog.dismiss();
						strRange = str;
					}
				});
			}
		});
	}

	@Override
	public void onFailure(Throwable throwable, String url) {
		Log.d("ChefRangeActivity onFailure", url + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String url) {
		// Only "2000" counts as success; any other result shows the server's "error" text. Both
		// branches dismiss the wait dialog before finishing or toasting.
		String success = response.optString("result");
		String error = response.optString("error");
		if (success.equals("2000")) {
			waitDialog.dismiss();
			finish();
			Toast.makeText(ChefRangeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
		} else {
			waitDialog.dismiss();
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
