/*
 * Feeds orders straight into the app's handler with no servers: post() builds each message with
 * AppManager and idles the main looper, so it is handled before the next assertion. routeAndRemove
 * checks which DataManager list each order lands in, how ListOrder1 overflows into ListOrder2, and
 * which waiting order moves up when one is removed. The same sequence runs with two different
 * screens in front.
 */
package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;
import ddriver.qtec.com.ddiver.util.Util;

/** Routing of new orders (2001) into the five lists, and their removal (4002). */
@RunWith(RobolectricTestRunner.class)
public class OrderRoutingTest {
	/**
	 * The driver's position in the app's integer units; order() moves east by 11 units per metre.
	 */
	static final int X = 3600000, Y = 2870000;		// 128.6°E, 35.87°N
	DataManager mData;

	@Before
	public void setUp() {
		TestReset.reset();
		mData = DataManager.getInstance();
		// A cap of two, so the third order already overflows.
		mData.Login.nOrderListMaxCnt = 2;
		mData.Locate.nX = X;
		mData.Locate.nY = Y;
		mData.Locate.bViewCall = true;
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	/** An order the given number of metres (within the default 200 m radius) east of the driver, with the distance the receiver fills. */
	static ObjOrder order(int id, int metres) {
		ObjOrder o = new ObjOrder();
		o.OrderID = id;
		o.X = X + metres * 11;
		o.Y = Y;
		o.CMemo = "15000";
		// Uses the app's own distance helper, so the routing compares the same values the receiver
		// would fill in.
		o.Distance = Util.ComparePositionRangeDouble(X, Y, o.X, o.Y);
		return o;
	}

	static void post(int what, int arg1, Object obj) {
		Message msg = AppManager.getInstance().getMessage(what);
		msg.arg1 = arg1;
		msg.obj = obj;
		AppManager.getInstance().sendMessage(msg);
		// Idling the main looper handles this message and whatever it posts before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Integer> ids(Vector<ObjOrder> list) {
		List<Integer> out = new ArrayList<>();
		for(ObjOrder o : list) out.add(o.OrderID);
		return out;
	}

	/** Sends one order of each kind, overflows ListOrder1, then removes orders from each list. */
	void routeAndRemove() {
		post(2001, 0, order(1, 20));
		post(2001, 0, order(2, 60));
		post(2001, 0, order(3, 40));		// nearer than 2: takes its place, 2 waits
		post(2001, 0, order(4, 80));		// farther than every shown order: waits
		ObjOrder outsider = order(5, 100);
		outsider.bOutsider = true;
		post(2001, 0, outsider);
		ObjOrder reservation = order(6, 120);
		reservation.State = 1;
		post(2001, 0, reservation);
		ObjOrder caba = order(7, 140);
		caba.bCaba = true;
		post(2001, 0, caba);

		assertEquals(List.of(1, 3), ids(mData.ListOrder1));
		assertEquals(List.of(2, 4), ids(mData.ListOrder2));
		assertEquals(List.of(5), ids(mData.ListOrder3));
		assertEquals(List.of(6), ids(mData.ListOrder4));
		assertEquals(List.of(7), ids(mData.ListOrder5));

		// Removing order 1 frees one slot: order 2 at 60 m is nearer than order 4 at 80 m, so 2
		// joins after 3 and 4 keeps waiting.
		post(4002, 1, null);				// frees a slot: the nearest waiting order moves up
		assertEquals(List.of(3, 2), ids(mData.ListOrder1));
		assertEquals(List.of(4), ids(mData.ListOrder2));

		// Removing orders 4 to 7 empties the other four lists and leaves ListOrder1 as it was.
		for(int id = 4; id <= 7; id++)
			post(4002, id, null);
		assertEquals(List.of(3, 2), ids(mData.ListOrder1));
		assertEquals(0, mData.ListOrder2.size() + mData.ListOrder3.size()
				+ mData.ListOrder4.size() + mData.ListOrder5.size());
	}

	@Test
	public void orderScreenRoutesOrdersAndKeepsOneRowPerOrder() {
		ActivityOrder act = Robolectric.buildActivity(ActivityOrder.class).setup().get();
		routeAndRemove();

		Adapter rows = ((HeaderViewListAdapter) ((ListView) act.findViewById(R.id.lv_order_list))
				.getAdapter()).getWrappedAdapter();
		List<Integer> shown = new ArrayList<>();
		for(int i = 0; i < rows.getCount(); i++)
			shown.add(((ObjOrder) rows.getItem(i)).OrderID);
		// Sorted because only which orders have rows is checked here, not their order.
		shown.sort(null);
		assertEquals(List.of(2, 3), shown);

		// The same order sent again replaces its row.
		ObjOrder again = order(3, 40);
		again.DMemo = "changed";
		// Same ID 3 as a new object: it must replace the old row, not add one, while ListOrder1
		// keeps its order.
		post(2001, 0, again);
		int rowsOf3 = 0;
		for(int i = 0; i < rows.getCount(); i++) {
			ObjOrder o = (ObjOrder) rows.getItem(i);
			if(o.OrderID == 3) {
				rowsOf3++;
				assertSame(again, o);
			}
		}
		assertEquals(1, rowsOf3);
		assertEquals(List.of(3, 2), ids(mData.ListOrder1));
	}

	@Test
	public void otherScreensRouteOrdersTheSameWay() {
		// Built only to be in front; the same routing assertions must hold with the menu screen
		// up.
		Robolectric.buildActivity(ActivityMenu.class).setup();
		routeAndRemove();
	}
}
