package com.alvalix.bluetooth;

import static com.alvalix.TestSupport.idleUntil;
import static com.alvalix.TestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.ui.MainActivity;
import com.alvalix.ui.order.OrderDetailsActivity;
import com.alvalix.ui.supermarket.OrderSuperMarketDetailsActivity;
import com.alvalix.ui.supermarket.SuperMarketMainActivity;
import com.alvalix.ui.topgrade.OrderDetailsTopGrateActivity;
import com.alvalix.ui.topgrade.TopGradeMainActivity;
import com.alvalix.ui.system.SystemActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the Bluetooth printer and printing orders on it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {
	/**
	 * The application context, used to send broadcasts and to read the prefs the app writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Every test begins with Bluetooth off, so a test that needs it on calls printer() or
		// setEnabled(true) itself.
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
	}

	/** The system's part: a broadcast about a device. */
	private void broadcast(String action, BluetoothDevice device) {
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Broadcast receivers run on the main looper; an always-true condition makes idleUntil
		// idle it exactly once, so the broadcast is handled before the caller asserts.
		idleUntil(() -> true);
	}

	/**
	 * Chooses the printer at address (Bluetooth on, prefs as the printer screen saves them) and
	 * gives what reaches its socket: Robolectric's one socket per test is read on another thread.
	 */
	public static ByteArrayOutputStream printer(String address) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// commit() writes synchronously, so the address is in place before any later screen or
		// print path reads deviceAdr.
		app.getSharedPreferences("deviceAdr", Context.MODE_PRIVATE).edit().putString("deviceAddress", address).commit();
		BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Reading this sink blocks until bytes arrive, which is why it is drained on its own
		// thread rather than on the test thread.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try {
				// read() returns -1 at end of stream and ends the loop; each byte is written under
				// out's lock because printed() calls toByteArray on the test thread while this
				// thread is still writing.
				for (int b; (b = sink.read()) >= 0; ) synchronized (out) { out.write(b); }
			} catch (IOException e) {
				// the socket was closed
			}
		});
		// A daemon thread cannot keep the JVM alive if it is still blocked in read() when the
		// tests end.
		reader.setDaemon(true);
		reader.start();
		return out;
	}

	/** Waits until the printed text (GBK) holds every part. */
	public static String printed(ByteArrayOutputStream out, String... parts) {
		// A one-element array lets the polling lambda hand its last decoded text back to the
		// caller.
		String[] text = new String[1];
		idleUntil("print of " + String.join(", ", parts), () -> {
			// The whole buffer is decoded again on each poll, so a fragment split across two
			// writes is still found once both halves arrive.
			synchronized (out) { text[0] = new String(out.toByteArray(), Charset.forName("GBK")); }
			// Only presence is checked, not order; with no parts given the first poll already
			// succeeds.
			for (String p : parts) if (!text[0].contains(p)) return false;
			return true;
		});
		return text[0];
	}

	private static String address(ListView list, int row) {
		// Rows of both device lists are maps, and the device address sits under the key "address".
		return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("address");
	}

	private static void click(ListView list, int row) {
		// The row view comes from the adapter and the row index is passed as both position and id,
		// so the item listener gets the same arguments as a real tap.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void choosePrinterFromSystemScreenPairsConnectsAndSavesItsAddress() {
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:01");
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:02");
		shadowOf(printer).setName("GP-58");
		// The ...01 device counts as already bonded, while the ...02 printer is named and set so
		// that a bond request to it succeeds.
		shadowOf(printer).setCreatedBond(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

		MainActivity main = TestSupport.login("waimai", MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.left_menu);
		// A null view is passed because the test uses only the position; drawer row 11 leads to
		// SystemActivity.
		drawer.performItemClick(null, 11, 11);
		nextActivity(SystemActivity.class).findViewById(R.id.system_printer_rel).performClick();
		BluetoothActivity screen = nextActivity(BluetoothActivity.class);
		ListView bond = (ListView) screen.findViewById(R.id.bondDevices);
		ListView unbond = (ListView) screen.findViewById(R.id.unbondDevices);

		screen.findViewById(R.id.openBluetooth_tb).performClick();
		assertTrue(adapter.isEnabled());
		// Switching Bluetooth on fills the bonded list with the one bonded device, ...01.
		assertEquals("00:11:22:33:44:01", address(bond, 0));

		screen.findViewById(R.id.searchDevices).performClick();
		assertTrue(adapter.isDiscovering());
		broadcast(BluetoothDevice.ACTION_FOUND, paired);
		broadcast(BluetoothDevice.ACTION_FOUND, printer);
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		// Both devices were reported as found, but the unbonded list holds only ...02, because
		// ...01 is already bonded.
		assertEquals(1, unbond.getAdapter().getCount());
		assertEquals("00:11:22:33:44:02", address(unbond, 0));

		click(unbond, 0);
		// One tap on the unbonded row moves it to index 1 of the bonded list and saves its address
		// as the chosen printer.
		assertEquals(0, unbond.getAdapter().getCount());
		assertEquals("00:11:22:33:44:02", address(bond, 1));
		assertEquals("00:11:22:33:44:02",
				app.getSharedPreferences("deviceAdr", Context.MODE_PRIVATE).getString("deviceAddress", null));

		screen.findViewById(R.id.openBluetooth_tb).performClick();
		// The same toggle switches Bluetooth off again and empties the bonded list.
		assertTrue(!adapter.isEnabled() && bond.getAdapter().getCount() == 0);
		screen.findViewById(R.id.return_Bluetooth_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void copyButtonOfTopGradeOrderPrintsReceiptOnChosenPrinterOrSaysBluetoothIsOff() throws Exception {
		// The printer is chosen before the login, so its address is already saved when the detail
		// screen opens.
		ByteArrayOutputStream out = printer("00:11:22:33:44:03");
		TestSupport.login("gaodang", TopGradeMainActivity.class);
		View copy = openOrder(OrderDetailsTopGrateActivity.class, 2, "1002", "20240520002").findViewById(R.id.order_details_copy_btn);

		// With Bluetooth off, the copy button shows a toast and prints nothing; switching it on
		// and tapping again sends the receipt.
		shadowOf(adapter).setEnabled(false);
		copy.performClick();
		assertEquals("蓝牙没打开", ShadowToast.getTextOfLatestToast());
		shadowOf(adapter).setEnabled(true);
		copy.performClick();
		// Padded fee lines are matched character for character, so any change in the receipt's
		// column spacing breaks this check.
		printed(out, "****美味速达****", "订单编号：20240520002", "红烧牛肉面", "x1", "配送费:                 3.0元",
				"用餐人数：1", "地址：学院路1号5号楼402", "**在线支付订单**");
	}

	/** Opens an order's detail screen as a tap on its notification does (the push service's part). */
	private <T extends android.app.Activity> T openOrder(Class<T> screen, int platform, String orderId, String orderNo) {
		// The extra is JSON with single quotes; pingTaiType picks the platform, and infoType 6
		// with an orderId is the pair these tests use to open an order's detail screen.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA,
				"{'pingTaiType':" + platform + ",'infoType':6,'orderId':'" + orderId + "'}"));
		T detail = nextActivity(screen);
		TextView orderNum = (TextView) detail.findViewById(R.id.order_details_orderNum);
		idleUntil("order detail", () -> orderNum.getText().toString().equals(orderNo));
		return detail;
	}

	@Test
	public void copyButtonOfTakeoutOrderSaysWhenNoPrinterIsChosenThenPrintsOnTheChosenOne() throws Exception {
		shadowOf(adapter).setEnabled(true);
		TestSupport.login("waimai", MainActivity.class);
		openOrder(OrderDetailsActivity.class, 1, "1003", "20240520003").findViewById(R.id.order_details_copy_btn).performClick();
		idleUntil(() -> true);
		// Bluetooth is on but no printer address has been saved yet, so the copy button only shows
		// a toast.
		assertEquals("请设置打印机", ShadowToast.getTextOfLatestToast());

		ByteArrayOutputStream out = printer("00:11:22:33:44:04");
		// The order is opened again as a fresh detail screen after printer() saved an address, and
		// this time the same button prints.
		openOrder(OrderDetailsActivity.class, 1, "1003", "20240520003").findViewById(R.id.order_details_copy_btn).performClick();
		printed(out, "订单编号：20240520003", "水煮鱼", "米饭", "x3", "餐盒费:                 2.0元", "用餐人数：3",
				"姓名：王五", "**在线支付订单**");
	}

	@Test
	public void copyButtonOfSupermarketOrderPrintsWithoutPeopleCount() throws Exception {
		ByteArrayOutputStream out = printer("00:11:22:33:44:05");
		TestSupport.login("shangchao", SuperMarketMainActivity.class);
		openOrder(OrderSuperMarketDetailsActivity.class, 9, "1001", "20240520001").findViewById(R.id.order_details_copy_btn)
				.performClick();
		String text = printed(out, "订单编号：20240520001", "鱼香肉丝", "备    注:                 少放辣", "**餐到付款订单**");
		// A supermarket receipt is checked for its note line and must leave out the people count
		// that takeout receipts carry.
		assertTrue(text, !text.contains("用餐人数"));
	}
}
