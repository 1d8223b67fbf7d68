/*
 * Robolectric tests cover SchoolMainActivity: the today-orders list with its header rows, paging
 * through the footer, pull-down refresh, the open/closed toggle, opening an order, and a
 * purchasing login's drawer. List and row access use static helpers from TopGradeTest. Orders are
 * added straight into the store by copying order 1001, so counts are computed from the store
 * rather than fixed.
 */
package com.alvalix.ui.school;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.ui.topgrade.TopGradeTest.backTo;
import static com.alvalix.ui.topgrade.TopGradeTest.drain;
import static com.alvalix.ui.topgrade.TopGradeTest.footer;
import static com.alvalix.ui.topgrade.TopGradeTest.list;
import static com.alvalix.ui.topgrade.TopGradeTest.orders;
import static com.alvalix.ui.topgrade.TopGradeTest.position;
import static com.alvalix.TestSupport.pullDown;
import static com.alvalix.ui.topgrade.TopGradeTest.row;
import static com.alvalix.ui.topgrade.TopGradeTest.started;
import static com.alvalix.ui.topgrade.TopGradeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.CommentActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.StatisticsActivity;
import com.alvalix.ui.SuggestionActivity;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.ui.menu.MenuClassActivity;
import com.alvalix.ui.menu.MenuDetailActivity;
import com.alvalix.ui.order.OrderCenterActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.system.SystemActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school platform (types 5 and 8), its main screen and drawer. */
@RunWith(RobolectricTestRunner.class)
public class SchoolMainTest {
	/**
	 * Server data for this test; addOrder inserts orders into it directly.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	@Test
	public void todayOrdersShowHeaderPageRefreshShopSwitchAndOpenAnOrder() {
		// Eleven new orders make sure more than one page of ten exists. last keeps the id of the
		// final copy.
		String last = null;
		for (int i = 0; i < 11; i++) last = addOrder("新订单");
		// total counts every order of cafeteria 105, seeded ones included, and is the number the
		// header row must show.
		int total = store.where("orders", "cafeteriaId", "105").size();
		SchoolMainActivity main = TestSupport.login("xiaoyuan", SchoolMainActivity.class);
		ListView list = list(main);
		// The first page lists ten orders. Row 1 is the shop header with its name and status, and
		// row 2 holds the today count.
		idleUntil("first page", () -> orders(list) == 10);
		assertEquals("一食堂", text(row(list, 1), R.id.main_top_name));
		assertEquals("营业中", text(row(list, 1), R.id.businessStatus));
		assertEquals(String.valueOf(total), text(row(list, 2), R.id.main_today_order_orderState2));

		footer(list).performClick();
		// Two pages show at most twenty orders. With fewer than twenty in all, every order shows.
		idleUntil("second page", () -> orders(list) == Math.min(total, 20));

		// A new 催单 order followed by pull-down returns the list to a first page of ten, and the
		// header count rises to total + 1.
		addOrder("催单");
		pullDown(list);
		idleUntil("refreshed", () -> orders(list) == 10
				&& text(row(list, 2), R.id.main_today_order_orderState2).equals(String.valueOf(total + 1)));

		// Tapping the status area closes the shop. The header shows 休息中, and account 105 stores
		// businessStatus "0".
		row(list, 1).findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("closed", () -> "休息中".equals(text(row(list, 1), R.id.businessStatus)));
		assertEquals("0", store.account("105").get("businessStatus").getAsString());

		// The item click must start OrderDetailsActivity with the order id and, as type, the
		// order's state string.
		int p = position(list, last);
		list.performItemClick(row(list, p), p, p);
		Intent open = started();
		assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(last, open.getStringExtra("id"));
		assertEquals("新订单", open.getStringExtra("type"));
	}

	@Test
	public void purchasingDrawerOpensEachItemClearsSettleBadgeAndExitLogsOut() {
		// This purchasing login's drawer has 学校采购 at row 1 and a settlement badge of (1) at row 3.
		SchoolMainActivity main = TestSupport.login("caigou", SchoolMainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.left_menu);
		assertEquals("学校采购", text(row(menu, 1), R.id.title));
		assertEquals("(1)", text(row(menu, 3), R.id.notread));
		drain();

		menu.performItemClick(row(menu, 1), 1, 1);
		SchoolPurchase purchase = nextActivity(SchoolPurchase.class);
		// The purchase screen's back button only finishes that screen.
		purchase.findViewById(R.id.school_purchase_top_left).performClick();
		assertTrue(purchase.isFinishing());

		// 看过结算信息，回到主界面时角标没了
		menu.performItemClick(row(menu, 3), 3, 3);
		nextActivity(SettleActivity.class).finish();
		backTo(main);
		ListView menuAfter = (ListView) main.findViewById(R.id.left_menu);
		assertEquals(View.GONE, row(menuAfter, 3).findViewById(R.id.notread).getVisibility());

		// Drawer rows from position 2 onward must start these screens in this order; row i maps to
		// screens[i - 2].
		Class<?>[] screens = { BusinessDetailActivity.class, SettleActivity.class, MenuDetailActivity.class,
				MenuClassActivity.class, OrderCenterActivity.class, StatisticsActivity.class, CommentActivity.class,
				SuggestionActivity.class, SystemActivity.class };
		drain();
		for (int i = 2; i < 2 + screens.length; i++) {
			menuAfter.performItemClick(row(menuAfter, i), i, i);
			assertEquals(screens[i - 2].getName(), started().getComponent().getClassName());
		}
		// The left button logs out: it starts the login screen and finishes main.
		main.findViewById(R.id.left_btn).performClick();
		nextActivity(LoginActivity.class);
		assertTrue(main.isFinishing());
		TestSupport.assertOverTls("/partnerInstall/2314");
	}

	private String addOrder(String state) {
		// deepCopy keeps seed order 1001 unchanged. The copy gets a new id from nextId, cafeteria
		// 105 and the given state, and goes in at index 0 of the orders array.
		JsonObject o = store.find("orders", "orderId", "1001").deepCopy();
		o.addProperty("orderId", store.nextId());
		o.addProperty("cafeteriaId", "105");
		o.addProperty("orderState", state);
		store.get("orders").add(0, o);
		return o.get("orderId").getAsString();
	}
}
