/*
 * Drives the app's start-up under Robolectric against a stub server, following BootActivity to the
 * login screen, to a platform chooser or straight to a platform's main screen, and through the
 * update offer it can show first. Each test edits the Store returned in setUp before starting
 * BootActivity, so the stub server answers with those edits. typeLogin and updateOffered are the
 * shared entry points. The update tests follow the download either to the installer intent or to
 * the download-again question. Results are read from the "User" and "Music" preferences, from
 * AppHolder.loginType and from the request paths checked by assertOverTls.
 */
package com.alvalix.ui;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.dialog.UpdatingDialog;
import com.alvalix.server.Store;
import com.alvalix.server.StubServer;
import com.alvalix.ui.chef.ChefMainActivity;
import com.alvalix.ui.companychef.CompanyChefMainActivity;
import com.alvalix.ui.companymanager.CompanyManagerMainActivity;
import com.alvalix.ui.school.SchoolMainActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.topgrade.TopGradeMainActivity;
import com.alvalix.util.AppHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	/**
	 * Data of the stub server for the current test; the tests change accounts and the version
	 * entry here before an activity sends its request.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Runs before each test; the returned Store is kept so each test can edit the server's
		// data.
		store = TestSupport.startServer();
	}

	/**
	 * Starts the app at BootActivity, waits for the login screen it opens, fills both fields and
	 * presses login. It returns the login screen so a test can retype or check that the screen is
	 * still open; callers wait with nextActivity for whatever follows.
	 */
	private LoginActivity typeLogin(String name, String pwd) {
		Robolectric.buildActivity(BootActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		((Button) login.findViewById(R.id.login_btn)).performClick();
		return login;
	}

	@Test
	public void loginSavesTheAccountAndReachesTheTakeoutMainScreen() {
		// A forced order sound on account 101, so the test can check that login copies it into the
		// Music preferences as forceMusic.
		store.account("101").addProperty("forceOrderSound", "systemreceivedorderm.mp3");
		typeLogin("waimai", "123456");
		// After a successful login the flow passes through BootActivity again before MainActivity,
		// so both are awaited in that order.
		nextActivity(BootActivity.class);
		nextActivity(MainActivity.class);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
		assertEquals("waimai", sp.getString("name", null));
		assertEquals("123456", sp.getString("pwd", null));
		assertEquals("101", sp.getString("cafeteriaId", null));
		assertEquals("1", AppHolder.loginType);
		assertEquals("systemreceivedorderm.mp3",
				RuntimeEnvironment.getApplication().getSharedPreferences("Music", 0).getString("forceMusic", null));
		// The login request path must have gone over TLS.
		TestSupport.assertOverTls("/partnerlogin/1901");
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefused() {
		// An empty password is refused on the device with a toast.
		LoginActivity login = typeLogin("waimai", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_pwd)).setText("654321");
		((Button) login.findViewById(R.id.login_btn)).performClick();
		// The wrong password is answered by the server, so its error toast arrives later and is
		// polled for.
		idleUntil("the server's error", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!login.isFinishing());
		// A refused login must leave no password saved.
		assertEquals(null, RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getString("pwd", null));
	}

	@Test
	public void savedAccountGoesStraightToItsPlatformsMainScreen() {
		// Each pair is a saved user name and the loginType expected for it, and mains holds the
		// screen expected at the same index. For example, index 3 pairs shangchao17 with type 17
		// and SuperMarketMainActivity. The last three names share type 11 but land on different
		// screens.
		String[][] routes = { { "gaodang", "2" }, { "xiaoyuan", "5" }, { "zaocan", "7" }, { "shangchao17", "17" },
				{ "chushi", "11" }, { "qiyechushi", "11" }, { "qiyejingli", "11" } };
		Class<?>[] mains = { TopGradeMainActivity.class, SchoolMainActivity.class, MainActivity.class,
				SuperMarketMainActivity.class, ChefMainActivity.class, CompanyChefMainActivity.class,
				CompanyManagerMainActivity.class };
		for (int i = 0; i < routes.length; i++) {
			// commit writes synchronously, so BootActivity finds the saved name and password and
			// skips the login screen.
			RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit()
					.putString("name", routes[i][0]).putString("pwd", "123456").commit();
			Robolectric.buildActivity(BootActivity.class).setup();
			// asSubclass only narrows Class<?> to fit nextActivity; it would throw for an entry
			// that is not an Activity.
			nextActivity(mains[i].asSubclass(android.app.Activity.class));
			assertEquals(routes[i][1], AppHolder.loginType);
		}
		// a platform this app has no screen for clears the account and asks for a login
		store.account("101").getAsJsonArray("pingTai").get(0).getAsJsonObject().addProperty("pingTaiType", 4);
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit()
				.putString("name", "waimai").putString("pwd", "123456").commit();
		Robolectric.buildActivity(BootActivity.class).setup();
		// The saved waimai account now points at that unknown platform, so boot ends on the login
		// screen with the toast checked below.
		nextActivity(LoginActivity.class);
		assertEquals("当前账户所在的平台不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountWithSeveralPlatformsChoosesOne() {
		typeLogin("duopingtai", "123456");
		nextActivity(BootActivity.class);
		// duopingtai has several platforms, so the chooser opens after BootActivity instead of a
		// main screen.
		LoginChoseActivity chose = nextActivity(LoginChoseActivity.class);
		ListView list = (ListView) chose.findViewById(R.id.login_chose_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("中高档", list.getAdapter().getItem(1));
		// Row 1 is the entry checked above; choosing it sets loginType 2 and saves that platform's
		// cafeteria id, 120.
		shadowOf(list).performItemClick(1);
		nextActivity(TopGradeMainActivity.class);
		assertEquals("2", AppHolder.loginType);
		assertEquals("120", RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getString("cafeteriaId", null));
	}

	/**
	 * Raises the server's newVersion so that BootActivity offers an update. It waits for the
	 * dialog and checks that the dialog shows the version's content text, then returns it for the
	 * update tests.
	 */
	private AlertDialog updateOffered() {
		store.obj("version").addProperty("newVersion", "2.1");
		Robolectric.buildActivity(BootActivity.class).setup();
		idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(store.obj("version").get("content").getAsString(),
				((TextView) dlg.findViewById(R.id.chang_context)).getText().toString());
		return dlg;
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		AlertDialog offer = updateOffered();
		// 返回键关不掉它：只能选更新或不更新
		offer.onBackPressed();
		assertTrue(offer.isShowing());
		// rightBT accepts the update, and an UpdatingDialog must take over while the file
		// downloads.
		offer.findViewById(R.id.rightBT).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdatingDialog);
		// A one-slot array lets the lambda hand out the intent it finds; other started activities
		// are taken and ignored until an ACTION_VIEW appears.
		Intent[] install = new Intent[1];
		idleUntil("the installer intent", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// 安装包在应用自己的目录里，安装程序经 FileProvider 读它
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ZDSHSH.apk");
		// The saved file must equal, byte for byte, what the server holds at the apk path.
		assertArrayEquals(store.file("/android/ZDSHSH2.0.apk"), Files.readAllBytes(apk.toPath()));
		assertEquals("content://com.alvalix.fileprovider/update/ZDSHSH.apk", install[0].getData().toString());
		// Without the read grant, the installer could not open the content URI.
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Both the version check and the download must have used TLS.
		TestSupport.assertOverTls("/partnerSysConfig/2503");
		TestSupport.assertOverTls("/android/ZDSHSH2.0.apk");
	}

	@Test
	public void failedDownloadAsksOnceToDownloadAgain() {
		AlertDialog offer = updateOffered();
		// Stopping the server after the offer is shown makes the download fail.
		StubServer.stop();
		offer.findViewById(R.id.rightBT).performClick();
		idleUntil("the download-again question", () -> downloadAgainQuestions() > 0);
		// Waits a further 500 ms of real time after the first question, so that any late failure
		// message would have time to show a second one. Exactly one question must have been shown.
		long settled = System.currentTimeMillis() + 500;
		idleUntil("the rest of the download's messages", () -> System.currentTimeMillis() > settled);
		assertEquals(1, downloadAgainQuestions());
	}

	/**
	 * Counts every dialog shown so far that is an AlertDialog with the download-again message;
	 * String.valueOf keeps a null message from breaking the comparison.
	 */
	private static long downloadAgainQuestions() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "您的网络环境较差，下载失败，是否重新下载".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	@Test
	public void withoutChecksumAnApkNotSignedLikeThisAppIsNotInstalled() {
		// With md5 removed, the download must end in the download-again question and never in an
		// install intent.
		store.obj("version").remove("md5");
		updateOffered().findViewById(R.id.rightBT).performClick();
		idleUntil("the download-again question", () -> downloadAgainQuestions() > 0);
		// Takes every started activity in turn; none may be the ACTION_VIEW install intent.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
		}
	}

	@Test
	public void wrongChecksumOffersToDownloadAgainAndCancelGoesOnToLogin() {
		AlertDialog offer = updateOffered();
		// The checksum changes after the first offer is shown, so it only affects the update
		// offered on the second boot.
		store.obj("version").addProperty("md5", "0123456789abcdef0123456789abcdef");
		// cancelBT declines the update, and boot carries on to the login screen.
		offer.findViewById(R.id.cancelBT).performClick();
		nextActivity(LoginActivity.class);

		Robolectric.buildActivity(BootActivity.class).setup();
		// Compares by reference with the first dialog, so the wait ends only when a new dialog
		// appears.
		idleUntil("a second update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rightBT).performClick();
		// A checksum that does not match the downloaded file leads to the download-again question.
		idleUntil("the download-again question", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "您的网络环境较差，下载失败，是否重新下载".equals(shadowOf(d).getMessage().toString());
		});
	}
}
