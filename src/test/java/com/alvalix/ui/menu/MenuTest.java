/*
 * Robolectric tests drive the takeaway and breakfast menu screens end to end against the Store
 * that TestSupport.startServer returns before each test. Each test logs in, opens a screen by
 * drawer position, fills forms and clicks buttons, then checks either the latest toast or the JSON
 * rows in the store. Loads are asynchronous, so each step waits with idleUntil and picks up the
 * screen a click started with nextActivity. The static package-level helpers at the bottom are
 * shared with the other menu test. Rows are inflated fresh from the adapter, so a row can be
 * reached without the list laying it out on screen.
 */
package com.alvalix.ui.menu;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.login;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.entity.NavDrawerItem;
import com.alvalix.server.Store;
import com.alvalix.ui.MainActivity;
import com.alvalix.ui.breakfast.BreakfastMenuPackAddActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** 菜单：外卖和早餐的分类、菜品、套餐，从登录和侧滑菜单进入 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Holds the server data for the current test; assertions look rows up by table name and field
	 * value.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Runs before every test, so each test works against the Store from its own startServer
		// call.
		store = TestSupport.startServer();
	}

	@Test
	public void dishClassesListAddRenameAndDeleteOnlyWhenEmpty() {
		// Drawer position 4 of this login's main screen opens the class list, which must finish
		// loading with exactly three classes before the test goes on.
		MenuClassActivity classes = open(login("waimai", MainActivity.class), 4, MenuClassActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.menu_class_list);
		idleUntil("classes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		classes.findViewById(R.id.menu_class_addbtn).performClick();
		MenuClassAddActivity add = nextActivity(MenuClassAddActivity.class);
		text(add, R.id.menu_class_add_name, "汤");
		text(add, R.id.menu_class_add_classOrder, "4");
		add.findViewById(R.id.menu_class_add_okbtn).performClick();
		// The add screen finishes itself only after a successful save, so isFinishing marks that
		// the request completed.
		idleUntil("added", add::isFinishing);
		// The form only takes a name and an order; this check shows that the saved row also
		// carries cafeteriaId 101.
		assertEquals("101", store.find("classes", "className", "汤").get("cafeteriaId").getAsString());

		// The left part of row 0 opens the same add screen in edit mode, and saving it must rename
		// class 7101 rather than add a row.
		row(list, 0).findViewById(R.id.menu_class_list_left).performClick();
		MenuClassAddActivity edit = nextActivity(MenuClassAddActivity.class);
		text(edit, R.id.menu_class_add_name, "热炒");
		edit.findViewById(R.id.menu_class_add_okbtn).performClick();
		idleUntil("renamed", edit::isFinishing);
		assertEquals("热炒", store.find("classes", "classId", "7101").get("className").getAsString());

		// The delete icon reacts to a touch-down event, not a click, hence touch(). Row 0 still
		// holds dishes, so the app refuses with a toast and shows no dialog.
		touch(row(list, 0).findViewById(R.id.menu_class_list_del));
		assertEquals("该分类存在菜品,不能删除", ShadowToast.getTextOfLatestToast());
		// Row 2 is deletable, so a confirmation dialog appears; yes() accepts it and the wait ends
		// when class 7103 is gone from the store.
		touch(row(list, 2).findViewById(R.id.menu_class_list_del));
		yes();
		idleUntil("deleted", () -> store.find("classes", "classId", "7103") == null);
	}

	@Test
	public void dishesAddWithPictureEditShelfAndDelete() throws Exception {
		// Position 3 opens the dishes as an expandable list with one group per class; two groups
		// are expected.
		MenuDetailActivity detail = open(login("waimai", MainActivity.class), 3, MenuDetailActivity.class);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.menu_detail_list);
		idleUntil("dishes", () -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());

		detail.findViewById(R.id.menu_detail_addbtn).performClick();
		MenuAddActivity add = nextActivity(MenuAddActivity.class);
		// Submitting an empty form checks the fields in a fixed order: class, then name, then
		// price. Each missing field yields its own toast, and the screen stays open.
		add.findViewById(R.id.menu_add_okbtn).performClick();
		assertEquals("请选择菜品分类", ShadowToast.getTextOfLatestToast());
		// The first choice in the class dialog is 热菜, and the saved dish then carries classId
		// 7101.
		chooseFirst(add, R.id.menu_add_class);
		assertEquals("热菜", ((TextView) add.findViewById(R.id.menu_add_class)).getText().toString());
		add.findViewById(R.id.menu_add_okbtn).performClick();
		assertEquals("菜品名称不能为空", ShadowToast.getTextOfLatestToast());
		text(add, R.id.menu_add_name, "麻婆豆腐");
		add.findViewById(R.id.menu_add_okbtn).performClick();
		assertEquals("菜品价格不能为空", ShadowToast.getTextOfLatestToast());
		text(add, R.id.menu_add_price, "18.5");
		// The returned bytes are what was written to the picked file; comparing them with the file
		// the server stored under dishImg proves that the picture was uploaded.
		byte[] picture = pickPicture(add, add.findViewById(R.id.menu_add_img));
		add.findViewById(R.id.menu_add_okbtn).performClick();
		idleUntil("dish added", add::isFinishing);
		JsonObject dish = store.find("menus", "dishName", "麻婆豆腐");
		assertEquals(18.5, dish.get("dishPrice").getAsDouble(), 0);
		assertEquals("7101", dish.get("classId").getAsString());
		assertTrue(Arrays.equals(picture, store.file(dish.get("dishImg").getAsString())));

		// clickChild expands group 0 and opens its first dish, 宫保鸡丁 (id 7201), in the edit form
		// prefilled with its data.
		clickChild(list, 0, 0);
		MenuAddActivity edit = nextActivity(MenuAddActivity.class);
		assertEquals("宫保鸡丁", ((EditText) edit.findViewById(R.id.menu_add_name)).getText().toString());
		text(edit, R.id.menu_add_price, "30");
		edit.findViewById(R.id.menu_add_okbtn).performClick();
		idleUntil("dish edited", edit::isFinishing);
		assertEquals(30.0, store.find("menus", "dishId", "7201").get("dishPrice").getAsDouble(), 0);

		// The state button on a dish row takes it off the shelf, and the store's dishState for
		// 7201 becomes "1".
		child(list, 0, 0).findViewById(R.id.menu_detail_childs_state).performClick();
		idleUntil("off the shelf", () -> store.find("menus", "dishId", "7201").get("dishState").getAsString().equals("1"));
		// Dish 7201 is part of a set meal and the next dish has an unfinished order, so both
		// deletes are refused by toast without a dialog. Only dish 7204 at group 1, child 1 gets a
		// confirmation and is removed.
		child(list, 0, 0).findViewById(R.id.menu_detail_childs_del).performClick();
		assertEquals("该菜品存在套餐中,不能删除", ShadowToast.getTextOfLatestToast());
		child(list, 0, 1).findViewById(R.id.menu_detail_childs_del).performClick();
		assertEquals("该菜品存在未完成交易,不能删除", ShadowToast.getTextOfLatestToast());
		child(list, 1, 1).findViewById(R.id.menu_detail_childs_del).performClick();
		yes();
		idleUntil("dish deleted", () -> store.find("menus", "dishId", "7204") == null);
	}

	@Test
	public void setMealsAddWithDishesAndCountsEditOnOffDelete() {
		// Position 5 opens the set meals, which must load with exactly one entry.
		MenuPackageActivity packs = open(login("waimai", MainActivity.class), 5, MenuPackageActivity.class);
		ListView list = (ListView) packs.findViewById(R.id.pakeage_list);
		idleUntil("set meals", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		packs.findViewById(R.id.pakeage_addbtn).performClick();
		MenuPackAddActivity add = nextActivity(MenuPackAddActivity.class);
		// The checks run in order: name, price, then at least one dish, each reported by its own
		// toast.
		add.findViewById(R.id.package_add_okbtn).performClick();
		assertEquals("套餐名称不能为空", ShadowToast.getTextOfLatestToast());
		text(add, R.id.package_add_name, "午餐套餐");
		add.findViewById(R.id.package_add_okbtn).performClick();
		assertEquals("套餐价格不能为空", ShadowToast.getTextOfLatestToast());
		text(add, R.id.package_add_price, "30");
		add.findViewById(R.id.package_add_okbtn).performClick();
		assertEquals("请添加套餐菜品", ShadowToast.getTextOfLatestToast());
		// With 4 dishes offered and rows 0 and 3, the first picker pass ticks row 0 and the second
		// ticks row 3. The helper then raises one count to 2. The result is 宫保鸡丁×2，皮蛋豆腐×1, stored
		// as dishId and dishNum pairs, both held as strings.
		chooseDishes(add, 4, 0, 3);
		assertEquals("宫保鸡丁×2，皮蛋豆腐×1", ((TextView) add.findViewById(R.id.package_add_menus)).getText().toString());
		add.findViewById(R.id.package_add_okbtn).performClick();
		idleUntil("set meal added", add::isFinishing);
		JsonObject pack = store.find("packages", "packageName", "午餐套餐");
		assertEquals("[{\"dishId\":\"7201\",\"dishNum\":\"2\"},{\"dishId\":\"7204\",\"dishNum\":\"1\"}]", pack.get("dishes").toString());

		// The left part of row 0 edits set meal 7301. The second part of its dish text, split on
		// the full-width comma, is 拍黄瓜×2. Only the price changes, so its two dishes must stay.
		row(list, 0).findViewById(R.id.package_list_left).performClick();
		MenuPackAddActivity edit = nextActivity(MenuPackAddActivity.class);
		assertEquals("拍黄瓜×2", ((TextView) edit.findViewById(R.id.package_add_menus)).getText().toString().split("，")[1]);
		text(edit, R.id.package_add_price, "45");
		edit.findViewById(R.id.package_add_okbtn).performClick();
		idleUntil("set meal edited", edit::isFinishing);
		// The wait at the off step reads this same JsonObject, so it passes only if the store's
		// state change lands on this object and not on a replacement.
		JsonObject seed = store.find("packages", "packageId", "7301");
		assertEquals("45", seed.get("packagePrice").getAsString());
		assertEquals(2, seed.getAsJsonArray("dishes").size());

		row(list, 0).findViewById(R.id.package_list_state).performClick();
		idleUntil("off", () -> seed.get("comboState").getAsString().equals("1"));
		touch(row(list, 0).findViewById(R.id.package_list_del));
		yes();
		idleUntil("set meal deleted", () -> store.find("packages", "packageId", "7301") == null);
		TestSupport.assertOverTls("/partnerMenu/2117");
		TestSupport.assertOverTls("/partnerMenu/2108");
	}

	@Test
	public void breakfastSetMealHasItsWeekday() {
		// For this breakfast login, position 5 shows the same list screen, but its rows and add
		// button open BreakfastMenuPackAddActivity, which also has a weekday field.
		MenuPackageActivity packs = open(login("zaocan", MainActivity.class), 5, MenuPackageActivity.class);
		ListView list = (ListView) packs.findViewById(R.id.pakeage_list);
		idleUntil("set meals", () -> list.getAdapter() != null);
		row(list, 0).findViewById(R.id.package_list_left).performClick();
		BreakfastMenuPackAddActivity edit = nextActivity(BreakfastMenuPackAddActivity.class);
		assertEquals("周一", ((TextView) edit.findViewById(R.id.package_add_week)).getText().toString());

		packs.findViewById(R.id.pakeage_addbtn).performClick();
		BreakfastMenuPackAddActivity add = nextActivity(BreakfastMenuPackAddActivity.class);
		text(add, R.id.package_add_name, "早餐B");
		text(add, R.id.package_add_price, "5");
		// chooseDishes declares MenuPackAddActivity, so the breakfast screen extends it and shares
		// its dish picker. Here 2 dishes are offered and only row 1 is picked, in a single pass.
		chooseDishes(add, 2, 1);
		add.findViewById(R.id.package_add_okbtn).performClick();
		// The weekday is checked after the dishes. Choosing the first weekday stores weekday "1",
		// and the set meal gets cafeteriaId 107.
		assertEquals("请选择供应时间", ShadowToast.getTextOfLatestToast());
		chooseFirst(add, R.id.package_add_week);
		add.findViewById(R.id.package_add_okbtn).performClick();
		idleUntil("added", add::isFinishing);
		JsonObject pack = store.find("packages", "packageName", "早餐B");
		assertEquals("1", pack.get("weekday").getAsString());
		assertEquals("107", pack.get("cafeteriaId").getAsString());
	}

	/**
	 * 套餐窗体 → MenuPackMenuActivity → MenuPackMenuAddActivity：勾选 rows（有两个以上时，最后一个另开一次
	 * 添加窗体再勾），第一个的份数加一，确定
	 */
	static void chooseDishes(MenuPackAddActivity add, int offered, int... rows) {
		// rows must not be empty, or rows[rows.length - 1] throws. With two or more rows, all but
		// the last are ticked in one picker visit and the last in a second visit, so the chosen
		// list has to keep the first visit's picks.
		add.findViewById(R.id.package_add_menus).performClick();
		MenuPackMenuActivity menus = nextActivity(MenuPackMenuActivity.class);
		if (rows.length > 1) pick(menus, offered, Arrays.copyOf(rows, rows.length - 1));
		pick(menus, offered, rows[rows.length - 1]);
		// In the chosen list the plus button of the row at position 1 is clicked, which yields the
		// ×2 counts seen in the tests.
		ListView chosen = (ListView) menus.findViewById(R.id.package_detail_menu_list);
		row(chosen, 1).findViewById(R.id.package_detail_add_list_num_add).performClick();
		menus.findViewById(R.id.package_detail_menu_okBtn).performClick();
		// The set-meal form is resumed by hand after the picker's OK; the tests then read its dish
		// text.
		resume(add);
	}

	private static void pick(MenuPackMenuActivity menus, int offered, int... rows) {
		menus.findViewById(R.id.package_detail_menu_addBtn).performClick();
		MenuPackMenuAddActivity pick = nextActivity(MenuPackMenuAddActivity.class);
		ListView offer = (ListView) pick.findViewById(R.id.package_detail_menu_add_list);
		idleUntil("dishes offered", () -> offer.getAdapter() != null);
		// The picker must list exactly offered dishes; this catches a filter or load that returns
		// the wrong set.
		assertEquals(offered, offer.getAdapter().getCount());
		for (int r : rows) {
			View v = row(offer, r);
			// Clicking an item ticks that dish in the picker's adapter.
			offer.performItemClick(v, r, r);
			// 行被列表复用时，勾选图标跟着这一行的菜，不跟着原来那一行
			int other = r == offered - 1 ? 0 : offered - 1;
			// Each view is passed as convertView to render the other row. The icon must follow the
			// dish the row now shows: plain for other, green for r. An adapter that only set the
			// icon on click would fail here.
			assertEquals(R.drawable.merchantmessage_inputbox_select_normal, icon(offer.getAdapter().getView(other, v, offer)));
			assertEquals(R.drawable.merchantmessage_inputbox_select_green, icon(offer.getAdapter().getView(r, row(offer, other), offer)));
		}
		// Adding returns the ticked dishes to MenuPackMenuActivity, which is then resumed by hand
		// so that its chosen list reflects them.
		pick.findViewById(R.id.package_detail_menu_add_addBtn).performClick();
		resume(menus);
	}

	private static int icon(View row) {
		// The Robolectric shadow of the drawable gives the resource id it was created from, so
		// icons are compared by resource id rather than by image.
		return shadowOf(((ImageView) row.findViewById(R.id.package_detail_add_menu_list_Img)).getDrawable()).getCreatedFromResId();
	}

	/** 侧滑菜单第 position 项（MainActivity、TopGradeMainActivity 按位置） */
	static <T extends Activity> T open(Activity main, int position, Class<T> screen) {
		// The item click passes a null view, so it relies only on the position given. nextActivity
		// then returns the screen this click started as the given class.
		ListView left = (ListView) main.findViewById(R.id.left_menu);
		left.performItemClick(null, position, position);
		return nextActivity(screen);
	}

	/** 侧滑菜单里标题为 title 的项（SuperMarketMainActivity 按标题） */
	static <T extends Activity> T open(Activity main, String title, Class<T> screen) {
		ListView left = (ListView) main.findViewById(R.id.left_menu);
		// Scans the adapter items as NavDrawerItem and opens the first one whose title matches. If
		// no title matches, it throws an AssertionError.
		for (int i = 0; i < left.getAdapter().getCount(); i++) {
			if (((NavDrawerItem) left.getAdapter().getItem(i)).getTitle().equals(title)) {
				return open(main, i, screen);
			}
		}
		throw new AssertionError("no drawer item " + title);
	}

	/** 点开 MenuClassDialog 并选第一项（等分类加载完） */
	static void chooseFirst(Activity a, int id) {
		// The click is repeated inside the wait until a dialog is showing, because the choices
		// only open once their data has loaded. The confirm button of that latest dialog then
		// takes the first choice.
		idleUntil("choices", () -> {
			a.findViewById(id).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sub).performClick();
	}

	/** 点 view（九宫格为最后一格）打开图片选择，选回一张图片；返回图片的字节 */
	public static byte[] pickPicture(Activity a, View view) throws Exception {
		// In a grid, the last cell is the one that adds a picture, so that position is clicked;
		// any other view is simply clicked.
		if (view instanceof GridView) {
			((GridView) view).performItemClick(null, ((GridView) view).getAdapter().getCount() - 1, 0);
		} else {
			view.performClick();
		}
		// The click must have started an activity for result with ACTION_GET_CONTENT. That same
		// intent is used below to send the result back.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The temp file lives in the app's files directory. Its content includes the generated
		// file name, so each call's bytes differ from any other call's.
		File f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getFilesDir());
		byte[] bytes = ("picture " + f.getName()).getBytes();
		Files.write(f.toPath(), bytes);
		// Delivers RESULT_OK with a file Uri as if a picker had returned, then hands back the
		// written bytes for comparison with what the server stored.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return bytes;
	}

	static void yes() {
		// Fails if no AlertDialog was shown. After the positive button, the main looper is idled
		// so that the work posted by the dialog runs before the test continues.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void resume(Activity a) {
		// Calls onResume directly through the Robolectric instrumentation, so screens that reload
		// in onResume refresh without a real activity transition.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static View row(AdapterView<?> list, int position) {
		// Passing a null convertView makes the adapter inflate a new view on every call, so two
		// calls never share a view; pick relies on this.
		return list.getAdapter().getView(position, null, list);
	}

	static View child(ExpandableListView list, int group, int child) {
		// isLastChild is always false and convertView null, so a fresh child view is built each
		// time.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** 点一行菜品（先展开它的分类） */
	static void clickChild(ExpandableListView list, int group, int child) {
		// A child has a flat list position only while its group is expanded, so the group is
		// expanded before the packed position is converted and clicked.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** 列表窗体回到前台，等它重新加载完 */
	static void reloaded(Activity a, ExpandableListView list) {
		// The wait ends only when the list holds a different adapter object than before the
		// resume. This means the screen must install a new adapter on each reload.
		Object before = list.getExpandableListAdapter();
		resume(a);
		idleUntil("reloaded", () -> list.getExpandableListAdapter() != before);
	}

	static void touch(View v) {
		// Dispatches a single ACTION_DOWN at (0,0) with zero times and no ACTION_UP, which is
		// enough for the delete icons in these lists.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
