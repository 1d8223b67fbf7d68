/*
 * Robolectric tests for the supermarket platform cover its main today-orders list, the order
 * centre with new and old orders, actions on the order detail screen, and the drawer. Orders are
 * found by reading the order-id TextView of each freshly built row, and clicked by handing that
 * row to performItemClick. Whenever a test reads or writes the store directly, it holds the
 * store's monitor. Each detail test logs in, opens one order from the main list through
 * open(String), waits until its order number is filled, then clicks and waits for the store to
 * change.
 */
package com.alvalix.ui.supermarket;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.TestSupport.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.CommentActivity;
import com.alvalix.ui.LoginActivity;
import com.alvalix.ui.StatisticsActivity;
import com.alvalix.ui.SuggestionActivity;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.system.SystemActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Supermarket platform (types 9 and 17): main screen, order centre, order detail, drawer. */
@RunWith(RobolectricTestRunner.class)
public class SuperMarketTest {
	/**
	 * Server data for this test; direct access is wrapped in synchronized (store).
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	private String field(String orderId, String key) {
		// Returns "" when the order lacks the key, so idle checks keep waiting instead of failing.
		// An unknown orderId makes find return null, and this method then throws.
		synchronized (store) {
			JsonObject o = store.find("orders", "orderId", orderId);
			return o.has(key) ? o.get(key).getAsString() : "";
		}
	}

	/** The order ids the list shows, in order. */
	private static String ids(ListView list, int idView) {
		// Builds a fresh view per adapter position and skips rows with no id view or empty text,
		// such as header and footer. The result ends with a comma, for example "9199,9101,".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView id = row.findViewById(idView);
			if (id != null && id.getText().length() > 0) b.append(id.getText()).append(',');
		}
		return b.toString();
	}

	private static int count(ListView list, int idView) {
		String s = ids(list, idView);
		// Java's split drops trailing empty strings, so "a,b," counts 2. An empty string would
		// split into one empty part, hence the explicit 0.
		return s.isEmpty() ? 0 : s.split(",").length;
	}

	private static void click(ListView list, int idView, String orderId) {
		// Clicks the first row whose id text equals orderId, passing the freshly built view.
		// Throws if the order is not listed.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView id = row.findViewById(idView);
			if (id != null && orderId.equals(id.getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row of order " + orderId);
	}

	/** 点列表底部的“查看更多” */
	private static void more(ListView list) {
		// The footer is the adapter's last item, and its first child is the button that loads
		// more.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
	}

	private static ListView orders(Activity a, int pullDownView) {
		// The order list sits inside a PullDownView, so the ListView is taken from it.
		return ((com.alvalix.view.PullDownView) a.findViewById(pullDownView)).getListView();
	}

	private SuperMarketMainActivity main(String name) {
		SuperMarketMainActivity main = TestSupport.login(name, SuperMarketMainActivity.class);
		ListView list = orders(main, R.id.main_order);
		// Waits until at least one order row shows, so that callers can search the list right
		// away.
		idleUntil("today's orders", () -> count(list, R.id.main_today_order_orderId) > 0);
		return main;
	}

	private OrderSuperMarketDetailsActivity open(String orderId) {
		SuperMarketMainActivity main = main("shangchao");
		click(orders(main, R.id.main_order), R.id.main_today_order_orderId, orderId);
		OrderSuperMarketDetailsActivity d = nextActivity(OrderSuperMarketDetailsActivity.class);
		TextView no = d.findViewById(R.id.order_details_orderNum);
		// An empty order number means the details have not loaded yet.
		idleUntil("order " + orderId, () -> no.getText().length() > 0);
		return d;
	}

	@Test
	public void todayOrdersHeaderPagingRefreshAndOpenClose() {
		SuperMarketMainActivity main = main("shangchao");
		ListView list = orders(main, R.id.main_order);
		// The first page shows ten orders; loading more brings it to 13 in all.
		assertEquals(10, count(list, R.id.main_today_order_orderId));
		more(list);
		idleUntil("second page", () -> count(list, R.id.main_today_order_orderId) == 13);
		// 新来一单，下拉刷新后回到第一页，最新的在最前
		synchronized (store) {
			JsonObject o = store.find("orders", "orderId", "9103").deepCopy();
			o.addProperty("orderId", "9199");
			o.addProperty("createTime", field("9101", "createTime").substring(0, 10) + " 23:59:00");
			store.get("orders").add(o);
		}
		pullDown(list);
		idleUntil("refreshed", () -> ids(list, R.id.main_today_order_orderId).startsWith("9199,"));
		assertEquals(10, count(list, R.id.main_today_order_orderId));
		// 商家信息头：营业中 → 休息中
		View header = list.getChildAt(1 - list.getFirstVisiblePosition()); // 列表上显示的那一行
		assertEquals("便民超市", ((TextView) header.findViewById(R.id.main_top_name)).getText().toString());
		TextView status = header.findViewById(R.id.businessStatus);
		assertEquals("营业中", status.getText().toString());
		header.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("closed", () -> status.getText().toString().equals("休息中"));
		synchronized (store) {
			// The closed state is saved for account 109.
			assertEquals("0", store.account("109").get("businessStatus").getAsString());
		}
	}

	@Test
	public void orderCentreNewAndOldOrdersPagingAndOpen() {
		SuperMarketMainActivity main = main("shangchao");
		((ListView) main.findViewById(R.id.left_menu)).performItemClick(null, 5, 5); // 订单中心
		OrderSuperMarketCenterActivity c = nextActivity(OrderSuperMarketCenterActivity.class);
		ListView list = orders(c, R.id.order_center_order_list);
		// The new-orders tab lists 13 orders. Row 1 holds the latest one, a new order, whose state
		// text uses the red color.
		idleUntil("new orders", () -> count(list, R.id.order_center_orderId) == 13);
		View row = list.getAdapter().getView(1, null, list); // 最新的一单：新订单，红字
		assertEquals(0xFFFF332D, ((TextView) row.findViewById(R.id.order_center_orderState)).getCurrentTextColor());
		// Switching to old orders lists 15, and one more page brings it to 16. Order 9121 then
		// opens, and its shown number must equal the stored orderNo.
		c.findViewById(R.id.order_center_oldorder).performClick();
		idleUntil("old orders", () -> count(list, R.id.order_center_orderId) == 15);
		more(list);
		idleUntil("old orders, page 2", () -> count(list, R.id.order_center_orderId) == 16);
		click(list, R.id.order_center_orderId, "9121");
		OrderSuperMarketDetailsActivity d = nextActivity(OrderSuperMarketDetailsActivity.class);
		TextView no = d.findViewById(R.id.order_details_orderNum);
		idleUntil("order 9121", () -> no.getText().toString().equals(field("9121", "orderNo")));
	}

	@Test
	public void acceptThenDispatchWithPickUpTime() {
		// Accepting order 5060 sets 在线支付配送中 and shows the dispatch button. Confirming the pick-up
		// time dialog stores receiveState "2" and hides that button.
		OrderSuperMarketDetailsActivity d = open("5060");
		d.findViewById(R.id.order_details_right_btn).performClick();
		idleUntil("accepted", () -> field("5060", "orderState").equals("在线支付配送中"));
		View peisong = d.findViewById(R.id.order_details_peisong_btn);
		assertEquals(View.VISIBLE, peisong.getVisibility());
		peisong.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sub).performClick();
		idleUntil("dispatched", () -> field("5060", "receiveState").equals("2"));
		idleUntil("button hidden", () -> peisong.getVisibility() == View.GONE);
	}

	@Test
	public void cancelAfterConfirming() {
		OrderSuperMarketDetailsActivity d = open("5061");
		// The cancel button asks for confirmation first; only the positive answer turns the order
		// into 失败订单.
		d.findViewById(R.id.order_details_left_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认取消该订单吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("cancelled", () -> field("5061", "orderState").equals("失败订单"));
	}

	@Test
	public void forceConfirmAnOrderTheSystemTook() {
		OrderSuperMarketDetailsActivity d = open("9102");
		// Order 9102 shows 确认接单. Confirming it toasts 已确认接单 and stores forceOrder "2".
		TextView right = d.findViewById(R.id.order_details_right_btn);
		assertEquals("确认接单", right.getText().toString());
		right.performClick();
		idleUntil("confirmed", () -> "已确认接单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", field("9102", "forceOrder"));
	}

	@Test
	public void acceptAndSendExpressCompanyAndNumber() {
		OrderSuperMarketDetailsActivity d = open("9101");
		// Accepting 9101 first asks whether to use express. The looper is idled after yes so that
		// the form dialog exists before it is read.
		d.findViewById(R.id.order_details_right_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否选择快递", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog form = ShadowDialog.getLatestDialog();
		// An empty form is refused with 数据不能为空. With company and number filled but no arrival
		// time, it submits, stores deliveryName and expressNo, and moves the order into delivery.
		form.findViewById(R.id.rightBT).performClick();
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.etName)).setText("顺丰速运");
		((TextView) form.findViewById(R.id.etOrder)).setText("SF1001");
		form.findViewById(R.id.rightBT).performClick(); // 到达时间不填
		idleUntil("express sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("顺丰速运", field("9101", "deliveryName"));
		assertEquals("SF1001", field("9101", "expressNo"));
		idleUntil("accepted", () -> field("9101", "orderState").equals("在线支付配送中"));
	}

	@Test
	public void callTheCustomerAndPrintWithoutPrinter() {
		OrderSuperMarketDetailsActivity d = open("5060");
		// The phone icon starts ACTION_DIAL with a tel: Uri. With Bluetooth enabled but no printer
		// set, printing only toasts 请设置打印机.
		d.findViewById(R.id.order_details_telImg).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000901", dial.getData().toString());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		d.findViewById(R.id.order_details_copy_btn).performClick();
		idleUntil("no printer", () -> "请设置打印机".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static TextView drawerRow(Activity a, String title) {
		// Builds each drawer row fresh and returns the notread badge of the first row with this
		// title. Throws if there is none.
		ListView menu = a.findViewById(R.id.left_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) return row.findViewById(R.id.notread);
		}
		throw new AssertionError("no drawer item " + title);
	}

	private static void open(Activity a, String title) {
		// Matches titles on the adapter's NavDrawerItem objects and clicks that index with a null
		// view.
		ListView menu = a.findViewById(R.id.left_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((com.alvalix.entity.NavDrawerItem) menu.getAdapter().getItem(i)).getTitle())) {
				menu.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no drawer item " + title);
	}

	@Test
	public void drawerOpensEachItemAndExitLogsOut() {
		// An unread settlement for cafeteria 117 gives the shangchao17 login a visible badge on
		// 结算信息.
		synchronized (store) {
			JsonObject s = new JsonObject();
			s.addProperty("cafeteriaId", "117");
			s.addProperty("settleId", "9901");
			s.addProperty("isRead", "0");
			store.get("settlements").add(s);
		}
		SuperMarketMainActivity main = main("shangchao17");
		assertEquals(View.VISIBLE, drawerRow(main, "结算信息").getVisibility());
		// The top-left button shows the drawer. Choosing 今日订单 hides it again without starting
		// another screen.
		main.findViewById(R.id.top_main_left).performClick();
		assertTrue(main.findViewById(R.id.left_menu).isShown());
		open(main, "今日订单");
		assertTrue(!main.findViewById(R.id.left_menu).isShown());
		Object[][] items = { { "商家信息", BusinessSuperMarketDetailActivity.class }, { "结算信息", SettleActivity.class },
				{ "商品管理", MenuSuperMarketMianActivity.class }, { "商品分类", MenuSuperMarketClassActivity.class },
				{ "订单中心", OrderSuperMarketCenterActivity.class }, { "数据统计", StatisticsActivity.class },
				{ "评价管理", CommentActivity.class }, { "意见反馈", SuggestionActivity.class }, { "系统设置", SystemActivity.class } };
		// Main is paused before each item and resumed after the started screen is checked, as a
		// real return would do. This resume is what clears the settlement badge checked below.
		Instrumentation lifecycle = new Instrumentation();
		for (Object[] item : items) {
			lifecycle.callActivityOnPause(main);
			open(main, (String) item[0]);
			nextActivity((Class<? extends Activity>) item[1]);
			lifecycle.callActivityOnResume(main);
		}
		// 看过结算信息后，菜单上不再有未读数
		assertEquals(View.GONE, drawerRow(main, "结算信息").getVisibility());
		// The business shortcut outside the list also opens BusinessSuperMarketDetailActivity.
		main.findViewById(R.id.left_business).performClick();
		nextActivity(BusinessSuperMarketDetailActivity.class);
		// Logging out starts the login screen, finishes main and leaves the saved pwd in the User
		// preferences as an empty string.
		main.findViewById(R.id.left_btn).performClick();
		nextActivity(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", main.getSharedPreferences("User", 0).getString("pwd", null));
		TestSupport.assertOverTls("/partnerInstall/2314");
	}
}
