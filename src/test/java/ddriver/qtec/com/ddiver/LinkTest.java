package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.network.ErrorManager.ErrorType;
import ddriver.qtec.com.ddiver.network.SendManager;
import ddriver.qtec.com.ddiver.network.SocketManager;
import stub.dispatch.DispatchServer;

/** The dispatch link: line escaping both ways, malformed packets, and AppManager.onError's reconnect rules. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	AppManager mApp;
	DataManager mData;

	@Before
	public void setUp() {
		TestReset.reset();
		mApp = AppManager.getInstance();
		mData = DataManager.getInstance();
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	@Test
	public void fieldsWithTabBackslashAndLineBreaksSurviveBothWays() throws Exception {
		try(LinePeer peer = new LinePeer()) {
			assertTrue(SocketManager.getInstance().connect("127.0.0.1", peer.port()));
			String text = "a\tb\\c\nd\re";
			SendManager.getInstance().sendCencelRequest(7, 2, text);
			assertTrue(TestReset.waitFor(() -> peer.of("1025").size() == 1));
			String line = peer.of("1025").get(0);
			assertEquals("1025\t7\t2\ta\\tb\\\\c\\nd\\re", line);

			String escaped = line.split("\t")[3];
			peer.send("6\t" + escaped + "\t" + escaped + "\t2024-05-01");
			assertTrue(TestReset.waitFor(() -> mData.ListNotice.size() == 1));
			assertEquals(text, mData.Notice.m_Title);
			assertEquals(text, mData.Notice.m_Body);
			assertEquals("2024-05-01", mData.Notice.m_Date);
		}
	}

	@Test
	public void packetWithoutCommandNumberClosesTheLinkAndReconnects() throws Exception {
		DispatchServer server = TestReset.startServers();
		int logins = logins(server);
		mData.Login.bLogin = true;
		try(LinePeer peer = new LinePeer()) {
			assertTrue(SocketManager.getInstance().connect("127.0.0.1", peer.port()));
			peer.send("x1\t2");
			assertTrue(TestReset.waitFor(() -> peer.closed));
			assertTrue(TestReset.waitFor(() -> logins(server) > logins));
			assertEquals(1, mApp.m_nReConnectedCnt);
			List<String> all = server.received();
			String login = null;
			for(String l : all) if(l.startsWith("1000\t")) login = l;
			assertTrue(login, login.endsWith("\t1"));	// sent as a reconnect
		}
	}

	static int logins(DispatchServer server) {
		int n = 0;
		for(String l : server.received()) if(l.startsWith("1000\t")) n++;
		return n;
	}

	@Test
	public void errorDialogBeforeLoginAndAfterTwentyReconnects() {
		TestReset.startServers();
		Robolectric.buildActivity(ActivityMenu.class).setup();

		// Not logged in: the error dialog at once, no reconnect.
		mData.Login.bLogin = false;
		mApp.onError(ErrorType.READ_SOCKETERROR);
		assertTrue(TestReset.waitFor(() -> mApp.m_dlg_def != null && mApp.m_dlg_def.isShowing()));
		assertEquals(0, mApp.m_nReConnectedCnt);
		assertFalse(mApp.m_bReConnected);

		mApp.m_dlg_def.dismiss();
		mApp.m_dlg_def = null;
		mApp.m_bErrorDialog = false;
		mApp.m_bErrorView = false;

		// Logged in: the 20th error still reconnects, the 21st opens the dialog.
		mData.Login.bLogin = true;
		mApp.m_nReConnectedCnt = 19;
		mApp.onError(ErrorType.READ_SOCKETERROR);
		assertEquals(20, mApp.m_nReConnectedCnt);
		assertTrue(mApp.m_bReConnected);
		assertFalse(mApp.m_bErrorView);
		assertTrue(TestReset.waitFor(() -> SocketManager.getInstance().isConnected()));

		mApp.onError(ErrorType.READ_SOCKETERROR);
		assertTrue(TestReset.waitFor(() -> mApp.m_dlg_def != null && mApp.m_dlg_def.isShowing()));
		assertEquals(20, mApp.m_nReConnectedCnt);
		assertTrue(mApp.m_bErrorView);
	}
}
