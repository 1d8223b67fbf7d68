/*
 * Shows a single button that sends a request for the cafeteria stored in the "User" preferences.
 * onCreate relabels the button and wires it to applyDdf, and wires the back image to finish.
 * applyDdf posts the cafeteria id. When the result is "3600", it relabels the button to show the
 * request is pending, and the screen stays open. Other results go to Utils.toastError. An
 * exception while sending opens BootActivity.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApplyDdfActivity extends Activity {
	
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private ImageView order_details_top_left;
	private Button submit;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_rule_activity);
		submit = (Button)findViewById(R.id.submit);
		// The layout's button text is replaced here before any request is made.
		submit.setText("申请开通到店付");
		waitDialog = new WaitDialog(this);
		
		order_details_top_left = (ImageView)findViewById(R.id.order_details_top_left);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyDdf();
			}
		});
		order_details_top_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void applyDdf() {
		try {
			String cafeteriaId = getSharedPreferences("User", Context.MODE_PRIVATE).getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// Built by concatenation with single quotes instead of a JSONObject; for example, id
			// 42 gives {'cafeteriaId':'42'}.
			params.put("data", "{'cafeteriaId':'" + cafeteriaId + "'}");
			waitDialog.show();

			mClient.post("http://api.partner.example/partnerArrival/3611", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// The raw reply is logged only after it has parsed as JSON.
								Log.d("ApplyDdfActivity", "onSuccess" + response);
								String result = jsonObject.optString("result");
								String error = jsonObject.optString("error");
								// A result of "3600" changes only the button label and leaves the
								// button clickable; any other result passes the server's error
								// text to Utils.toastError.
								if (result.equals("3600")) {
									submit.setText("到店付已申请,审核中");
								} else {
									Utils.toastError(ApplyDdfActivity.this, error);
								}
								// The dialog is dismissed on both branches once the reply has been
								// handled.
								waitDialog.dismiss();
							} catch (Exception e) {
								// An unparseable reply only dismisses the dialog and prints the
								// trace, with no message to the user.
								waitDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Covers transport errors and non-2xx statuses, which AsyncHttpClient
							// routes to onFailure.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent it = new Intent(ApplyDdfActivity.this,BootActivity.class);
			startActivity(it);
		}
	}
}
