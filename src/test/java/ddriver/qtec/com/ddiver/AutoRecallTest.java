/*
 * Fills the order lists with eight orders around the driver's position, connects SocketManager to
 * a LinePeer on loopback, and checks the recall lines the app writes. It expects command 11 for
 * each order asked for, a single 3400 when the wait starts, and 3410 once no candidate is left,
 * with 3400 never sent again after a refusal.
 */
package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;
import ddriver.qtec.com.ddiver.network.SocketManager;

/** Auto recall: the nearest eligible order within the auto radius is requested (11) and the wait (3400) starts once. */
@RunWith(RobolectricTestRunner.class)
public class AutoRecallTest {
	DataManager mData;

	@Before
	public void setUp() {
		TestReset.reset();
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	/**
	 * Adds the order both to the given numbered list and to ListOrder; the second argument is the
	 * distance that the radius comments below rely on.
	 */
	ObjOrder add(Vector<ObjOrder> list, int id, int metres) {
		ObjOrder o = OrderRoutingTest.order(id, metres);
		list.add(o);
		mData.ListOrder.add(o);
		return o;
	}

	@Test
	public void requestsNearestEligibleOrderAndStartsTheWaitOnce() throws Exception {
		ActivityMenu act = Robolectric.buildActivity(ActivityMenu.class).setup().get();
		ConfigManager.Item config = ConfigManager.getInstance(act).getItem();
		config.bReOrderView = false;		// released orders stay released
		config.bCardOrderView = false;		// card orders hidden
		mData = DataManager.getInstance();
		mData.Locate.nX = OrderRoutingTest.X;
		mData.Locate.nY = OrderRoutingTest.Y;
		mData.Locate.bAutoCall = true;
		mData.Locate.bViewCall = true;
		// With a 150 m radius, order 18 at 200 falls outside and order 16 at 120 falls inside.
		mData.Locate.nOrderAutoRadius = 150;

		// Only orders 16 and 17 pass every rule, so 17 at 60 comes first although orders at 10 to
		// 30 are nearer.
		add(mData.ListOrder1, 11, 10);
		mData.DelOrder.put(11, 11);						// released
		add(mData.ListOrder1, 12, 15).Cupontype = 1;	// card
		add(mData.ListOrder3, 13, 20).bOutsider = true;
		add(mData.ListOrder1, 14, 25).bFreeCall = true;
		add(mData.ListOrder4, 15, 30).bCaba = true;
		add(mData.ListOrder1, 16, 120);
		add(mData.ListOrder2, 17, 60);					// nearest eligible
		add(mData.ListOrder4, 18, 200);					// beyond the radius

		try(LinePeer peer = new LinePeer()) {
			assertTrue(SocketManager.getInstance().connect("127.0.0.1", peer.port()));
			AppManager app = AppManager.getInstance();
			app.ReCallOrder(true);
			// waitFor polls, since the peer records the app's lines on its own thread.
			assertTrue(TestReset.waitFor(() -> peer.of("3400").size() == 1));
			assertEquals(List.of("11\t17\t0"), peer.of("11"));

			// The request is refused: the next candidate is asked for, the wait is not restarted.
			app.ReCallOrderUpdate(17, true);
			// Refusing 17 makes the app send a second 11 line, this time for order 16.
			assertTrue(TestReset.waitFor(() -> peer.of("11").size() == 2));
			app.ReCallOrderUpdate(16, true);			// none left: the wait ends
			assertTrue(TestReset.waitFor(() -> peer.of("3410").size() == 1));
			assertEquals(List.of("11\t17\t0", "11\t16\t0"), peer.of("11"));
			// After two refusals there is still exactly one 3400.
			assertEquals(1, peer.of("3400").size());
		}
	}
}
