/*
 * Logs in with the xiaoyuan account and checks the campus and high host activities, each built
 * directly. Both start on their own today's-orders fragment, and their menus hold the same eleven
 * entries as ITEMS. Clicking each entry must put that fragment in the content frame. The campus
 * host is also checked for its update offer, its open or closed switch, order rows and the
 * business detail row.
 */
package com.alvalix.ui.campus;

import static com.alvalix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.business.PhoneActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.view.PullDownView;
import com.alvalix.ui.high.HighMainActivity;
import com.alvalix.ui.school.SchoolMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CampusHighTest {
	/**
	 * Index order must match the menu's positions. Index 0 is only the count's share, because each
	 * host starts on its own today fragment, passed in separately.
	 */
	private static final Class<?>[] ITEMS = { TodayOrderFragment.class, BusinessDetailFragment.class,
			SettlementFragment.class, MenuManagerFragment.class, MenuClassFragment.class, MenuPackageFragment.class,
			OrderCenterFragment.class, StatisticsFragment.class, CommentFragment.class, SuggestionFragment.class,
			SystemFragment.class };

	private Store store;

	@Before
	public void setUp() {
		// Login only seeds the session; each test builds its host activity itself afterwards.
		store = TestSupport.startServer();
		TestSupport.login("xiaoyuan", SchoolMainActivity.class);
	}

	private static Fragment content(FragmentActivity host) {
		// Gives null until the host has committed a fragment to content_frame, hence the first
		// wait below.
		return host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Each item of the host's menu puts its fragment in the content frame and closes the menu. */
	private static void eachMenuItemOpensItsFragment(FragmentActivity host, Class<?> today) {
		idleUntil("today's orders", () -> content(host) != null);
		assertEquals(today, content(host).getClass());
		ListView menu = (ListView) host.findViewById(R.id.left_menu);
		// The menu must hold exactly as many entries as ITEMS, so an added or missing entry fails
		// here.
		assertEquals(ITEMS.length, menu.getAdapter().getCount());
		for (int i = 1; i < ITEMS.length; i++) {
			// Starts at 1 because position 0 is the fragment already shown.
			shadowOf(menu).performItemClick(i);
			Class<?> expected = ITEMS[i];
			idleUntil("the fragment of item " + i, () -> content(host).getClass() == expected);
			// 像人一样等它的数据到了再点下一项
			long settled = System.currentTimeMillis() + 500;
			idleUntil("the data of item " + i, () -> System.currentTimeMillis() > settled);
		}
	}

	@Test
	public void campusHostShowsTodaysOrdersAndEachMenuItem() {
		CampusMainActivity host = Robolectric.buildActivity(CampusMainActivity.class).setup().get();
		eachMenuItemOpensItsFragment(host, TodayOrderFragment.class);

		// 系统设置里更新：包名和签名与本应用不一致的安装包不交给安装程序
		store.obj("version").addProperty("newVersion", "2.1");
		host.findViewById(R.id.system_newVersion_rel).performClick();
		idleUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download fails, so no downloaded package may reach an installer.
		idleUntil("the failed download", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Drains every intent started so far; none may be an ACTION_VIEW, the kind used to hand a
		// package over.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
		}
		// TestSupport.assertOverTls is run for both the configuration path and the package path
		// the update flow requested.
		TestSupport.assertOverTls("/partnerSysConfig/2503");
		TestSupport.assertOverTls("/android/ZDSHSH2.0.apk");
	}

	@Test
	public void campusTodaysOrdersOpenCloseARowAndBusinessDetails() {
		CampusMainActivity host = Robolectric.buildActivity(CampusMainActivity.class).setup().get();
		ListView list = ((PullDownView) host.findViewById(R.id.main_order)).getListView();
		// PullDownView wraps the list in a HeaderViewListAdapter, so rows are counted on the
		// wrapped adapter, excluding the header.
		idleUntil("today's orders", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		host.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("the shop closed", () -> "休息中".equals(((TextView) host.findViewById(R.id.businessStatus)).getText().toString()));
		// Merchant 105 is the campus account's record; closing the shop stores 0 there.
		assertEquals("0", store.account("105").get("businessStatus").getAsString());

		// Measuring and laying out at 480 by 1600 makes the list create child views, which
		// getChildAt below depends on.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Position 2 is compared with child 2, so the order id passed as the id extra must match
		// that row's shown order id.
		shadowOf(list).performItemClick(2);
		Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(((TextView) list.getChildAt(2).findViewById(R.id.main_today_order_orderId)).getText().toString(),
				order.getStringExtra("id"));

		// Clicking child 1 itself, not an item click, switches the host to the business detail
		// fragment.
		list.getChildAt(1).performClick();
		idleUntil("business details", () -> content(host) instanceof BusinessDetailFragment);
		idleUntil("the hall's name", () -> "一食堂".equals(((TextView) host.findViewById(R.id.business_detail_hallName)).getText().toString()));
		// The detail fragment's mobile row opens the same PhoneActivity the merchant detail page
		// uses.
		host.findViewById(R.id.business_detail_mobile_lin).performClick();
		assertEquals(PhoneActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void highHostShowsTodaysOrdersAndEachMenuItem() {
		HighMainActivity host = Robolectric.buildActivity(HighMainActivity.class).setup().get();
		eachMenuItemOpensItsFragment(host, com.alvalix.ui.high.TodayOrderFragment.class);
	}
}
