/*
 * Robolectric tests that log in as the chef account "chushi" and drive its drawer screens against
 * the stub server started in setUp. Each test checks results both on screen and in the Store,
 * which holds the server-side records the tests seed, edit and read. The static helpers find the
 * fragment in the content frame, click drawer items by title, and count data rows in a
 * PullDownView list. Network work finishes off the main thread, so results are awaited with
 * idleUntil rather than asserted straight after a click.
 */
package com.alvalix.ui.chef;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.TestSupport.pullUp;
import static com.alvalix.ui.menu.MenuTest.pickPicture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.view.PullDownView;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 私厨（chushi，cafeteriaId 111）从登录开始的各项工作 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChefTest {
	/**
	 * Set before every test by setUp, and shared between the test body and the chef() lookup.
	 */
	private Store store;

	@Before
	public void setUp() {
		// The returned Store is the record set the stub server answers from, so edits made here
		// show up in later responses.
		store = TestSupport.startServer();
	}

	/** 内容区当前的界面 */
	static Fragment content(FragmentActivity a) {
		// Running the main looper first applies the fragment transaction that a drawer click has
		// only queued, so findFragmentById sees the new screen rather than the old one.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** 点侧边栏里的一项 */
	static Fragment menu(FragmentActivity a, String title) {
		// Items are matched with equals against the adapter's getItem, so the adapter items must
		// be the title strings themselves.
		ListView l = (ListView) a.findViewById(R.id.left_menu);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (title.equals(l.getAdapter().getItem(i))) {
				// The click passes a null view and uses the position as the id, which is enough to
				// fire the list's item-click listener.
				l.performItemClick(null, i, i);
				return content(a);
			}
		}
		// A missing title fails the test here rather than leaving it to time out in a later
		// idleUntil.
		throw new AssertionError("no menu item " + title);
	}

	/** 一个 PullDownView 列表里的数据行数（表头表尾除外） */
	static int rows(Fragment f, int pullDownId) {
		ListView l = ((PullDownView) f.getView().findViewById(pullDownId)).getListView();
		// Returns -1 until an adapter is set, so idleUntil conditions that compare with a positive
		// count keep waiting. The cast expects the ListView to have wrapped its adapter for header
		// or footer views, and the wrapped count leaves those views out.
		return l.getAdapter() == null ? -1 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	static ListView list(Fragment f, int pullDownId) {
		return ((PullDownView) f.getView().findViewById(pullDownId)).getListView();
	}

	/**
	 * Looks the record up again on every call, so polling conditions see the server's latest write
	 * to chef 111.
	 */
	private JsonObject chef() {
		return store.find("chefs", "chefId", "111");
	}

	@Test
	public void todayOrdersShowTheCardSwitchOpenAndPage() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		// The seed data gives three orders for today, and the list fills only after the first
		// response arrives.
		idleUntil("today's orders", () -> rows(content(main), R.id.main_order) == 3);
		assertEquals("酒店后厨", ((TextView) main.findViewById(R.id.chef_top_name)).getText().toString());

		// 一次点击就换成休息，再点又营业
		main.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("rest", () -> "0".equals(chef().get("isOpen").getAsString()));
		idleUntil(() -> ((TextView) main.findViewById(R.id.businessStatus)).getText().toString().equals("休息中"));
		// Switching to another drawer item and back rebuilds the fragment, so the label must come
		// from saved state, not from the click handler.
		menu(main, "订单中心");
		menu(main, "今日订单");
		assertEquals("休息中", ((TextView) main.findViewById(R.id.businessStatus)).getText().toString());
		main.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("open", () -> "1".equals(chef().get("isOpen").getAsString()));

		// 12 个新订单：第一页 10 行，加载更多到 15 行，刷新回到第一页
		for (int i = 0; i < 12; i++) {
			JsonObject o = store.find("chefOrders", "orderId", "5001").deepCopy();
			o.addProperty("orderId", "60" + i);
			store.get("chefOrders").add(o);
		}
		ChefTodayOrderFragment today = (ChefTodayOrderFragment) content(main);
		// Called directly to reload from the first page without a pull gesture.
		today.onRefresh();
		idleUntil("first page", () -> rows(today, R.id.main_order) == 10);
		// 上拉到底（“查看更多”收着也一样）：第二页接上；再拉，没有下一页了
		pullUp(list(today, R.id.main_order));
		idleUntil("second page", () -> rows(today, R.id.main_order) == 15);
		// A third pull finds no further page. It only shows the all-loaded toast, and the row
		// count stays at 15.
		pullUp(list(today, R.id.main_order));
		idleUntil("all loaded", () -> "已经加载所有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, rows(today, R.id.main_order));
		// 列表重排后收着的“查看更多”没排进来；在底部轻轻上拉（列表不动）也照样加载
		ShadowToast.reset();
		ListView list = list(today, R.id.main_order);
		long t = SystemClock.uptimeMillis();
		// A press at y=300 and a release at y=295 within 30 ms is a 5-pixel upward drag that does
		// not scroll the list. At the bottom of the list it must still ask for the next page.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 295, 0));
		idleUntil("all loaded again", () -> "已经加载所有数据".equals(ShadowToast.getTextOfLatestToast()));
		// After a refresh the list holds only the first page of 10 rows again.
		today.onRefresh();
		idleUntil("refreshed", () -> rows(today, R.id.main_order) == 10);
	}

	@Test
	public void orderCentreOpensAnOrderToAcceptCallAndCancelAfterConfirming() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		Fragment centre = menu(main, "订单中心");
		assertTrue(centre instanceof ChefOrderCenterFragment);
		// The seed data has two new orders for this chef.
		idleUntil("new orders", () -> rows(centre, R.id.order_center_order_list) == 2);
		list(centre, R.id.order_center_order_list).performItemClick(null, 1, 1);
		ChefOrderDetailsActivity details = nextActivity(ChefOrderDetailsActivity.class);
		idleUntil("details", () -> ((TextView) details.findViewById(R.id.order_details_orderNum)).getText().toString().equals("C20245001"));
		assertEquals("新订单", ((TextView) details.findViewById(R.id.order_details_orderStatus)).getText().toString());

		details.findViewById(R.id.order_details_telImg).performClick();
		// The phone icon only starts a dial intent, read here from the shadow activity's
		// started-activity queue.
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700005001", dial.getDataString());

		details.findViewById(R.id.order_details_okbtn).performClick();
		// After accepting, the test expects order 5001's orderStateType to become "3".
		idleUntil("accepted", () -> "3".equals(store.find("chefOrders", "orderId", "5001").get("orderStateType").getAsString()));

		// “否”不取消，“是”才取消
		Activity second = open(main, centre, 1);
		second.findViewById(R.id.order_details_cancel_btn).performClick();
		// Idling lets the confirmation dialog show before getLatestAlertDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button must leave 5002 at state "2", so the request is sent only after a
		// positive answer.
		assertEquals("2", store.find("chefOrders", "orderId", "5002").get("orderStateType").getAsString());
		second.findViewById(R.id.order_details_cancel_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The details screen finishes only after the cancel request succeeds, which is why the
		// state check follows this wait.
		idleUntil("cancelled", () -> second.isFinishing());
		assertEquals("5", store.find("chefOrders", "orderId", "5002").get("orderStateType").getAsString());
	}

	@Test
	public void profileShowsAndSavesPhoneInformationHoursRangeAddressAndBank() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		Fragment details = menu(main, "厨师信息");
		assertTrue(details instanceof ChefDetailsFragment);
		idleUntil("details", () -> text(main, R.id.chef_details_name).equals("王大厨"));
		assertEquals("13800000111", text(main, R.id.chef_detail_phone_text));
		assertEquals("西城区西直门大街11号", text(main, R.id.chef_detail_address_text));

		// Each profile row opens its own editor activity. The checks after each save read the chef
		// record, not the screen.
		Activity phone = row(main, R.id.chef_detail_phone, ChefPhoneActivity.class);
		((EditText) phone.findViewById(R.id.chef_phoneET)).setText("13912345678");
		phone.findViewById(R.id.phone_okbtn).performClick();
		idleUntil("phone", () -> str(chef(), "mobile").equals("13912345678"));

		Activity info = row(main, R.id.chef_detail_information, ChefInformationActivity.class);
		assertEquals("王大厨，擅长家常菜", ((EditText) info.findViewById(R.id.chef_information)).getText().toString());
		((EditText) info.findViewById(R.id.chef_information)).setText("二十年淮扬菜");
		info.findViewById(R.id.chef_information_okbtn).performClick();
		idleUntil("summary", () -> str(chef(), "summary").equals("二十年淮扬菜"));

		Activity hours = row(main, R.id.chef_detail_worktime, ChefWorkTimeActivity.class);
		// The top image switches the hours mode. Saving then sets btimeType on the chef record and
		// fullTimeBusiness on the account record to "1".
		hours.findViewById(R.id.chef_changebus_topImg).performClick();
		hours.findViewById(R.id.okBtn).performClick();
		idleUntil("24 hours", () -> str(chef(), "btimeType").equals("1"));
		assertEquals("1", str(store.account("111"), "fullTimeBusiness"));

		Activity range = row(main, R.id.chef_detail_range, ChefRangeActivity.class);
		range.findViewById(R.id.chef_range_RL).performClick();
		// The range picker is a dialog. Its confirm button takes the current choice, 1000 metres,
		// without the test scrolling the picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sub).performClick();
		assertEquals("1000米", text(range, R.id.chef_range));
		range.findViewById(R.id.range_okbtn).performClick();
		idleUntil("range", () -> str(chef(), "disRange").equals("1000"));

		Activity address = row(main, R.id.chef_detail_address, ChefAddressActivity.class);
		assertEquals("北京市北京市西城区", text(address, R.id.business_address_city));
		((EditText) address.findViewById(R.id.business_address)).setText("新街口外大街8号");
		address.findViewById(R.id.business_address_ok).performClick();
		idleUntil("address", () -> str(chef(), "address").equals("新街口外大街8号"));

		Activity bank = row(main, R.id.chef_detail_bank, ChefBankActivity.class);
		((EditText) bank.findViewById(R.id.chef_bank_num)).setText("12ab");
		bank.findViewById(R.id.chef_bank_okbtn).performClick();
		assertEquals("请填写正确的银行卡信息", ShadowToast.getTextOfLatestToast());
		((EditText) bank.findViewById(R.id.chef_bank_num)).setText("6222000011112222");
		bank.findViewById(R.id.chef_bank_okbtn).performClick();
		idleUntil("bank", () -> str(chef(), "bankNumber").equals("6222000011112222"));
	}

	@Test
	public void signatureDishesCuisinesAndPromotions() throws Exception {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		menu(main, "厨师信息");
		idleUntil("details", () -> text(main, R.id.chef_details_name).equals("王大厨"));

		Activity dishes = row(main, R.id.chef_detail_good_dish, ChefGoodDishActivity.class);
		ListView dishList = (ListView) dishes.findViewById(R.id.chef_good_dish_list);
		// The adapter is null until the dish list loads, so it is checked first. The seed data has
		// two dishes.
		idleUntil("dishes", () -> dishList.getAdapter() != null && dishList.getAdapter().getCount() == 2);
		dishes.findViewById(R.id.chef_good_dish_okbtn).performClick();
		Activity add = nextActivity(ChefAddGoodDishActivity.class);
		((EditText) add.findViewById(R.id.chef_add_dish_name)).setText("东坡肉");
		byte[] picture = pickPicture(add, add.findViewById(R.id.chef_add_dish_img));
		add.findViewById(R.id.chef_add_dish_okbtn).performClick();
		idleUntil("added", add::isFinishing);
		// The finished add screen's result code is handed back to the dish list by hand. That
		// result is what makes the list reload to three rows.
		shadowOf(dishes).receiveResult(new Intent(dishes, ChefAddGoodDishActivity.class), shadowOf(add).getResultCode(), null);
		idleUntil("three dishes", () -> dishList.getAdapter().getCount() == 3);
		assertEquals(1, store.where("chefDishes", "menuName", "东坡肉").size());
		assertArrayEquals(picture, store.file(store.find("chefDishes", "menuName", "东坡肉").get("menuUrl").getAsString()));
		// getView builds a fresh, detached row for position 0, and its delete button's listener
		// still opens the confirmation dialog.
		dishList.getAdapter().getView(0, null, dishList).findViewById(R.id.menu_chef_list_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("deleted", () -> store.find("chefDishes", "id", "7001") == null);

		Activity cuisines = row(main, R.id.chef_detail_good_menu, ChefGoodMenuActivity.class);
		GridView grid = (GridView) cuisines.findViewById(R.id.myGridView);
		idleUntil("cuisines", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		// Tapping grid item 1 changes the selection. The saved cuisines list is expected to become
		// ["1","2","3"].
		grid.performItemClick(null, 1, 1);
		cuisines.findViewById(R.id.chef_good_okbtn).performClick();
		idleUntil("cuisines saved", () -> chef().get("cuisines").toString().equals("[\"1\",\"2\",\"3\"]"));

		Activity promotions = row(main, R.id.chef_detail_activity, ChefDoActivity.class);
		ListView acts = (ListView) promotions.findViewById(R.id.business_act_list);
		// Toggling the switches on rows 0 and 2 is expected to save activities as
		// {"1":"0","2":"0","3":"1"}, so both toggled entries end up "0".
		acts.getAdapter().getView(0, null, acts).findViewById(R.id.business_activity_list_rigthimg).performClick();
		acts.getAdapter().getView(2, null, acts).findViewById(R.id.business_activity_list_rigthimg).performClick();
		promotions.findViewById(R.id.business_act_btn).performClick();
		idleUntil("promotions", () -> chef().get("activities").toString().equals("{\"1\":\"0\",\"2\":\"0\",\"3\":\"1\"}"));
	}

	@Test
	public void drawerSettlementAndStatistics() {
		// Two copies of order 5001: 6100 is placed today at 08:00, and 6101 on the Sunday before
		// this week's Monday.
		JsonObject today = store.find("chefOrders", "orderId", "5001").deepCopy();
		today.addProperty("orderId", "6100");
		today.addProperty("placeOrderTime", LocalDate.now() + " 08:00:00");
		store.get("chefOrders").add(today);
		JsonObject lastWeek = today.deepCopy();
		lastWeek.addProperty("orderId", "6101");
		// with(MONDAY) moves to this week's Monday (today if it is Monday), and minusDays(1) lands
		// on the previous Sunday. On a Wednesday that is three days back.
		lastWeek.addProperty("placeOrderTime", LocalDate.now().with(DayOfWeek.MONDAY).minusDays(1) + " 08:00:00");
		store.get("chefOrders").add(lastWeek);
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		menu(main, "数据统计");
		main.findViewById(R.id.statistics_today).performClick();
		// Only one order counts for today. Its amount, 438.00, is the figure the week view must
		// also show.
		idleUntil("today", () -> text(main, R.id.statistics_ordersum).equals("1单"));
		assertEquals("438.00元", text(main, R.id.statistics_order_money));
		// 本周从周一算起：上周日那单不算
		((TextView) main.findViewById(R.id.statistics_ordersum)).setText("");
		main.findViewById(R.id.statistics_week).performClick();
		idleUntil("this week", () -> !text(main, R.id.statistics_ordersum).isEmpty());
		// An unchanged total shows that the Sunday order 6101 falls outside this week.
		assertEquals("438.00元", text(main, R.id.statistics_order_money));
		// 选过时间段的统计再打开：又是今天的
		main.findViewById(R.id.statistics_time).performClick();
		menu(main, "今日订单");
		menu(main, "数据统计");
		idleUntil("today again", () -> text(main, R.id.statistics_ordersum).equals("1单"));

		// 结算信息 → 结算单 → 本期结算：上次结算（5 月 13 日）后完成的订单
		menu(main, "结算信息");
		nextActivity(SettleActivity.class).findViewById(R.id.tv_settle).performClick();
		// The settle screen's button opens a second ChefMainActivity whose content is the
		// settlement fragment.
		ChefMainActivity settle = nextActivity(ChefMainActivity.class);
		assertTrue(content(settle) instanceof ChefSettlementFragment);
		idleUntil("settlement", () -> text(settle, R.id.wait_money).equals("420.00元"));
		assertEquals("2024-05-20", text(settle, R.id.next_cyc));
	}

	@Test
	public void settingsSwitchAutoAcceptAndChangePassword() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		menu(main, "系统设置");
		main.findViewById(R.id.chef_system_make_right_Img).performClick();
		// The switch starts in automatic mode, so one click turns it to manual, with a toast and
		// autoOrder "0".
		idleUntil("manual", () -> "手动接单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", str(chef(), "autoOrder"));
		menu(main, "今日订单");
		menu(main, "系统设置");
		// The icon is checked after leaving and coming back, so it has to follow the saved setting
		// and not just the click.
		assertEquals(R.drawable.todaytheorder_inotthebusiness_btn,
				shadowOf(main.findViewById(R.id.chef_system_make_right_Img).getBackground()).getCreatedFromResId());

		main.findViewById(R.id.system_password_rel).performClick();
		Activity psw = nextActivity(ChefChangePswActivity.class);
		((EditText) psw.findViewById(R.id.chef_psw_old)).setText("111111");
		((EditText) psw.findViewById(R.id.chef_psw_new)).setText("654321");
		((EditText) psw.findViewById(R.id.chef_psw_again)).setText("654322");
		psw.findViewById(R.id.chef_psw_okbtn).performClick();
		// Mismatched new passwords are refused on the phone, so the toast is there straight after
		// the click.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) psw.findViewById(R.id.chef_psw_again)).setText("654321");
		psw.findViewById(R.id.chef_psw_okbtn).performClick();
		// The seed password is not "111111", so the server refuses it and the screen stays open.
		idleUntil("refused", () -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) psw.findViewById(R.id.chef_psw_old)).setText("123456");
		psw.findViewById(R.id.chef_psw_okbtn).performClick();
		idleUntil("changed", psw::isFinishing);
		assertEquals("654321", str(store.account("111"), "password"));
		// 密码走 TLS（同一路径上别的界面的请求还是 http）
		assertTrue(com.alvalix.server.StubServer.schemes("/partnerChefInfo/2003").contains("https"));
		// The new password is also saved in the "User" preferences under "pwd".
		assertEquals("654321", main.getSharedPreferences("User", 0).getString("pwd", ""));
	}

	@Test
	public void drawerReviewsReplyFeedbackAndExit() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		// Logging in stores one unread review count in preferences, and opening the review list
		// resets it to 0.
		assertEquals(1, main.getSharedPreferences("User", 0).getInt("notReadCommCount", 0));
		Fragment reviews = menu(main, "评价管理");
		assertTrue(reviews instanceof ChefCommentFragment);
		ListView list = list(reviews, R.id.command_list);
		idleUntil("reviews", () -> rows(reviews, R.id.command_list) == 2);
		assertEquals(0, main.getSharedPreferences("User", 0).getInt("notReadCommCount", -1));
		// The reply button on row 1 opens the reply screen for comment 8001.
		list.getAdapter().getView(1, null, list).findViewById(R.id.command_btn).performClick();
		ChefCommnetReplayActivity reply = nextActivity(ChefCommnetReplayActivity.class);
		((TextView) reply.findViewById(R.id.comment_reply_content)).setText("谢谢您的好评");
		reply.findViewById(R.id.comment_reply_okbtn).performClick();
		// Replying is expected to set replyState to "1" and to append the text to the comment's
		// answers.
		idleUntil("replied", () -> str(store.find("comments", "commentId", "8001"), "replyState").equals("1"));
		assertTrue(store.find("comments", "commentId", "8001").get("answers").toString().contains("谢谢您的好评"));

		menu(main, "意见反馈");
		((EditText) main.findViewById(R.id.chef_suggestion)).setText("希望能设置休息日");
		main.findViewById(R.id.suggestion_present_okbnt).performClick();
		// The feedback record is stored under the chef's id, 111, as cafeteriaId.
		idleUntil("feedback", () -> store.where("feedbacks", "cafeteriaId", "111").size() == 1);

		main.findViewById(R.id.left_btn).performClick();
		nextActivity(com.alvalix.ui.LoginActivity.class);
		assertTrue(main.isFinishing());
		// Logging out keeps the "pwd" key but empties it, so the default null is not returned.
		assertEquals("", main.getSharedPreferences("User", 0).getString("pwd", null));
		TestSupport.assertOverTls("/partnerInstall/2314");
	}

	/** 点厨师信息里的一行，打开它的界面 */
	private static <T extends Activity> T row(Activity main, int id, Class<T> cls) {
		// Clicks a profile row and returns the activity that the click started.
		main.findViewById(id).performClick();
		return nextActivity(cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String str(JsonObject o, String k) {
		// Throws if the key is missing, because Gson's get returns null.
		return o.get(k).getAsString();
	}

	/** 刷新订单中心后打开第 row 行的订单 */
	private static Activity open(ChefMainActivity main, Fragment centre, int row) {
		// The new-order tab reloads the list before the row is opened.
		centre.getView().findViewById(R.id.order_center_neworder).performClick();
		// Waits for exactly one row. That count fits only after one of the two seeded new orders
		// has been accepted.
		idleUntil("new orders", () -> rows(centre, R.id.order_center_order_list) == 1);
		list(centre, R.id.order_center_order_list).performItemClick(null, row, row);
		ChefOrderDetailsActivity details = nextActivity(ChefOrderDetailsActivity.class);
		// Waits for any order number, because the caller chooses which row to open.
		idleUntil("details", () -> ((TextView) details.findViewById(R.id.order_details_orderNum)).getText().length() > 0);
		return details;
	}
}
