/*
 * Robolectric tests cover the top-grade platform's dish and set-meal editors and the supermarket
 * product, summary and class screens, reusing the static helpers of MenuTest. Each test starts its
 * own Store, logs in, opens a screen from the drawer and checks both the list views and the JSON
 * the server saved. Pictures go through pickPicture and are compared byte for byte with the files
 * the store keeps. After an edit, reloaded waits for the list's new adapter before rows are read
 * again.
 */
package com.alvalix.ui.menu;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.login;
import static com.alvalix.TestSupport.nextActivity;
import static com.alvalix.ui.menu.MenuTest.child;
import static com.alvalix.ui.menu.MenuTest.chooseFirst;
import static com.alvalix.ui.menu.MenuTest.clickChild;
import static com.alvalix.ui.menu.MenuTest.open;
import static com.alvalix.ui.menu.MenuTest.pickPicture;
import static com.alvalix.ui.menu.MenuTest.reloaded;
import static com.alvalix.ui.menu.MenuTest.resume;
import static com.alvalix.ui.menu.MenuTest.row;
import static com.alvalix.ui.menu.MenuTest.text;
import static com.alvalix.ui.menu.MenuTest.touch;
import static com.alvalix.ui.menu.MenuTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.server.Store;
import com.alvalix.ui.supermarket.MenuSuperMarketClassActivity;
import com.alvalix.ui.supermarket.MenuSuperMarketDetail2Activity;
import com.alvalix.ui.supermarket.MenuSuperMarketMianActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.supermarket.SuperMarketMenuAddActivity;
import com.alvalix.ui.topgrade.MenuPackTopGradeAddActivity;
import com.alvalix.ui.topgrade.MenuPackTopGradeMainActivity;
import com.alvalix.ui.topgrade.MenuTopGradeAddActivity;
import com.alvalix.ui.topgrade.MenuTopGradeMianActivity;
import com.alvalix.ui.topgrade.TopGradeMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 菜单：精品平台的菜品（含大小份）和套餐，商超的商品、简介和分类 */
@RunWith(RobolectricTestRunner.class)
public class MenuTopGradeSuperMarketTest {

	/**
	 * The current test's server data, used to find saved dishes, set meals and the uploaded files.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestSupport.startServer();
	}

	@Test
	public void topGradeDishesWithBowlsAndDetailPictures() throws Exception {
		// For this top-grade login, drawer position 3 opens the dish list.
		MenuTopGradeMianActivity dishes = open(login("gaodang", TopGradeMainActivity.class), 3, MenuTopGradeMianActivity.class);
		ExpandableListView list = (ExpandableListView) dishes.findViewById(R.id.menu_detail_list);
		idleUntil("dishes", () -> list.getExpandableListAdapter() != null);
		// A dish sold in sizes appears as one child per size, so group 0 has three children. Child
		// 1 reads 煲仔饭-小份 and child 2 shows its price with two decimals, 38.00.
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("煲仔饭-小份", ((TextView) child(list, 0, 1).findViewById(R.id.textChild)).getText().toString());
		assertEquals("38.00", ((TextView) child(list, 0, 2).findViewById(R.id.menu_detail_childs_price)).getText().toString());
		dishes.findViewById(R.id.menu_detail_addbtn).performClick();
		MenuTopGradeAddActivity add = nextActivity(MenuTopGradeAddActivity.class);
		chooseFirst(add, R.id.menu_add_class);
		text(add, R.id.menu_add_name, "烧鹅");
		text(add, R.id.menu_add_price, "68");
		text(add, R.id.menu_add_order, "3");
		// pickPicture clicks the last grid cell. After one picture the grid has two cells, which
		// suggests the add cell stays last.
		GridView details = (GridView) add.findViewById(R.id.menu_add_details);
		byte[] picture = pickPicture(add, details);
		assertEquals(2, details.getAdapter().getCount());
		add.findViewById(R.id.menu_add_okbtn).performClick();
		idleUntil("dish added", add::isFinishing);
		JsonObject dish = store.find("menus", "dishName", "烧鹅");
		// A picture from the detail grid is saved only in detailImages, as one object with an
		// image path whose file matches the picked bytes. summaryDetailImages stays empty.
		JsonArray images = dish.getAsJsonArray("detailImages");
		assertEquals(1, images.size());
		assertTrue(Arrays.equals(picture, store.file(images.get(0).getAsJsonObject().get("image").getAsString())));
		assertEquals(0, dish.getAsJsonArray("summaryDetailImages").size());

		reloaded(dishes, list);
		clickChild(list, 0, 0);
		MenuTopGradeAddActivity edit = nextActivity(MenuTopGradeAddActivity.class);
		GridView old = (GridView) edit.findViewById(R.id.menu_add_details);
		// Dish 7211 opens with one stored picture plus the add cell. Clicking cell 0 asks for
		// confirmation, and yes() removes it, so after saving its detailImages is empty and its
		// price is 21.
		assertEquals(2, old.getAdapter().getCount());
		old.performItemClick(null, 0, 0);
		yes();
		text(edit, R.id.menu_add_price, "21");
		edit.findViewById(R.id.menu_add_okbtn).performClick();
		idleUntil("picture deleted", edit::isFinishing);
		assertEquals(0, store.find("menus", "dishId", "7211").getAsJsonArray("detailImages").size());
		assertEquals(21.0, store.find("menus", "dishId", "7211").get("dishPrice").getAsDouble(), 0);

		// 分份的菜品：大份这一行打开的是大份的价格，保存只改大份
		reloaded(dishes, list);
		// The 大份 row edits its own size price of 38.00. After saving 40 and reloading, that row
		// shows 40.00 while 小份 keeps 28.00, both on screen and for dish 7212 in the store.
		clickChild(list, 0, 2);
		MenuTopGradeAddActivity large = nextActivity(MenuTopGradeAddActivity.class);
		assertEquals("38.00", ((EditText) large.findViewById(R.id.menu_add_price)).getText().toString());
		text(large, R.id.menu_add_price, "40");
		large.findViewById(R.id.menu_add_okbtn).performClick();
		idleUntil("size saved", large::isFinishing);
		reloaded(dishes, list);
		assertEquals("煲仔饭-大份", ((TextView) child(list, 0, 2).findViewById(R.id.textChild)).getText().toString());
		assertEquals("40.00", ((TextView) child(list, 0, 2).findViewById(R.id.menu_detail_childs_price)).getText().toString());
		assertEquals("28.00", ((TextView) child(list, 0, 1).findViewById(R.id.menu_detail_childs_price)).getText().toString());
		assertEquals(28.0, store.find("menus", "dishId", "7212").get("dishPrice").getAsDouble(), 0);
	}

	@Test
	public void topGradeSetMealEditWithSummaryPictureAndDeleteRefusedWhileSold() throws Exception {
		// Position 5 opens the top-grade set meals, with one entry expected.
		MenuPackTopGradeMainActivity packs = open(login("gaodang", TopGradeMainActivity.class), 5, MenuPackTopGradeMainActivity.class);
		ListView list = (ListView) packs.findViewById(R.id.pakeage_list);
		idleUntil("set meals", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Set meal 7311 has an unfinished order, so the touch on delete is answered by a toast and
		// no dialog.
		touch(row(list, 0).findViewById(R.id.package_list_del));
		assertEquals("该套餐存在未完成交易,不能删除", ShadowToast.getTextOfLatestToast());

		row(list, 0).findViewById(R.id.package_list_left).performClick();
		MenuPackTopGradeAddActivity edit = nextActivity(MenuPackTopGradeAddActivity.class);
		assertEquals("商务套餐", ((EditText) edit.findViewById(R.id.package_add_name)).getText().toString());
		text(edit, R.id.package_add_name, "商务宴");
		// The summary view is not a grid, so pickPicture clicks it directly. The file then lands
		// as the first entry of the set meal's summaryDetailImages, and the test compares it byte
		// for byte.
		byte[] picture = pickPicture(edit, edit.findViewById(R.id.menu_add_summarys));
		edit.findViewById(R.id.package_add_okbtn).performClick();
		idleUntil("saved", edit::isFinishing);
		JsonObject pack = store.find("packages", "packageId", "7311");
		assertEquals("商务宴", pack.get("packageName").getAsString());
		String path = pack.getAsJsonArray("summaryDetailImages").get(0).getAsJsonObject().get("image").getAsString();
		assertTrue(Arrays.equals(picture, store.file(path)));
	}

	@Test
	public void superMarketProductSummaryAndClasses() {
		// The supermarket drawer is matched by title rather than position, so the String form of
		// open is used.
		SuperMarketMainActivity main = login("shangchao", SuperMarketMainActivity.class);
		MenuSuperMarketMianActivity products = open(main, "商品管理", MenuSuperMarketMianActivity.class);
		ExpandableListView list = (ExpandableListView) products.findViewById(R.id.menu_detail_list);
		idleUntil("products", () -> list.getExpandableListAdapter() != null);
		clickChild(list, 0, 0);
		SuperMarketMenuAddActivity edit = nextActivity(SuperMarketMenuAddActivity.class);
		TextView summary = (TextView) edit.findViewById(R.id.menu_add_summary);
		assertEquals("550ml 天然矿泉水", summary.getText().toString());
		// A blank name is refused by toast and nothing is saved. The name is then restored so that
		// the later save can succeed.
		text(edit, R.id.menu_add_name, "");
		edit.findViewById(R.id.menu_add_okbtn).performClick();
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
		text(edit, R.id.menu_add_name, "矿泉水");

		// The summary opens its own editor prefilled with the current text. The trailing space
		// typed there is absent both from the form after resume and from the stored summary of
		// 7232's sibling 7231.
		summary.performClick();
		MenuSuperMarketDetail2Activity write = nextActivity(MenuSuperMarketDetail2Activity.class);
		assertEquals("550ml 天然矿泉水", ((EditText) write.findViewById(R.id.hallIntroduce)).getText().toString());
		text(write, R.id.hallIntroduce, "500ml 矿泉水 ");
		write.findViewById(R.id.business_announ_okbtn).performClick();
		resume(edit);
		assertEquals("500ml 矿泉水", summary.getText().toString());
		edit.findViewById(R.id.menu_add_okbtn).performClick();
		idleUntil("saved", edit::isFinishing);
		assertEquals("500ml 矿泉水", store.find("menus", "dishId", "7231").get("summary").getAsString());

		// Product 7232 in group 1 is taken off the shelf, so its dishState becomes "1". It is then
		// deleted after confirmation, with no refusal toast.
		child(list, 1, 0).findViewById(R.id.menu_detail_childs_state).performClick();
		idleUntil("off the shelf", () -> store.find("menus", "dishId", "7232").get("dishState").getAsString().equals("1"));
		child(list, 1, 0).findViewById(R.id.menu_detail_childs_del).performClick();
		yes();
		idleUntil("deleted", () -> store.find("menus", "dishId", "7232") == null);

		// The class screen is opened from the same main screen by title and must list two classes.
		MenuSuperMarketClassActivity classes = open(main, "商品分类", MenuSuperMarketClassActivity.class);
		ListView classList = (ListView) classes.findViewById(R.id.menu_class_list);
		idleUntil("classes", () -> classList.getAdapter() != null);
		assertEquals(2, classList.getAdapter().getCount());
	}
}
