/*
 * Robolectric tests for the group-buy screens. Each test logs in as "shangchao", the supermarket
 * seed account, and then builds GroupSellMainActivity directly. They look up and verify coupon
 * codes, edit the merchant's details, query sales totals by period and date range, and follow the
 * settings and drawer links. Every read or write of the Store inside a test holds the store's
 * monitor. The rows helper turns the code list into one string for comparison, and pick fills a
 * date field through its dialog.
 */
package com.alvalix.ui.groupsell;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.system.SystemPasswordActivity;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group-buy screens (ui/groupsell), started directly after the supermarket seed account (109) has logged in. */
@RunWith(RobolectricTestRunner.class)
public class GroupSellTest {
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	private GroupSellMainActivity open() {
		TestSupport.login("shangchao", SuperMarketMainActivity.class);
		// Building with setup() runs the activity through create, start and resume after the login
		// has stored the account.
		return Robolectric.buildActivity(GroupSellMainActivity.class).setup().get();
	}

	/**
	 * Renders each row as its code plus " 已使用" when the used marker is visible, joined with ';'. A
	 * list with no adapter gives an empty string.
	 */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			b.append(((TextView) row.findViewById(R.id.groupsell_main_list_code)).getText())
					.append(row.findViewById(R.id.groupsell_main_list_Text).getVisibility() == View.VISIBLE ? " 已使用" : "").append(';');
		}
		return b.toString();
	}

	private int isUse(String code) {
		synchronized (store) {
			// Throws if the code is not in the store.
			return store.find("groupCodes", "code", code).get("isUse").getAsInt();
		}
	}

	private static void lookUp(GroupSellMainActivity main, String code) {
		ListView list = main.findViewById(R.id.groupsell_main_center);
		((TextView) main.findViewById(R.id.groupsell_main_code)).setText(code);
		main.findViewById(R.id.groupsell_main_okBtn).performClick();
		// Waits until the lookup has filled at least one row.
		idleUntil("codes of " + code, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	@Test
	public void lookUpSelectAndVerifyCodes() {
		GroupSellMainActivity main = open();
		ListView list = main.findViewById(R.id.groupsell_main_center);
		lookUp(main, "80001002");
		// Looking up one code lists all three codes from the same order, and the first is already
		// used.
		assertEquals("80001001 已使用;80001002;80001003;", rows(list));
		// 取消第二行（80001002），只验证 80001003
		list.performItemClick(null, 1, 1);
		main.findViewById(R.id.groupsell_main_bottem_okText).performClick();
		idleUntil("verified", () -> isUse("80001003") == 1);
		// After verifying, the list is drawn again with 80001003 marked as used, while 80001002
		// stays unused.
		idleUntil("list redrawn", () -> rows(list).equals("80001001 已使用;80001002;80001003 已使用;"));
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		TestSupport.assertOverTls("/gPartner/2701");
		TestSupport.assertOverTls("/gPartner/2702");
		assertEquals(0, isUse("80001002"));
		// 全选取消后什么也不验证
		main.findViewById(R.id.groupsell_main_bottem_AllLin).performClick();
		main.findViewById(R.id.groupsell_main_bottem_okText).performClick();
		assertEquals("至少选择一个验证码验证", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyOrUnknownCodeIsRefused() {
		GroupSellMainActivity main = open();
		main.findViewById(R.id.groupsell_main_okBtn).performClick();
		// An empty code is refused at once, before any request.
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.groupsell_main_code)).setText("90001001"); // 另一商家的券码
		main.findViewById(R.id.groupsell_main_okBtn).performClick();
		idleUntil("refusal", () -> "验证码不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The bottom verify bar stays hidden when no codes come back.
		assertEquals(View.GONE, main.findViewById(R.id.groupsell_main_bottem).getVisibility());
	}

	@Test
	public void changeBusinessPhoneRegionAndAddress() {
		GroupSellMainActivity main = open();
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 1, 1);
		GroupSellBusinessActivity b = nextActivity(GroupSellBusinessActivity.class);
		TextView region = b.findViewById(R.id.groupsell_business_quyu);
		assertEquals("北京市北京市海淀区", region.getText().toString());
		((TextView) b.findViewById(R.id.groupsell_business_phone)).setText("13911112222");
		((TextView) b.findViewById(R.id.groupsell_business_address)).setText("中关村大街1号");
		// The region dialog's confirm button takes the first entry, so the saved countryId and
		// countryName follow that entry.
		region.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_sub).performClick(); // 第一项：北京市北京市东城区
		assertEquals("北京市北京市东城区", region.getText().toString());
		b.findViewById(R.id.groupsell_business_okbtn).performClick();
		idleUntil("saved", () -> "信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store) {
			JsonObject acc = store.account("109");
			assertEquals("13911112222", acc.get("mobile").getAsString());
			assertEquals("中关村大街1号", acc.get("address").getAsString());
			assertEquals("110101", acc.get("countryId").getAsString());
			assertEquals("东城区", acc.get("countryName").getAsString());
		}
		((TextView) b.findViewById(R.id.groupsell_business_address)).setText(" ");
		b.findViewById(R.id.groupsell_business_okbtn).performClick();
		assertEquals("商家地址不能为空", ShadowToast.getTextOfLatestToast());
	}

	private static void pick(TextView field, int y, int m, int d) {
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(y, m - 1, d);
		dialog.findViewById(R.id.btn_sub).performClick();
	}

	@Test
	public void salesStatisticsByPeriodAndRange() {
		GroupSellMainActivity main = open();
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 2, 2);
		GroupSellStatisticsActivity s = nextActivity(GroupSellStatisticsActivity.class);
		TextView total = s.findViewById(R.id.groupsell_totalPrice);
		ListView list = ((com.alvalix.view.PullDownView) s.findViewById(R.id.groupsell_order)).getListView();
		// 今天还没有验证过券码：没有数据；再按时间段查三月
		s.findViewById(R.id.statistics_time).performClick();
		pick(s.findViewById(R.id.statistics_begintime), 2026, 3, 1);
		pick(s.findViewById(R.id.statistics_endtime), 2026, 3, 15);
		s.findViewById(R.id.time_btn).performClick();
		// The first fixed range holds two sales rows that add up to 93.00.
		idleUntil("range total", () -> total.getText().toString().equals("总计：93.00元"));
		// Header and footer views are subtracted from the adapter count to leave only data rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// 今天验证两张双人套餐：今日、本周、本月都是 136.00
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		synchronized (store) {
			for (String code : new String[] { "80001002", "80001003" }) {
				store.find("groupCodes", "code", code).addProperty("isUse", 1);
				store.find("groupCodes", "code", code).addProperty("useTime", now);
			}
		}
		for (int tab : new int[] { R.id.statistics_today, R.id.statistics_week, R.id.statistics_moon }) {
			// Clearing the total lets each wait detect that tab's own response, even though all
			// three expect the same text.
			total.setText("");
			s.findViewById(tab).performClick();
			idleUntil("period total", () -> total.getText().toString().equals("总计：136.00元"));
		}
		// 没有销售的时间段：列表空了，总计也是这段时间的
		s.findViewById(R.id.statistics_time).performClick();
		pick(s.findViewById(R.id.statistics_begintime), 2020, 1, 1);
		pick(s.findViewById(R.id.statistics_endtime), 2020, 1, 2);
		// A range with no sales must show an empty list and a total of 0.00, not the total from
		// the previous query.
		s.findViewById(R.id.time_btn).performClick();
		idleUntil("empty range total", () -> total.getText().toString().equals("总计：0.00元"));
	}

	@Test
	public void settingsDialServicePhoneAndOpenPasswordChange() {
		GroupSellMainActivity main = open();
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 3, 3);
		GroupSellSystenActivity sys = nextActivity(GroupSellSystenActivity.class);
		sys.findViewById(R.id.groupsell_system_phone).performClick();
		Intent dial = shadowOf(sys).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000123456", dial.getData().toString());
		// The password row opens the shared system password screen.
		sys.findViewById(R.id.system_password_rel).performClick();
		nextActivity(SystemPasswordActivity.class);
	}

	@Test
	public void drawerOpensItemsAndExitLogsOut() {
		GroupSellMainActivity main = open();
		main.findViewById(R.id.left_business).performClick();
		nextActivity(GroupSellBusinessActivity.class);
		main.findViewById(R.id.groupsell_main_left).performClick();
		// The left button opens the drawer, and clicking any item closes it again.
		assertTrue(main.findViewById(R.id.left_menu).isShown());
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 0, 0);
		assertTrue(!main.findViewById(R.id.left_menu).isShown());
		main.findViewById(R.id.left_btn).performClick();
		nextActivity(LoginActivity.class);
		assertTrue(main.isFinishing());
		// Unlike the chef screens, logging out here removes "pwd", so the default null is
		// returned.
		assertNull(main.getSharedPreferences("User", Context.MODE_PRIVATE).getString("pwd", null));
	}
}
