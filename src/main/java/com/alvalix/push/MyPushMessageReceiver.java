/*
 * Receives push-service callbacks and turns them into stored ids, a server registration, dialogs,
 * toasts and Activity launches. A successful bind saves the channel and user ids to the "Push"
 * preferences, then hands them to loadDate, which posts them with the shared AsyncHttpClient only
 * when AppHolder.cafeteriaId is set. A pass-through message carrying a "zdlifebusiness" key raises
 * a dialog that only its two buttons can close. A notification click is routed by pingTaiType,
 * infoType and chefType from its JSON custom content, after a check that a password is saved in
 * the "User" preferences, and it may change the static AppHolder.loginType. A notification arrival
 * with custom content relaunches whichever of six home screens is on top; both notification paths
 * set AppHolder.replase.
 */
package com.alvalix.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.MainActivity;
import com.alvalix.ui.SettlementActivity;
import com.alvalix.ui.chef.ChefMainActivity;
import com.alvalix.ui.chef.ChefOrderDetailsActivity;
import com.alvalix.ui.companychef.CompanyChefMainActivity;
import com.alvalix.ui.companymanager.ComOrderDetailActivity;
import com.alvalix.ui.companymanager.CompanyManagerMainActivity;
import com.alvalix.ui.order.DdfOrderDetailsActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.school.SchoolMainActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.supermarket.OrderSuperMarketDetailsActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.system.SystemNotifyActivity;
import com.alvalix.ui.system.SystemNotifyDetailActivity;
import com.alvalix.ui.topgrade.OrderDetailsTopGrateActivity;
import com.alvalix.ui.topgrade.TopGradeMainActivity;
import com.alvalix.util.AppHolder;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callbacks share only mClient between them; anything that must outlive one call goes into
 * SharedPreferences or the static AppHolder fields, which other screens also see.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();
	/**
	 * One client per receiver instance, used only by loadDate; its post is asynchronous, so onBind
	 * returns before the upload ends and the reply arrives on the handler's callbacks.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	
	/**
	 * 绑定请求的结果。成功时保存channel id和user id，并上传到应用server。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		// Only errorCode 0 saves and uploads; any other code is just logged, and ids saved by an
		// earlier bind stay as they were.
		if (errorCode==0) {
			try {
				// Keys "channelId" and "bUserId" go into the private "Push" file. commit() writes
				// synchronously, so the ids are on disk before loadDate runs. An exception here
				// also skips the upload, because both steps share one try.
				SharedPreferences sp = context.getSharedPreferences("Push", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("channelId", channelId);
				edit.putString("bUserId", userId);
				edit.commit();
				loadDate(appid,userId,channelId,requestId);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 上传百度推送userId channelId
	 * */
	private void loadDate(String appid,String userId,String channelId,String requestId){
		try {
			// loadDate is called only from onBind, so a bind that arrives while
			// AppHolder.cafeteriaId is null or empty keeps the ids locally and posts nothing.
			if (AppHolder.cafeteriaId!=null&&!AppHolder.cafeteriaId.equals("")) {
				RequestParams params = new RequestParams();
				// The data value is an object string built by concatenation with single-quoted
				// values: userId carries AppHolder.cafeteriaId, bUserId and channelId come from
				// the bind, and device and target are fixed at 3 and 1. E.g. cafeteriaId "12",
				// userId "u1", channelId "c9" give
				// {'userId':'12','bUserId':'u1','channelId':'c9','device':'3','target':'1'}.
				params.put("data",
						"{'userId':'"+AppHolder.cafeteriaId+"','bUserId':'"+userId+"','channelId':'"+channelId+"','device':'3','target':'1'}");
				// Sent as a form post; control returns at once and the response is handled later
				// on the anonymous handler below.
				mClient.post("http://www.foodservice.example/init/1002", params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						// The body is decoded with the platform default charset and parsed as
						// JSON; a malformed body throws inside the try and is swallowed.
						String responseStr = new String(responseBody);
						try {
							JSONObject objRoot = new JSONObject(responseStr);
							String result = objRoot.optString("result");
							objRoot.optString("error");
							if (result.equals("1000")) {
							
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});

			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);

		// Null or empty custom content ends handling after the log; the message text itself is
		// only logged, never inspected.
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				// A custom string that is not valid JSON throws JSONException, which is printed
				// and ends handling with no dialog.
				customJson = new JSONObject(customContentString);
				// Only the presence of a non-null "zdlifebusiness" key matters; its value is read
				// but not used. A dialog the window manager refuses shows its text as a toast.
				if (!customJson.isNull("zdlifebusiness")) {
					customJson.getString("zdlifebusiness");
					// The dialog is built on the receiver's context, not an Activity. show()
					// returns the dialog so it can be locked right after it appears.
					AlertDialog dialog=new AlertDialog.Builder(context).setMessage("您的账号在其他设备登陆,如非本人操作,则密码可能已泄露,建议修改密码或紧急冻结账号")
					.setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// AlertDialog buttons dismiss the dialog on their own; this one then
							// starts BootActivity in a new task.
							Intent intent=new Intent(context, BootActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The negative button starts LoginActivity instead, also in a new
							// task.
							Intent intent=new Intent(context,LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}).show();
					// Both flags are set after show(); together they make back presses and outside
					// taps do nothing, so only the two buttons close the dialog.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (WindowManager.BadTokenException e) {
				Toast.makeText(context, "您的账号在其他设备登陆,如非本人操作,则密码可能已泄露,建议修改密码或紧急冻结账号", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);
		JSONObject jsonObject = null;
		// A non-empty "pwd" in the "User" preferences is the gate. With it the payload is routed;
		// with null or "" the user goes to LoginActivity, whatever the payload holds.
		SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		String pwd = sp.getString("pwd", null);
		if (pwd!=null&&!pwd.equals("")) {
			try {
				// Null content becomes "", which JSONObject rejects with JSONException; the catch
				// prints it, no screen opens, and replase is still set at the end.
				jsonObject = new JSONObject(customContentString == null ? "" : customContentString);
				Intent intent = new Intent();
				jsonObject.optString("id");
				// optInt yields 0 for a missing or non-numeric key, so an absent pingTaiType or
				// infoType reaches a default case and selects nothing, while an absent chefType
				// sends case 11 to its last group.
				int chefType = jsonObject.optInt("chefType");
				int infoType = jsonObject.optInt("infoType");
				int pingTaiType = jsonObject.optInt("pingTaiType");
				// Routing depends on whether the pushed platform equals the current loginType. The
				// string form of pingTaiType is compared, so a payload value of 2 gives "2" here
				// and 2 from optInt. On a match, the switch below opens detail screens. Otherwise
				// it mostly shows a toast, and switches loginType to the pushed platform only when
				// it opens one of that platform's screens.
				String lastLoginType = AppHolder.loginType;
				if (AppHolder.loginType.equals(jsonObject
						.optString("pingTaiType"))) {
					// Matching platform: infoType 1/2 open the platform home, 3 opens notices, 4
					// opens login and 5 opens settlement. 6 and 8 open order details with the id.
					switch (pingTaiType) {
					// Each case writes AppHolder.loginType before picking a screen, so the new
					// value is already in place when the Activity starts; the check after the
					// switches puts back the snapshot when no screen was picked.
					case 1:
						AppHolder.loginType = "1";
						switch (infoType) {
						case 1:
							intent.setClass(context, MainActivity.class);
							break;
						case 2:
							intent.setClass(context, MainActivity.class);
							break;
						case 3:
							intent.setClass(context,
									SystemNotifyDetailActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettleActivity.class);
							break;
						case 6:
							intent.setClass(context, OrderDetailsActivity.class);
							try {
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						// infoType 8 opens the same detail screen as 6, with the same id extra.
						case 8:
							intent.setClass(context, OrderDetailsActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;

						default:
							break;
						}
						break;
					// pingTaiType 2 has its own home and order screens; its infoType 3 opens
					// SystemNotifyActivity, not the detail screen used under 1, 6 and 7.
					case 2:
						AppHolder.loginType = "2";
						switch (infoType) {
						case 1:
							intent.setClass(context, TopGradeMainActivity.class);
							break;
						case 2:
							intent.setClass(context, TopGradeMainActivity.class);
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							try {
								intent.setClass(context,
										OrderDetailsTopGrateActivity.class);
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						case 8:
							intent.setClass(context,
									OrderDetailsTopGrateActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;
						// Only this group handles infoType 9, opening DdfOrderDetailsActivity and
						// passing the id under "ddfid" rather than "id".
						case 9:
							intent.setClass(context,
									DdfOrderDetailsActivity.class);
							intent.putExtra("ddfid", jsonObject.optString("id"));

							break;
						default:
							break;
						}
						break;
					// pingTaiType 5 and 8 map every infoType to the same screens and extras.
					case 5:
						AppHolder.loginType = "5";
						switch (infoType) {
						case 1:
							intent.setClass(context, SchoolMainActivity.class);
							break;
						case 2:
							intent.setClass(context, SchoolMainActivity.class);
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							try {
								intent.setClass(context,
										OrderDetailsActivity.class);
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						case 8:
							intent.setClass(context, OrderDetailsActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;
						default:
							break;
						}
						break;
					// 6 and 7 route like case 1 except that infoType 5 opens SettlementActivity,
					// not SettleActivity.
					case 6:
						AppHolder.loginType = "6";
						switch (infoType) {
						case 1:
							intent.setClass(context, MainActivity.class);
							break;
						case 2:
							intent.setClass(context, MainActivity.class);
							break;
						case 3:
							intent.setClass(context,
									SystemNotifyDetailActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							intent.setClass(context, OrderDetailsActivity.class);
							try {
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						case 8:
							intent.setClass(context, OrderDetailsActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;

						default:
							break;
						}
						break;
					case 7:
						AppHolder.loginType = "7";
						switch (infoType) {
						case 1:
							intent.setClass(context, MainActivity.class);
							break;
						case 2:
							intent.setClass(context, MainActivity.class);
							break;
						case 3:
							intent.setClass(context,
									SystemNotifyDetailActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							intent.setClass(context, OrderDetailsActivity.class);
							try {
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						case 8:
							intent.setClass(context, OrderDetailsActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;
						default:
							break;
						}
						break;
					case 8:
						AppHolder.loginType = "8";
						switch (infoType) {
						case 1:
							intent.setClass(context, SchoolMainActivity.class);
							break;
						case 2:
							intent.setClass(context, SchoolMainActivity.class);
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							try {
								intent.setClass(context,
										OrderDetailsActivity.class);
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						case 8:
							intent.setClass(context, OrderDetailsActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;
						default:
							break;
						}
						break;
					// 9 and 17 share one branch; String.valueOf stores whichever arrived, e.g. 17
					// gives "17", keeping loginType in the same string form the match test used.
					case 9:
					case 17:
						AppHolder.loginType = String.valueOf(pingTaiType);
						switch (infoType) {
						case 1:
							intent.setClass(context,
									SuperMarketMainActivity.class);
							break;
						case 2:
							intent.setClass(context,
									SuperMarketMainActivity.class);
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							try {
								intent.setClass(context,
										OrderSuperMarketDetailsActivity.class);
								intent.putExtra("id",
										jsonObject.optString("id"));
							} catch (Exception e) {
							}
							break;
						case 8:
							intent.setClass(context,
									OrderSuperMarketDetailsActivity.class);
							intent.putExtra("id", jsonObject.optString("id"));
							break;
						default:
							break;
						}
						break;
					// chefType picks one of three groups: 1, 2, or any other value including a
					// missing key (0). None of them handles infoType 3, 4 or 5, and all three pass
					// the id under "orderid".
					case 11:
						AppHolder.loginType = "11";
						if (chefType == 1) {
							// 私厨
							switch (infoType) {
							case 1:
								intent.setClass(context, ChefMainActivity.class);
								break;
							case 2:
								intent.setClass(context, ChefMainActivity.class);
								break;
							case 6:
								try {
									intent.setClass(context,
											ChefOrderDetailsActivity.class);
									intent.putExtra("orderid",
											jsonObject.optString("id"));
								} catch (Exception e) {
								}
								break;
							case 8:
								intent.setClass(context,
										ChefOrderDetailsActivity.class);
								intent.putExtra("orderid", jsonObject.optString("id"));
								break;
							default:
								break;
							}
						} else if (chefType == 2) {
							// 公司厨师
							switch (infoType) {
							case 1:
								intent.setClass(context,
										CompanyChefMainActivity.class);
								break;
							case 2:
								intent.setClass(context,
										CompanyChefMainActivity.class);
								break;
							case 6:
								try {
									intent.setClass(context,
											ChefOrderDetailsActivity.class);
									intent.putExtra("orderid",
											jsonObject.optString("id"));
								} catch (Exception e) {
								}
								break;
							case 8:
								intent.setClass(context,
										ChefOrderDetailsActivity.class);
								intent.putExtra("orderid", jsonObject.optString("id"));
								break;
							default:
								break;
							}
						} else {
							switch (infoType) {
							case 1:
								intent.setClass(context,
										CompanyManagerMainActivity.class);
								break;
							case 2:
								intent.setClass(context,
										CompanyManagerMainActivity.class);
								break;
							case 6:
								try {
									intent.setClass(context,
											ComOrderDetailActivity.class);
									intent.putExtra("orderid",
											jsonObject.optString("id"));
								} catch (Exception e) {
								}
								break;
							case 8:
								intent.setClass(context,
										ComOrderDetailActivity.class);
								intent.putExtra("orderid", jsonObject.optString("id"));
								break;
							default:
								break;
							}
						}
						break;
					default:
						break;
					}
				} else {
					// Different platform: infoType 3, 4 and 5 still open a screen and keep the new
					// loginType, while 1, 2, 6 and 8 only toast. E.g. loginType "1" and a push
					// with pingTaiType 2, infoType 1 toasts, then loginType goes back to "1"; with
					// infoType 5 SettlementActivity opens and loginType stays "2".
					switch (pingTaiType) {
					case 1:
						AppHolder.loginType = "1";
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在外卖平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在外卖平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						// Under pingTaiType 1, 6 and 7 notices open SystemNotifyDetailActivity;
						// the other platforms use SystemNotifyActivity.
						case 3:
							intent.setClass(context,
									SystemNotifyDetailActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在外卖平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在外卖平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
						break;
					case 2:
						AppHolder.loginType = "2";
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在中高档平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在中高档平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在中高档平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在中高档平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 5:
						AppHolder.loginType = "5";
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在校园平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在校园平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在校园平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在校园平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 6:
						AppHolder.loginType = "6";
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在洗洗送平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在洗洗送平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							intent.setClass(context,
									SystemNotifyDetailActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在洗洗送平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在洗洗送平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
						break;
					case 7:
						AppHolder.loginType = "7";
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在早餐平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在早餐平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							intent.setClass(context,
									SystemNotifyDetailActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在早餐平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在早餐平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 8:
						AppHolder.loginType = "8";
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在采购平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在采购平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在采购平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在采购平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 9:
					case 17:
						AppHolder.loginType = String.valueOf(pingTaiType);
						switch (infoType) {
						case 1:
							Toast.makeText(context, "您在商超平台有新订单",
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context, "您在商超平台有催单",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							intent.setClass(context, SystemNotifyActivity.class);
							break;
						case 4:
							intent.setClass(context, LoginActivity.class);
							break;
						case 5:
							intent.setClass(context, SettlementActivity.class);
							break;
						case 6:
							Toast.makeText(context, "您在商超平台有退单",
									Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(context, "您在商超平台有强制接单",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					// Case 11 has no branch for 3, 4 or 5 on this side either, so a mismatch here
					// only toasts or does nothing, and loginType is always restored.
					case 11:
						AppHolder.loginType = "11";
						if (chefType == 1) {
							// 私厨
							switch (infoType) {
							case 1:
								Toast.makeText(context, "您在私厨平台有新订单",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(context, "您在私厨平台有催单",
										Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(context, "您在私厨平台有退单",
										Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(context, "您在私厨平台有强制接单",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						} else if (chefType == 2) {
							// 公司厨师
							switch (infoType) {
							case 1:
								Toast.makeText(context, "您在公司厨师平台有新订单",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(context, "您在公司厨师平台有催单",
										Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(context, "您在公司厨师平台有退单",
										Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(context, "您在公司厨师平台有强制接单",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						} else {
							switch (infoType) {
							case 1:
								Toast.makeText(context, "您在厨师管理员平台有新订单",
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(context, "您在厨师管理员平台有催单",
										Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(context, "您在厨师管理员平台有退单",
										Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(context, "您在厨师管理员平台有强制接单",
										Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
						break;
					default:
						break;
					}
				}
				// Toast-only branches and unknown infoType values leave the intent without a
				// target class. The resolveActivity check below then skips the start.
				// FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an
				// Activity.
				// 只提示、不进界面时，仍留在原来的平台
				if (intent.getComponent() == null) {
					// Example: loginType "2" and a push with pingTaiType 5, infoType 6 set "5",
					// show a toast, leave the component null, and this line puts "2" back.
					AppHolder.loginType = lastLoginType;
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					// 只在有可处理该意图的activity时启动
					context.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// Without a saved password the payload is never parsed; the target class is bound
			// through the application context, while the start itself goes through the receiver's
			// context.
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		// replase is set on both branches, also after a JSONException; onNotificationArrived sets
		// it too, but only when custom content is present.
		AppHolder.replase = true;
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {

		String notifyString = "onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;

		// The log adds at most the first six characters of description; Math.min keeps the end
		// index inside short strings, e.g. "abc" gives "abc" and "abcdefgh" gives "abcdef".
		Log.d("zzz",notifyString+"|||"+description.substring(0, Math.min(6, description.length())));
		// Arrivals with null or empty custom content only log; the content is not parsed here,
		// only tested for emptiness.
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				// Set before the task lookup, so it stays true even if the lookup below throws.
				AppHolder.replase = true;
				
				Intent intent = new Intent();
				ActivityManager mActivityManager = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// getRunningTasks(5) returns up to five tasks, most recent first, and only index 0
				// is read. An empty list makes get(0) throw, which the generic catch prints.
				List<ActivityManager.RunningTaskInfo> rti = mActivityManager
						.getRunningTasks(5);
				// 当前处于前台的主界面收到通知时重新启动以刷新
				if (rti.get(0).topActivity.getClassName().equals(
						"com.alvalix.ui.MainActivity")) {
					// Class names are compared as literal strings, so renaming or moving any of
					// these six Activities needs the matching string changed too, or that screen
					// is no longer relaunched.
					intent = new Intent(context,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				// The six names differ, so at most one check matches; each check reads rti.get(0)
				// again rather than caching it.
				if (rti.get(0).topActivity.getClassName().equals(
						"com.alvalix.ui.topgrade.TopGradeMainActivity")) {
					intent = new Intent(context,
							TopGradeMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (rti.get(0).topActivity.getClassName().equals(
						"com.alvalix.ui.school.SchoolMainActivity")) {
					intent = new Intent(context,
							SchoolMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (rti.get(0).topActivity.getClassName().equals(
						"com.alvalix.ui.chef.ChefMainActivity")) {
					intent = new Intent(context,
							ChefMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (rti.get(0).topActivity.getClassName().equals(
						"com.alvalix.ui.companymanager.CompanyManagerMainActivity")) {
					intent = new Intent(context,
							CompanyManagerMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (rti.get(0).topActivity.getClassName().equals(
						"com.alvalix.ui.companychef.CompanyChefMainActivity")) {
					intent = new Intent(context,
							CompanyChefMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The tag callbacks override the base receiver's hooks; errorCode and the tag lists are only
	 * formatted into a local string, and no preference or AppHolder field changes.
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
	}

	/**
	 * Unbinding likewise leaves the ids saved by onBind in the "Push" preferences untouched.
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
	}

}
