/*
 * Edits a store's business settings: it loads a serialized BusinessInfo from the intent, shows its
 * prices and up to two opening-time ranges, lets the user toggle the full-time flag and pick times
 * through one shared selector dialog, and then posts everything to the server. The chosen times
 * are kept in the fields firstone, firsttwo, secondone and secondtwo rather than read back from
 * the EditTexts, and those fields are what loadDate sends. The full-time flag lives on bus, is
 * flipped in place by the toggle, and is read when the request is built and when preferences are
 * saved. onCreate reads the "switch" preference before initView runs, because initView uses it. On
 * success, the flag and both ranges are copied into the "User" preferences, AppHolder.replase is
 * set, and the screen closes.
 */
package com.alvalix.ui.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.R;
import com.alvalix.dialog.OneTimeSelectorDialog;
import com.alvalix.dialog.WaitDialog;
import com.alvalix.entity.BusinessInfo;
import com.alvalix.listenner.OnGetTimesListener;
import com.alvalix.ui.BootActivity;
import com.alvalix.util.AppHolder;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Locale;

public class ChangeBusinessSuperMarketActivity extends Activity
{

	private TextView partnerName;
	private TextView hallName;
	private TextView hallKind;
	private TextView sendPrice;
	private TextView boxPrice;
	private TextView packPrice;
	private ImageView backImg;
	/**
	 * The first range has defaults that are used when the BusinessInfo hours cannot be sliced. The
	 * second range has no default and stays null until it is loaded or picked; loadDate turns null
	 * into "".
	 */
	private String firstone = "00:00";
	private String secondone;
	private String firsttwo = "23:59";
	private String secondtwo;
	private ImageView fulltimeImg;
	private TextView fullTimeBusiness;
	private WaitDialog waitDialog;
	/**
	 * Assigned from the "businessInfo" extra in initView. Its fullTimeBusiness value is changed by
	 * the toggle and read on submit.
	 */
	BusinessInfo bus;
	private Button okbtn;
	private EditText secondBusinesshoursl;
	private EditText firstBusinesshours;
	private EditText canSendPrice;
	private EditText firstBusinesshoursright;
	private SharedPreferences sp;
	private EditText secondBusinesshourslright;

	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * One dialog is shared by all four time fields. Each click installs a new listener, so a
	 * picked time goes to the field that opened the dialog.
	 */
	OneTimeSelectorDialog oneTimeSelectorDialog;
	private int isswitch = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_changebus);
		sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
		isswitch = sp.getInt("switch", 0);
		initView();
	}

	private void initView()
	{
		try
		{
			// The width is written to AppHolder before the dialog is constructed; for example, an
			// AppHolder.width of 1080 stores 432.
			AppHolder.dialogwidth = (int) (AppHolder.width * 0.4);
			oneTimeSelectorDialog = new OneTimeSelectorDialog(this);
			partnerName = (TextView) findViewById(R.id.business_changebus_partnerName);
			hallName = (TextView) findViewById(R.id.business_changebus_hallName);
			hallKind = (TextView) findViewById(R.id.business_changebus_hallKind);
			sendPrice = (TextView) findViewById(R.id.business_changebus_sendPrice);
			fullTimeBusiness = (TextView) findViewById(R.id.business_change_Status);
			boxPrice = (TextView) findViewById(R.id.business_changebus_boxPrice);
			packPrice = (TextView) findViewById(R.id.business_changebus_packPrice);
			backImg = (ImageView) findViewById(R.id.business_changebus_top_left);
			fulltimeImg = (ImageView) findViewById(R.id.business_changebus_topImg);
			firstBusinesshours = (EditText) findViewById(R.id.business_changebus_firstBusinesshours);
			secondBusinesshoursl = (EditText) findViewById(R.id.business_changebus_SecondBusinesshours);
			firstBusinesshoursright = (EditText) findViewById(R.id.business_changebus_firstBusinesshours2);
			secondBusinesshourslright = (EditText) findViewById(R.id.business_changebus_SecondBusinesshours2);
			canSendPrice = (EditText) findViewById(R.id.business_changebus_canSendPrice);
			if (AppHolder.loginType.equals("5"))
			{

			}
			else
			{
				// 按开关决定起送价是否可编辑

				if (isswitch == 0)
				{
					canSendPrice.setEnabled(false);
				}
				else
				{
					canSendPrice.setEnabled(true);
				}
			}
			okbtn = (Button) findViewById(R.id.business_changebus_btn);
			// Listeners are attached before bus is assigned below. The toggle handler reads bus
			// only when it is clicked, and by then setup has set it.
			initLinster();

			Bundle bundle = getIntent().getExtras();
			bus = (BusinessInfo) bundle.getSerializable("businessInfo");

			partnerName.setText(bus.getPartnerName());
			hallName.setText(bus.getHallName());
			hallKind.setText(bus.getHallKind());
			// Prices arrive as strings and are reformatted to two decimals with Locale.US so the
			// separator is a dot; for example, "5" becomes "5.00". A null or non-numeric value
			// throws and ends in the BootActivity catch.
			double sendp = Double.parseDouble(bus.getSendprice());
			String sends = String.format(Locale.US, "%.2f", sendp);
			sendPrice.setText(sends);
			double boxp = Double.parseDouble(bus.getBoxPrice());
			String box = String.format(Locale.US, "%.2f", boxp);
			boxPrice.setText(box);
			double packp = Double.parseDouble(bus.getPackPrice());
			String pack = String.format(Locale.US, "%.2f", packp);
			packPrice.setText(pack);
			double cansendp = Double.parseDouble(bus.getCanSendPrice());
			String cansend = String.format(Locale.US, "%.2f", cansendp);
			canSendPrice.setText(cansend);

			try
			{
				// Hours are expected as "HH:MM-HH:MM"; for example, "08:00-12:00" slices into
				// "08:00" and "12:00". A null or too-short string throws here. The empty catch
				// keeps whatever was already assigned and lets the rest of setup continue, so
				// secondone can remain null.
				firstone = (String) bus.getFirstBusinesshours().subSequence(0, 5);
				firstBusinesshours.setText(firstone);
				firsttwo = (String) bus.getFirstBusinesshours().subSequence(6, 11);
				firstBusinesshoursright.setText(firsttwo);
				secondone = (String) bus.getSecondBusinesshours().subSequence(0, 5);
				secondtwo = (String) bus.getSecondBusinesshours().subSequence(6, 11);
				secondBusinesshoursl.setText(secondone);
				secondBusinesshourslright.setText(secondtwo);
			}
			catch (Exception e)
			{

			}

			// A flag of "0" means not full-time, and only then are the four hour fields editable.
			// Any other value disables them.
			if (bus.getFullTimeBusiness().equals("0"))
			{
				firstBusinesshours.setEnabled(true);
				secondBusinesshoursl.setEnabled(true);
				firstBusinesshoursright.setEnabled(true);
				secondBusinesshourslright.setEnabled(true);
				fullTimeBusiness.setText("否");
				fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
			}
			else
			{
				fullTimeBusiness.setText("是");
				firstBusinesshours.setEnabled(false);
				secondBusinesshoursl.setEnabled(false);
				firstBusinesshoursright.setEnabled(false);
				secondBusinesshourslright.setEnabled(false);
				fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
			}
			waitDialog = new WaitDialog(this);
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
			backImg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			okbtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					loadDate();
				}
			});
			fulltimeImg.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// This mirrors the two branches in initView. A flag of "0" becomes "1", and
					// any other value becomes "0".
					if (bus.getFullTimeBusiness().equals("0"))
					// 切换营业
					{
						bus.setFullTimeBusiness("1");
						fullTimeBusiness.setText("是");
						fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inoperation_btn);
						firstBusinesshours.setEnabled(false);
						secondBusinesshoursl.setEnabled(false);
						firstBusinesshoursright.setEnabled(false);
						secondBusinesshourslright.setEnabled(false);

					}
					else
					{
						bus.setFullTimeBusiness("0");
						fullTimeBusiness.setText("否");
						fulltimeImg.setBackgroundResource(R.drawable.todaytheorder_inotthebusiness_btn);
						firstBusinesshours.setEnabled(true);
						secondBusinesshoursl.setEnabled(true);
						firstBusinesshoursright.setEnabled(true);
						secondBusinesshourslright.setEnabled(true);
					}
				}
			});
			firstBusinesshours.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					oneTimeSelectorDialog.showDialogForTiems();
					oneTimeSelectorDialog.setLinstener(new OnGetTimesListener()
					{
						@Override
						public void getString(String s)
						{
							// Start times are accepted without a check. The end-time pickers
							// compare their choice against these values.
							firstBusinesshours.setText(s);
							firstone = s;

							oneTimeSelectorDialog.dismiss();
						}
					});
				}
			});
			secondBusinesshoursl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					oneTimeSelectorDialog.showDialogForTiems();
					oneTimeSelectorDialog.setLinstener(new OnGetTimesListener()
					{
						@Override
						public void getString(String s)
						{
							secondBusinesshoursl.setText(s);
							secondone = s;
							oneTimeSelectorDialog.dismiss();

						}
					});
				}
			});
			firstBusinesshoursright.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					oneTimeSelectorDialog.showDialogForTiems();
					oneTimeSelectorDialog.setLinstener(new OnGetTimesListener()
					{
						@Override
						public void getString(String s)
						{
							// The new end time is compared with the stored start time, hours first
							// and minutes only when the hours match. With a start of 09:30, 08:45
							// is rejected, 10:00 is accepted, 09:15 is rejected because 15 is less
							// than 30, and 09:30 is accepted because an equal time is allowed. A
							// rejected pick leaves the previous end time in place.
							int firstNumOne = Integer.parseInt(firstone.substring(0, 2));// 开始小时
							int firstNumTwo = Integer.parseInt(s.substring(0, 2));// 结束小时
							int firstNumThree = Integer.parseInt(firstone.substring(3, 5));// 开始分钟
							int firstNumFour = Integer.parseInt(s.substring(3, 5));// 结束分钟

							oneTimeSelectorDialog.dismiss();

							if (firstNumTwo < firstNumOne)
							{
								Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!", Toast.LENGTH_SHORT).show();
							}
							else
								if (firstNumTwo > firstNumOne)
								{
									firsttwo = s;
									firstBusinesshoursright.setText(s);
								}
								else
									if (firstNumFour < firstNumThree)
									{
										Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!", Toast.LENGTH_SHORT).show();
									}
									else
									{
										firsttwo = s;
										firstBusinesshoursright.setText(s);
									}
						}
					});
				}
			});
			secondBusinesshourslright.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					oneTimeSelectorDialog.showDialogForTiems();
					oneTimeSelectorDialog.setLinstener(new OnGetTimesListener()
					{
						@Override
						public void getString(String s)
						{
							oneTimeSelectorDialog.dismiss();
							// When no usable second start time exists yet, the end time is
							// accepted without any comparison.
							if (secondone == null || secondone.length() < 5)
							{
								secondtwo = s;
								secondBusinesshourslright.setText(s);
								return;
							}
							// This uses the same hour-then-minute comparison as the first range,
							// but against secondone.
							int firstNumOne = Integer.parseInt(secondone.substring(0, 2));// 开始小时
							int firstNumTwo = Integer.parseInt(s.substring(0, 2));// 结束小时
							int firstNumThree = Integer.parseInt(secondone.substring(3, 5));// 开始分钟
							int firstNumFour = Integer.parseInt(s.substring(3, 5));// 结束分钟

							oneTimeSelectorDialog.dismiss();

							if (firstNumTwo < firstNumOne)
							{
								Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!", Toast.LENGTH_SHORT).show();
							}
							else
								if (firstNumTwo > firstNumOne)
								{
									secondtwo = s;
									secondBusinesshourslright.setText(s);
								}
								else
									if (firstNumFour < firstNumThree)
									{
										Toast.makeText(getApplicationContext(), "结束时间不能小于开始时间!", Toast.LENGTH_SHORT).show();
									}
									else
									{
										secondBusinesshourslright.setText(s);
										secondtwo = s;
									}

						}
					});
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
	 * 方法名: loadDate 方法描述: 修改营业信息 返回类型: void
	 ******************************************************************************/

	private void loadDate()
	{
		try
		{
			// Empty price fields are set to "0" on screen before their text is read into the
			// payload.
			if (boxPrice.getText().toString() == null || boxPrice.getText().toString().equals(""))
			{
				boxPrice.setText("0");
			}
			if (canSendPrice.getText().toString() == null || canSendPrice.getText().toString().equals(""))
			{
				canSendPrice.setText("0");
			}
			if (packPrice.getText().toString() == null || packPrice.getText().toString().equals(""))
			{
				packPrice.setText("0");
			}

			// Both a real null and the literal text "null" become an empty string, so the payload
			// and the saved ranges never carry either one.
			if (firstone == null || firstone.equals("null"))
			{
				firstone = "";
			}
			if (firsttwo == null || firsttwo.equals("null"))
			{
				firsttwo = "";
			}
			if (secondone == null || secondone.equals("null"))
			{
				secondone = "";
			}
			if (secondtwo == null || secondtwo.equals("null"))
			{
				secondtwo = "";
			}
			SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
			String cafeteriaId = sp.getString("cafeteriaId", null);
			String urlstr = "http://api.example/partnerInstall/2303";
			RequestParams params = new RequestParams();
			// These are declared final so the success callback can save them. For example, "08:00"
			// and "12:00" give "08:00-12:00", and two empty values give "-".
			final String bsinesstime = firstone + "-" + firsttwo;
			final String setime = secondone + "-" + secondtwo;
			// Every value passes through escapeValue before being placed inside single quotes.
			// Prices are sent as the text currently shown, whether formatted or edited by the
			// user.
			params.put("data", "{'cafeteriaId':'" + escapeValue(cafeteriaId)
					+ "','fullTimeBusiness':'"
					+ escapeValue(bus.getFullTimeBusiness())
					+ "','businessHours':'"
					+ escapeValue(firstone)
					+ "','businessHoursEnd':'" + escapeValue(firsttwo) + "','businessHours2':'" + escapeValue(secondone) + "','businessHoursEnd2':'" + escapeValue(secondtwo) + "','canSendPrice':'" + escapeValue(canSendPrice.getText().toString()) + "','boxPrice':'" + escapeValue(boxPrice.getText().toString()) + "','packPrice':'" + escapeValue(packPrice.getText().toString()) + "'}");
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
						// Only a result of "2300" updates preferences and closes the screen. Any
						// other value shows the server's "error" text.
						if (state.equals("2300"))

						{
							waitDialog.dismiss();
							SharedPreferences sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
							String ss = bus.getFullTimeBusiness();
							SharedPreferences.Editor editor = sp.edit();
							// A flag of "1" (24 hours) clears both stored ranges. Otherwise both are saved.
							if (ss.equals("1"))
							{
								editor.putString("secondBusinesshours", "");
								editor.putString("firstBusinesshours", "");
							}
							else
							{
								editor.putString("secondBusinesshours", setime);
								editor.putString("firstBusinesshours", bsinesstime);
							}
							editor.putString("fullTimeBusiness", ss);
							editor.commit();
							// This is set just before finish, on the success path only.
							AppHolder.replase = true;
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
						// A response that cannot be parsed shows the same network-failure toast as
						// onFailure.
						waitDialog.dismiss();
						Toast.makeText(getApplicationContext(), "网络连接失败。请检查网络", Toast.LENGTH_SHORT).show();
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
		catch (Exception e)
		{
			Intent intent = new Intent(this, BootActivity.class);
			startActivity(intent);
		}
	}

	// 转义反斜杠和单引号，避免内容破坏请求数据的格式
	private static String escapeValue(String value)
	{
		// String.valueOf turns null into "null" instead of throwing. Backslashes are doubled
		// before quotes are escaped, so the backslashes added for quotes are not doubled again;
		// for example, it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

}
