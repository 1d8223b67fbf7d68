package com.alvalix.ui.chef;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.view.PullDownView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 私厨（chushi，cafeteriaId 111）从登录开始的各项工作 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChefTest {
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	/** 内容区当前的界面 */
	static Fragment content(FragmentActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** 点侧边栏里的一项 */
	static Fragment menu(FragmentActivity a, String title) {
		ListView l = (ListView) a.findViewById(R.id.left_menu);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (title.equals(l.getAdapter().getItem(i))) {
				l.performItemClick(null, i, i);
				return content(a);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** 一个 PullDownView 列表里的数据行数（表头表尾除外） */
	static int rows(Fragment f, int pullDownId) {
		ListView l = ((PullDownView) f.getView().findViewById(pullDownId)).getListView();
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	static ListView list(Fragment f, int pullDownId) {
		return ((PullDownView) f.getView().findViewById(pullDownId)).getListView();
	}

	private JsonObject chef() {
		return store.find("chefs", "chefId", "111");
	}

	@Test
	public void todayOrdersShowTheCardSwitchOpenAndPage() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		ChefTodayOrderFragment today = (ChefTodayOrderFragment) content(main);
		idleUntil("today's orders", () -> rows(today, R.id.main_order) == 3);
		assertEquals("酒店后厨", ((TextView) main.findViewById(R.id.chef_top_name)).getText().toString());

		// 一次点击就换成休息，再点又营业
		main.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("rest", () -> "0".equals(chef().get("isOpen").getAsString()));
		idleUntil(() -> ((TextView) main.findViewById(R.id.businessStatus)).getText().toString().equals("休息中"));
		main.findViewById(R.id.businessStatus_Lin).performClick();
		idleUntil("open", () -> "1".equals(chef().get("isOpen").getAsString()));

		// 12 个新订单：第一页 10 行，加载更多到 15 行，刷新回到第一页
		for (int i = 0; i < 12; i++) {
			JsonObject o = store.find("chefOrders", "orderId", "5001").deepCopy();
			o.addProperty("orderId", "60" + i);
			store.get("chefOrders").add(o);
		}
		today.onRefresh();
		idleUntil("first page", () -> rows(today, R.id.main_order) == 10);
		today.onMore();
		idleUntil("second page", () -> rows(today, R.id.main_order) == 15);
		today.onRefresh();
		idleUntil("refreshed", () -> rows(today, R.id.main_order) == 10);
	}

	@Test
	public void orderCentreOpensAnOrderToAcceptCallAndCancelAfterConfirming() {
		ChefMainActivity main = TestSupport.login("chushi", ChefMainActivity.class);
		Fragment centre = menu(main, "订单中心");
		assertTrue(centre instanceof ChefOrderCenterFragment);
		idleUntil("new orders", () -> rows(centre, R.id.order_center_order_list) == 2);
		list(centre, R.id.order_center_order_list).performItemClick(null, 1, 1);
		ChefOrderDetailsActivity details = nextActivity(ChefOrderDetailsActivity.class);
		idleUntil("details", () -> ((TextView) details.findViewById(R.id.order_details_orderNum)).getText().toString().equals("C20245001"));
		assertEquals("新订单", ((TextView) details.findViewById(R.id.order_details_orderStatus)).getText().toString());

		details.findViewById(R.id.order_details_telImg).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700005001", dial.getDataString());

		details.findViewById(R.id.order_details_okbtn).performClick();
		idleUntil("accepted", () -> "3".equals(store.find("chefOrders", "orderId", "5001").get("orderStateType").getAsString()));

		// “否”不取消，“是”才取消
		Activity second = open(main, centre, 1);
		second.findViewById(R.id.order_details_cancel_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", store.find("chefOrders", "orderId", "5002").get("orderStateType").getAsString());
		second.findViewById(R.id.order_details_cancel_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("cancelled", () -> second.isFinishing());
		assertEquals("5", store.find("chefOrders", "orderId", "5002").get("orderStateType").getAsString());
	}

	/** 刷新订单中心后打开第 row 行的订单 */
	private static Activity open(ChefMainActivity main, Fragment centre, int row) {
		centre.getView().findViewById(R.id.order_center_neworder).performClick();
		idleUntil("new orders", () -> rows(centre, R.id.order_center_order_list) == 1);
		list(centre, R.id.order_center_order_list).performItemClick(null, row, row);
		ChefOrderDetailsActivity details = nextActivity(ChefOrderDetailsActivity.class);
		idleUntil("details", () -> ((TextView) details.findViewById(R.id.order_details_orderNum)).getText().length() > 0);
		return details;
	}
}
