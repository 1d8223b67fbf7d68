/*
 * An Android screen for editing a business's booking settings: the number of bookable days, a
 * start time, an end time and an unbook time. It is opened with an IsBoookInfo under the "Value"
 * extra and fills the four fields from it. It then posts to one endpoint to fetch the day choices
 * that the days picker lists. Each field's click listener opens a picker and writes the pick into
 * both the view and a matching String field. The OK button sends those String fields, not the
 * views' text, to a second endpoint, and the screen closes when the reply's result is "2300".
 */
package com.alvalix.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.MenuClassDialog;
import com.alvalix.dialog.OneTimeSelectorDialog;
import com.alvalix.dialog.TimePickerFragment;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.IsBoookInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessIsBookActivity extends Activity {

	private ImageView backImg;
	
	private EditText beginTimeView,endTimeView,unBookTimeView,dataView;
	private Button okBtn;
	
	/**
	 * Filled asynchronously by loadData, so if the days picker opens before the response arrives,
	 * or after a failed request, it shows only what has been added so far, possibly nothing.
	 */
	private List<String> isBookData = new ArrayList<String>();
	private IsBoookInfo isBoookInfo = new IsBoookInfo();
	private AsyncHttpClient mClient = new AsyncHttpClient();
	
	/**
	 * These start as empty strings so that an unset time is "" rather than null, which the
	 * end-time check relies on for beginTime; bookDays is later overwritten from the info object
	 * and can become null.
	 */
	private String beginTime = "",endTime="",unBookTime="",bookDays="";
	private OneTimeSelectorDialog oneTimeSelectorDialog;
	private WaitDialog waitDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_isbook);
		waitDialog = new WaitDialog(this);
		// The launching Intent must carry extras holding an IsBoookInfo under "Value"; this
		// replaces the instance made at field initialisation.
		isBoookInfo = (IsBoookInfo) this.getIntent().getExtras().getSerializable("Value");
		initView();
		
	}
	
	private void initView() {
		oneTimeSelectorDialog  = new OneTimeSelectorDialog(this);
		backImg  = (ImageView) findViewById(R.id.business_isbook_top_left);
		okBtn = (Button) findViewById(R.id.business_isbook_ok);

		dataView  = (EditText) findViewById(R.id.business_detail_isbook_data);
		beginTimeView  = (EditText) findViewById(R.id.business_detail_isbook_begintime);
		endTimeView  = (EditText) findViewById(R.id.business_detail_isbook_endtime);
		unBookTimeView  = (EditText) findViewById(R.id.business_detail_isbook_unbooktime);
		
		// A null time from the info object leaves the "" default, so the view shows empty text
		// instead of "null".
		if(isBoookInfo.getBookStartTime()!=null)
		{
			beginTime =  isBoookInfo.getBookStartTime();
		}
		if(isBoookInfo.getBookEndTime()!=null)
		{
			endTime =  isBoookInfo.getBookEndTime();
		}
		if(isBoookInfo.getUnBookTime()!=null)
		{
			unBookTime =  isBoookInfo.getUnBookTime();
		}
		// Unlike the times, there is no null guard here; a missing count is caught only when OK is
		// pressed.
		bookDays = isBoookInfo.getBookDateNum();
		dataView.setText(bookDays);
		beginTimeView.setText(beginTime);
		endTimeView.setText(endTime);
		unBookTimeView.setText(unBookTime);
		// The request starts here, but the day list arrives later on the response callback, after
		// the listeners below are attached.
		loadData();	
		initLinstiner();
	}

	private void initLinstiner() {
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects a day count that is null, whitespace only, or the literal text "null";
				// the times are not checked, so empty strings can be submitted.
				if((bookDays==null)||bookDays.trim().equals("")||bookDays.trim().equals("null"))
				{
					Toast.makeText(getApplicationContext(), "预约天数不允许为空！", Toast.LENGTH_SHORT).show();
				}
				else {
				changeData();
				}
			}

		});
		
		dataView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A fresh dialog is built per click, and the picked string becomes bookDays
				// exactly as the list item reads.
				final MenuClassDialog dialog = new MenuClassDialog(BusinessIsBookActivity.this);
				dialog.showDialogForTiems(isBookData);
				dialog.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String str) {
						dataView.setText(str);
						bookDays = str;
						dialog.dismiss();
					}

				});
			}

		});
		
		beginTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The same OneTimeSelectorDialog serves both the begin and end fields, and each
				// click replaces its listener, so a pick goes to whichever field opened it last.
				oneTimeSelectorDialog.showDialogForTiems();
				oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String str) {
						beginTimeView.setText(str);
						beginTime = str;
						oneTimeSelectorDialog.dismiss();
					}

				});
			}

		});
		
		endTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oneTimeSelectorDialog.showDialogForTiems();
				oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String str) {
						// With no begin time there is nothing to compare against, so the pick is taken as is.
						if (beginTime.equals("")) {
							oneTimeSelectorDialog.dismiss();
							endTime = str;
							endTimeView.setText(str);
							return;
						}
						// times are "HH:mm"; compare hours first, then minutes
						int s2 = Integer.parseInt(beginTime.substring(0, 2));
						// Example: with begin "09:30", a pick of "09:15" has equal hours, then 15
						// < 30, so a toast is shown and endTime keeps its old value; "10:00"
						// passes because 10 > 9, and an equal time is accepted.
						int s1 = Integer.parseInt(str.substring(0, 2));
						int s3 = Integer.parseInt(beginTime.substring(3, 5));
						int s4 = Integer.parseInt(str.substring(3, 5));
						// Dismissed before the check, so after a rejected pick the user must
						// reopen the picker; changing beginTime later never rechecks an existing
						// endTime.
						oneTimeSelectorDialog.dismiss();
						if (s1 < s2) {
							Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!", Toast.LENGTH_SHORT).show();
						} else if (s1 > s2) {
							endTime = str;
							endTimeView.setText(str);
						} else {
							if (s4 < s3) {
								Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!", Toast.LENGTH_SHORT).show();
							} else {
								endTime = str;
								endTimeView.setText(str);
							}
						}

					}
				});
			}

		});
		
		unBookTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The unbook time has its own picker and is not compared with the begin or end
				// time.
				final TimePickerFragment tm = new TimePickerFragment(BusinessIsBookActivity.this);
				tm.showDialogForTiems();
				tm.setLinstener(new OnGetTimesListener() {

					@Override
					public void getString(String str) {
						unBookTimeView.setText(str);
						unBookTime = str;
						tm.dismiss();
					}

				});
			}

		});
	}

	private void loadData() {
		try {

			RequestParams params = new RequestParams();
			waitDialog.show();
			// Sent with no parameters; a reply whose "result" is "2300" is expected to carry the
			// choices in "daysList".
			mClient.post("http://api.example/partnerInstall/2315", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					try {
						JSONObject object = new JSONObject(str);
						String code = object.optString("result");
						String mag = object.optString("error");
						if (code.equals("2300")) {
							waitDialog.dismiss();
							// getJSONArray throws when "daysList" is absent, and the catch below
							// then only dismisses the wait dialog, with no message shown.
							JSONArray jarray = object.getJSONArray("daysList");
							if(jarray!=null)
							{
								for (int i = 0; i < jarray.length(); i++)
								{
									// Items are appended, not replaced; loadData runs once per
									// onCreate, so the list is not duplicated.
									isBookData.add(jarray.getString(i));
								}
							}
						} else {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), mag, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						waitDialog.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}

			});

		} catch (Exception e) {
			// Reached only if building or sending the request throws synchronously; BootActivity
			// is started without finishing this screen.
			Intent intent = new Intent(BusinessIsBookActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}
	
	
	
	private void changeData() {
		try {
			SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
			// If no "cafeteriaId" is stored, the null is concatenated into the payload as the text
			// "null".
			String userId = preferences.getString("cafeteriaId", null);
			RequestParams params = new RequestParams();
			// The whole payload is one "data" form field holding a single-quoted object text, for
			// example
			// {'cafeteriaId':'7','bookNum':'3','startTime':'09:00','endTime':'18:00','unBookDate':'08:00'}.
			params.put("data", "{'cafeteriaId':'" + userId + "','bookNum':'" + bookDays+ "','startTime':'"+beginTime+"','endTime':'"+endTime+"','unBookDate':'"+unBookTime+"'}");
			waitDialog.show();
			mClient.post("http://api.example/partnerInstall/2316", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					Log.d("zzz", str);
					try {
						JSONObject object = new JSONObject(str);
						String code = object.optString("result");
						String mag = object.optString("error");
						if (code.equals("2300")) {
							waitDialog.dismiss();
							// Only this result closes the screen; any other result shows the
							// server's "error" text and keeps the entered values.
							finish();
						} else {
							waitDialog.dismiss();
							Toast.makeText(getApplicationContext(), mag, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A body that is not valid JSON only dismisses the wait dialog; the screen
						// stays open with no message.
						waitDialog.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					waitDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
				}

			});

		} catch (Exception e) {
			Intent intent = new Intent(BusinessIsBookActivity.this, BootActivity.class);
			startActivity(intent);
		}
	}
}
