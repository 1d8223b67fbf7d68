/*
 * Lets a user write a reply to a comment and posts it to the server. onCreate inflates the layout,
 * and initView reads the comment id from the launching intent and the cafeteria id from the "User"
 * preferences, then wires the buttons. The OK button rejects empty text, shows the wait dialog and
 * sends the request. The HttpResponseListener callbacks close the dialog, then either finish on
 * result "2000" or toast the server's error text.
 */
package com.alvalix.ui.chef;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.ui.BootActivity;

import org.json.JSONObject;

public class ChefCommnetReplayActivity extends BaseActivity implements
		HttpResponseListener {
	WaitDialog waitDialog;
	private ImageView imageView;
	private TextView announcemen;
	private Button okBtn;
	SharedPreferences sp;
	private String commentId = "";
	private String content = "";
	private String chefId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_reply);
		initView();
	}

	private void initView() {
		
			// If the intent has no extras or a view lookup throws, control lands in the catch,
			// which starts BootActivity without finishing this one.
			try {
				waitDialog = new WaitDialog(this);
				imageView = (ImageView) findViewById(R.id.comment_reply_top_left);
				announcemen = (TextView) findViewById(R.id.comment_reply_content);
				okBtn = (Button) findViewById(R.id.comment_reply_okbtn);
				commentId = getIntent().getExtras().getString("commentId");
				sp = getSharedPreferences("User", MODE_PRIVATE);
				// Yields null when the key is absent; string concatenation in the request body
				// then writes the text null for chefId.
				chefId = sp.getString("cafeteriaId", null);
				initLinster();
			} catch (Exception e) {
				
				Intent intent = new Intent(this, BootActivity.class);
				startActivity(intent);
				
			}
		
	}

	private void initLinster() {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Prepending "" turns the CharSequence into a String for the empty check; text
				// made only of spaces still passes.
				content = "" + announcemen.getText();
				if (content.equals("")) {
					Toast.makeText(ChefCommnetReplayActivity.this,
							"评价内容不可以为空", Toast.LENGTH_SHORT).show();
				} else {
					waitDialog.show();
					loadDate();
				}
			}

			private void loadDate() {
				RequestParams params = new RequestParams();
				// JSONObject.quote adds the surrounding quotes and escapes the content, so a reply
				// like he said "hi" is sent as "he said \"hi\"" and the body stays valid JSON.
				params.put("data", "{\"chefId\":\"" + chefId
						+ "\",\"commentId\":\"" + commentId
						+ "\",\"content\":" + JSONObject.quote(content) + "}");
				requestHttp(params,
						"http://www.chefapp.example/partnerChefInfo/2009",
						new HttpResponseHandler(ChefCommnetReplayActivity.this));
			}
		});
	}

	@Override
	public void onFailure(Throwable e, String error) {
		// Only logs and closes the dialog; no message is shown and the typed reply stays in place
		// for another try.
		Log.d("ChefCommnetReplayActivity onFailure", error + "===" + e.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String error) {
		String resultcode = response.optString("result");
		// finish is called before dismiss, but both run in this same callback, before the activity
		// is torn down.
		if (resultcode.equals("2000")) {
			Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
			finish();
			waitDialog.dismiss();
		} else {
			waitDialog.dismiss();
			Toast.makeText(this.getApplicationContext(),
					response.optString("error"), Toast.LENGTH_SHORT).show();
		}
	}

}
