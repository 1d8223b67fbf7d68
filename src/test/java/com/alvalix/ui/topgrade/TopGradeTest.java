/*
 * Robolectric tests for the top-grade merchant screens. Each test runs against a store from
 * TestSupport.startServer, logs in with a seeded account, and works through the today-orders list
 * inside a PullDownView, the order detail, the invoice screens and the drawer. It then checks both
 * the widgets and the records the store holds afterwards. The helpers assume a fixed list layout:
 * position 0 is the refresh header, 1 the shop header, orders start at 2, and the last row holds
 * the "more" footer. Tests change store records directly, before login or before a pull-down
 * refresh, so the screens load the changed data.
 */
package com.alvalix.ui.topgrade;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.TestSupport.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.CommentActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.LoginChoseActivity;
import com.alvalix.ui.StatisticsActivity;
import com.alvalix.ui.SuggestionActivity;
import com.alvalix.ui.business.BusinessDetailActivity;
import com.alvalix.ui.menu.MenuClassActivity;
import com.alvalix.ui.order.DdfOrderCenterActivity;
import com.alvalix.ui.order.OrderCenterActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.system.SystemActivity;
import com.alvalix.util.AppHolder;
import com.alvalix.view.PullDownView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The top-grade platform (type 2), its main screen, order detail and invoices. */
@RunWith(RobolectricTestRunner.class)
public class TopGradeTest {
	/**
	 * Assigned anew in setUp before every test; tests read and edit its JSON collections as the
	 * server's data.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	@Test
	public void todayOrdersShowHeaderPageRefreshAndShopOpensAndCloses() {
		// Order 1121 is the template for the copies, so each copy keeps its other fields,
		// including its cafeteria.
		JsonObject seed = store.find("orders", "orderId", "1121");
		String delivering = null;
		// Twelve copies make sure there is more than one page of 10. `delivering` keeps the id of
		// the last copy, which addOrder inserted at index 0.
		for (int i = 0; i < 12; i++) delivering = addOrder(seed, "在线支付配送中", "4");
		// Counted after the copies are added, so it is the figure the first order row's badge must
		// show.
		int total = store.where("orders", "cafeteriaId", "102").size();
		TopGradeMainActivity main = TestSupport.login("gaodang", TopGradeMainActivity.class);
		ListView list = list(main);
		// Only 10 rows load at first, even though `total` is above 10.
		idleUntil("first page", () -> orders(list) == 10);
		View header = row(list, 1);
		assertEquals("御景酒楼", text(header, R.id.main_top_name));
		assertEquals("营业时间：06:30-09:30  10:30-14:00", text(header, R.id.main_top_time));
		assertEquals(4.5f, ((RatingBar) header.findViewById(R.id.chef_today_bar)).getRating(), 0.01);
		assertEquals("营业中", text(header, R.id.businessStatus));
		// 第一条的角标是总数；在线支付配送中、receiveState 4 显示“配送中”
		assertEquals(String.valueOf(total), text(row(list, 2), R.id.main_today_order_orderState2));
		assertEquals("配送中", text(row(list, position(list, delivering)), R.id.main_today_order_orderState));

		// 查看更多：第二页接在后面
		footer(list).performClick();
		// The second page is appended. With total 15 the list would stop at 15, with 25 at 20,
		// hence the min.
		idleUntil("second page", () -> orders(list) == Math.min(total, 20));
		// 没有下一页了：“查看更多”收起
		footer(list).performClick();
		// The second click finds no further page, so the footer view is hidden rather than loading
		// more.
		assertEquals(View.GONE, footer(list).getVisibility());

		// 下拉刷新：服务器上多了一单，重新从第一页读
		addOrder(seed, "新订单", "");
		// The new order is put in the store before the pull, so the refreshed first page shows 10
		// rows and the badge reads total + 1.
		pullDown(list);
		idleUntil("refreshed", () -> orders(list) == 10
				&& text(row(list, 2), R.id.main_today_order_orderState2).equals(String.valueOf(total + 1)));

		// 表头的营业状态：休息，再营业
		row(list, 1).findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("closed", () -> "休息中".equals(text(row(list, 1), R.id.businessStatus)));
		// The header toggle writes the shop's businessStatus to the store: "0" after the first
		// click, "1" after the second.
		assertEquals("0", store.account("102").get("businessStatus").getAsString());
		row(list, 1).findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("open", () -> "营业中".equals(text(row(list, 1), R.id.businessStatus)));
		assertEquals("1", store.account("102").get("businessStatus").getAsString());
	}

	@Test
	public void newOrderIsAcceptedThenCancelledAfterConfirming() {
		TopGradeMainActivity main = TestSupport.login("gaodang", TopGradeMainActivity.class);
		OrderDetailsTopGrateActivity detail = openOrder(main, "1121");
		assertEquals("新订单", detail.getIntent().getStringExtra("type"));
		// The order number is the sign that the detail request has come back.
		idleUntil("loaded", () -> text(detail, R.id.order_details_orderNum).equals("20240520121"));
		// Checks that the detail screen's request for this path went over TLS.
		TestSupport.assertOverTls("/zPartnerOrderCenter/5101");
		detail.findViewById(R.id.order_details_right_btn).performClick();
		// AppHolder.statu is static state the detail screen sets. Once it leaves 新订单, it must
		// match what the store now holds for the order.
		idleUntil("accepted", () -> !"新订单".equals(AppHolder.statu));
		assertEquals(orderState("1121"), AppHolder.statu);
		// 自己配送的单，接单后可以叫配送
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_details_peisong_btn).getVisibility());

		// The left button only opens a confirmation dialog; the order is cancelled only after its
		// positive button is pressed.
		detail.findViewById(R.id.order_details_left_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认取消该订单吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 在线支付的单取消后显示退款中，回到主界面那一行也是
		idleUntil("cancelled", () -> "退款中".equals(AppHolder.statu));
		// The store records 失败订单 while the screen shows 退款中, so the two are checked separately.
		assertEquals("失败订单", orderState("1121"));
		detail.finish();
		// Pause then resume lets the main screen react to coming back to the front before its row
		// is read.
		backTo(main);
		ListView list = list(main);
		assertEquals("退款中", text(row(list, position(list, "1121")), R.id.main_today_order_orderState));
	}

	@Test
	public void finishedOrderCannotBeCancelled() {
		// Set before login, so the detail screen loads the order already failed.
		store.find("orders", "orderId", "1121").addProperty("orderState", "失败订单");
		OrderDetailsTopGrateActivity detail = openOrder("1121");
		idleUntil("loaded", () -> text(detail, R.id.order_details_orderNum).equals("20240520121"));
		// The dialog count is taken before the click; an unchanged count after it means no
		// confirmation was shown.
		int dialogs = ShadowDialog.getShownDialogs().size();
		detail.findViewById(R.id.order_details_left_btn).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void forcedOrderIsConfirmed() {
		OrderDetailsTopGrateActivity detail = openOrder("1123");
		TextView right = (TextView) detail.findViewById(R.id.order_details_right_btn);
		// The right button's text becomes 确认接单 only after the detail loads order 1123.
		idleUntil("force button", () -> "确认接单".contentEquals(right.getText()));
		right.performClick();
		idleUntil("confirmed", () -> "已确认接单".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming a forced order leaves forceOrder at "2" in the store.
		assertEquals("2", store.find("orders", "orderId", "1123").get("forceOrder").getAsString());
	}

	@Test
	public void deliveringOrderCallsCourierCustomerAndAsksForPrinter() {
		OrderDetailsTopGrateActivity detail = openOrder("1122");
		View courier = detail.findViewById(R.id.order_details_peisong_btn);
		idleUntil("courier button", () -> courier.getVisibility() == View.VISIBLE);
		courier.performClick();
		// btn_sub confirms the courier dialog. After that the courier button hides and the store
		// gets takeMealTime "00:00".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sub).performClick();
		idleUntil("courier called", () -> courier.getVisibility() == View.GONE);
		assertEquals("00:00", store.find("orders", "orderId", "1122").get("takeMealTime").getAsString());

		detail.findViewById(R.id.order_details_mobile).performClick();
		// Tapping the phone number starts an ACTION_DIAL intent with a tel: URI rather than
		// placing a call.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000122", dial.getDataString());

		// 没有选打印机
		BluetoothAdapter.getDefaultAdapter().enable();
		detail.findViewById(R.id.order_details_copy_btn).performClick();
		assertEquals("请设置打印机", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invoiceShowsPlainOrVatAsTheOrderHolds() {
		TopGradeMainActivity main = TestSupport.login("gaodang", TopGradeMainActivity.class);
		OrderDetailsTopGrateActivity detail = openOrder(main, "1121");
		// Order 1121 holds a plain invoice and 1122 a VAT one, so each opens a different screen.
		idleUntil("plain", () -> text(detail, R.id.order_details_orderfapiao).equals("普通发票"));
		detail.findViewById(R.id.fapiao_lin).performClick();
		PlainInvoice plain = nextActivity(PlainInvoice.class);
		assertEquals("北京某科技有限公司", text(plain, R.id.plain_title));
		assertEquals("餐费", text(plain, R.id.plain_billForm));
		assertEquals("393.00元", text(plain, R.id.plain_billPrice));
		plain.findViewById(R.id.plain_top_left).performClick();
		// The back arrow finishes the invoice screen.
		assertTrue(plain.isFinishing());

		OrderDetailsTopGrateActivity vatOrder = openOrder(main, "1122");
		idleUntil("vat", () -> text(vatOrder, R.id.order_details_orderfapiao).equals("增值税发票"));
		vatOrder.findViewById(R.id.fapiao_lin).performClick();
		VATInvoicActivity vat = nextActivity(VATInvoicActivity.class);
		assertEquals("北京某咨询有限公司", text(vat, R.id.vat_companyName));
		assertEquals("91110108MA0000000X", text(vat, R.id.vat_taxerid));
		assertEquals("898.00元", text(vat, R.id.vat_billPrice));
		assertEquals("0200000000000000000", text(vat, R.id.vat_bankAccount));
	}

	@Test
	public void drawerOpensEachItemAndExitLogsOut() {
		TopGradeMainActivity main = TestSupport.login("gaodang", TopGradeMainActivity.class);
		main.findViewById(R.id.top_main_left).performClick();
		assertTrue(main.findViewById(R.id.left_menu).isShown());
		ListView menu = (ListView) main.findViewById(R.id.left_menu);
		// 今日订单：收起菜单
		menu.performItemClick(row(menu, 0), 0, 0);
		assertFalse(main.findViewById(R.id.left_menu).isShown());
		// 未读结算数
		assertEquals("(1)", text(row(menu, 2), R.id.notread));
		// screens[i - 1] belongs to menu row i, so this array must follow the menu's order from
		// row 1 on.
		Class<?>[] screens = { BusinessDetailActivity.class, SettleActivity.class, MenuTopGradeMianActivity.class,
				MenuClassActivity.class, MenuPackTopGradeMainActivity.class, OrderCenterActivity.class,
				DdfOrderCenterActivity.class, StatisticsActivity.class, CommentActivity.class,
				SuggestionActivity.class, SystemActivity.class };
		// Discards intents started so far, so each started() below returns the one from its own
		// click.
		drain();
		for (int i = 1; i <= screens.length; i++) {
			menu.performItemClick(row(menu, i), i, i);
			assertEquals(screens[i - 1].getName(), started().getComponent().getClassName());
		}
		main.findViewById(R.id.left_btn).performClick();
		nextActivity(LoginActivity.class);
		assertTrue(main.isFinishing());
		// Logging out leaves the stored password as an empty string, not absent.
		assertEquals("", main.getSharedPreferences("User", 0).getString("pwd", null));
		TestSupport.assertOverTls("/partnerInstall/2314");
	}

	@Test
	public void exitWithSeveralPlatformsGoesBackToChoosingOne() {
		LoginChoseActivity chose = TestSupport.login("duopingtai", LoginChoseActivity.class);
		ListView platforms = (ListView) chose.findViewById(R.id.login_chose_list);
		// This account has several platforms, so login stops on the choosing screen; row 1 opens
		// the top-grade main screen.
		platforms.performItemClick(row(platforms, 1), 1, 1);
		TopGradeMainActivity main = nextActivity(TopGradeMainActivity.class);
		drain();
		main.findViewById(R.id.left_btn).performClick();
		assertEquals(LoginChoseActivity.class.getName(), started().getComponent().getClassName());
		// Going back to the platform choice keeps the saved password.
		assertEquals("123456", main.getSharedPreferences("User", 0).getString("pwd", null));
	}

	// ---- helpers ----

	private String addOrder(JsonObject like, String state, String receiveState) {
		// A deep copy, so edits never reach the seed order. The copy takes a fresh id from the
		// store, drops its invoice list, and goes to index 0 of the orders collection.
		JsonObject o = like.deepCopy();
		o.addProperty("orderId", store.nextId());
		o.addProperty("orderState", state);
		o.addProperty("receiveState", receiveState);
		o.remove("billInfoList");
		store.get("orders").add(0, o);
		return o.get("orderId").getAsString();
	}

	private String orderState(String id) {
		return store.find("orders", "orderId", id).get("orderState").getAsString();
	}

	/** 登录，从主界面的今日订单里点开一单 */
	private OrderDetailsTopGrateActivity openOrder(String orderId) {
		return openOrder(TestSupport.login("gaodang", TopGradeMainActivity.class), orderId);
	}

	private OrderDetailsTopGrateActivity openOrder(TopGradeMainActivity main, String orderId) {
		ListView list = list(main);
		// Waits until at least one order row has loaded before searching the list.
		idleUntil("orders", () -> orders(list) > 0);
		int p = position(list, orderId);
		list.performItemClick(row(list, p), p, p);
		return nextActivity(OrderDetailsTopGrateActivity.class);
	}

	/** 列表里这一单所在的位置 */
	public static int position(ListView list, String orderId) {
		// Searches positions 2 up to 2 + orders(list) - 1, only the pages loaded so far. An order
		// on an unloaded page fails with AssertionError.
		for (int p = 2; p < 2 + orders(list); p++) {
			if (orderId.equals(text(row(list, p), R.id.main_today_order_orderId))) return p;
		}
		throw new AssertionError("order " + orderId + " not listed");
	}

	public static ListView list(Activity main) {
		return ((PullDownView) main.findViewById(R.id.main_order)).getListView();
	}

	/** 订单行数：去掉刷新头、商家表头和“查看更多” */
	public static int orders(ListView list) {
		// Subtracts the three non-order rows. For example, 13 adapter items mean 10 orders.
		return list.getAdapter().getCount() - 3;
	}

	public static View row(ListView list, int position) {
		// Passing null as the convert view makes the adapter build a new view each call, so it
		// reflects the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	public static View footer(ListView list) {
		// The last adapter position is the footer row; its first child is the "more" view that
		// tests click and hide.
		return ((android.view.ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 上面的界面关了，系统让主界面暂停后又回到前台 */
	public static void backTo(Activity main) {
		// Reads the Activity's private mInstrumentation field by reflection, then calls pause
		// before resume, in the order the system would.
		Instrumentation system = ReflectionHelpers.getField(main, "mInstrumentation");
		system.callActivityOnPause(main);
		system.callActivityOnResume(main);
	}

	public static void drain() {
		TestSupport.idleUntil(() -> true);
		// Pops queued started intents until none are left; the empty body is intended.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	public static Intent started() {
		TestSupport.idleUntil(() -> true);
		// Returns the oldest intent started and not yet read, or null if none was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
