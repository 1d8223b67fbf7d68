/*
 * Exercises the takeout platform after logging in as waimai. It covers the main screen's order
 * list with its header and badges, one order's details and actions, dispatch, history and
 * statistics, plus the pay-at-store refund flow on the gaodang account, the drawer and logout.
 * Static helpers wrap the views: list, rows, row, click and more read and drive the ListView
 * inside a PullDownView, whose adapter also counts the header and footer views. Tests change
 * StubServer.store() directly, act on a screen, then poll with idleUntil until the store or the
 * views show the result, because server answers arrive later. back and started hand control back
 * to the main screen or pick up the intents an action starts.
 */
package com.alvalix.ui;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.TestSupport.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.StubServer;
import com.alvalix.ui.order.DdfApplyRefundActivity;
import com.alvalix.ui.order.DdfApplyRefundMoneyActivity;
import com.alvalix.ui.order.DdfOrderCenterActivity;
import com.alvalix.ui.order.DdfOrderDetailsActivity;
import com.alvalix.ui.order.OrderCenterActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.view.PullDownView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Takeout platform: the main screen and the order screens, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutOrdersTest {

	@Before
	public void setUp() {
		// Only the server is needed; tests reach its data through StubServer.store().
		TestSupport.startServer();
	}

	// ---- helpers ----

	static ListView list(Activity a, int id) {
		// The order lists sit inside a PullDownView, so the ListView is fetched from it.
		return ((PullDownView) a.findViewById(id)).getListView();
	}

	/** Rows of the list's own adapter (without the refresh header and the "more" footer). */
	static int rows(ListView list) {
		// Example: an adapter count of 13 with one header and one footer gives 11 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int position) {
		// Builds a new view for the adapter position without a recycled view, so it reflects the
		// adapter's current data rather than what is drawn on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		// Positions are adapter positions, headers included, and are passed both as position and
		// as id.
		list.performItemClick(row(list, position), position, position);
	}

	/** The "查看更多" footer. */
	static void more(ListView list) {
		((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the whole window from the decor view, so views outside the content area, such
		// as those in the drawer, are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	static JsonObject order(String id) {
		// The order as the stub server holds it, looked up by orderId; tests read it after an
		// action to see what the server recorded.
		return StubServer.store().find("orders", "orderId", id);
	}

	static String field(JsonObject o, String k) {
		// A missing key reads as empty text, so a check like equals("1") is simply false for it.
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	static String lastToast() {
		// String.valueOf turns a missing toast into "null", so equals checks never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Logs in as waimai and waits for the first page of today's orders. */
	static MainActivity main() {
		// Logs in and waits until 11 rows are in the list, so the first page has loaded before a
		// test touches it.
		MainActivity main = TestSupport.login("waimai", MainActivity.class);
		ListView list = list(main, R.id.main_order);
		idleUntil("first page", () -> rows(list) == 11);
		return main;
	}

	/** Opens the order at a list position of the main screen and waits for its details. */
	static OrderDetailsActivity details(MainActivity main, int position, String orderNo) {
		click(list(main, R.id.main_order), position);
		OrderDetailsActivity d = nextActivity(OrderDetailsActivity.class);
		// The details screen fills in after its own request, so the wait is for the expected order
		// number.
		idleUntil("details of " + orderNo, () -> text(d, R.id.order_details_orderNum).equals(orderNo));
		return d;
	}

	/** The screen has the server's answer: its WaitDialog is gone (the store changes before the answer arrives). */
	static void answered() {
		// Polls the latest dialog, taken to be the screen's wait dialog. Once it is hidden, the
		// screen has handled the answer; waiting on the store alone is not enough, because the
		// store changes earlier.
		idleUntil("the screen's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Back from a screen to the main screen: it finishes and the main screen resumes. */
	static void back(Activity from, int backId, Activity to) {
		from.findViewById(backId).performClick();
		// The previous activity's onResume is called by hand, so that the main screen runs its
		// resume logic, such as reloading its list.
		assertTrue(from.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(to);
	}

	static Intent started() {
		// Runs pending main-looper work first, so that a click's startActivity has happened before
		// the next started intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Picks a day in the open TimePickerFragment and confirms it. */
	static void pickDate(LocalDate d) {
		// The date dialog is the latest one shown. DatePicker months are zero-based, hence
		// getMonthValue() - 1, and btn_sub confirms the date.
		Dialog dlg = ShadowDialog.getLatestDialog();
		((DatePicker) dlg.findViewById(R.id.datepicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dlg.findViewById(R.id.btn_sub).performClick();
	}

	/** Unread (isRead not "1") comments or settlements of waimai. */
	static int unread(String coll) {
		int n = 0;
		// Counts cafeteria 101's entries whose isRead is not "1"; an entry with no isRead counts
		// as unread. The badge checks compare against this count.
		for (JsonObject o : StubServer.store().where(coll, "cafeteriaId", "101")) if (!field(o, "isRead").equals("1")) n++;
		return n;
	}

	// ---- today's orders ----

	@Test
	public void todaysOrdersShowTheHallAndLoadTenAtATimeWithBadges() {
		// 再加两条未读评价、一条已读评价、一条未读结算单
		StubServer.store().get("comments").add(json("{'cafeteriaId':'101','isRead':'0'}"));
		StubServer.store().get("comments").add(json("{'cafeteriaId':'101','isRead':'0'}"));
		StubServer.store().get("comments").add(json("{'cafeteriaId':'101','isRead':'1'}"));
		StubServer.store().get("settlements").add(json("{'cafeteriaId':'101','isRead':'0'}"));
		// Counted from the store after the additions, so the expected badges follow the stub data
		// whatever it already held.
		int comments = unread("comments"), settlements = unread("settlements");
		MainActivity main = main();
		ListView list = list(main, R.id.main_order);
		// Adapter position 1 is the hall header, with name, opening hours, type and open status.
		View head = row(list, 1);
		assertEquals("好味外卖", text(head, R.id.main_top_name));
		assertEquals("营业时间：06:30-09:30  10:30-14:00", text(head, R.id.main_top_time));
		assertEquals("快餐", text(head, R.id.main_top_type));
		assertEquals("营业中", text(head, R.id.businessStatus));
		ImageView img = head.findViewById(R.id.main_top_Img);
		// The picture loads later; a BitmapDrawable means it has arrived.
		idleUntil("hall picture", () -> img.getDrawable() instanceof BitmapDrawable);
		assertEquals("好味外卖", text(main, R.id.left_top_name));
		assertEquals("快餐", text(main, R.id.left_top_type));
		// 最新的在前；角标是倒数的序号
		assertEquals("5003", text(row(list, 2), R.id.main_today_order_orderId));
		// Orders start at position 2, and the newest one, 5003, carries badge 12.
		assertEquals("12", text(row(list, 2), R.id.main_today_order_orderState2));
		assertEquals("新订单", text(row(list, 2), R.id.main_today_order_orderState));
		assertEquals("已接单", text(row(list, 7), R.id.main_today_order_orderState)); // 1003: 在线支付, receiveState 1
		assertEquals("配送中", text(row(list, 8), R.id.main_today_order_orderState)); // 5008: 货到付款, receiveState 4
		// 未读评价数和未读结算数
		assertEquals(String.valueOf(comments), text(main, R.id.notreadnum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notreadnum).getVisibility());
		// In the drawer, row 2 shows the settlements count, row 9 the comments count, and row 3
		// shows no count at all.
		ListView menu = main.findViewById(R.id.left_menu);
		assertEquals("(" + settlements + ")", text(row(menu, 2), R.id.notread));
		assertEquals("(" + comments + ")", text(row(menu, 9), R.id.notread));
		assertEquals(View.GONE, row(menu, 3).findViewById(R.id.notread).getVisibility());

		// The footer loads the next page, giving 13 rows with 5009 last.
		more(list);
		idleUntil("second page", () -> rows(list) == 13);
		assertEquals("5009", text(row(list, 13), R.id.main_today_order_orderId));
		// 新来一单：下拉后屏幕上最顶上的一行就是它
		JsonObject added = order("5003").deepCopy();
		added.addProperty("orderId", "5100");
		added.addProperty("orderNo", "20240520099");
		added.addProperty("createTime", java.time.LocalDate.now() + " 23:59:59");
		StubServer.store().get("orders").add(added);
		// Pulling down reloads page 0, so the list drops back to 11 rows.
		pullDown(list);
		idleUntil("page 0 again", () -> rows(list) == 11);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // 下一帧：列表重新排版
		// getChildAt counts only visible children, so adapter position 2 is offset by the first
		// visible position.
		assertEquals("5100", text(list.getChildAt(2 - list.getFirstVisiblePosition()), R.id.main_today_order_orderId));
	}

	@Test
	public void backOnTheMainScreenAfterADayWithoutOrdersShowsNewOnes() {
		MainActivity main = main();
		ListView list = list(main, R.id.main_order);
		// Keeps the store's own list object, so clearing and refilling it changes what the server
		// sends.
		java.util.List<JsonObject> orders = StubServer.store().get("orders");
		java.util.List<JsonObject> all = new java.util.ArrayList<JsonObject>(orders);
		orders.clear();
		pullDown(list);
		// With no orders, the list shrinks to at most one row and the wait dialog closes.
		idleUntil("no orders", () -> rows(list) <= 1 && !ShadowDialog.getLatestDialog().isShowing());
		// 单子来了：从别的界面回到主界面时，列表重新加载
		orders.addAll(all);
		// Simulates returning to the main screen; its resume must reload the list.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		idleUntil("today's orders again", () -> rows(list) == 11);
	}

	// ---- open or close the shop ----

	@Test
	public void headerClosesAndOpensTheShop() {
		MainActivity main = main();
		ListView list = list(main, R.id.main_order);
		View head = row(list, 1);
		// Tapping the status area toggles the shop. The result shows in the store, in the User
		// preferences and in a rebuilt header row.
		head.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("closed", () -> text(row(list, 1), R.id.businessStatus).equals("休息中"));
		assertEquals("0", field(StubServer.store().account("101"), "businessStatus"));
		assertEquals("0", main.getSharedPreferences("User", 0).getString("businessStatus", ""));
		// The header view is fetched again, because the list builds new views after the change.
		View again = row(list, 1);
		again.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("open", () -> text(row(list, 1), R.id.businessStatus).equals("营业中"));
		assertEquals("1", field(StubServer.store().account("101"), "businessStatus"));
	}

	// ---- one order ----

	@Test
	public void acceptingAnOrderChangesItInTheStoreAndOnTheList() {
		MainActivity main = main();
		OrderDetailsActivity d = details(main, 2, "20240520006"); // 5003 新订单，在线支付
		assertEquals("吴九", text(d, R.id.order_details_userName));
		assertEquals("已支付22.00元", text(d, R.id.order_details_totalPrice));
		assertEquals("3.00", text(d, R.id.order_details_dPrice));
		assertEquals("订单未处理", text(d, R.id.order_details_orderStatus));
		ListView dishes = d.findViewById(R.id.order_details_menu);
		assertEquals("炒饭", text(dishes.getAdapter().getView(0, null, dishes), R.id.order_details_menu_title));
		// The right button accepts a new order; the store then records the new orderState and
		// orderStatus 1.
		d.findViewById(R.id.order_details_right_btn).performClick();
		idleUntil("accepted", () -> field(order("5003"), "orderState").equals("在线支付配送中"));
		assertEquals("1", field(order("5003"), "orderStatus"));
		// Waits for the dispatch button and then for the wait dialog, so the screen has finished
		// before the test goes back.
		idleUntil("dispatch offered", () -> d.findViewById(R.id.order_details_peisong_btn).getVisibility() == View.VISIBLE);
		answered();
		back(d, R.id.order_details_top_left, main);
		idleUntil("the list shows 已接单", () -> "已接单".equals(text(row(list(main, R.id.main_order), 2), R.id.main_today_order_orderState)));
	}

	@Test
	public void cancellingAfterTheConfirmDialogFailsTheOrderAndAnOnlineOneShowsRefunding() {
		MainActivity main = main();
		OrderDetailsActivity d = details(main, 5, "20240520002"); // 1002 催单，在线支付
		// The left button cancels, but only after the positive button of the confirmation
		// AlertDialog is pressed.
		d.findViewById(R.id.order_details_left_btn).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认取消该订单吗?", shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// In the store the order becomes a failed one, while the list labels it as refunding
		// because it was paid online.
		idleUntil("cancelled", () -> field(order("1002"), "orderState").equals("失败订单"));
		answered();
		back(d, R.id.order_details_top_left, main);
		idleUntil("the list shows 退款中", () -> "退款中".equals(text(row(list(main, R.id.main_order), 5), R.id.main_today_order_orderState)));
	}

	@Test
	public void forceConfirmingASystemAcceptedOrder() {
		MainActivity main = main();
		OrderDetailsActivity d = details(main, 3, "20240520005"); // 5002 系统已接单
		// For an order the system already accepted, the right button confirms it rather than
		// accepting it.
		TextView right = d.findViewById(R.id.order_details_right_btn);
		assertEquals("确认接单", right.getText().toString());
		ListView active = d.findViewById(R.id.order_details_activeInfo);
		// The first promotion row shows its name and a negative price.
		View promo = active.getAdapter().getView(0, null, active);
		assertEquals("满40减3", text(promo, R.id.order_detail_active_name));
		assertEquals("-￥3.00", text(promo, R.id.order_detail_active_price));
		right.performClick();
		// Confirming sets forceOrder to 2 in the store.
		idleUntil("confirmed", () -> field(order("5002"), "forceOrder").equals("2"));
		idleUntil("toast", () -> lastToast().equals("已确认接单"));
	}

	@Test
	public void acceptingAnOrderAnotherDeviceHandledShowsTheServersRefusal() {
		MainActivity main = main();
		OrderDetailsActivity d = details(main, 10, "20240520009"); // 5006 新订单
		// The store changes without the screen knowing, so the screen still offers to accept an
		// order the server already holds as in delivery.
		order("5006").addProperty("orderState", "货到付款配送中");
		d.findViewById(R.id.order_details_right_btn).performClick();
		idleUntil("refusal", () -> lastToast().equals("订单已处理"));
		back(d, R.id.order_details_top_left, main);
		// The server refused the action, so the list keeps the new-order label.
		idleUntil("the list shows 新订单", () -> "新订单".equals(text(row(list(main, R.id.main_order), 10), R.id.main_today_order_orderState)));
	}

	// ---- dispatch with a pick-up time, call the customer ----

	@Test
	public void dispatchingWithAPickUpTimeFromTheTimeDialog() {
		MainActivity main = main();
		OrderDetailsActivity d = details(main, 4, "20240520004"); // 5001 货到付款配送中，未配送
		// The button only shows for an order that is accepted but not yet dispatched.
		View peisong = d.findViewById(R.id.order_details_peisong_btn);
		assertEquals(View.VISIBLE, peisong.getVisibility());
		peisong.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Picks 12 on the hour wheel and 30 on the minute wheel, which the server stores as
		// takeMealTime 12:30.
		wheel(dlg, R.id.view_whellview_house, 12);
		wheel(dlg, R.id.view_whellview_minute, 30);
		dlg.findViewById(R.id.btn_sub).performClick();
		// receiveState 2 marks the order as dispatched, and the button is then hidden.
		idleUntil("dispatched", () -> field(order("5001"), "receiveState").equals("2"));
		assertEquals("12:30", field(order("5001"), "takeMealTime"));
		idleUntil("button hidden", () -> peisong.getVisibility() == View.GONE);
	}

	/** Scrolls a wheel of the dialog to an item and lets it settle, as a finger does. */
	static void wheel(Dialog dlg, int id, int index) {
		com.alvalix.view.WheelView w = dlg.findViewById(id);
		shadowOf(Looper.getMainLooper()).idle();
		// Each item is 40 dp tall, so the offset is index times 40 scaled by density. For example,
		// index 12 at density 1.5 gives 12 * 60 = 720 px.
		w.scrollTo(0, index * (int) (40 * w.getResources().getDisplayMetrics().density));
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP lets the wheel settle on the nearest item, as it does after a drag.
		w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// Gives the settling 200 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}

	@Test
	public void theCustomersNumberOpensTheDialer() {
		MainActivity main = main();
		OrderDetailsActivity d = details(main, 4, "20240520004");
		d.findViewById(R.id.order_details_mobile).performClick();
		// Tapping the number starts ACTION_DIAL with the order's phone number rather than placing
		// a call.
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13900000004", call.getData().toString());
	}

	// ---- order history ----

	@Test
	public void orderCentreShowsTodayAndThePastPagedAndOpensAnOrder() {
		MainActivity main = main();
		// Drawer position 6 opens the order centre.
		drawer(main, 6);
		OrderCenterActivity c = nextActivity(OrderCenterActivity.class);
		ListView list = list(c, R.id.order_center_order_list);
		// 12 rows of new orders come first; the old-orders tab then gives 15 rows on its first
		// page and one more after the footer.
		idleUntil("new orders", () -> rows(list) == 12);
		c.findViewById(R.id.order_center_oldorder).performClick();
		idleUntil("first page of the history", () -> rows(list) == 15);
		more(list);
		idleUntil("second page", () -> rows(list) == 16);
		click(list, 1);
		Intent open = started();
		// Opening a history order passes its id and the type string to the details screen.
		assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5012", open.getStringExtra("id"));
		assertEquals("成功单", open.getStringExtra("type"));
	}

	static void drawer(Activity main, int position) {
		ListView menu = main.findViewById(R.id.left_menu);
		// Clicks a drawer row by adapter position; the positions match the table in
		// drawerItemsAndHeaderOpenTheirScreens.
		menu.performItemClick(row(menu, position), position, position);
	}

	// ---- statistics ----

	/** Sold orders (accepted, not failed) of waimai made on or after a day. */
	static int soldSince(LocalDate from) {
		int n = 0;
		// Counts orders with orderStatus 1 that are not failed and were created on or after from,
		// reading the day from the first 10 characters of createTime. This keeps the week and
		// month checks correct on any date.
		for (JsonObject o : StubServer.store().where("orders", "cafeteriaId", "101")) {
			if (field(o, "orderStatus").equals("1") && !field(o, "orderState").equals("失败订单")
					&& !LocalDate.parse(field(o, "createTime").substring(0, 10)).isBefore(from)) n++;
		}
		return n;
	}

	@Test
	public void statisticsForTodayWeekMonthAndARangeWithTheOrdersBehindThem() {
		MainActivity main = main();
		drawer(main, 8);
		StatisticsActivity st = nextActivity(StatisticsActivity.class);
		// Today's figures come from the stub data: 7 orders for 254.00, made up of 185.00 online
		// plus 69.00 offline.
		idleUntil("today", () -> text(st, R.id.statistics_priceTotal).equals("254.00"));
		assertEquals("7", text(st, R.id.statistics_orderTotal));
		assertEquals("185.00", text(st, R.id.statistics_onlineTotal));
		assertEquals("69.00", text(st, R.id.statistics_offlineTotal));
		assertEquals("8.00", text(st, R.id.statistics_amountSubsidy));
		LocalDate today = LocalDate.now();
		st.findViewById(R.id.statistics_week).performClick();
		// The week starts on Monday and the month on the 1st, matching the from day passed to
		// soldSince.
		String week = String.valueOf(soldSince(today.with(java.time.DayOfWeek.MONDAY)));
		idleUntil("week", () -> text(st, R.id.statistics_orderTotal).equals(week));
		st.findViewById(R.id.statistics_moon).performClick();
		String month = String.valueOf(soldSince(today.withDayOfMonth(1)));
		idleUntil("month", () -> text(st, R.id.statistics_orderTotal).equals(month));

		st.findViewById(R.id.statistics_time).performClick();
		// The begin date is two days ago and the end date three days ago: the end date is
		// displayed, but the query is refused with a toast.
		st.findViewById(R.id.statistics_begintime).performClick();
		pickDate(today.minusDays(2));
		st.findViewById(R.id.statistics_endtime).performClick();
		pickDate(today.minusDays(3));
		assertEquals(today.minusDays(3).format(DateTimeFormatter.ISO_LOCAL_DATE), text(st, R.id.statistics_endtime));
		st.findViewById(R.id.time_btn).performClick();
		idleUntil("refused", () -> lastToast().equals("结束时间不能早于开始时间"));
		st.findViewById(R.id.statistics_endtime).performClick();
		// With the end moved to today, the range covers 12 orders for 365.00, made up of 254.00
		// online plus 111.00 offline.
		pickDate(today);
		st.findViewById(R.id.time_btn).performClick();
		idleUntil("range", () -> text(st, R.id.statistics_priceTotal).equals("365.00"));
		assertEquals("12", text(st, R.id.statistics_orderTotal));
		assertEquals("254.00", text(st, R.id.statistics_onlineTotal));
		assertEquals("111.00", text(st, R.id.statistics_offlineTotal));

		// Lists the orders behind the range, one row each. The first row is 20240520005 with 2
		// items for 45.00, and it opens as order 5002.
		st.findViewById(R.id.statistics_order).performClick();
		com.alvalix.ui.order.StatisticsOrderActivity so = nextActivity(com.alvalix.ui.order.StatisticsOrderActivity.class);
		ListView list = list(so, R.id.order_seach_detail_list);
		idleUntil("orders behind the figures", () -> rows(list) == 12);
		assertEquals("12", text(so, R.id.order_seach_detail_orderTotal));
		assertEquals("365.00", text(so, R.id.order_seach_detail_priceTotal));
		assertEquals("20240520005", text(row(list, 1), R.id.statistics_order_num));
		assertEquals("2", text(row(list, 1), R.id.statistics_order_sum));
		assertEquals("45.00", text(row(list, 1), R.id.statistics_order_price));
		TestSupport.assertOverTls("/sellOrderAnalysis/2402");
		click(list, 1);
		Intent open = started();
		assertEquals(OrderDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5002", open.getStringExtra("id"));
		assertEquals("成功单", open.getStringExtra("type"));
	}

	// ---- pay-at-store orders and refunds ----

	@Test
	public void payAtStoreRefundIsRequestedThenChanged() {
		// The pay-at-store flow runs on the gaodang account's top-grade main screen, reached
		// through drawer row 7.
		Activity top = TestSupport.login("gaodang", com.alvalix.ui.topgrade.TopGradeMainActivity.class);
		drawer(top, 7);
		DdfOrderCenterActivity c = nextActivity(DdfOrderCenterActivity.class);
		ListView list = list(c, R.id.order_center_order_list);
		idleUntil("paid orders", () -> rows(list) == 2);
		click(list, 1);
		DdfOrderDetailsActivity d = nextActivity(DdfOrderDetailsActivity.class);
		assertEquals("DD20240520001", text(d, R.id.order_details_orderNum));
		assertEquals("申请退款", text(d, R.id.order_details_right_btn));
		d.findViewById(R.id.order_details_right_btn).performClick();
		DdfApplyRefundActivity apply = nextActivity(DdfApplyRefundActivity.class);
		assertEquals("120.0元", text(apply, R.id.money));
		// Submitting the refund sets audit 5 on order 5070 and links a refund carrying the default
		// remark; the done screen shows the refund's number.
		apply.findViewById(R.id.submit).performClick();
		DdfApplyRefundMoneyActivity done = nextActivity(DdfApplyRefundMoneyActivity.class);
		JsonObject o = StubServer.store().find("arrivalOrders", "orderId", "5070");
		assertEquals("5", field(o, "audit"));
		JsonObject refund = StubServer.store().find("arrivalRefunds", "id", field(o, "refundId"));
		assertEquals("客户未到店消费", field(refund, "remark"));
		assertEquals("退款编号 :" + field(refund, "refundNo"), text(done, R.id.apply_num));

		// The done screen's submit reopens the form to change the reason, and the new remark lands
		// on both the refund and the order.
		done.findViewById(R.id.submit).performClick();
		DdfApplyRefundActivity change = nextActivity(DdfApplyRefundActivity.class);
		((TextView) change.findViewById(R.id.tuikuan)).setText("顾客改天再来");
		change.findViewById(R.id.submit).performClick();
		nextActivity(DdfApplyRefundMoneyActivity.class);
		assertEquals("顾客改天再来", field(refund, "remark"));
		assertEquals("顾客改天再来", field(o, "refundRemark"));
		// 退款中的订单在另一页
		c.findViewById(R.id.order_center_oldorder).performClick();
		idleUntil("refunding orders", () -> rows(list) == 2);

		// 点推送通知按单号打开：右边的按钮把服务器给的订单交给退款界面
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{'pingTaiType':2,'infoType':9,'orderId':'5070'}"));
		// The broadcast's extra names platform 2 and order 5070. The details screen loads the
		// order by id, so the test waits for the order number.
		DdfOrderDetailsActivity byId = nextActivity(DdfOrderDetailsActivity.class);
		idleUntil("the order", () -> text(byId, R.id.order_details_orderNum).equals("DD20240520001"));
		byId.findViewById(R.id.order_details_right_btn).performClick();
		assertEquals("退款编号 :" + field(refund, "refundNo"), text(nextActivity(DdfApplyRefundMoneyActivity.class), R.id.apply_num));
	}

	// ---- the drawer, the header and exit ----

	@Test
	public void drawerItemsAndHeaderOpenTheirScreens() {
		MainActivity main = main();
		// Index i is a drawer position. Null entries are skipped, so position 0 is never clicked,
		// and position 7 is explained by the inline comment.
		Class<?>[] screens = { null, com.alvalix.ui.business.BusinessDetailActivity.class, com.alvalix.ui.settle.SettleActivity.class,
				com.alvalix.ui.menu.MenuDetailActivity.class, com.alvalix.ui.menu.MenuClassActivity.class,
				com.alvalix.ui.menu.MenuPackageActivity.class, OrderCenterActivity.class, null, StatisticsActivity.class,
				CommentActivity.class, SuggestionActivity.class, com.alvalix.ui.system.SystemActivity.class };
		// Takes away the intents started during login, so that started() next returns the one the
		// drawer item starts.
		while (started() != null) {
		}
		for (int i = 1; i < screens.length; i++) {
			if (screens[i] == null) continue; // 7 到店付：外卖平台没有这一项的去处
			drawer(main, i);
			assertEquals("item " + i, screens[i].getName(), started().getComponent().getClassName());
		}
		// The drawer header's business area opens the same screen as item 1.
		main.findViewById(R.id.left_business).performClick();
		assertEquals(com.alvalix.ui.business.BusinessDetailActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void exitLogsOutToTheLoginScreen() {
		MainActivity main = main();
		// left_btn logs out: the saved password becomes empty, the main screen finishes, and the
		// /partnerInstall/2314 request must have gone over TLS.
		main.findViewById(R.id.left_btn).performClick();
		nextActivity(LoginActivity.class);
		assertEquals("", main.getSharedPreferences("User", 0).getString("pwd", null));
		assertTrue(main.isFinishing());
		TestSupport.assertOverTls("/partnerInstall/2314");
	}

	@Test
	public void exitOfAnAccountOnSeveralPlatformsGoesBackToTheChooser() {
		// With several platforms, exit returns to the chooser and keeps the saved password, unlike
		// the single-platform exit above.
		LoginChoseActivity chose = TestSupport.login("duopingtai", LoginChoseActivity.class);
		ListView l = chose.findViewById(R.id.login_chose_list);
		// Chooser row 0 leads to MainActivity for this account.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		MainActivity main = nextActivity(MainActivity.class);
		main.findViewById(R.id.left_btn).performClick();
		nextActivity(LoginChoseActivity.class);
		assertEquals("123456", main.getSharedPreferences("User", 0).getString("pwd", null));
	}
}
