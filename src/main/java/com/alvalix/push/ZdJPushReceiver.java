/*
 * Handles push broadcasts from JPush. A received notification queues an alert sound, can
 * auto-print the order, and brings a platform main screen back to the front. A tapped notification
 * reads the pingTaiType, infoType and chefType fields of its JSON extra and either opens a screen
 * or only shows a toast. A custom message with a zdlifebusiness field warns that the account was
 * logged in on another device. Routing reads and rewrites the shared AppHolder.loginType and sets
 * AppHolder.replase. Sounds wait in playLists; flagPlay ensures playSounds starts the
 * mHandler-driven playMusic chain only when nothing is already playing.
 */
package com.alvalix.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alvalix.bluetooth.BluetoothService;
import com.alvalix.bluetooth.PrintDataService;
import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.OrderInfo;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.MainActivity;
import com.alvalix.ui.chef.ChefMainActivity;
import com.alvalix.ui.companychef.CompanyChefMainActivity;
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
import com.alvalix.util.PlayUtils;
import com.alvalix.util.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-instance state: the last context, a lazily built printer service, one HTTP client and
 * the sound queue with its playing flag. Everything that plays sounds or prints depends on this
 * state staying in the same instance between calls.
 */
public class ZdJPushReceiver extends BroadcastReceiver {

	public static final String TAG = "ZdJPushReceiver";
	/**
	 * Holds the context from the latest onReceive. playMusic uses it for every queued clip,
	 * because the completion callback that continues the chain has no context of its own.
	 */
	private Context mContext;
	/**
	 * Built on the first auto-print that finds a saved printer address, then reused by later
	 * loadBill calls on this instance.
	 */
	private PrintDataService printerService;
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Created without an explicit Looper, so it posts to the looper of the thread that builds this
	 * receiver. Any message it gets, whatever its what value, only starts playMusic.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			playMusic();
		};
	};
	/**
	 * FIFO of sound ids waiting to play. playSounds appends at the tail and playMusic takes from
	 * the head, so alerts play in arrival order, one at a time.
	 */
	private LinkedList<Integer> playLists = new LinkedList<Integer>();
	/**
	 * True from the moment playSounds starts the chain until playMusic finds the queue empty. New
	 * sounds that arrive meanwhile are only appended and do not start a second chain.
	 */
	private boolean flagPlay = false;

	@Override
	public void onReceive(Context ctx, Intent intent) {

		// Stored before dispatch so that playback started from this broadcast has a context to
		// play with.
		mContext = ctx;
		if (null != intent) {

			// A null intent or an empty action falls through every check, so nothing happens at
			// all.
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
			
				Bundle bundle = intent.getExtras();
				Log.e("Jpush", "---receiver-getRegistrationID(this)-         "+ JPushInterface.getRegistrationID(ctx));
			
				// 接收到一条通知
				if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
					Log.e("--receiver--ACTION_NOTIFICATION_RECEIVED-", "----------接收下来通知----");
					// The notification was only delivered, not tapped: sound, optional printing
					// and refresh of the top screen happen here.
					processReceiver(ctx, bundle);
					// 点击了通知栏
				} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
					Log.e("--receiver--ACTION_NOTIFICATION_OPENED","----------点击了通知-----");
					// The user tapped the notification, so the full intent and its extras go to
					// the routing logic.
					clickedNotification(ctx, intent, bundle);

				} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {

					Log.e("receiver---ACTION_MESSAGE_RECEIVED-","--------接收推送下来自定义消息");
					Log.e("receiver---ACTION_MESSAGE_RECEIVED-","--------"+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

					// 获得自定义消息 自定义参数
					processMessage(ctx, bundle);

				}
			}
		}
	}

	/**
	 * 规则推动通知下来的界面 1.用户已登录，当前用户快速切换，转换页面 2.用户未登录，直接返回登录界面
	 */

	private void clickedNotification(Context ctx, Intent intent, Bundle bundle) {

		// 先判断用户是否已登陆
		SharedPreferences sp = ctx.getSharedPreferences("User",Context.MODE_PRIVATE);
		// A saved password counts as "logged in". With no password, every tap goes to the login
		// screen and the payload is not read.
		String password = sp.getString("pwd", null);
		if (TextUtils.isEmpty(password)) {// 密码为空 ， 没有登录过
			Intent intentLogin = new Intent();
			intentLogin.setClass(ctx, LoginActivity.class);
			// 一定要添加，否则广播器里执行startactivity会出错
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intentLogin);

		} else {// 已登录过，

			// 先得到extra
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// 判断消息类型，如果给出的JSON数据为空，直接返回 ，通知不处理
			if (TextUtils.isEmpty(extra)) {
				Log.e(TAG, "--------得到的JSON数据是空的-----");
				return;
			}
			
			Log.e("extra", "---------"+ extra + "----");
			Log.e("AppHolder.loginType", "---------"+ AppHolder.loginType + "----");
			try {
				JSONObject jsonObject = new JSONObject(extra);
				Intent pingTaiIntent = new Intent();
				// pingTaiType 1外卖2中高档5校园6洗洗送7早餐8采购9(17)商超11私厨或公司厨师或厨师管理员

				int pingTaiType = jsonObject.optInt("pingTaiType");
				// chefType 1私厨，2公司厨师，其他为厨师管理员

				int chefType = jsonObject.optInt("chefType");
				// 用来进行判断那种消息类型下来；当pingTaiType在不同的平台时，消息类型可能会发生变化
				// infoType(1新订单,2催单,3系统公告,4强制登录,5结算,6退单,8强制接单)

				int infoType = jsonObject.optInt("infoType");

				// 判断当前页面是在那个平台，如果不是在当前平台，则收到消息多数只提示

				// 如果是本平台下来的消息，可以进界面，否则，多数只提醒不进界面
				String lastLoginType = AppHolder.loginType;
				// The current platform is compared as a string with the payload's pingTaiType. For
				// example, loginType "2" and pingTaiType 2 select the same-platform branch, which
				// can open detail screens. A null loginType throws here; the outer catch absorbs
				// it and nothing is started.
				if (AppHolder.loginType.equals(jsonObject  .optString("pingTaiType"))) {

					// Inside the current platform, most info types open a screen. Order-related
					// types carry orderId as the "id" extra so the details screen can load that
					// order.
					switch (pingTaiType) {

					/** 外卖平台 */
					case 1:
						// The login type is switched before the target screen starts, so that
						// screen sees the platform of the notification.
						AppHolder.loginType = "1";
						switch (infoType) {
						case 1:
						case 2:
							pingTaiIntent.setClass(ctx, MainActivity.class);

							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyDetailActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							try {
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e) {
								Log.e("----ZdJpushReceiver--", "接收广播时，出现错误");
							}
							break;
						case 7:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);

							break;
						default:
							break;
						}
						break;
					/** 中高档平台 2 */
					case 2:
						AppHolder.loginType = "2";
						switch (infoType) {
						case 1:
						case 2:
							pingTaiIntent.setClass(ctx, TopGradeMainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							try {
								pingTaiIntent.setClass(ctx, OrderDetailsTopGrateActivity.class);	
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e5) {
								e5.printStackTrace();
							}

							break;
							
						// Type 8 opens the same detail screen as a refund (type 6), with the order
						// id passed the same way.
						case 8:
							pingTaiIntent.setClass(ctx, OrderDetailsTopGrateActivity.class);
							pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							break;
							
						case 9:
							try {
								pingTaiIntent.setClass(ctx, DdfOrderDetailsActivity.class);
								// This screen receives the order id under "ddfid" rather than
								// "id", so the key must match what DdfOrderDetailsActivity reads.
								pingTaiIntent.putExtra("ddfid", jsonObject.optString("orderId"));
							} catch (Exception e4) {
								e4.printStackTrace();
							}
							break;
						default:
							break;
						}
						break;
					/** 校园平台 5 */
					case 5:
						AppHolder.loginType = "5";
						switch (infoType) {
						case 1:
							
							pingTaiIntent.setClass(ctx, SchoolMainActivity.class);
							break;
						case 2:
							pingTaiIntent.setClass(ctx, SchoolMainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							try {
								pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e) {
								
							}
							break;
						case 8:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							break;
						default:
							break;
						}
						break;
					/** 洗洗送平台 6 */
					case 6:
						AppHolder.loginType = "6";
						switch (infoType) {
						case 1:
							pingTaiIntent.setClass(ctx, MainActivity.class);
							break;
						case 2:
							pingTaiIntent.setClass(ctx, MainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyDetailActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							try {
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e) {
								
							}
							break;
						case 8:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							break;
						default:
							break;
						}
						break;
					/** 早餐平台 7 */
					case 7:
						AppHolder.loginType = "7";
						switch (infoType) {
						case 1:
							pingTaiIntent.setClass(ctx, MainActivity.class);
							break;
						case 2:
							pingTaiIntent.setClass(ctx, MainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyDetailActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							try {
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e) {
								
							}
							break;
						case 8:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							break;
						default:
							break;
						}
						break;
					/** 采购平台 8 */
					case 8:
						AppHolder.loginType = "8";
						switch (infoType) {
						case 1:
							pingTaiIntent.setClass(ctx, SchoolMainActivity.class);
							break;
						case 2:
							pingTaiIntent.setClass(ctx, SchoolMainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							try {
								pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e1) {
								
							}
							break;
						case 8:
							pingTaiIntent.setClass(ctx, OrderDetailsActivity.class);
							pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							break;
						default:
							break;
						}
						break;
					/** 商超平台 9 */
					case 9:
					case 17:
						// Platforms 9 and 17 share their screens. The login type keeps the exact
						// number received: pingTaiType 17 stores "17", not "9".
						AppHolder.loginType = String.valueOf(pingTaiType);
						switch (infoType) {
						case 1:
							pingTaiIntent.setClass(ctx, SuperMarketMainActivity.class);
							break;
						case 2:
							pingTaiIntent.setClass(ctx, SuperMarketMainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							try {
								pingTaiIntent.setClass(ctx, OrderSuperMarketDetailsActivity.class);
								pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							} catch (Exception e) {
							}
							break;
						case 8:
							pingTaiIntent.setClass(ctx, OrderSuperMarketDetailsActivity.class);
							pingTaiIntent.putExtra("id", jsonObject.optString("orderId"));
							break;
						default:
							break;
						}
						break;
					/** 私厨或公司厨师或厨师管理员 11 */
					case 11:
						AppHolder.loginType = "11";
						// Every path of platform 11 ends in a break after its toast, so no screen
						// is chosen. The intent keeps no component and the login type is restored
						// afterwards. Example: chefType 1 with infoType 2 shows only the
						// private-chef urge toast.
						if (chefType==1) {//私厨
							switch (infoType) {
							case 1:
								Toast.makeText(ctx, "您在私厨平台有新订单", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ctx, "您在私厨平台有催单", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(ctx, "您在私厨平台有退单", Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(ctx, "您在私厨平台有强制接单", Toast.LENGTH_SHORT).show();
								break;
							//做提醒使用 不进界面
							default:
								break;
							}
							break;
						}
						if(chefType==2){//公司厨师
							switch (infoType) {
							case 1:
								Toast.makeText(ctx, "您在公司厨师平台有新订单", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ctx, "您在公司厨师平台有催单", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(ctx, "您在公司厨师平台有退单", Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(ctx, "您在公司厨师平台有强制接单", Toast.LENGTH_SHORT).show();
								break;
							//做提醒使用 不进界面
							default:
								break;
							}
							break;
						}
						else{//厨师管理员
							switch (infoType) {
							case 1:
								Toast.makeText(ctx, "您在厨师管理员平台有新订单", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ctx, "您在厨师管理员平台有催单", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(ctx, "您在厨师管理员平台有退单", Toast.LENGTH_SHORT).show();
								
								break;
							case 8:
								Toast.makeText(ctx, "您在厨师管理员平台有强制接单", Toast.LENGTH_SHORT).show();
								break;
							//做提醒使用 不进界面
							default:
								break;
							}
							break;
						}

					// Only an unlisted pingTaiType reaches this default; the intent stays empty
					// and nothing is launched.
					default:
						break;
					}

				} else {

					// For another platform, new orders, urges, refunds and forced acceptances
					// mostly only show a toast. Notices (3), forced login (4) and settlement (5)
					// still open a screen. Platform 2 also opens its main screen alongside the
					// toast.
					switch (pingTaiType) {
					case 1:
						AppHolder.loginType = "1";
						switch (infoType) {
						case 1:
							Toast.makeText(ctx, "您在外卖平台有新订单",	Toast.LENGTH_SHORT).show();
							
							break;
						case 2:
							Toast.makeText(ctx, "您在外卖平台有催单",Toast.LENGTH_SHORT).show();
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyDetailActivity.class);
							break;
						case 4:
							pingTaiIntent
									.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent
									.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							Toast.makeText(ctx, "您在外卖平台有退单",Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(ctx, "您在外卖平台有强制接单",Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					/** 中高档平台 2 */
					case 2:
						AppHolder.loginType = "2";
						switch (infoType) {
						case 1:
							Toast.makeText(ctx,"您在中高档平台有新订单",Toast.LENGTH_SHORT).show();
							pingTaiIntent .setClass(ctx, TopGradeMainActivity.class);
							
							break;
						case 2:
							Toast.makeText(ctx,"您在中高档平台有催单",Toast.LENGTH_SHORT).show();
							pingTaiIntent
							.setClass(ctx, TopGradeMainActivity.class);
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent
									.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent
									.setClass(ctx, SettleActivity.class);
							
							break;
						case 6:
							Toast.makeText(ctx,"您在中高档平台有退单",Toast.LENGTH_SHORT).show();
							pingTaiIntent
							.setClass(ctx, TopGradeMainActivity.class);
							break;
							
						case 8:
							Toast.makeText(ctx,"您在中高档平台有强制接单",Toast.LENGTH_SHORT).show();
							pingTaiIntent
							.setClass(ctx, TopGradeMainActivity.class);
							break;
						default:
							break;
						}
						break;
					case 5:
						AppHolder.loginType = "5";
						switch (infoType) {
						case 1:
							Toast.makeText(ctx, "您在校园平台有新订单",	Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(ctx, "您在校园平台有催单",	Toast.LENGTH_SHORT).show();
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							Toast.makeText(ctx, "您在校园平台有退单",	Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(ctx, "您在校园平台有强制接单",	Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 6:
						AppHolder.loginType = "6";
						switch (infoType) {
						case 1:
							Toast.makeText(ctx, "您在洗洗送平台有新订单",Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(ctx, "您在洗洗送平台有催单",Toast.LENGTH_SHORT).show();
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyDetailActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							Toast.makeText(ctx, "您在洗洗送平台有退单",Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(ctx, "您在洗洗送平台有强制接单",Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 7:
						AppHolder.loginType = "7";
						switch (infoType) {
						case 1:
							Toast.makeText(ctx, "您在早餐平台有新订单", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(ctx, "您在早餐平台有催单", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyDetailActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							Toast.makeText(ctx, "您在早餐平台有退单", Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(ctx, "您在早餐平台有强制接单", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
					case 8:
						AppHolder.loginType = "8";
						switch (infoType) {
						case 1:
							Toast.makeText(ctx, "您在采购平台有新订单", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(ctx, "您在采购平台有催单", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							Toast.makeText(ctx, "您在采购平台有退单", Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(ctx, "您在采购平台有强制接单", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(ctx, "您在商超平台有新订单", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(ctx, "您在商超平台有催单", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							pingTaiIntent.setClass(ctx,SystemNotifyActivity.class);
							break;
						case 4:
							pingTaiIntent.setClass(ctx, LoginActivity.class);
							break;
						case 5:
							pingTaiIntent.setClass(ctx, SettleActivity.class);
							break;
						case 6:
							Toast.makeText(ctx, "您在商超平台有退单", Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(ctx, "您在商超平台有强制接单", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						break;
						
					case 11:
						AppHolder.loginType = "11";
						if (chefType==1) {//私厨
							switch (infoType) {
							case 1:
								Toast.makeText(ctx, "您在私厨平台有新订单", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ctx, "您在私厨平台有催单", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(ctx, "您在私厨平台有退单", Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(ctx, "您在私厨平台有强制接单", Toast.LENGTH_SHORT).show();
								break;
							//做提醒使用 不进界面
							default:
								break;
							}
							break;
						}
						if(chefType==2){//公司厨师
							switch (infoType) {
							case 1:
								Toast.makeText(ctx, "您在公司厨师平台有新订单", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ctx, "您在公司厨师平台有催单", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(ctx, "您在公司厨师平台有退单", Toast.LENGTH_SHORT).show();
								break;
							case 8:
								Toast.makeText(ctx, "您在公司厨师平台有强制接单", Toast.LENGTH_SHORT).show();
								break;
							//做提醒使用 不进界面
							default:
								break;
							}
							break;
						}
						else{//厨师管理员
							switch (infoType) {
							case 1:
								Toast.makeText(ctx, "您在厨师管理员平台有新订单", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(ctx, "您在厨师管理员平台有催单", Toast.LENGTH_SHORT).show();
								break;
							case 6:
								Toast.makeText(ctx, "您在厨师管理员平台有退单", Toast.LENGTH_SHORT).show();
								
								break;
							case 8:
								Toast.makeText(ctx, "您在厨师管理员平台有强制接单", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
							break;
						}
						
					default:
						break;
					}

				}
				
				
				// 只有能找到目标界面时才跳转
				// 只提示、不进界面时，仍留在原来的平台
				if (pingTaiIntent.getComponent() == null) {
					AppHolder.loginType = lastLoginType;
				}
				pingTaiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The activity is started only when the package manager resolves the intent, so a
				// branch that chose no screen does not try to launch anything.
				if (pingTaiIntent.resolveActivity(ctx.getPackageManager()) != null) {
					ctx.startActivity(pingTaiIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Reached after a not-logged-in redirect or after any routing attempt. An empty extra
		// returns before this point.
		AppHolder.replase = true;
	}

	/**
	 * 提示用户此账号在其他设备登陆
	 * 
	 * @param context
	 */
	private void processMessage(final Context context, Bundle bundle) {
		// Custom messages are parsed as JSON. Text that is empty skips everything, and text that
		// is not JSON is logged through the JSONException catch.
		String customContentString = bundle
				.getString(JPushInterface.EXTRA_MESSAGE);
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				// Only a present, non-null zdlifebusiness field triggers the warning; any other
				// custom message is ignored.
				if (!customJson.isNull("zdlifebusiness")) {
					customJson.getString("zdlifebusiness");
					// The dialog is built on the broadcast's context. If the window cannot be
					// added, show() throws BadTokenException and the catch below shows the same
					// text as a long toast instead.
					AlertDialog dialog = new AlertDialog.Builder(context)
							.setMessage(
									"您的账号在其他设备登陆,如非本人操作,则密码可能已泄露,建议修改密码或紧急冻结账号")
							.setPositiveButton("重新登陆",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Positive button: restarts from BootActivity in a new
											// task.
											Intent intent = new Intent(
													context,
													BootActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										}
									})
							.setNegativeButton("退出",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Negative button: goes to the login screen in a new
											// task.
											Intent intent = new Intent(
													context, LoginActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);

										}
									}).show();
					// Applied after show(), so neither an outside touch nor the back key can
					// dismiss the warning; the user must pick one of the two buttons.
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
	 * Needs a non-empty JSON extra. The sound, and any auto-print, are handled first. Then the
	 * flag is set, and the top activity is relaunched if it is one of six known main screens.
	 */
	private void processReceiver(Context context, Bundle bundle) {

		String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				// 播放声音提示
				playSounds(context, jsonString);
				AppHolder.replase = true;
				Intent intent = new Intent();
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

				// Up to five tasks are requested, but only the first, the foreground task, is
				// examined. An empty list makes get(0) throw, and the catch absorbs it.
				List<ActivityManager.RunningTaskInfo> task = am .getRunningTasks(5);

				// Each check compares the same class name, so at most one matches. The matching
				// main screen is started again in a new task so it can pick up the new data.
				if (task.get(0).topActivity.getClassName().equals("com.alvalix.ui.MainActivity")) {
					intent = new Intent(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
				if (task.get(0).topActivity.getClassName().equals("com.alvalix.ui.topgrade.TopGradeMainActivity")) {
					intent = new Intent(context, TopGradeMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

				if (task.get(0).topActivity.getClassName().equals("com.alvalix.ui.school.SchoolMainActivity")) {
					intent = new Intent(context, SchoolMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (task.get(0).topActivity.getClassName().equals("com.alvalix.ui.chef.ChefMainActivity")) {
					intent = new Intent(context, ChefMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				if (task.get(0).topActivity.getClassName().equals("com.alvalix.ui.companymanager.CompanyManagerMainActivity")) {
					intent = new Intent(context, CompanyManagerMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				
				if (task.get(0).topActivity.getClassName().equals("com.alvalix.ui.companychef.CompanyChefMainActivity")) {
					intent = new Intent(context, CompanyChefMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * infoType（1代表有新订单，2代表有催单，8代表有强制接单，其他不播放声音）
	 * 
	 * @param jsonString
	 * @throws JSONException
	 */
	private void playSounds(Context ctx, String jsonString)
			throws JSONException {
		// The raw extra is logged before parsing so a payload that fails can still be seen.
		Log.e("声音提示", "-----" + jsonString);

		// The "Music" preferences hold the user's chosen sound ids for each alert kind, stored as
		// strings.
		SharedPreferences sp = ctx.getSharedPreferences("Music",
				Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject = new JSONObject(jsonString);

			// getInt makes infoType required; its absence throws to the caller. infoType 1, 2 and
			// 8 pick a sound, and any other value leaves sounds at -1.
			int code = jsonObject.getInt("infoType");
			int sounds = -1;
			String orderId = jsonObject.optString("orderId");
			String soundsTmp = "";
			switch (code) {
			case 1:// 新订单
				// Auto-print needs autoPrint equal to 1 and a non-empty orderId. It starts before
				// the sound is queued and runs asynchronously.
				if (jsonObject.optInt("autoPrint") == 1&& !TextUtils.isEmpty(orderId)) {// 自动打印
					loadBill(ctx, orderId);
				}
				sounds = 100;
				try {
					// The default id applies when nothing is stored. A stored "105" gives 105,
					// while a stored value that is not a number makes parseInt throw and the
					// default 100 stays.
					soundsTmp = sp.getString("newMusicId", "100");
					sounds = Integer.parseInt(soundsTmp);
				} catch (Exception e) {
				}
				break;
			case 2:// 催单
				sounds = 200;
				try {
					soundsTmp = sp.getString("cuiMusicId", "200");
					sounds = Integer.parseInt(soundsTmp);
				} catch (Exception e) {
				}
				break;
			case 8:// 强制接单
				if (jsonObject.optInt("autoPrint") == 1&& !TextUtils.isEmpty(orderId)) {// 自动打印
					loadBill(ctx, orderId);
				}
				sounds = 300;
				try {
					soundsTmp = sp.getString("forceMusicId", "300");
					sounds = Integer.parseInt(soundsTmp);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			Log.e("songs", "--------提示声音的ID---" + sounds);
			// -1 means no sound for this info type. Otherwise the id is queued, and the chain
			// starts only if flagPlay shows nothing is running.
			if (sounds != -1) {
				playLists.add(sounds);
				if (!flagPlay) {
					flagPlay = true;
					mHandler.sendEmptyMessage(0);
				}
			}

		}
	}

	/**
	 * Synchronized on this receiver so that taking from the queue and updating flagPlay do not
	 * interleave between the handler call and completion callbacks.
	 */
	public synchronized void playMusic() {
		if (playLists.size() > 0) {
			flagPlay = true;
			// removeFirst is safe here because the size was checked just above under the same
			// lock.
			int rawMusicId = playLists.removeFirst();
			// Each clip's completion callback calls playMusic again, so the queue drains one clip
			// after another without further handler messages.
			PlayUtils.swithPlay(mContext, rawMusicId,
					new PlayUtils.CallBack() {

						@Override
						public void onComplete() {
							playMusic();
						}
					});
		} else {
			// Clearing the flag lets the next playSounds call start a fresh chain.
			flagPlay = false;
		}
	}

	/**
	 * Fetches one order and prints it. It does nothing for an empty id, and stops with a toast
	 * when no printer address has been saved, before any network call.
	 */
	private void loadBill(final Context ctx, final String orderId) {
		if (!TextUtils.isEmpty(orderId)) {
			// The service is created once per receiver instance with the address saved at that
			// time.
			if (printerService == null) {
				String deviceAddress = getDeviceAddress(ctx);
				if (TextUtils.isEmpty(deviceAddress)) {
					Toast.makeText(ctx, "请设置打印机！", Toast.LENGTH_LONG).show();
					return;
				}
				printerService = new PrintDataService(ctx, deviceAddress);
			}

			// The server expects a form field "data" holding a JSON object with the order id, for
			// example data={"orderId":"A1"}.
			RequestParams params = new RequestParams();
			JSONObject data = new JSONObject();
			try {
				data.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			params.put("data", data.toString());
			mClient.post("https://api.partner.example/zPartnerOrderCenter/5101",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBytes) {

							// The body is decoded with the platform default charset before JSON
							// parsing.
							String str2 = new String(responseBytes);
							Log.e("-----printer---要打印的数据-",
									"-------通知里访问到的订单数据----" + str2);
							try {
								JSONObject response = new JSONObject(str2);
								String success = response.optString("result");
								String error = response.optString("error");
								// A result of "2200" means the query succeeded. Any other result
								// shows the server's error text as a toast.
								if (success.equals("2200") || success == "2200") {// 查询成功
									OrderInfo orderinfo = new OrderInfo();
									orderinfo.setOrderNo(response
											.optString("orderNum"));// 订单的编号
									orderinfo.setPayTime(response
											.optString("payTime"));// 支付时间
									String peopleNumStr = response
											.optString("peopleNum");
									orderinfo.setPeopleNum(peopleNumStr);// 用餐人数

									orderinfo.setCreateTime(response
											.optString("createTime"));// 创建时间
									orderinfo.setAddress(response
											.optString("address"));
									orderinfo.setMobile(response
											.optString("mobile"));// 电话

									orderinfo.setUserName(response
											.optString("userName"));// 收餐人
									orderinfo.setDelivery(response
											.optString("delivery"));// 配送方式
									orderinfo.setRemark(response
											.optString("remark"));// 订单的备注
									orderinfo.setServiceTime(response
											.optString("serviceTime"));// 配送时间
									orderinfo.setBoxPrice(response
											.optDouble("boxPrice"));// 餐盒的费
									orderinfo.setPackPrice(response
											.optDouble("packPrice"));// 打包费
									orderinfo.setdPrice(response
											.optDouble("dPrice"));// 配送的费用
									orderinfo.setTotalPrice(response
											.optDouble("totalPrice"));// 订单的总价格

									orderinfo.setCostPrice(response
											.optString("costPrice"));// 结算的总价
									// optString never returns null, so only a settleType of
									// exactly "1" gets the first label and every other value gets
									// the second.
									if (response.optString("settleType") != null
											&& response.optString("settleType")
													.equals("1")) {
										orderinfo.setSettleType("在线支付");
									} else {
										orderinfo.setSettleType("餐到付款");
									}
									orderinfo.setDeliveryName(response
											.optString("deliveryName"));

									// menuInfo is cast to a JSONArray. If it is absent, the null
									// array throws on length(); the catch below absorbs it and
									// nothing prints.
									JSONArray ja = (JSONArray) response
											.opt("menuInfo");
									MenuInfo menuInfo = null;
									List<MenuInfo> menuList = new ArrayList<MenuInfo>();
									// One MenuInfo is built per array element, in order. A
									// non-object element makes the cast throw and aborts the whole
									// print.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										menuInfo = new MenuInfo();
										if (jo.optString("title") != null) {
											menuInfo.setDishName(jo
													.optString("title"));// 菜品的名称
										}
										if (jo.optString("price") != null) {
											menuInfo.setDishPrice(jo
													.optDouble("menuCount"));// 菜品的单价
										}
										if (jo.optString("yprice") != null) {
											menuInfo.setDishYPrice(jo
													.optDouble("menuCount"));// 菜品的会员价
										}
										if (jo.optString("num") != null) {
											menuInfo.setDishNum(jo
													.optString("count"));// 菜品的数量
										}
										if (jo.optString("remark") != null) {
											menuInfo.setRemark(jo
													.optString("remark"));// 菜品的备注
										}
										menuList.add(menuInfo);
									}

									// Printing happens on the response callback with the fully
									// built order and its dish list.
									printerBill(ctx, orderinfo, menuList);

								} else {
									// The error text comes from the response's "error" field; it
									// is empty when the server omits it.
									Toast.makeText(ctx, error, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Any HTTP failure gives the same network toast; the order is not
							// retried.
							Toast.makeText(ctx, "网络连接失败。请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Checks three things in order before printing: Bluetooth is on, an address is saved, and the
	 * printer connects. Each failed step ends with a toast and nothing printed.
	 */
	protected void printerBill(Context ctx, OrderInfo orderinfo,
			List<MenuInfo> menuList) {

		if (!BluetoothService.isOpen()) {
			Toast.makeText(ctx, "蓝牙没打开，不能打印订单！", Toast.LENGTH_LONG).show();
		} else {
			String deviceaddress = getDeviceAddress(ctx);
			if (deviceaddress != null) {// 有地址
				// The connection is opened through the static PrintDataService.connect(), and its
				// boolean result decides between printing and the failure toast.
				boolean flag = PrintDataService.connect();
				if (!flag) {
					Toast.makeText(ctx, "打印机连接失败，请在设置里面重新链接打印机！", Toast.LENGTH_SHORT).show();
				} else {
					// An order without an order number is logged and skipped even after a
					// successful connection.
					if (TextUtils.isEmpty(orderinfo.getOrderNo())) {
						Log.e("printer",
								"--------在打印时判断订单ID时，ID为空，不再打印订单------");
					} else {
						Log.e("printer", "--------在打印订单完成------");
						// Hands the order and dish list to the shared print routine with its
						// boolean flag set to true.
						Tools.printBillMsg(orderinfo, menuList, true);
					}

				}// 连接打印机

			} else {
				Toast.makeText(ctx, "打印机连接失败，请重新连接打印机！", Toast.LENGTH_SHORT)
						.show();
			}// 地址为null

		}// 蓝牙打开的
	}

	/**
	 * Returns the printer address saved under "deviceAddress" in the "deviceAdr" preferences, or
	 * null when none was saved.
	 */
	private String getDeviceAddress(Context ctx) {
		SharedPreferences share = ctx.getSharedPreferences("deviceAdr",
				Context.MODE_PRIVATE);
		String address = share.getString("deviceAddress", null);
		if (address == null) {
			address = null;
		}
		return address;
	}

}
