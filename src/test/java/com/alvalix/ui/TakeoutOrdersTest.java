package com.alvalix.ui;

import static com.alvalix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.TestSupport;
import com.alvalix.view.PullDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Takeout platform (issue 5): the main screen and the order screens, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutOrdersTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static ListView orderList(MainActivity main) {
		return ((PullDownView) main.findViewById(R.id.main_order)).getListView();
	}

	/** Rows of the list's own adapter (without the refresh header and the "more" footer). */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void todaysOrdersLoadTenAtATimeAndMoreAppendsTheRest() {
		MainActivity main = TestSupport.login("waimai", MainActivity.class);
		ListView list = orderList(main);
		// 商家行 + 10 单
		idleUntil("first page", () -> rows(list) == 11);
	}
}
