/*
 * Lists the cafeteria's discount rules fetched from a remote service and opens AddRuleActivity to
 * add one. loadDate posts the cafeteriaId from the "User" preferences in onCreate, on every
 * onResume and after AddRuleActivity returns RESULT_OK. A reply whose result is "3600" is parsed
 * into ddfActiveInfolist, and initLayout turns that list into one DdfFavView per entry inside
 * datalistLayout. The list is the state shared between the response callback and initLayout, and
 * it is cleared at the start of each successful parse so that repeated loads do not duplicate
 * rows.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.DdfActiveInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.view.DdfFavView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class YouHuiRuleActivity extends Activity implements View.OnClickListener {
	/**
	 * 5 << 10 is 5120, the request code passed to startActivityForResult and compared in
	 * onActivityResult.
	 */
	private final int activityForResultToAddRule = 5 << 10;

	private Button submit;
	private ImageView order_details_top_left;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private LinearLayout datalistLayout;
	/** 自定义等待框 */
	private WaitDialog waitDialog;

	private ArrayList<DdfActiveInfo> ddfActiveInfolist = new ArrayList<DdfActiveInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_rule_activity);

		submit = (Button) findViewById(R.id.submit);
		order_details_top_left = (ImageView) findViewById(R.id.order_details_top_left);
		datalistLayout = (LinearLayout) findViewById(R.id.ddf_fav_list);

		submit.setOnClickListener(this);
		order_details_top_left.setOnClickListener(this);
		waitDialog = new WaitDialog(this);

		// onResume follows onCreate, so a fresh start sends two requests. Because each "3600"
		// reply clears the list before adding to it, the second reply replaces the first instead
		// of doubling it.
		loadDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDate();
	}

	/**
	 * 加载数据
	 */
	private void loadDate() {
		try {
			SharedPreferences userInfo = getSharedPreferences("User", Context.MODE_PRIVATE);
			String cafeteriaId = userInfo.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
			// Each callback path dismisses the dialog, whether the result matches, differs or
			// parsing throws.
			waitDialog.show();
			String url = "http://www.service.example/partnerArrival/3614";
			mClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String info = new String(arg2);
					try {
						JSONObject result = new JSONObject(info);
						Log.d("YouHUiRuleActivity", "onSuccess" + info);
						String resultInfo = result.optString("result");
						String error = result.optString("error");
						// Only "3600" changes the list or the views. Any other result leaves the
						// previous rows on screen and shows no message.
						if (resultInfo.equals("3600")) {
							ddfActiveInfolist.clear();
							// Entries are built in a temporary list and copied in only after the
							// loop, so a throw partway through leaves ddfActiveInfolist empty
							// rather than partly filled, while the old rows stay displayed.
							ArrayList<DdfActiveInfo> _ddfActiveInfolist = new ArrayList<DdfActiveInfo>();
							JSONArray subtractList = result
									.optJSONArray("subtractList");
							if (subtractList != null
									&& subtractList.length() > 0) {
								for (int i = 0; i < subtractList.length(); i++) {
									DdfActiveInfo ddfActiveInfo = new DdfActiveInfo();
									// An element that is not a JSON object makes this cast throw,
									// and the catch below handles it.
									JSONObject subtract = (JSONObject) subtractList
											.opt(i);
									// Keys are read exactly as written here, including the capital
									// in "ActEndTime"; optString gives "" for any key the element
									// lacks.
									ddfActiveInfo.setActStartTime(subtract
											.optString("actStartTime"));
									ddfActiveInfo
											.setActEndTime(subtract
													.optString("ActEndTime"));
									ddfActiveInfo
											.setFirstEmployEndTime(subtract
													.optString("firstEmployEndTime"));
									ddfActiveInfo
											.setFirstEmployEtartEime(subtract
													.optString("firstEmployEtartEime"));
									ddfActiveInfo.setInstruction(subtract
											.optString("instruction"));
									ddfActiveInfo
											.setSecondEmployEndEime(subtract
													.optString("secondEmployEndEime"));
									ddfActiveInfo
											.setSecondEmployEtartEime(subtract
													.optString("secondEmployEtartEime"));
									String status = subtract
											.optString("status");
									ddfActiveInfo.setStatus(status);
									ddfActiveInfo.setSubtractId(subtract
											.optString("subtractId"));
									ddfActiveInfo.setSubtractName(subtract
											.optString("subtractName"));
									ddfActiveInfo.setSubtractRelId(subtract
											.optString("subtractRelId"));
									ddfActiveInfo.setWeeks(subtract
											.optString("weeks"));
									_ddfActiveInfolist.add(ddfActiveInfo);
								}
								ddfActiveInfolist.addAll(_ddfActiveInfolist);
							}
							// An empty subtractList skips initLayout and clears the rows from an
							// earlier load.
							if (ddfActiveInfolist != null
									&& ddfActiveInfolist.size() > 0) {

								initLayout();
							} else {
								datalistLayout.removeAllViews();
							}
						}
						waitDialog.dismiss();
					} catch (Exception e) {
						waitDialog.dismiss();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// Only failures while building or sending the request reach this catch, because errors
			// inside the callbacks are caught there.
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initLayout() {
		if (ddfActiveInfolist != null && ddfActiveInfolist.size() > 0) {
			int i = datalistLayout.getChildCount();
			Log.d("", "长度" + i);
			datalistLayout.removeAllViews();

			// removeAllViews has just left zero children, so this loop rebuilds every row from
			// ddfActiveInfolist in list order.
			if (datalistLayout.getChildCount() <= 0) {
				for (DdfActiveInfo ddfActiveInfo : ddfActiveInfolist) {
					DdfFavView v = new DdfFavView(YouHuiRuleActivity.this);
					v.setData(ddfActiveInfo);
					datalistLayout.addView(v);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_details_top_left:
			finish();
			break;
		case R.id.submit:
			Intent stepIntent = new Intent(YouHuiRuleActivity.this,
					AddRuleActivity.class);
			startActivityForResult(stepIntent, activityForResultToAddRule);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onResume also runs when this activity comes back, so a successful add loads twice and a
		// cancelled add still reloads once.
		if (requestCode == activityForResultToAddRule
				&& resultCode == Activity.RESULT_OK) {
			loadDate();
		}

	}

}
