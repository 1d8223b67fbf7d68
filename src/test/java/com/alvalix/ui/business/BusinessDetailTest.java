/*
 * Drives the merchant detail page and every editor it opens under Robolectric, starting from a
 * server set up in setUp and a login. openDetail and next build a controller for the detail page
 * and keep it in detail. text, openRow and backShows all read that field, so it must be set first.
 * Each editor test opens a row, fills and submits the editor, then calls backShows: it waits for
 * the editor to finish, pauses and resumes the detail page, and waits for the new text. pick,
 * pickTime and confirmDialog drive the wheel dialogs, and most tests also check the Store record
 * the edit changed.
 */
package com.alvalix.ui.business;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.MainActivity;
import com.alvalix.ui.supermarket.AnnouncemenSuperMarketActivity;
import com.alvalix.ui.supermarket.BusinessSuperMarketDetailActivity;
import com.alvalix.ui.supermarket.ChangeBusinessSuperMarketActivity;
import com.alvalix.ui.supermarket.PresentSuperMarketActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.view.WheelView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 商家信息页和它打开的各修改页，都从登录开始、经抽屉进入 */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailTest {
	/**
	 * The Store returned by TestSupport.startServer; tests read it to check what an edit saved and
	 * change it beforehand to set up a case, as askForPayAtStoreOnce does with auditState.
	 */
	private Store store;
	/**
	 * Controller of the detail page now under test; it is kept instead of the bare activity so
	 * backShows and the rules list can pause and resume a page.
	 */
	private ActivityController<? extends Activity> detail;

	@Before
	public void setUp() {
		// Runs before each test, so every test holds the Store of its own startServer call.
		store = TestSupport.startServer();
	}

	/** 外卖账户登录，点抽屉头打开商家信息，等信息显示 */
	private void openDetail() {
		MainActivity main = TestSupport.login("waimai", MainActivity.class);
		main.findViewById(R.id.left_business).performClick();
		// Uses next rather than nextActivity because backShows later needs the controller to cycle
		// the page.
		detail = next(BusinessDetailActivity.class);
		// An empty hall name means the info reply has not been applied yet; any non-empty value
		// ends the wait.
		idleUntil("business info", () -> !text(R.id.business_detail_hallName).isEmpty());
	}

	/** 像 nextActivity，但给出 controller，好让页面再显示一次 */
	static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		// Works on the application's queue of started intents, so the login and drawer steps leave
		// their intents there to search.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// A one-slot array, because the lambda can only capture an effectively final variable yet
		// must hand the match out.
		Intent[] found = new Intent[1];
		idleUntil("start of " + cls.getSimpleName(), () -> {
			// Intents for other classes are taken off the queue and dropped; the loop stops at the
			// first match, so later intents stay queued.
			for (Intent i; found[0] == null && (i = app.getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
			}
			return found[0] != null;
		});
		// setup() takes the new activity through create, start and resume with the intent the app
		// sent, so its extras reach it.
		return Robolectric.buildActivity(cls, found[0]).setup();
	}

	private String text(int id) {
		// Every id passed here must belong to a TextView or a subclass, or the cast throws.
		return ((TextView) detail.get().findViewById(id)).getText().toString();
	}

	/** 修改页关闭后回到商家信息页，等 id 处显示 expected */
	private void backShows(Activity editor, int id, String expected) {
		// The editor finishes on its own after a successful save; waiting here ensures the save
		// reply has come back first.
		idleUntil(editor.getClass().getSimpleName() + " finishes", editor::isFinishing);
		// Pause then resume replays the detail page's return to the foreground, which is what
		// makes it show the edited value.
		detail.pause().resume();
		// Polls instead of asserting once, since the refreshed text arrives only after the page's
		// reply.
		idleUntil(id + " shows " + expected, () -> text(id).equals(expected));
	}

	private <T extends Activity> T openRow(int row, Class<T> editor) {
		// Clicks a row on the detail page; the editor class must be the next one started, or
		// nextActivity does not return it.
		detail.get().findViewById(row).performClick();
		return nextActivity(editor);
	}

	/** 在最近显示的对话框里把滚轮转到第 index 项，像手指拨动后松开 */
	static void pick(int wheelId, int index) {
		// Acts on the latest dialog, so the caller must have just opened the wheel dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView w = (WheelView) d.findViewById(wheelId);
		// Runs pending main-looper work first so the freshly shown dialog and its wheel are ready
		// to scroll.
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolls by index times 40 dp in pixels: index 5 at density 1.0 gives 200 px, at density
		// 2.0 gives 400 px.
		w.scrollTo(0, index * (int) (40 * w.getResources().getDisplayMetrics().density));
		// A bare ACTION_UP with zero times and coordinates stands for lifting the finger, so the
		// wheel settles on the row it is scrolled to.
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Advances the main looper clock 300 ms so the wheel's delayed settling work runs before
		// the value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** 时、分两个滚轮都拨一下再确定 */
	static void pickTime(int hour, int minute) {
		// Indexes equal the displayed values; setBookingDaysAndTimes picks 10 and 0 and later sees
		// 10:00 in the detail text.
		pick(R.id.view_whellview_house, hour);
		pick(R.id.view_whellview_minute, minute);
		confirmDialog();
	}

	/** 等页面的请求答复（等待框关上） */
	static void settle() {
		// Needs some dialog to have been shown already, because getLatestDialog would otherwise
		// give null here.
		idleUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** 一个文字修改页：先填错的值看提示，再填新值，回到商家信息页看 shown 处 */
	private void editText(int row, Class<? extends Activity> cls, int field, int ok, String bad, String toast,
			String value, int shown) {
		// Checks two things: the wrong value is refused with the given toast, and the editor stays
		// open to take the right one.
		Activity e = openRow(row, cls);
		((EditText) e.findViewById(field)).setText(bad);
		e.findViewById(ok).performClick();
		// The toast is read right after the click with no wait, so the refusal must happen
		// synchronously in the click handler.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(field)).setText(value);
		e.findViewById(ok).performClick();
		// The detail page must show value exactly as typed; changeIntroduction relies on this with
		// embedded quotes.
		backShows(e, shown, value);
	}

	static void confirmDialog() {
		// Confirms whatever the latest dialog has selected; with no wheel moved, that is its
		// initial selection.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sub).performClick();
	}

	private JsonObject info(String id) {
		// The businessInfos record whose cafeteriaId is id; the waimai account's record is 101 in
		// these tests.
		return store.find("businessInfos", "cafeteriaId", id);
	}

	@Test
	public void drawerItemShowsBusinessInformation() {
		MainActivity main = TestSupport.login("waimai", MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.left_menu);
		// Position 1 of the drawer list opens the same detail page as the drawer header used by
		// openDetail.
		menu.performItemClick(null, 1, 1);
		detail = next(BusinessDetailActivity.class);
		idleUntil("business info", () -> !text(R.id.business_detail_hallName).isEmpty());
		assertEquals("好味外卖", text(R.id.business_detail_hallName));
		// Two opening periods are joined with two spaces after the 营业时间： label.
		assertEquals("营业时间：06:30-09:30  10:30-14:00", text(R.id.business_detail_business));
		assertEquals("北京市北京市海淀区学院路1号", text(R.id.business_detail_address));
		assertEquals("13800000101", text(R.id.business_detail_mobile));
		assertEquals("满减活动", text(R.id.business_detail_act));
		assertEquals("中国工商银行（尾号0101）", text(R.id.business_detail_bank));
		assertEquals("已开通（到付佣金3%）", text(R.id.business_detail_ddf));
	}

	@Test
	public void changeHoursFullTimeFlagAndPrices() {
		openDetail();
		ChangeBusinessActivity edit = openRow(R.id.business_detail_business_lin, ChangeBusinessActivity.class);
		// Opens the end time of the first period; hour index 5 lies before the 06:30 start, so
		// saving it is refused.
		edit.findViewById(R.id.business_changebus_firstBusinesshours2).performClick();
		pick(R.id.view_whellview_house, 5);
		confirmDialog();
		assertEquals("结束时间不能小于开始时间!", ShadowToast.getTextOfLatestToast());
		// The top image toggles the full-time flag; the label then reads 是.
		edit.findViewById(R.id.business_changebus_topImg).performClick();
		assertEquals("是", ((TextView) edit.findViewById(R.id.business_change_Status)).getText().toString());
		((EditText) edit.findViewById(R.id.business_changebus_boxPrice)).setText("2.50");
		edit.findViewById(R.id.business_changebus_btn).performClick();
		// With the full-time flag set, the detail page shows 24小时营业 instead of the periods.
		backShows(edit, R.id.business_detail_business, "24小时营业");
		assertEquals("2.50", info("101").get("boxPrice").getAsString());
		assertEquals("1", store.account("101").get("fullTimeBusiness").getAsString());
	}

	@Test
	public void changeAddressByProvinceCityDistrict() {
		openDetail();
		AddressActivity edit = openRow(R.id.business_detail_address_lin, AddressActivity.class);
		// Confirming the region dialog untouched keeps its first entries, giving the 东城区 text
		// checked next and countryId 110101 at the end.
		edit.findViewById(R.id.business_address_city).performClick();
		confirmDialog();
		assertEquals("北京市北京市东城区", ((TextView) edit.findViewById(R.id.business_address_city)).getText().toString());
		EditText street = (EditText) edit.findViewById(R.id.business_address);
		// A single space counts as an empty street, so only whitespace is enough to draw the
		// 请输入详细地址 toast.
		street.setText(" ");
		edit.findViewById(R.id.business_address_ok).performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		street.setText("东四十条8号");
		edit.findViewById(R.id.business_address_ok).performClick();
		backShows(edit, R.id.business_detail_address, "北京市北京市东城区东四十条8号");
		assertEquals("110101", store.account("101").get("countryId").getAsString());
	}

	@Test
	public void changePhone() {
		openDetail();
		editText(R.id.business_detail_mobile_lin, PhoneActivity.class, R.id.business_phone, R.id.business_phone_okbtn,
				"1380013", "手机号码格式错误", "13912345678", R.id.business_detail_mobile);
	}

	@Test
	public void changeAnnouncement() {
		openDetail();
		editText(R.id.business_detail_notice_lin, AnnouncemenActivity.class, R.id.hallIntroduce,
				R.id.business_announ_okbtn, "", "公告内容不能为空", "今日满40减8", R.id.business_detail_notice);
	}

	@Test
	public void changeIntroduction() {
		openDetail();
		editText(R.id.business_detail_introduce_lin, PresentActivity.class, R.id.business_present,
				R.id.business_present_okbnt, "", "简介内容不能为空", "老字号，\"招牌\"盖饭", R.id.business_detail_introduce);
	}

	@Test
	public void joinAndLeavePlatformPromotions() {
		openDetail();
		ActActivity edit = openRow(R.id.business_detail_act_lin, ActActivity.class);
		ListView list = (ListView) edit.findViewById(R.id.business_act_list);
		// Views come fresh from the adapter, not from the screen, so the click listeners must
		// change the adapter's data to take effect.
		for (int i : new int[] { 0, 1 }) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.business_activity_list_rigthimg).performClick();
		}
		edit.findViewById(R.id.business_act_btn).performClick();
		// After toggling rows 0 and 1, only 新用户立减 remains on the detail page's promotion line.
		backShows(edit, R.id.business_detail_act, "新用户立减");
	}

	@Test
	public void seeBankCard() {
		openDetail();
		ShowBankCardActivity card = openRow(R.id.business_detail_bank_lin, ShowBankCardActivity.class);
		// The full card number and holder show here, while the detail page shows only the bank and
		// last digits.
		assertEquals("6222020200011010101",
				((TextView) card.findViewById(R.id.business_shoubankcard_bankNumber)).getText().toString());
		assertEquals("王好味", ((TextView) card.findViewById(R.id.business_shoubankcard_accountName)).getText().toString());
	}

	@Test
	public void setBookingDaysAndTimes() {
		openDetail();
		BusinessIsBookActivity edit = openRow(R.id.business_detail_isbook_lin, BusinessIsBookActivity.class);
		// The booking page shows a waiting dialog while it loads, and its fields are used only
		// after that closes.
		settle();
		edit.findViewById(R.id.business_detail_isbook_data).performClick();
		// Range index 3 ends up as 可预约5天 in the summary asserted at the end.
		pick(R.id.view_whellview_fanwei, 3);
		confirmDialog();
		edit.findViewById(R.id.business_detail_isbook_begintime).performClick();
		pickTime(10, 0);
		edit.findViewById(R.id.business_detail_isbook_endtime).performClick();
		// An 08:30 end before the 10:00 start is refused with the same toast as the hours editor.
		pickTime(8, 30);
		assertEquals("结束时间不能小于开始时间!", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.business_detail_isbook_endtime).performClick();
		pickTime(21, 30);
		edit.findViewById(R.id.business_detail_isbook_unbooktime).performClick();
		// The non-booking date is confirmed as offered; only its yyyy-MM-dd shape is checked,
		// since its value is not fixed.
		confirmDialog();
		edit.findViewById(R.id.business_isbook_ok).performClick();
		backShows(edit, R.id.business_detail_isbook, "可预约5天  10:00-21:30");
		assertTrue(info("101").get("unBookTime").getAsString().matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void askForPayAtStoreOnce() {
		// Blanking auditState changes which page the ddf row opens: here ApplyDdfActivity, while
		// the seeded record opens YouHuiRuleActivity.
		info("101").addProperty("auditState", "");
		openDetail();
		ApplyDdfActivity apply = openRow(R.id.business_detail_ddf_lin, ApplyDdfActivity.class);
		TextView submit = (TextView) apply.findViewById(R.id.submit);
		submit.performClick();
		// A successful request changes the button's own text to the pending message.
		idleUntil("applied", () -> submit.getText().toString().equals("到店付已申请,审核中"));
		submit.performClick();
		// Once the request is pending, a second click only shows that message as a toast.
		idleUntil("refused", () -> "到店付已申请,审核中".equals(ShadowToast.getTextOfLatestToast()));
		// Leaves through the top-left back button, so backShows sees the detail row pick up the
		// pending state.
		apply.findViewById(R.id.order_details_top_left).performClick();
		backShows(apply, R.id.business_detail_ddf, "到店付已申请,审核中");
	}

	@Test
	public void listAddEditAndSwitchPayAtStoreRules() {
		openDetail();
		detail.get().findViewById(R.id.business_detail_ddf_lin).performClick();
		// A controller is kept so the list can be paused and resumed after adding a rule.
		ActivityController<YouHuiRuleActivity> rules = next(YouHuiRuleActivity.class);
		LinearLayout list = (LinearLayout) rules.get().findViewById(R.id.ddf_fav_list);
		// The seeded data holds one rule for this merchant.
		idleUntil("one rule", () -> list.getChildCount() == 1);
		rules.get().findViewById(R.id.submit).performClick();
		AddRuleActivity add = nextActivity(AddRuleActivity.class);
		settle();
		// Submitting before any rule is chosen is refused with 优惠规则不能为空.
		add.findViewById(R.id.submit).performClick();
		assertEquals("优惠规则不能为空", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.zk_rule).performClick();
		// Index 1 of the rule wheel saves subtractId 812, listed below as 满50减10.
		pick(R.id.view_whellview_fanwei, 1);
		confirmDialog();
		// 选了周五、清掉，再选周五
		for (int i = 0; i < 2; i++) {
			// delImg is clicked before each pick, so the second pass must clear the first choice;
			// weeks ends as just 5, not a list.
			add.findViewById(R.id.delImg).performClick();
			add.findViewById(R.id.time).performClick();
			pick(R.id.view_whellview_fanwei, 5);
			confirmDialog();
		}
		// Both date dialogs are confirmed as they open, so the rule's dates are whatever the
		// dialogs offer first.
		for (int id : new int[] { R.id.begin_date, R.id.end_date }) {
			add.findViewById(id).performClick();
			confirmDialog();
		}
		add.findViewById(R.id.begin_time1).performClick();
		pickTime(11, 0);
		add.findViewById(R.id.end_time1).performClick();
		pickTime(14, 0);
		add.findViewById(R.id.submit).performClick();
		idleUntil("added", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Index 1 is the second rule for cafeteria 101, the one just added after the seeded one.
		JsonObject added = store.where("ddfRules", "cafeteriaId", "101").get(1);
		assertEquals("812", added.get("subtractId").getAsString());
		assertEquals("5", added.get("weeks").getAsString());
		// Resuming the rules page reloads its list, now with two rows.
		rules.pause().resume();
		idleUntil("two rules", () -> list.getChildCount() == 2);
		assertEquals("满50减10", ((TextView) list.getChildAt(1).findViewById(R.id.zk_text)).getText().toString());
		// 改第一条的说明，再关掉它
		list.getChildAt(0).findViewById(R.id.dz_line).performClick();
		AddRuleActivity edit = nextActivity(AddRuleActivity.class);
		((EditText) edit.findViewById(R.id.summary)).setText("午市专享");
		edit.findViewById(R.id.submit).performClick();
		idleUntil("edited", edit::isFinishing);
		JsonObject first = store.find("ddfRules", "subtractRelId", "821");
		assertEquals("午市专享", first.get("instruction").getAsString());
		// Weeks stays 1,2,3, so editing the summary must carry the rule's other fields back
		// unchanged.
		assertEquals("1,2,3", first.get("weeks").getAsString());
		list.getChildAt(0).findViewById(R.id.dz_switch).performClick();
		// first is the Store's own object, so the lambda sees the switch's update as soon as the
		// server applies it.
		idleUntil("switched off", () -> first.get("status").getAsString().equals("1"));
	}

	@Test
	public void supermarketDetailAndItsThreeEditors() {
		// The shangchao account lands on the supermarket host, whose detail and editor pages are
		// separate classes.
		SuperMarketMainActivity main = TestSupport.login("shangchao", SuperMarketMainActivity.class);
		main.findViewById(R.id.left_business).performClick();
		detail = next(BusinessSuperMarketDetailActivity.class);
		idleUntil("business info", () -> text(R.id.business_detail_hallName).equals("便民超市"));
		ChangeBusinessSuperMarketActivity hours = openRow(R.id.business_detail_business_lin,
				ChangeBusinessSuperMarketActivity.class);
		hours.findViewById(R.id.business_changebus_firstBusinesshours).performClick();
		pickTime(8, 0);
		hours.findViewById(R.id.business_changebus_btn).performClick();
		backShows(hours, R.id.business_detail_business, "营业时间：08:00-09:30  10:30-14:00");
		// The hours editor also writes the first period into the User preferences, in the same
		// HH:mm-HH:mm form as the page.
		assertEquals("08:00-09:30", RuntimeEnvironment.getApplication()
				.getSharedPreferences("User", Context.MODE_PRIVATE).getString("firstBusinesshours", ""));
		editText(R.id.business_detail_notice_lin, AnnouncemenSuperMarketActivity.class, R.id.hallIntroduce,
				R.id.business_announ_okbtn, "", "公告内容不能为空", "周末水果特价", R.id.business_detail_notice);
		editText(R.id.business_detail_introduce_lin, PresentSuperMarketActivity.class, R.id.business_present,
				R.id.business_present_okbnt, " ", "简介内容不能为空", "社区便民超市", R.id.business_detail_introduce);
	}

	@Test
	public void unknownAccountShowsErrorAndOpensNoEditor() {
		MainActivity main = TestSupport.login("waimai", MainActivity.class);
		// commit writes cafeteriaId synchronously, so the detail page reads 999 when it starts;
		// the server knows no such merchant.
		main.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("cafeteriaId", "999").commit();
		main.findViewById(R.id.left_business).performClick();
		detail = next(BusinessDetailActivity.class);
		idleUntil("error", () -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
		detail.get().findViewById(R.id.business_detail_mobile_lin).performClick();
		// With the info load failed, the mobile row starts nothing from the detail page.
		assertEquals(null, shadowOf(detail.get()).getNextStartedActivity());
	}
}
