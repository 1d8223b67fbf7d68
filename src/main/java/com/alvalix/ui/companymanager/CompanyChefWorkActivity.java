/*
 * Lets a user view and edit a chef's business hours, either as all-day service or as up to three
 * begin/end time slots, and submit them to the server. onCreate reads a ChefDetail from the
 * "workTime" extra and init fills the six time fields and the mode label from it. onClick toggles
 * the mode, opens a shared time picker whose callback checks each begin against its end, and on
 * submit checks the slots before changeAddress posts them. The server reply arrives in onSuccess
 * or onFailure; on success the hours are cached in the "User" preferences and the activity returns
 * RESULT_OK.
 */
package com.alvalix.ui.companymanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.base.BaseActivity;
import com.alvalix.dialog.OneTimeSelectorDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.ChefDetail;
import com.alvalix.listenner.HttpResponseHandler;
import com.alvalix.listenner.HttpResponseListener;
import com.alvalix.listenner.OnGetTimesListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompanyChefWorkActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseListener {
	private Bundle bd;
	private ImageView backImage, workImg;
	private TextView chef_change_Status;
	private Button OkBtn;
	private EditText chef_changebus_firstBusinesshours,
			chef_changebus_firstBusinesshours2, chef_changebus_SecondBusinesshours,
			chef_changebus_SecondBusinesshours2, chef_changebus_ThirdBusinesshours,
			chef_changebus_ThirdBusinesshours2;
	private WaitDialog waitDialog;
	/**
	 * Mode that is submitted, "1" for all-day or "0" for time slots; it always matches the status
	 * label, while chef's own btimeType is held at the opposite value.
	 */
	private String btimeType = "";
	/**
	 * Begin/end strings for the three slots; the okBtn case reloads all six from the fields before
	 * submitting.
	 */
	private String firstBusinessBegin = "";
	private String firstBusinessEnd = "";
	private String secondBusinessBegin = "";
	private String secondBusinessEnd = "";
	private String thirdBusinessBegin = "";
	private String thirdBusinessEnd = "";
	private String chefId = "";
	private List<String> house = new ArrayList<String>();
	private List<String> minute = new ArrayList<String>();
	ChefDetail chef;
	/**
	 * Numeric forms of the slot times used only for the begin < end check, built by stripping '-',
	 * whitespace and ':' from the time text.
	 */
	private long firstStart;
	private long firstEnd;
	private long secondStart;
	private long secondEnd;
	private long thirdStart;
	private long thirdEnd;
	/**
	 * One picker serves all six fields; each click installs a new listener, so a pick always goes
	 * to the most recently tapped field.
	 */
	OneTimeSelectorDialog oneTimeSelectorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chef_worktimes);
		bd = getIntent().getExtras();
		// 获取详情的传值
		chef = (ChefDetail) bd.getSerializable("workTime");
		init();
	}

	private void init() {
		oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
		backImage = (ImageView) findViewById(R.id.chef_worktimes_backimg);
		workImg = (ImageView) findViewById(R.id.chef_changebus_topImg);
		chef_change_Status = (TextView) findViewById(R.id.chef_change_Status);
		chef_changebus_firstBusinesshours = (EditText) findViewById(R.id.chef_changebus_firstBusinesshours);
		chef_changebus_firstBusinesshours2 = (EditText) findViewById(R.id.chef_changebus_firstBusinesshours2);
		chef_changebus_SecondBusinesshours = (EditText) findViewById(R.id.chef_changebus_SecondBusinesshours);
		chef_changebus_SecondBusinesshours2 = (EditText) findViewById(R.id.chef_changebus_SecondBusinesshours2);
		chef_changebus_ThirdBusinesshours = (EditText) findViewById(R.id.chef_changebus_ThirdBusinesshours);
		chef_changebus_ThirdBusinesshours2 = (EditText) findViewById(R.id.chef_changebus_ThirdBusinesshours2);
		OkBtn = (Button) findViewById(R.id.okBtn);
		backImage.setOnClickListener(this);
		workImg.setOnClickListener(this);
		waitDialog = new WaitDialog(this);
		OkBtn.setOnClickListener(this);

		chef_changebus_firstBusinesshours.setOnClickListener(this);
		chef_changebus_firstBusinesshours2.setOnClickListener(this);
		chef_changebus_SecondBusinesshours.setOnClickListener(this);
		chef_changebus_SecondBusinesshours2.setOnClickListener(this);
		chef_changebus_ThirdBusinesshours.setOnClickListener(this);
		chef_changebus_ThirdBusinesshours2.setOnClickListener(this);
		// The click handlers read chef.getBtimeType(), so they rely on this extra having been
		// present.
		if (chef != null) {
			chefId = chef.getChefId();
			chef_changebus_firstBusinesshours.setText(chef.getFirstBusinessBegin());
			chef_changebus_firstBusinesshours2.setText(chef.getFirstBusinessEnd());
			chef_changebus_SecondBusinesshours
					.setText(chef.getSecondBusinessBegin());
			chef_changebus_SecondBusinesshours2.setText(chef.getSecondBusinessEnd());
			chef_changebus_ThirdBusinesshours.setText(chef.getThirdBusinessBegin());
			chef_changebus_ThirdBusinesshours2.setText(chef.getThirdBusinessEnd());
			// chef's btimeType is flipped after the label is set, so it always holds the value the
			// next tap on workImg will switch to.
			if (chef.getBtimeType().equals("1")) {
				workImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				chef_change_Status.setText("是");
				btimeType = "1";
				chef.setBtimeType("0");
			} else if (chef.getBtimeType().equals("0")) {
				workImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				chef_change_Status.setText("否");
				btimeType = "0";
				chef.setBtimeType("1");
			} else {
				workImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				chef_change_Status.setText("否");
				btimeType = "0";
				chef.setBtimeType("1");
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chef_worktimes_backimg:
			finish();
			break;
		// Reads the pending value stored in chef, shows it, stores it in btimeType and puts the
		// opposite back into chef, so repeated taps alternate between the two modes.
		case R.id.chef_changebus_topImg:
			if (chef.getBtimeType().equals("1")) {
				workImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
				chef_change_Status.setText("是");
				chef.setBtimeType("0");
				btimeType = "1";
			} else {
				workImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
				chef_change_Status.setText("否");
				chef.setBtimeType("1");
				btimeType = "0";
			}
			break;
		case R.id.chef_changebus_firstBusinesshours:
			// chef's value is "1" only while the current mode is time slots, so the picker opens
			// only in that mode; in all-day mode tapping a field does nothing visible.
			if (chef.getBtimeType().equals("1")) {
				oneTimeSelectorDialog.showDialogForTiems();
			}

			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String time) {
					// A pick of "08:30" becomes 830, so begin and end can be compared as plain
					// numbers.
					firstStart = Long.valueOf(time.replaceAll("[-\\s:]", ""));
					String onetime = chef_changebus_firstBusinesshours2.getText()
							.toString();

					if (onetime.equals("")) {
						// With no end entered yet, 9999 is larger than any four-digit time such as
						// 2359, so any begin passes.
						firstEnd = 9999;
					} else {
						firstEnd = Long.valueOf(onetime.replaceAll("[-\\s:]", ""));
					}
					// When the check fails the picker stays open and nothing is stored, so the
					// user can pick again.
					if (firstStart >= firstEnd) {
						Toast.makeText(CompanyChefWorkActivity.this, "开始时间必须小于结束时间!",
								Toast.LENGTH_SHORT).show();
					} else if (firstStart < firstEnd) {
						firstBusinessBegin = time;
						chef_changebus_firstBusinesshours.setText(time);
						oneTimeSelectorDialog.dismiss();
					}
				}
			});
			break;
		case R.id.chef_changebus_firstBusinesshours2:
			if (chef.getBtimeType().equals("1")) {
				oneTimeSelectorDialog.showDialogForTiems();
			}
			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String time) {
					firstEnd = Long.valueOf(time.replaceAll("[-\\s:]", ""));
					String startTime = chef_changebus_firstBusinesshours.getText()
							.toString();
					// An empty begin counts as 0, so any end is accepted until a begin is set.
					firstStart = startTime.equals("") ? 0 : Long.valueOf(startTime
							.replaceAll("[-\\s:]", ""));
					if (firstStart >= firstEnd) {
						Toast.makeText(CompanyChefWorkActivity.this, "结束时间必须大于开始时间!",
								Toast.LENGTH_SHORT).show();
					} else if (firstStart < firstEnd) {
						firstBusinessEnd = time;
						chef_changebus_firstBusinesshours2.setText(time);
						oneTimeSelectorDialog.dismiss();
					}

				}
			});

			break;
		// The second and third slots repeat the first slot's picker logic, reading and writing
		// their own fields.
		case R.id.chef_changebus_SecondBusinesshours:
			if (chef.getBtimeType().equals("1")) {
				oneTimeSelectorDialog.showDialogForTiems();
			}

			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {

				@Override
				public void getString(String time) {
					secondStart = Long.valueOf(time.replaceAll("[-\\s:]", ""));
					String secondTime = chef_changebus_SecondBusinesshours2.getText()
							.toString();
					if (secondTime.equals("")) {
						secondEnd = 9999;
					} else {
						secondEnd = Long.valueOf(secondTime.replaceAll("[-\\s:]", ""));
					}

					if (secondStart >= secondEnd) {
						Toast.makeText(CompanyChefWorkActivity.this, "开始时间必须小于结束时间!",
								Toast.LENGTH_SHORT).show();
					} else if (secondStart < secondEnd) {
						secondBusinessBegin = time;
						chef_changebus_SecondBusinesshours.setText(time);
						oneTimeSelectorDialog.dismiss();
					}
				}
			});
			break;
		case R.id.chef_changebus_SecondBusinesshours2:
			if (chef.getBtimeType().equals("1")) {
				oneTimeSelectorDialog.showDialogForTiems();
			}
			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
				@Override
				public void getString(String time) {
					secondEnd = Long.valueOf(time.replaceAll("[-\\s:]", ""));
					String startTime = chef_changebus_SecondBusinesshours.getText()
							.toString();
					secondStart = startTime.equals("") ? 0 : Long.valueOf(startTime
							.replaceAll("[-\\s:]", ""));
					if (secondStart >= secondEnd) {
						Toast.makeText(CompanyChefWorkActivity.this, "结束时间必须大于开始时间!",
								Toast.LENGTH_SHORT).show();
					} else if (secondStart < secondEnd) {
						secondBusinessEnd = time;
						chef_changebus_SecondBusinesshours2.setText(time);
						oneTimeSelectorDialog.dismiss();
					}
				}
			});
			break;
		case R.id.chef_changebus_ThirdBusinesshours:
			if (chef.getBtimeType().equals("1")) {
				oneTimeSelectorDialog.showDialogForTiems();
			}

			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
				@Override
				public void getString(String time) {
					thirdStart = Long.valueOf(time.replaceAll("[-\\s:]", ""));
					String thirdTime = chef_changebus_ThirdBusinesshours2.getText()
							.toString();

					if (thirdTime.equals("")) {
						thirdEnd = 9999;
					} else {
						thirdEnd = Long.valueOf(thirdTime.replaceAll("[-\\s:]", ""));
					}

					if (thirdStart >= thirdEnd) {
						Toast.makeText(CompanyChefWorkActivity.this, "开始时间必须小于结束时间!",
								Toast.LENGTH_SHORT).show();
					} else if (thirdStart < thirdEnd) {
						chef_changebus_ThirdBusinesshours.setText(time);
						thirdBusinessBegin = time;
						oneTimeSelectorDialog.dismiss();
					}

				}
			});
			break;
		case R.id.chef_changebus_ThirdBusinesshours2:
			if (chef.getBtimeType().equals("1")) {
				oneTimeSelectorDialog.showDialogForTiems();
			}

			oneTimeSelectorDialog.setLinstener(new OnGetTimesListener() {
				@Override
				public void getString(String time) {
					thirdEnd = Long.valueOf(time.replaceAll("[-\\s:]", ""));
					String startTime = chef_changebus_ThirdBusinesshours.getText()
							.toString();
					thirdStart = startTime.equals("") ? 0 : Long.valueOf(startTime
							.replaceAll("[-\\s:]", ""));
					if (thirdStart >= thirdEnd) {
						Toast.makeText(CompanyChefWorkActivity.this, "结束时间必须大于开始时间!",
								Toast.LENGTH_SHORT).show();
					} else if (thirdStart < thirdEnd) {
						chef_changebus_ThirdBusinesshours2.setText(time);
						thirdBusinessEnd = time;
						oneTimeSelectorDialog.dismiss();
					}

				}
			});
			break;
		case R.id.okBtn:
			// Taking the text straight from the fields means values prefilled in init count, and
			// not only values picked in this session.
			firstBusinessBegin = chef_changebus_firstBusinesshours.getText()
					.toString();
			firstBusinessEnd = chef_changebus_firstBusinesshours2.getText()
					.toString();
			secondBusinessBegin = chef_changebus_SecondBusinesshours.getText()
					.toString();
			secondBusinessEnd = chef_changebus_SecondBusinesshours2.getText()
					.toString();
			thirdBusinessBegin = chef_changebus_ThirdBusinesshours.getText()
					.toString();
			thirdBusinessEnd = chef_changebus_ThirdBusinesshours2.getText().toString();
			// 选择全天营业
			if (btimeType.equals("1")) {
				// All-day mode skips the slot checks because changeAddress then sends only chefId
				// and btimeType.
				changeAddress();
			}
			// 选择时间段
			else {
				// Because && binds tighter than ||, this is true when exactly one of begin or end
				// is empty, for example begin "08:00" with an empty end.
				if ((firstBusinessBegin.equals("")) && !firstBusinessEnd.equals("")
						|| !firstBusinessBegin.equals("")
						&& firstBusinessEnd.equals("")) {
					Toast.makeText(CompanyChefWorkActivity.this, "第一营业时间必须成对填写",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if ((secondBusinessBegin.equals("")) && !secondBusinessEnd.equals("")
						|| !secondBusinessBegin.equals("")
						&& secondBusinessEnd.equals("")) {
					Toast.makeText(CompanyChefWorkActivity.this, "第二营业时间必须成对填写",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ((thirdBusinessBegin.equals("")) && !thirdBusinessEnd.equals("")
						|| !thirdBusinessBegin.equals("")
						&& thirdBusinessEnd.equals("")) {
					Toast.makeText(CompanyChefWorkActivity.this, "第三营业时间必须成对填写",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 三个营业时间都为空
				if (firstBusinessBegin.equals("") && secondBusinessBegin.equals("")
						&& thirdBusinessBegin.equals("")) {
					Toast.makeText(CompanyChefWorkActivity.this, "至少填写一个营业时间",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The wait dialog is closed again in onSuccess or onFailure.
				waitDialog.show();
				changeAddress();

			}

		default:
			break;
		}

	}

	/**
	 * Builds the "data" JSON by string concatenation and posts it with this activity as the
	 * response listener.
	 */
	private void changeAddress() {
		RequestParams params = new RequestParams();
		// Time-slot mode sends all six times, so an unused slot goes out as an empty string.
		if (btimeType.equals("0")) {
			params.put(
					"data",
					"{\"chefId\":\""
							+ chefId
							+ "\",\"btimeType\":\""
							+ btimeType
							+ "\",\"firstBusinessBegin\":\""
							+ firstBusinessBegin
							+ "\",\"firstBusinessEnd\":\""
							+ firstBusinessEnd
							+ "\",\"secondBusinessBegin\":\""
							+ secondBusinessBegin
							+ "\",\"secondBusinessEnd\":\""
							+ secondBusinessEnd
							+ "\",\"thirdBusinessBegin\":\""
							+ thirdBusinessBegin
							+ "\", \"thirdBusinessEnd\":\""
							+ thirdBusinessEnd + "\"}");
			// 进行提交操作
			requestHttp(params, "http://www.chef-service.example/partnerChefInfo/2003", new HttpResponseHandler(
					this));
		} else {
			// All-day mode sends no times.
			params.put("data", "{\"chefId\":\"" + chefId + "\",\"btimeType\":\""
					+ btimeType + "\"}");
			requestHttp(params, "http://www.chef-service.example/partnerChefInfo/2003", new HttpResponseHandler(
					this));
		}
	}

	@Override
	public void onFailure(Throwable throwable, String action) {
		// A failure only logs and closes the dialog, so the activity stays open for another
		// submit.
		Log.d("ChefWorkTimeActivity onFailure", action + "===" + throwable.getMessage());
		waitDialog.dismiss();
	}

	@Override
	public void onSuccess(JSONObject response, String action) {
		waitDialog.dismiss();
		// optString gives "" for a missing key, so a reply without "result" goes to the error
		// branch.
		String success = response.optString("result");
		String error = response.optString("error");
		if (success.equals("2000")) {
			// btimeType still holds the submitted value here, because no other code sets it while
			// the request runs.
			if (btimeType.equals("1")) {
				SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("fullTimeBusiness", btimeType);
				editor.commit();
			} else {
				SharedPreferences sp = getSharedPreferences("User", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("fullTimeBusiness", btimeType);
				// Each slot is stored as "begin-end", e.g. "08:00-11:00"; an unused slot is stored
				// as "-".
				editor.putString("firstBusinesshours", firstBusinessBegin + "-"
						+ firstBusinessEnd);
				editor.putString("secondBusinesshours", secondBusinessBegin + "-"
						+ secondBusinessEnd);
				editor.putString("thirdBusinesshours", thirdBusinessBegin + "-"
						+ thirdBusinessEnd);
				editor.commit();
			}

			Intent intent = new Intent(this, ComChefDetailActivity.class);
			// Returns RESULT_OK so the caller can learn that the hours changed.
			setResult(RESULT_OK, intent);
			finish();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		} else {
			waitDialog.dismiss();
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
