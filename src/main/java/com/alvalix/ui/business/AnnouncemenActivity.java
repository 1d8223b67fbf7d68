/*
 * Shows the cafeteria's announcement text passed in the launching Intent under "Value" and submits
 * it to the server. initView fills the text view, creates the wait dialog and calls initLinster,
 * which wires the back image to finish and the OK button to loadDate. loadDate rejects blank text
 * and then posts the cafeteria id, the text and actionType 1 as one JSON "data" field. It closes
 * the screen when the result is "2300" and otherwise toasts the server's error. An exception
 * during setup or sending opens BootActivity.
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.ui.BootActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class AnnouncemenActivity extends Activity{

	private ImageView imageView;
	private TextView announcemen;
	private Button okBtn;
	private WaitDialog waitDialog;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_announ);
		initView();
	}
	
	private void initView() {
		try {
			imageView = (ImageView) findViewById(R.id.business_notice_top_left);
			// The announcement is held in a TextView, and loadDate reads it back from this view at
			// click time.
			announcemen = (TextView) findViewById(R.id.hallIntroduce);
			okBtn = (Button) findViewById(R.id.business_announ_okbtn);
			Intent it = getIntent();
			Bundle bundle = it.getExtras();
			// With no extras, getExtras returns null, this line throws, and the catch starts
			// BootActivity before the listeners are set.
			announcemen.setText(bundle.getString("Value"));
			// loadDate shows and dismisses this dialog around each request.
			waitDialog = new WaitDialog(AnnouncemenActivity.this);
			initLinster();
		} catch (Exception e) {
			Intent it = new Intent(AnnouncemenActivity.this, BootActivity.class);
			startActivity(it);
		}
	}

	private void initLinster() {
		try {
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AnnouncemenActivity.this.finish();
				}
			});
			okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadDate();
				}
			});
		} catch (Exception e) {
			Intent it = new Intent(AnnouncemenActivity.this, BootActivity.class);
			startActivity(it);
		}
	}

	private void loadDate() {
		try {
			String annouString = announcemen.getText().toString();
			// Text made only of whitespace is rejected with a toast, and no request is sent.
			if (annouString.trim().equals("")||annouString==null) {
				Toast.makeText(getApplicationContext(), "公告内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Taken from the "User" preferences; an id that was never stored becomes the text
			// "null" through String.valueOf.
			String cafeteriaId = getSharedPreferences("User",
					Context.MODE_PRIVATE).getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// built as a JSON object so quotes in the content are escaped
			JSONObject data = new JSONObject();
			data.put("cafeteriaId", String.valueOf(cafeteriaId));
			data.put("content", annouString);
			// actionType goes out as the JSON number 1, while the id goes out as a string.
			data.put("actionType", 1);
			params.put("data", data.toString());
			// Shown before the asynchronous post; success, parse error and failure each dismiss
			// it.
			waitDialog.show();
			
			mClient.post("http://api.partner.example/partnerInstall/2305", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String result = jsonObject.optString("result");
								String error = jsonObject.optString("error");
								// Only result "2300" closes the screen; other results toast the
								// server's error text, which is "" if absent.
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
								Toast.makeText(getApplicationContext(), "服务器返回数据异常，请稍后确认公告是否已保存",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Transport errors and non-2xx statuses land here, leaving the screen
							// open for another try.
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Intent it = new Intent(AnnouncemenActivity.this, BootActivity.class);
			startActivity(it);
		}
	}
}
