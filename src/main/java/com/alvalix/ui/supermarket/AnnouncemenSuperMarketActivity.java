/*
 * Shows announcement text passed in through the launching intent and, when OK is tapped, posts
 * that text to the server together with the cafeteriaId stored in the "User" preferences. Control
 * runs from onCreate through initView into initLinster, which wires the back image to finish the
 * screen and the OK button to loadDate. loadDate sends the request on AsyncHttpClient, and its
 * callback dismisses the wait dialog and either closes the screen or shows a toast. An exception
 * during setup or submission starts BootActivity instead.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

public class AnnouncemenSuperMarketActivity extends Activity
{
	private WaitDialog waitDialog;
	private Button okBtn;
	private TextView announcemen;

	/**
	 * A single client per activity, reused for every submission from this screen.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private ImageView imageView;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supermarket_business_announ);
		initView();
	}

	private void initView()
	{
		try
		{
			imageView = (ImageView) findViewById(R.id.business_notice_top_left);
			announcemen = (TextView) findViewById(R.id.hallIntroduce);
			okBtn = (Button) findViewById(R.id.business_announ_okbtn);

			// getExtras returns null when no extras were supplied, so the getString call throws
			// and the catch below routes to BootActivity.
			Bundle bundle = getIntent().getExtras();
			announcemen.setText(bundle.getString("Value"));
			waitDialog = new WaitDialog(this);
			// Listeners are attached only after waitDialog exists, because the OK handler ends up
			// calling waitDialog.show().
			initLinster();
		}
		catch (Exception e)
		{
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	private void initLinster()
	{
		try
		{
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			okBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadDate();
				}
			});
		}
		catch (Exception e)
		{
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	/*******************************************************************************
	 * 方法名: loadDate 方法描述: 提交公告内容 返回类型: void
	 ******************************************************************************/
	private void loadDate()
	{
		try
		{
			String content = announcemen.getText().toString();
			// Text that is empty or only whitespace sends no request and shows the toast in the
			// else branch.
			if (!content.trim().equals("") && content != null)
			{
				SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
				String cafeteriaId = sp.getString("cafeteriaId", null);
				String urlstr = "http://api.example/partnerInstall/2305";
				RequestParams params = new RequestParams();

				// 转义反斜杠和单引号，避免内容破坏请求数据的格式
				String escapedContent = content.replace("\\", "\\\\").replace("'", "\\'");
				// The payload is a single-quoted JSON-like string built by concatenation and sent
				// as the form field "data"; actionType is always 1 here.
				params.put("data", "{'cafeteriaId':'" + cafeteriaId + "','content':'" + escapedContent + "','actionType':1}");
				waitDialog.show();
				mClient.post(urlstr, params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
					{
						String response = new String(responseBody);
						try
						{
							JSONObject jo = new JSONObject(response);
							String state = jo.optString("result");
							String err = jo.optString("error");
							// Only a result of "2300" closes the screen; any other value shows the
							// server's "error" text and keeps the screen open for another try.
							if (state.equals("2300"))
							{
								waitDialog.dismiss();
								finish();
							}
							else
							{
								waitDialog.dismiss();
								Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e)
						{
							// A body that is not valid JSON only dismisses the dialog, with no
							// toast, and the screen stays open.
							waitDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
					{
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else
			{
				Toast.makeText(getApplicationContext(), "公告内容不能为空", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}
}
