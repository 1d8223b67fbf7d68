package com.alvalix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.util.AppHolder;

import com.alvalix.server.Store;
import com.alvalix.server.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The shared test helper: the server stand-in and the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the server stand-in (once per JVM) with its seed data as data.json gives it. */
	public static Store startServer() {
		// 每个测试都是一次新启动：界面留在 AppHolder 里的进程状态回到初值
		AppHolder.postion = -1;
		AppHolder.statu = null;
		AppHolder.replase = false;
		StubServer.start();
		StubServer.reset();
		return StubServer.store();
	}

	/** Idles the main looper until cond holds (loopj answers there), at most about 10 s. */
	public static void idleUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("gave up after 10 s waiting for " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idleUntil(BooleanSupplier cond) {
		idleUntil("the condition", cond);
	}

	/**
	 * Idles until the app starts an activity of the given class, then creates, starts and
	 * resumes it from that intent, as the system would. Earlier started intents are dropped.
	 */
	public static <T extends Activity> T nextActivity(Class<T> cls) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		idleUntil("start of " + cls.getSimpleName(), () -> {
			for (Intent i; found[0] == null && (i = app.getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/**
	 * From the start, as a person does: BootActivity shows the login screen, the seed account's name
	 * and password (all seed passwords are 123456) are typed and sent, and BootActivity routes to the
	 * account's main screen, which is returned.
	 */
	public static <T extends Activity> T login(String name, Class<T> main) {
		Robolectric.buildActivity(BootActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		nextActivity(BootActivity.class);
		return nextActivity(main);
	}
}
