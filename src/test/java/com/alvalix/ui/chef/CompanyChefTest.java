/*
 * Logs in as the company chef (qiyechushi) and company manager (qiyejingli) accounts and drives
 * their screens from login. Drawer switching, fragment lookup and list counting come from
 * PrivateChefTest's static helpers. row and nextActivity follow each click to the started page.
 * Each step checks a view's text, a toast or the chefs and chefOrders records in the Store. Both
 * logout paths destroy the host before the logout reply, then require the login page, a blank
 * saved password and the same TLS check.
 */
package com.alvalix.ui.chef;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.ui.chef.PrivateChefTest.content;
import static com.alvalix.ui.chef.PrivateChefTest.list;
import static com.alvalix.ui.chef.PrivateChefTest.menu;
import static com.alvalix.ui.chef.PrivateChefTest.rows;
import static com.alvalix.ui.chef.PrivateChefTest.str;
import static com.alvalix.ui.chef.PrivateChefTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.companychef.CompanyChefDetailsFragment;
import com.alvalix.ui.companychef.CompanyChefMainActivity;
import com.alvalix.ui.companychef.CompanyChefOrderCenterFragment;
import com.alvalix.ui.companychef.CompanyChefTodayOrderFragment;
import com.alvalix.ui.companymanager.ChefManageActivity;
import com.alvalix.ui.companymanager.ComChefDetailActivity;
import com.alvalix.ui.companymanager.ComDetailsFragment;
import com.alvalix.ui.companymanager.ComOrderDetailActivity;
import com.alvalix.ui.companymanager.ComTodayOederFragment;
import com.alvalix.ui.companymanager.CompanyChefWorkActivity;
import com.alvalix.ui.companymanager.CompanyInformationActivity;
import com.alvalix.ui.companymanager.CompanyManagerMainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** 企业厨师（qiyechushi，112）和企业经理（qiyejingli，公司 113）从登录开始的各项工作 */
@RunWith(RobolectricTestRunner.class)
public class CompanyChefTest {
	/**
	 * Store from startServer; chef and the order lookups read it to see what each screen saved.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	private JsonObject chef(String id) {
		// Finds a chefs record by chefId; chef 112 and company 113 both live in this collection.
		return store.find("chefs", "chefId", id);
	}

	@Test
	public void companyChefSeesOrdersAndEditsOwnDetails() {
		CompanyChefMainActivity main = TestSupport.login("qiyechushi", CompanyChefMainActivity.class);
		assertTrue(content(main) instanceof CompanyChefTodayOrderFragment);
		// The chef's host opens on today's orders; one order belongs to this chef.
		idleUntil("today's orders", () -> rows(content(main), R.id.main_order) == 1);

		// menu switches the drawer to the labelled entry and yields the fragment now shown, as the
		// instanceof check relies on.
		Fragment centre = menu(main, "订单中心");
		assertTrue(centre instanceof CompanyChefOrderCenterFragment);
		idleUntil("new orders", () -> rows(centre, R.id.order_center_order_list) == 1);
		// Item position 1 is the first order row.
		list(centre, R.id.order_center_order_list).performItemClick(null, 1, 1);
		ChefOrderDetailsActivity order = nextActivity(ChefOrderDetailsActivity.class);
		idleUntil("order", () -> text(order, R.id.order_details_orderNum).equals("C20245011"));
		// The company chef's order page hides the accept button.
		assertEquals(View.GONE, order.findViewById(R.id.order_details_okbtn).getVisibility());

		assertTrue(menu(main, "厨师信息") instanceof CompanyChefDetailsFragment);
		idleUntil("details", () -> text(main, R.id.company_chef_phone).equals("13800000112"));
		((EditText) main.findViewById(R.id.company_chef_phone)).setText("13911112222");
		((EditText) main.findViewById(R.id.company_chef_information)).setText("会做西餐");
		// One save sends both the phone and the summary; the store checks below confirm each
		// field.
		main.findViewById(R.id.company_chef_information_okbtn).performClick();
		idleUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("会做西餐", str(chef("112"), "summary"));
		assertEquals("13911112222", str(chef("112"), "mobile"));

		assertTrue(menu(main, "系统设置") instanceof ChefSystemFragment);
		// The company chef's system page hides chef_delivery_o.
		assertEquals(View.GONE, main.findViewById(R.id.chef_delivery_o).getVisibility());
		Fragment reviews = menu(main, "评价管理");
		idleUntil("reviews", () -> rows(reviews, R.id.command_list) == 1);
		main.findViewById(R.id.left_btn).performClick();
		// The host is destroyed right after logout starts, before the server's answer, and the
		// logout must still go through.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		nextActivity(com.alvalix.ui.LoginActivity.class);
		// Logout leaves the saved password as an empty string rather than removing it.
		assertEquals("", main.getSharedPreferences("User", 0).getString("pwd", null));
		assertTrue(main.isFinishing());
		TestSupport.assertOverTls("/partnerInstall/2314");
	}

	@Test
	public void managerSeesAllChefsOrdersAndHandlesOne() {
		CompanyManagerMainActivity main = TestSupport.login("qiyejingli", CompanyManagerMainActivity.class);
		assertTrue(content(main) instanceof ComTodayOederFragment);
		// The manager sees two orders of the company across its chefs.
		idleUntil("orders of the company", () -> rows(content(main), R.id.main_order) == 2);
		// Position 3 opens order 5013 of another chef, shown with that chef's name.
		list(content(main), R.id.main_order).performItemClick(null, 3, 3);
		ComOrderDetailActivity order = nextActivity(ComOrderDetailActivity.class);
		idleUntil("order", () -> text(order, R.id.order_details_orderNum).equals("C20245013"));
		assertEquals("赵师傅", text(order, R.id.order_details_chef_name));
		order.findViewById(R.id.order_details_cancel_btn).performClick();
		// The negative button backs out of the cancel: the order keeps state 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so anything the dismissal posted has run before the Store is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", str(store.find("chefOrders", "orderId", "5013"), "orderStateType"));
		order.findViewById(R.id.order_details_okbtn).performClick();
		idleUntil("the accept's answer", () -> "已接单".equals(ShadowToast.getTextOfLatestToast()));
		// Accepting moves order 5013 from state 2 to 3.
		assertEquals("3", str(store.find("chefOrders", "orderId", "5013"), "orderStateType"));
		order.findViewById(R.id.order_details_cancel_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the cancel moves it to state 5, and the toast follows the server's answer.
		idleUntil("cancelled", () -> str(store.find("chefOrders", "orderId", "5013"), "orderStateType").equals("5"));
		idleUntil("the cancel's answer", () -> "取消订单".equals(ShadowToast.getTextOfLatestToast()));
		// 订单已经不在：报错，等待框也关上
		store.get("chefOrders").remove(store.find("chefOrders", "orderId", "5013"));
		list(content(main), R.id.main_order).performItemClick(null, 3, 3);
		nextActivity(ComOrderDetailActivity.class);
		idleUntil("the error", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 订单中心里取消一单：回到订单中心时它重新加载
		JsonObject fresh = store.find("chefOrders", "orderId", "5012").deepCopy();
		fresh.addProperty("orderId", "5099");
		fresh.addProperty("orderStateType", "2");
		store.get("chefOrders").add(fresh);
		Fragment centre = menu(main, "订单中心");
		idleUntil("new orders", () -> rows(centre, R.id.order_center_order_list) == 2);
		// Position 1 opens the newest order, 5012's copy numbered C20245012.
		list(centre, R.id.order_center_order_list).performItemClick(null, 1, 1);
		ComOrderDetailActivity toCancel = nextActivity(ComOrderDetailActivity.class);
		idleUntil("order", () -> text(toCancel, R.id.order_details_orderNum).equals("C20245012"));
		toCancel.findViewById(R.id.order_details_cancel_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("cancelled", () -> "取消订单".equals(ShadowToast.getTextOfLatestToast()));
		// fresh is the Store's own object, so the cancel's state change is visible on it directly.
		assertEquals("5", str(fresh, "orderStateType"));
		assertEquals(Activity.RESULT_OK, shadowOf(toCancel).getResultCode());

		// 结算信息：公司各厨师上次结算后完成的订单
		assertTrue(menu(main, "结算信息") instanceof ChefSettlementFragment);
		// The settlement total for the company's chefs is 600.00元.
		idleUntil("settlement", () -> text(main, R.id.wait_money).equals("600.00元"));
		// 退出：回应到来之前界面已经关掉，也照样退出
		main.findViewById(R.id.left_btn).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
		nextActivity(com.alvalix.ui.LoginActivity.class);
		assertEquals("", main.getSharedPreferences("User", 0).getString("pwd", null));
		assertTrue(main.isFinishing());
		TestSupport.assertOverTls("/partnerInstall/2314");
	}

	@Test
	public void managerEditsCompanyInformationAddressAndBank() {
		CompanyManagerMainActivity main = TestSupport.login("qiyejingli", CompanyManagerMainActivity.class);
		assertTrue(menu(main, "公司信息") instanceof ComDetailsFragment);
		// The company page shows a waiting dialog until its data arrives, and its rows are used
		// only after it closes.
		idleUntil("company", () -> !ShadowDialog.getLatestDialog().isShowing());

		Activity info = row(main, R.id.company_detail_information, CompanyInformationActivity.class);
		assertEquals("企业食堂", text(info, R.id.company_name));
		assertEquals("13800000113", text(info, R.id.company_phone));
		((EditText) info.findViewById(R.id.company_phone)).setText("13700001111");
		info.findViewById(R.id.company_information_okbtn).performClick();
		// Only the phone is changed; the company's mobile in the 113 record follows.
		idleUntil("phone", () -> str(chef("113"), "mobile").equals("13700001111"));

		Activity address = row(main, R.id.company_detail_address, ChefAddressActivity.class);
		((EditText) address.findViewById(R.id.business_address)).setText("上地十街1号");
		address.findViewById(R.id.business_address_ok).performClick();
		idleUntil("address", () -> str(chef("113"), "address").equals("上地十街1号"));
		// Only the street is typed, so areaId 110108 is the value already held, carried through
		// the save.
		assertEquals("110108", str(chef("113"), "areaId"));

		Activity range = row(main, R.id.company_detail_range, ChefRangeActivity.class);
		range.findViewById(R.id.chef_range_RL).performClick();
		// The range dialog is confirmed without moving, which saves disRange 1000.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sub).performClick();
		range.findViewById(R.id.range_okbtn).performClick();
		idleUntil("range", () -> str(chef("113"), "disRange").equals("1000"));

		Activity bank = row(main, R.id.company_detail_bank, ChefBankActivity.class);
		assertEquals("中国工商银行", text(bank, R.id.chef_bank_name));
		((EditText) bank.findViewById(R.id.chef_bank_name)).setText("招商银行");
		bank.findViewById(R.id.chef_bank_okbtn).performClick();
		idleUntil("bank", () -> str(chef("113"), "bankName").equals("招商银行"));
	}

	@Test
	public void managerPagesChefsAndEditsOneChefAndHours() {
		CompanyManagerMainActivity main = TestSupport.login("qiyejingli", CompanyManagerMainActivity.class);
		menu(main, "公司信息");
		ChefManageActivity chefs = row(main, R.id.company_manage, ChefManageActivity.class);
		ListView list = ((com.alvalix.view.PullDownView) chefs.findViewById(R.id.menu_detail_list)).getListView();
		// The chef list loads ten per page; onMore is called directly to fetch the next page,
		// bringing the count to 11.
		idleUntil("first page", () -> count(list) == 10);
		chefs.onMore();
		idleUntil("second page", () -> count(list) == 11);
		// Position 11, the chef on the second page, is frozen, so clicking gives a toast and opens
		// nothing.
		list.performItemClick(null, 11, 11);
		assertEquals("该厨师已被冻结", ShadowToast.getTextOfLatestToast());

		// Position 1 opens chef 112, the company chef account.
		list.performItemClick(null, 1, 1);
		ComChefDetailActivity one = nextActivity(ComChefDetailActivity.class);
		idleUntil("chef", () -> text(one, R.id.companychef_name).equals("李师傅"));
		one.findViewById(R.id.company_worktime).performClick();
		Activity hours = nextActivity(CompanyChefWorkActivity.class);
		// The top image sets the chef's hours to full time, stored as btimeType 1.
		hours.findViewById(R.id.chef_changebus_topImg).performClick();
		hours.findViewById(R.id.okBtn).performClick();
		idleUntil("24 hours", () -> str(chef("112"), "btimeType").equals("1"));

		((EditText) one.findViewById(R.id.company_phone)).setText("13922223333");
		// chef_Img toggles the chef's open flag, saved as isOpen 0 together with the phone.
		one.findViewById(R.id.chef_Img).performClick();
		one.findViewById(R.id.companychef__okbtn).performClick();
		idleUntil("saved", one::isFinishing);
		assertEquals("13922223333", str(chef("112"), "mobile"));
		assertEquals("0", str(chef("112"), "isOpen"));
	}

	private static int count(ListView l) {
		// Before the first load the list has no adapter, so 0 is returned; afterwards the header
		// is left out by counting the wrapped adapter.
		return l.getAdapter() == null ? 0 : ((android.widget.HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	private static <T extends Activity> T row(Activity main, int id, Class<T> cls) {
		// The clicked row must start cls as the next activity, or nextActivity does not return it.
		main.findViewById(id).performClick();
		return nextActivity(cls);
	}
}
