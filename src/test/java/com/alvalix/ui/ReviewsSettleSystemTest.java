package com.alvalix.ui;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;


import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.settle.SettleActivity;
import com.alvalix.ui.settle.SettleListActivity;
import com.alvalix.ui.system.SystemActivity;
import com.alvalix.ui.system.SystemMusicActivity;
import com.alvalix.ui.system.SystemNotifyActivity;
import com.alvalix.ui.system.SystemNotifyDetailActivity;
import com.alvalix.ui.system.SystemPasswordActivity;
import com.alvalix.view.PullDownView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Reviews, feedback, settlements, notices, password, settings and sounds, from the takeout drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsSettleSystemTest {
	private Store store;
	/**
	 * The main screen kept from setUp; its drawer opens every screen these tests use.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
		main = TestSupport.login("waimai", MainActivity.class);
	}

	@Test
	public void reviewsFilterByRatingAndReplyIsStored() {
		CommentActivity a = drawer(9, CommentActivity.class);
		ListView list = ((PullDownView) a.findViewById(R.id.command_list)).getListView();
		idleUntil("reviews", () -> rows(list).getCount() == 5);
		// Opening the reviews screen marks every review of cafeteria 101 as read on the server.
		assertTrue(store.where("comments", "cafeteriaId", "101").stream().allMatch(c -> c.get("isRead").getAsString().equals("1")));
		a.findViewById(R.id.command_bad).performClick();
		idleUntil("bad reviews", () -> rows(list).getCount() == 2);
		// The bad-review filter leaves 2 rows, and its button label shows that count in brackets.
		assertEquals("差评(2)", text(a, R.id.command_bad));
		rows(list).getView(0, null, list).findViewById(R.id.command_btn).performClick();
		CommentReplyActivity reply = nextActivity(CommentReplyActivity.class);
		reply.findViewById(R.id.comment_reply_okbtn).performClick();
		// An empty reply is refused on the device, so the toast is there at once and nothing needs
		// idling.
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.comment_reply_content)).setText("抱歉，已为您补送");
		reply.findViewById(R.id.comment_reply_okbtn).performClick();
		idleUntil("reply sent", reply::isFinishing);
		JsonObject c = store.find("comments", "commentId", "1705");
		// The first bad review is comment 1705; after a reply, its replyState is "1".
		assertEquals("1", c.get("replyState").getAsString());
		// The bad filter is tapped again to reload the list, which then shows the reply with the
		// merchant prefix.
		a.findViewById(R.id.command_bad).performClick();
		idleUntil("answer shown", () -> rows(list).getCount() == 2
				&& ((TextView) rows(list).getView(0, null, list).findViewById(R.id.command_answer)).getText().toString().equals("[商家解释]抱歉，已为您补送"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndStoresSentOne() {
		SuggestionActivity a = drawer(10, SuggestionActivity.class);
		a.findViewById(R.id.suggestion_present_okbnt).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.suggestion)).setText("希望增加夜宵时段");
		a.findViewById(R.id.suggestion_present_okbnt).performClick();
		idleUntil("feedback stored", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject f = store.get("feedbacks").get(0);
		assertEquals("希望增加夜宵时段", f.get("content").getAsString());
		// The mobile number is not typed by the user; it comes from the seed account of the
		// logged-in user.
		assertEquals("13800000101", f.get("mobile").getAsString());
	}

	@Test
	public void settlementsLatestWithOrdersPastBetweenDatesAndBalance() {
		ListView menu = (ListView) main.findViewById(R.id.left_menu);
		// Drawer row 2 shows two unread settlements before the settlement screen is opened.
		assertEquals("(2)", ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.notread)).getText().toString());
		SettleActivity s = drawer(2, SettleActivity.class);
		// 打开结算信息就算已读：侧边栏的未读结算数马上没了
		assertEquals(View.GONE, menu.getAdapter().getView(2, null, menu).findViewById(R.id.notread).getVisibility());
		ListView orders = (ListView) s.findViewById(R.id.order_center_order_list);
		// The latest statement is shown with 3 orders.
		idleUntil("latest statement", () -> rows(orders).getCount() == 3);
		assertEquals("JS20240515101", text(s, R.id.tv_settlement));
		assertEquals("99.8 元", text(s, R.id.tv_money));
		idleUntil("marked read", () -> store.find("settlements", "settlementId", "1953").get("isRead").getAsString().equals("1"));
		// Runs the main screen's onResume again, which reloads the drawer; the badge must stay
		// hidden because the server now has statement 1953 as read.
		new Instrumentation().callActivityOnResume(main);
		assertEquals(View.GONE, menu.getAdapter().getView(2, null, menu).findViewById(R.id.notread).getVisibility());

		s.findViewById(R.id.rl_pre_settle).performClick();
		SettleListActivity l = nextActivity(SettleListActivity.class);
		ListView past = (ListView) l.findViewById(R.id.order_center_order_list);
		idleUntil("all statements", () -> rows(past).getCount() == 3);
		// DatePicker.updateDate counts months from 0, so (2024, 4, 1) is 1 May and (2024, 3, 16)
		// is 16 April; this range starts after it ends and is refused.
		pickDate(l, R.id.begin_time, 2024, 4, 1);
		pickDate(l, R.id.end_time, 2024, 3, 16);
		l.findViewById(R.id.tv_search).performClick();
		idleUntil("wrong range refused", () -> "开始时间不能晚于结束时间".equals(ShadowToast.getTextOfLatestToast()));
		pickDate(l, R.id.begin_time, 2024, 3, 16);
		pickDate(l, R.id.end_time, 2024, 3, 30);
		l.findViewById(R.id.tv_search).performClick();
		idleUntil("statements in range", () -> rows(past).getCount() == 1);
		// Position 1, because the past-statements list has a header row at position 0.
		past.performItemClick(null, 1, 1);
		SettleActivity detail = nextActivity(SettleActivity.class);
		idleUntil("its orders", () -> rows((ListView) detail.findViewById(R.id.order_center_order_list)).getCount() == 2);
		assertEquals("JS20240430101", text(detail, R.id.tv_settlement));
		// Opening a past statement marks it read as well, here statement 1952.
		idleUntil("marked read", () -> store.find("settlements", "settlementId", "1952").get("isRead").getAsString().equals("1"));

		s.findViewById(R.id.tv_settle).performClick();
		SettlementActivity b = nextActivity(SettlementActivity.class);
		// The balance screen shows two decimals, 99.80, where the statement screen showed 99.8.
		idleUntil("balance", () -> text(b, R.id.settlement_settlePedding).equals("99.80 元"));
		assertEquals("15 天", text(b, R.id.settlement_settlePeriod));
		assertEquals("2024-05-30", text(b, R.id.settlement_settleNextPeriod));
	}

	@Test
	public void noticesListOpensOneInFull() {
		system().findViewById(R.id.system_announcement_rel).performClick();
		SystemNotifyActivity n = nextActivity(SystemNotifyActivity.class);
		ListView list = ((PullDownView) n.findViewById(R.id.system_notify_list)).getListView();
		// Only the 2 notices that belong to this account are listed.
		idleUntil("notices of this account", () -> rows(list).getCount() == 2);
		View row = rows(list).getView(0, null, list);
		assertEquals("结算规则更新", ((TextView) row.findViewById(R.id.system_notify)).getText().toString());
		row.findViewById(R.id.system_notify_lin).performClick();
		SystemNotifyDetailActivity d = nextActivity(SystemNotifyDetailActivity.class);
		idleUntil("notice in full", () -> text(d, R.id.system_notify_detail_content).equals("自5月起结算周期改为15天，详见结算信息。"));
		assertEquals("结算规则更新", text(d, R.id.system_notify_detail_title));
		// a push opens it without an id: the newest notice of this account
		SystemNotifyDetailActivity pushed = Robolectric.buildActivity(SystemNotifyDetailActivity.class).setup().get();
		idleUntil("newest notice", () -> text(pushed, R.id.system_notify_detail_time).equals("2024-05-01 10:00:00"));
	}

	@Test
	public void passwordNeedsTheOldOneAndTheNewOneTwice() {
		system().findViewById(R.id.system_password_rel).performClick();
		SystemPasswordActivity p = nextActivity(SystemPasswordActivity.class);
		typePassword(p, "111111", "654321", "654321");
		// A wrong old password is refused by the server, so the toast comes only after the answer
		// arrives.
		idleUntil("wrong old refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		typePassword(p, "123456", "654321", "654322");
		// Two new passwords that differ are refused on the device at once, and the stored password
		// stays 123456.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", store.account("101").get("password").getAsString());
		typePassword(p, "123456", "654321", "654321");
		idleUntil("changed", p::isFinishing);
		TestSupport.assertOverTls("/partnerlogin/1903");
		assertEquals("654321", store.account("101").get("password").getAsString());
		// A successful change is saved both on the server and in the User prefs, so the next
		// automatic login uses the new password.
		assertEquals("654321", p.getSharedPreferences("User", 0).getString("pwd", null));
	}

	@Test
	public void switchesAndVersionCheck() {
		SystemActivity sys = system();
		sys.findViewById(R.id.system_make_right_Img).performClick();
		// Each switch sends its new value to the server; in the seed data, orders start open and
		// automatic receipt starts off.
		idleUntil("orders closed", () -> store.account("101").get("autoOrder").getAsString().equals("0"));
		sys.findViewById(R.id.system_recarve_right_Img).performClick();
		idleUntil("auto-receipt on", () -> store.account("101").get("receiveAutoSend").getAsString().equals("1"));
		SharedPreferences sp = sys.getSharedPreferences("User", 0);
		// The same values are then mirrored into the User prefs.
		idleUntil("saved", () -> "0".equals(sp.getString("autoOrder", null)) && "1".equals(sp.getString("receiveAutoSend", null)));
		sys.findViewById(R.id.system_newVersion_rel).performClick();
		idleUntil("up to date", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Raising the server's newVersion makes the next check offer an update dialog instead of
		// the up-to-date toast.
		store.obj("version").addProperty("newVersion", "2.1");
		sys.findViewById(R.id.system_newVersion_rel).performClick();
		idleUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		TestSupport.assertOverTls("/partnerSysConfig/2503");
	}

	@Test
	public void alertSoundsStoredOnServerAndInMusicPrefs() {
		system().findViewById(R.id.system_music_rel).performClick();
		// the host's MediaPlayer knows no media until told: the raw sounds play as on a device
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		SystemMusicActivity m = nextActivity(SystemMusicActivity.class);
		((RadioButton) m.findViewById(R.id.new_101)).setChecked(true);
		((RadioButton) m.findViewById(R.id.cui_203)).setChecked(true);
		m.findViewById(R.id.system_music_okbtn).performClick();
		idleUntil("saved", m::isFinishing);
		JsonObject acc = store.account("101");
		// Radio ids 101 and 203 are stored on the server as these sound file names, and in the
		// Music prefs as the bare ids.
		assertEquals("neworderm.mp3", acc.get("newOrderSound").getAsString());
		assertEquals("reminderworrym.mp3", acc.get("reminderSound").getAsString());
		SharedPreferences music = m.getSharedPreferences("Music", 0);
		assertEquals("101", music.getString("newMusicId", null));
		assertEquals("203", music.getString("cuiMusicId", null));
	}

	private <T extends Activity> T drawer(int position, Class<T> cls) {
		ListView menu = (ListView) main.findViewById(R.id.left_menu);
		// A real row view is passed, so a listener that reads the view gets one; the position is
		// also used as the id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		return nextActivity(cls);
	}

	private SystemActivity system() {
		return drawer(11, SystemActivity.class);
	}

	/** The list's own rows, without the pull-to-refresh header and footers. */
	private static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		// Lists without headers have a plain adapter, which is returned as it is.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pickDate(Activity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		// The field's click opens a date dialog; updateDate takes a 0-based month, and btn_sub
		// confirms the choice.
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datepicker)).updateDate(year, month, day);
		d.findViewById(R.id.btn_sub).performClick();
	}

	private static void typePassword(Activity p, String old, String pwd, String again) {
		((EditText) p.findViewById(R.id.system_password_old)).setText(old);
		((EditText) p.findViewById(R.id.system_password_new)).setText(pwd);
		((EditText) p.findViewById(R.id.system_password_again)).setText(again);
		// The three fields are filled before the button is tapped, so each call is one full
		// attempt at changing the password.
		p.findViewById(R.id.system_password_okbtn).performClick();
	}
}
