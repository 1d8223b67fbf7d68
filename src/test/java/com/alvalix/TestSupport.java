package com.alvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alvalix.ui.BootActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.util.AppHolder;

import com.alvalix.server.Store;
import com.alvalix.server.StubServer;

import java.time.Duration;
import java.util.Collections;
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

	/** The requests to path since the test began all came over TLS (https). */
	public static void assertOverTls(String path) {
		assertEquals(path, Collections.singleton("https"), StubServer.schemes(path));
	}

	/** 在列表顶上往下拉再松开 */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 20, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 20, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 300, 0));
	}

	/** 滚到列表底部，再往上拉 */
	public static void pullUp(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(100);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 20, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 100, 0));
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
