package com.alvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvalix.server.StubServer;
import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): starts the server stand-in, launches BootActivity, follows the screens the app
 * opens until they settle, logs in with -Daccount / -Dpassword where the login screen shows, and
 * prints the activity that shows and the texts of its views. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Activity shown = Robolectric.buildActivity(BootActivity.class).setup().get();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				Thread.sleep(20);
				continue;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("START: " + cls.getName());
			if (shown instanceof LoginActivity) {
				((EditText) shown.findViewById(R.id.login_name)).setText(System.getProperty("account", "waimai"));
				((EditText) shown.findViewById(R.id.login_pwd)).setText(System.getProperty("password", "123456"));
				shown.findViewById(R.id.login_btn).performClick();
			}
			quietSince = System.currentTimeMillis();
		}
		System.out.println("SHOWN: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView());
		StubServer.stop();
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
