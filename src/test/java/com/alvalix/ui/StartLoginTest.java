package com.alvalix.ui;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import com.alvalix.R;
import com.alvalix.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void startShowsLoginAndTakeoutAccountReachesMainScreen() {
		Robolectric.buildActivity(BootActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText("waimai");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		((Button) login.findViewById(R.id.login_btn)).performClick();
		nextActivity(BootActivity.class);
		MainActivity main = nextActivity(MainActivity.class);
		assertEquals("1", com.alvalix.util.AppHolder.loginType);
	}
}
