package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.network.SocketManager;

/** The dispatch link's rule for bad packets: a line without a command number closes the link. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Before
	public void setUp() {
		TestReset.reset();
		AppManager.getInstance();			// made on the main thread first, as the app does
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	@Test
	public void packetWithoutCommandNumberClosesTheLink() throws Exception {
		try(LinePeer peer = new LinePeer()) {
			assertTrue(SocketManager.getInstance().connect(System.getProperty("ddriver.server"), peer.port()));
			peer.send("x1\t2");
			assertTrue(TestReset.waitFor(() -> peer.closed));
			assertFalse(SocketManager.getInstance().isConnected());
		}
	}
}
