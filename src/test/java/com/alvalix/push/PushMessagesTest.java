/*
 * Sends push broadcasts in the formats of the two push services to the app's receivers after a
 * login as the takeout seed account, then checks the sounds played, the screens started, the
 * dialogs shown and the ids stored. Every raw sound is given a length of 200 ms, and each
 * MediaPlayer's shadow is recorded in creation order, so played() can report which sounds ended.
 * Started activities are taken one at a time from the shadow application's queue; setUp clears it
 * after the login, so only intents caused by the push remain. started() turns an empty queue into
 * a blank Intent, for which target() gives null.
 */
package com.alvalix.push;

import static com.alvalix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.bluetooth.BluetoothPrintTest;
import com.alvalix.server.StubServer;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.MainActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.supermarket.OrderSuperMarketDetailsActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.system.SystemNotifyDetailActivity;
import com.alvalix.util.AppHolder;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Push messages delivered to the registered receivers while logged in. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the same application, holding the queue of started intents that started()
	 * reads from.
	 */
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
	/** The players made for the sounds, in order. */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		TestSupport.startServer();
		// the test's part: every raw sound is 200 ms long and known to the player
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Each player the app creates is recorded as it is made, so played() sees every sound in
		// the order it was started.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		TestSupport.login("waimai", MainActivity.class);
		// Clears the intents that the login itself started, so the first started() in a test sees
		// only what the push caused.
		shadowApp.clearNextStartedActivities();
	}

	/** The push service's part: the broadcast the manifest registers the receiver for. */
	private void jpush(String action, String key, String json) {
		app.sendBroadcast(new Intent(action).putExtra(key, json));
		// Idles the main looper once so the receiver has run before the test asserts.
		idleUntil(() -> true);
	}

	private void baidu(Intent intent) {
		app.sendBroadcast(intent);
		idleUntil(() -> true);
	}

	/** The raw sounds that were played to their end. */
	private List<Integer> played() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowMediaPlayer p : players) {
			// A player counts as played when its playback completed or it reached END after being
			// released; players that are still playing are left out.
			if (p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED || p.getState() == ShadowMediaPlayer.State.END) ids.add(p.getSourceResId());
		}
		return ids;
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idleUntil(() -> true);
	}

	private Intent started() {
		Intent i = shadowApp.getNextStartedActivity();
		// A blank Intent stands for "nothing started", which keeps the assertions free of null
		// checks.
		return i == null ? new Intent() : i;
	}

	private static String target(Intent i) {
		// Null when nothing was started, or when the intent names no component.
		return i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/** The system's part: the task on top shows the given screen. */
	private void onTop(Class<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		// Makes the activity manager report a single running task with the given screen on top,
		// which is what the app checks when it decides whether to reload.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void forcedAcceptPlaysChosenSoundAndMainScreenOnTopReloads() {
		// The chosen forced-accept sound; the test expects id 301 to play the systemreceivedorderm
		// raw resource.
		app.getSharedPreferences("Music", 0).edit().putString("forceMusicId", "301").commit();
		onTop(MainActivity.class);
		// Cleared first so that the later assertion proves the push itself set the flag.
		AppHolder.replase = false;
		jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':1,'infoType':8,'orderId':'1001'}");
		// One second of looper time lets the 200 ms sound run to completion.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(Collections.singletonList(R.raw.systemreceivedorderm), played());
		assertTrue(AppHolder.replase);
		assertEquals(MainActivity.class.getName(), target(started()));
	}

	@Test
	public void newOrderWithAutoPrintIsFetchedAndPrinted() throws Exception {
		// The printer is chosen before the push arrives, so automatic printing has an address to
		// print to.
		ByteArrayOutputStream printer = BluetoothPrintTest.printer("00:11:22:33:55:01");
		// the sound settings offer 102-104 besides 100 and 101
		app.getSharedPreferences("Music", 0).edit().putString("newMusicId", "103").commit();
		// autoPrint 1 makes the app fetch order 1001 and print it without any tap; newMusicId 103
		// selects the new-order sound that is checked at the end.
		jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':1,'infoType':1,'orderId':'1001','autoPrint':1}");
		BluetoothPrintTest.printed(printer, "订单编号：20240520001", "宫保鸡丁", "x1", "18.0元", "折后价:                 40.0元",
				"用餐人数：2", "地址：学院路1号3号楼201", "**餐到付款订单**");
		// Fetching the order must have gone only over https.
		TestSupport.assertOverTls("/zPartnerOrderCenter/5101");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(Collections.singletonList(R.raw.neworderm), played());
	}

	@Test
	public void tapOpensScreenOfPlatformAndEventOrLoginWhenLoggedOut() {
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':1,'infoType':6,'orderId':'1002'}");
		Intent detail = started();
		assertEquals(OrderDetailsActivity.class.getName(), target(detail));
		// The JPush extra carries the order under orderId, and it reaches the detail screen as the
		// "id" extra.
		assertEquals("1002", detail.getStringExtra("id"));

		baidu(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{'pingTaiType':1,'infoType':6,'id':'1003'}"));
		detail = started();
		assertEquals(OrderDetailsActivity.class.getName(), target(detail));
		assertEquals("1003", detail.getStringExtra("id"));
		// 强制接单也带着单号
		baidu(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{'pingTaiType':1,'infoType':8,'id':'1003'}"));
		assertEquals("1003", started().getStringExtra("id"));

		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{'pingTaiType':1,'infoType':3}");
		// infoType 3, 5 and 2 without an order open the notice detail, the settlement screen and
		// the main screen, as the following assertions show.
		assertEquals(SystemNotifyDetailActivity.class.getName(), target(started()));
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{'pingTaiType':1,'infoType':5}");
		assertEquals(SettleActivity.class.getName(), target(started()));
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{'pingTaiType':1,'infoType':2}");
		assertEquals(MainActivity.class.getName(), target(started()));
		// a notification without the event's data opens nothing
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_MESSAGE, "hello");
		baidu(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED));
		// A single poll finds the queue empty only if neither broadcast without event data started
		// anything.
		assertEquals(null, target(started()));

		// A blank saved password makes the app treat the user as logged out, so the same tap that
		// opened the detail screen above now opens the login screen.
		app.getSharedPreferences("User", 0).edit().putString("pwd", "").commit();
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':1,'infoType':6,'orderId':'1002'}");
		assertEquals(LoginActivity.class.getName(), target(started()));
	}

	@Test
	public void anotherPlatformsOrderOnlySaysSo() {
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':9,'infoType':1,'orderId':'1002'}");
		// A tap for platform 9 while logged in on platform 1 starts nothing and only shows a
		// toast.
		assertNull(target(started()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("有新订单"));
		// 只是提示：还在外卖平台，外卖的退单照样打开
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':1,'infoType':6,'orderId':'1002'}");
		assertEquals(OrderDetailsActivity.class.getName(), target(started()));
	}

	@Test
	public void supermarketOfPlatform17OpensItsOwnScreens() {
		// Blanking the saved password makes BootActivity show the login screen again, which
		// login() needs before it can sign in a second account.
		app.getSharedPreferences("User", 0).edit().putString("pwd", "").commit();
		TestSupport.login("shangchao17", SuperMarketMainActivity.class);
		// Drops the intents of the second login, so only the push results are checked.
		shadowApp.clearNextStartedActivities();
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{'pingTaiType':17,'infoType':1}");
		assertEquals(SuperMarketMainActivity.class.getName(), target(started()));
		jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':17,'infoType':8,'orderId':'1002'}");
		Intent detail = started();
		assertEquals(OrderSuperMarketDetailsActivity.class.getName(), target(detail));
		assertEquals("1002", detail.getStringExtra("id"));
		baidu(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{'pingTaiType':17,'infoType':6,'id':'1003'}"));
		assertEquals("1003", started().getStringExtra("id"));
		// After the login, the platform number 17 is held as the app's login type.
		assertEquals("17", AppHolder.loginType);
	}

	@Test
	public void loggedInElsewhereOffersReloginOrExit() {
		jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "{'zdlifebusiness':'1'}");
		// The positive button of the "logged in elsewhere" dialog restarts from BootActivity.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(BootActivity.class.getName(), target(started()));

		baidu(new Intent(PushMessageReceiver.ACTION_MESSAGE)
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{'zdlifebusiness':'1'}"));
		// The same message through Baidu comes as ACTION_MESSAGE with custom content; its negative
		// button leads to the login screen.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), target(started()));
	}

	@Test
	public void baiduBindStoresIdsAndSendsThemToServer() {
		baidu(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_USER_ID, "bu-7")
				.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "ch-7"));
		// A successful bind stores the user id and channel id in the Push prefs at once, before
		// any upload.
		assertEquals("bu-7", app.getSharedPreferences("Push", 0).getString("bUserId", null));
		assertEquals("ch-7", app.getSharedPreferences("Push", 0).getString("channelId", null));
		idleUntil("bind upload", () -> {
			// The store is read under its own monitor, because the upload may still be in progress
			// while the test polls.
			synchronized (StubServer.store()) {
				return StubServer.store().account("101").has("channelId");
			}
		});
		assertEquals("bu-7", StubServer.store().account("101").get("bUserId").getAsString());

		// a failed bind stores nothing
		baidu(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 30603)
				.putExtra(PushMessageReceiver.EXTRA_USER_ID, "bu-8").putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "ch-8"));
		assertEquals("bu-7", app.getSharedPreferences("Push", 0).getString("bUserId", null));
	}
}
