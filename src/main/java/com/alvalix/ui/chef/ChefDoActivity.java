/*
 * Shows a list of activities passed in by the caller and submits each one's state back to the
 * server in one request. initView takes the serialized ActiveInfo list from the intent extras,
 * reads the chef id from its first element and hands the list to BusinessActListAdapter. The OK
 * button then serializes that same list instance, and onSuccess finishes on result "2000" or
 * toasts the error.
 */
package com.alvalix.ui.chef;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.adapter.BusinessActListAdapter;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ActiveInfo;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.OrderDetailsListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChefDoActivity extends BaseActivity implements
		HttpResponseListener {
	private OrderDetailsListView listView;
	private Button okbtn;
	private ImageView backImg;
	private BusinessActListAdapter actListAdapter;
	private List<ActiveInfo> list = new ArrayList<ActiveInfo>();
	private String chefId = "";
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.business_act);
		waitDialog = new WaitDialog(this);

		initView();
	}

	private void initView() {
		listView = (OrderDetailsListView) findViewById(R.id.business_act_list);
		backImg = (ImageView) findViewById(R.id.business_act_top_left);
		okbtn = (Button) findViewById(R.id.business_act_btn);
		initLinster();
		// 获取当前界面的活动集合
		list = (List<ActiveInfo>) this.getIntent().getExtras()
				.getSerializable("activityinfo");
		listView.setDivider(null);
		// 获取厨师Id;
		chefId = list.get(0).getChefId();
		actListAdapter = new BusinessActListAdapter(this, list);
		listView.setAdapter(actListAdapter);
	}

	private void initLinster() {
		// The try covers only the listener setup; an exception there launches BootActivity.
		try {
			backImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 返回按钮
					finish();
				}
			});
			// 确定按钮
			okbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					waitDialog.show();
					loadDate();
				}
			});
		} catch (Exception e) {

			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);

		}
	}

	private void loadDate() {
		RequestParams params = new RequestParams();
		// Builds the array by hand: each item becomes {'activityId':'…','status':'…'} and a comma
		// follows every item but the last, so two items give [{…},{…}] and an empty list gives [].
		String activity = "[";
		for (int i = 0; i < list.size(); i++) {
			activity += "{'activityId':'" + list.get(i).getActivityId() + "'"
					+ "," + "'status':'" + list.get(i).getActivestate() + "'"
					+ "}";
			if (i < list.size() - 1) {
				activity += ",";
			}
		}
		activity += "]";
		// Wraps the chef id and the array into {'chefId':'…','activity':[…]} and sends it as the
		// data string.
		params.put("data", "{'chefId':'" + chefId + "'" + "," + "'activity':"
				+ activity + "}");
		requestHttp(params, "http://www.chefapp.example/partnerChefInfo/2014",
				new HttpResponseHandler(this));
	}

	@Override
	public void onFailure(Throwable e, String error) {
		Log.d("ChefDoActivity onFailure", error + "===" + e.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String error) {
		String resultcode = response.optString("result");
		String errorcode = response.optString("error");
		// On success the screen closes with no message; any other result toasts the server's error
		// text and keeps the screen open.
		if (resultcode.equals("2000")) {
			finish();
			waitDialog.dismiss();
		} else {
			waitDialog.dismiss();
			Toast.makeText(this, errorcode, Toast.LENGTH_SHORT).show();
		}
	}

}
