/*
 * Drives the app's order screens end to end under Robolectric: each test starts the dispatch and
 * web servers, logs a Phone in, and adds orders or changes them with server.command. It then taps
 * views and waits with until() for the app to react. Assertions read the order list rows and the
 * texts on the top window, the lines the app sent after mark (filtered by command number in
 * sent()), and the server's own list output. request() must come before confirm(), because confirm
 * taps the detail screen that request opens.
 */
package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import ddriver.qtec.com.ddiver.dialog.DialogNavi;
import ddriver.qtec.com.ddiver.dialog.DialogOrderReq;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;
import stub.dispatch.DispatchServer;

/**
 * The order jobs on the phone against the stand-in servers: receiving and listing orders,
 * requesting, confirming and releasing one, the detail screen's actions, reporting done, the done
 * list, and auto / manual dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	DispatchServer server;
	Phone phone;
	ActivityOrder screen;
	DataManager mData;
	/**
	 * Count of lines the server had received when setUp ended; sent() reads only later lines, so
	 * anything sent before or during the cleanup is ignored.
	 */
	int mark;

	@Before
	public void setUp() {
		TestReset.reset();
		server = TestReset.startServers();
		// No order of an earlier test may stay open or held by this driver.
		for(String line : server.command("list").split("\n"))
			if(line.startsWith("order ")) server.command("remove " + line.split(" ")[1]);
		// Taken after the removals, so lines the app sent in reaction to them stay outside what
		// sent() returns.
		mark = server.received().size();
	}

	@After
	public void tearDown() {
		TestReset.reset();
		// Restores the settings that the countdown and done-delay tests change, so later tests
		// start with reordertime 12 and donedelay 0.
		server.command("config reordertime 12");
		server.command("config donedelay 0");
	}

	/** Logs in; a GPS fix at Dongin-dong (area 1 of the stand-in) when gps is true. */
	void login(boolean gps) throws Exception {
		phone = new Phone();
		screen = phone.login();
		mData = DataManager.getInstance();
		if(gps) {
			phone.gps(35.8700, 128.6030);
			// The fix reaches the app asynchronously; waiting for the place name makes distances
			// and area counts start from this position.
			until(() -> mData.Locate.Name.contains("동인동"));
		}
	}

	/**
	 * Creates an order from "from to fare [options]" and returns its ID, the second
	 * space-separated word of the reply: a reply starting "order 17" gives 17.
	 */
	int order(String args) {
		return Integer.parseInt(server.command("order " + args).split(" ")[1]);
	}

	void until(BooleanSupplier condition) throws Exception {
		// Each phone.run(100) sleeps about 100 ms of real time and idles the looper, so a
		// condition gets about 10 seconds before the assert below fails the test.
		for(int n = 0; n < 100 && !condition.getAsBoolean(); n++)
			phone.run(100);
		assertTrue(condition.getAsBoolean());
	}

	/** Lines the app sent since the test began with this command number. */
	List<String> sent(int cmd) {
		List<String> out = new ArrayList<>();
		List<String> all = server.received();
		for(String l : all.subList(mark, all.size()))
			if(l.equals("" + cmd) || l.startsWith(cmd + "\t")) out.add(l);
		return out;
	}

	/** Order IDs in the rows of the order list, top to bottom. */
	List<Integer> rows() {
		ListAdapter a = ((ListView) screen.findViewById(R.id.lv_order_list)).getAdapter();
		List<Integer> out = new ArrayList<>();
		for(int i = 0; i < a.getCount(); i++)
			if(a.getItem(i) instanceof ObjOrder) out.add(((ObjOrder) a.getItem(i)).OrderID);
		return out;
	}

	/** Every text on the window on top (the last dialog, or the screen). */
	String shown() {
		List<View> w = phone.windows();
		StringBuilder sb = new StringBuilder();
		// The last window is the topmost: a showing popup, else the last dialog, else the
		// activity.
		collect(w.get(w.size() - 1), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		// A hidden view and all of its children are skipped, so texts in GONE or INVISIBLE parts
		// cannot satisfy a contains check.
		if(!v.isShown()) return;
		if(v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	String text(String id) {
		// phone.find searches only the top window and throws if the view is not on it.
		return ((TextView) phone.find(id)).getText().toString();
	}

	/** Taps the order's row, then OK in the request dialog: the offered order's detail opens. */
	ActivityOrderDetail request(int id) throws Exception {
		until(() -> rows().contains(id));
		// The extra run lets the list lay out the new row; phone.tap throws when the row is not a
		// child view on screen.
		phone.run(100);
		phone.tap("lv_order_list", rows().indexOf(id));
		phone.tap("btn_dlg_ok", -1);
		// Checking the ID too makes sure the detail belongs to this order and not to an earlier
		// one.
		until(() -> phone.top() instanceof ActivityOrderDetail && mData.Detail.OrderID == id);
		return (ActivityOrderDetail) phone.top();
	}

	/** Confirms the offered order: it becomes the driver's own. */
	void confirm() throws Exception {
		phone.tap("btn_order_detail_ok", -1);
		phone.tap("btn_dlg_ok", -1);
		// While offered, the release button shows a countdown such as 취소(2); the label 취소요청 marks
		// the order as held.
		until(() -> mData.Detail.bMy && text("btn_order_detail_reorder").equals("취소요청"));
	}

	// ---------------------------------------------------------------- receive and list orders

	@Test
	public void ordersArriveSortedByDistanceWithRegionCountsAndLeaveOnRemoveAndCancel() throws Exception {
		login(true);
		// With a 1 km radius the third order, starting in 범어동, gets no row but is still counted by
		// area.
		mData.Locate.nOrderSuDongRadius = 1000;
		int far = order("삼덕동 범어동 17000");
		int near = order("동인동 범어동 15000");
		order("범어동 동인동 15000");					// beyond 1 km: counted, not shown
		until(() -> rows().size() == 2);
		// The nearer order comes first, even though it was created second.
		assertEquals(List.of(near, far), rows());

		phone.tap("tv_order_tip_count", -1);
		String counts = shown();
		// Two orders start in 중구 and one in 수성구, three in all.
		assertTrue(counts, counts.contains("[ 중구 ]  :  2건") && counts.contains("[ 수성구 ]  :  1건")
				&& counts.contains("[오더]  :  3건"));
		phone.tap("btn_dlg_ok", -1);

		server.command("remove " + far);
		until(() -> rows().equals(List.of(near)));
		server.command("cancel " + near);
		until(() -> rows().isEmpty());
		// Only the order outside the radius is left, and it never had a row.
		assertEquals(1, mData.ListOrder.size());
	}

	@Test
	public void centreCancelOfAHeldOrderClosesTheDetailWithItsReason() throws Exception {
		login(true);
		int id = order("동인동 범어동 15000");
		request(id);
		confirm();
		// The words after the ID are the cancel reason, which the app shows as a toast when it
		// closes the detail.
		server.command("cancel " + id + " 고객 변심");
		until(() -> phone.top() instanceof ActivityOrder);
		assertEquals("고객 변심", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- request an order

	@Test
	public void tappingARowAndOkRequestsTheOrderAndOpensItsDetail() throws Exception {
		login(true);
		int id = order("동인동 범어동 15000");
		until(() -> rows().contains(id));
		phone.tap("lv_order_list", rows().indexOf(id));
		assertTrue(phone.dialogs().get(0) instanceof DialogOrderReq);
		String dialog = shown();
		// The order starts where the fix is, so the distance reads 0.0Km.
		assertTrue(dialog, dialog.contains("중구 동인동") && dialog.contains("거리 : 0.0Km") && dialog.contains("예상요금 : 15000원"));

		phone.tap("btn_dlg_ok", -1);
		until(() -> phone.top() instanceof ActivityOrderDetail);
		// Exactly one command-11 line, with the order ID and 0, sent only after OK.
		assertEquals(List.of("11\t" + id + "\t0"), sent(11));
		assertEquals(id, mData.Detail.OrderID);
		// Requested but not confirmed yet, so the order is not the driver's and OK reads 확 정.
		assertFalse(mData.Detail.bMy);
		assertEquals("확 정", text("btn_order_detail_ok"));
	}

	@Test
	public void closingTheRequestSendsNothingAndARefusedRequestDropsTheRow() throws Exception {
		login(true);
		int id = order("동인동 범어동 15000");
		until(() -> rows().contains(id));
		phone.tap("lv_order_list", rows().indexOf(id));
		phone.tap("btn_dlg_cancel", -1);
		assertTrue(phone.dialogs().isEmpty());

		server.command("state " + id + " 4");			// taken meanwhile, the list not told
		phone.tap("lv_order_list", rows().indexOf(id));
		phone.tap("btn_dlg_ok", -1);
		until(() -> rows().isEmpty());
		// Only the second attempt reached the server, because closing the dialog earlier sent
		// nothing.
		assertEquals(1, sent(11).size());
		assertTrue(phone.top() instanceof ActivityOrder);
	}

	// ---------------------------------------------------------------- confirm or release

	@Test
	public void confirmingMakesTheOfferedOrderMine() throws Exception {
		login(true);
		int id = order("동인동 범어동 15000");
		request(id);
		phone.back();									// an offer cannot be left with back
		assertTrue(phone.top() instanceof ActivityOrderDetail);
		phone.tap("btn_order_detail_ok", -1);
		assertTrue(shown().contains("배차 진행을 [확정] 하시겠습니까?"));
		phone.tap("btn_dlg_ok", -1);
		until(() -> mData.Detail.bMy);
		assertEquals(List.of("3\t" + id + "\t0"), sent(3));
		assertEquals("완 료", text("btn_order_detail_ok"));
		// The server lists the order in state 4 together with this phone's number.
		assertTrue(server.command("list").contains("order " + id + " 동인동 -> 범어동 15000 state 4 01012345678"));
	}

	@Test
	public void releasingByButtonOrCountdownReturnsTheOrderToTheList() throws Exception {
		// A two-second countdown lets the test watch it tick and run out; tearDown restores 12.
		server.command("config reordertime 2");
		login(true);
		int id = order("동인동 범어동 15000");
		request(id);
		phone.tap("btn_order_detail_reorder", -1);
		phone.tap("btn_dlg_ok", -1);
		until(() -> phone.top() instanceof ActivityOrder);
		assertEquals(1, sent(9).size());

		request(id);									// offered again to everyone
		assertEquals("취소(2)", text("btn_order_detail_reorder"));
		phone.run(1000);
		assertEquals("취소(1)", text("btn_order_detail_reorder"));
		// When the countdown runs out the app releases the order as the button did.
		until(() -> phone.top() instanceof ActivityOrder);
		// Two identical release lines: one from the button, one from the countdown.
		assertEquals(List.of("9\t" + id + "\t0", "9\t" + id + "\t0"), sent(9));
		// The newline straight after state 0 checks that no driver number follows it.
		assertTrue(server.command("list").contains("order " + id + " 동인동 -> 범어동 15000 state 0\n"));

		request(id);									// the screen goes while counting down
		// The detail activity is destroyed directly, mid-countdown; three seconds later there must
		// be no third release line.
		phone.stack.remove(phone.stack.size() - 1).pause().stop().destroy();
		phone.run(3000);
		assertEquals(2, sent(9).size());
	}

	// ---------------------------------------------------------------- report done

	@Test
	public void reportingDonePostsThePositionAndShowsTheCostTopUp() throws Exception {
		login(true);
		// The add=3000 option is what makes the app show the 3000원 top-up after done.
		int id = order("동인동 범어동 20000 add=3000");
		request(id);
		confirm();
		// Index of the first position the web server will record for this report.
		int positions = TestReset.web.donePositions.size();
		phone.tap("btn_order_detail_ok", -1);
		assertTrue(shown().contains("[대구 중구 동인동] 입니다."));
		phone.tap("btn_dlg_ok", -1);
		until(() -> shown().contains("회사지원금 3000원이 충전되었습니다."));
		assertEquals(List.of("4\t" + id + "\t0"), sent(4));
		assertEquals("" + id, TestReset.web.donePositions.get(positions).get("order"));
		// The posted position names this order and carries gps 1.
		assertEquals("1", TestReset.web.donePositions.get(positions).get("gps"));

		phone.tap("btn_dlg_ok", -1);
		until(() -> phone.top() instanceof ActivityOrder);
		// After the last dialog the server holds the order in state 6.
		assertTrue(server.command("list").contains("order " + id + " 동인동 -> 범어동 20000 state 6"));
	}

	@Test
	public void cardOrdersAreBilledBeforeDoneAndMayBeRetried() throws Exception {
		login(true);
		int id = order("동인동 범어동 20000 card");
		request(id);
		confirm();
		// A card order must be billed first, so OK reads 요금 변경 후 승인 instead of 완 료.
		assertEquals("요금 변경 후\n승인", text("btn_order_detail_ok"));
		phone.tap("btn_order_detail_ok", -1);
		phone.tap("btn_dlg_ok", -1);
		until(() -> shown().contains("결제실패"));
		assertTrue(shown().contains("결제 승인이 되지 않았습니다."));
		phone.tap("btn_dlg_ok", -1);
		// After the failed payment the OK button stays disabled on this screen.
		assertFalse(screenButton("btn_order_detail_ok").isEnabled());

		// Back on the done list, the running order opens again and the payment goes through: the
		// billing stand-in never pays, so the test plays a billing service that does.
		HttpServer http = ReflectionHelpers.getField(TestReset.web, "server");
		// Answers every /sample/ request with result 1, so the retried payment succeeds.
		http.createContext("/sample/", ex -> {
			byte[] paid = "{\"result\":1,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, paid.length);
			ex.getResponseBody().write(paid);
			ex.close();
		});
		phone.tap("btn_order_detail_close", -1);
		// The done list holds a header and the held order, hence a count of 2.
		until(() -> phone.top() instanceof ActivityOrder && ((ListView) screen.findViewById(R.id.lv_done_list)).getCount() == 2);
		phone.tap("lv_done_list", 1);
		until(() -> phone.top() instanceof ActivityOrderDetail && screenButton("btn_order_detail_ok").isEnabled());
		// The failed attempt sent no done line.
		assertTrue(sent(4).isEmpty());
		phone.tap("btn_order_detail_ok", -1);
		phone.tap("btn_dlg_ok", -1);
		until(() -> phone.top() instanceof ActivityOrder);
		assertEquals(List.of("4\t" + id + "\t0"), sent(4));
		// Removing the handler keeps its answer from reaching later tests.
		http.removeContext("/sample/");
	}

	// ---------------------------------------------------------------- detail actions

	@Test
	public void cancelRequestWithReasonCallAndNavigation() throws Exception {
		login(true);
		int id = order("동인동 범어동 15000");
		request(id);
		confirm();

		phone.tap("tv_order_detail_cutel", -1);
		Intent dial = shadowOf(phone.app).getNextStartedActivity();
		// The call also sends a 1033 line that carries only the order ID.
		until(() -> sent(1033).equals(List.of("1033\t" + id)));
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:010-5555-6666", dial.getDataString());

		phone.tap("tv_order_detail_smemo", -1);
		assertTrue(phone.dialogs().get(0) instanceof DialogNavi);
		assertTrue(shown().contains("카카오내비\nT map\n구글맵"));
		phone.tap("btn_navi_google", -1);
		Intent map = shadowOf(phone.app).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", map.getPackage());
		// The destination coordinates equal the GPS fix given at login.
		assertTrue(map.getDataString(), map.getDataString().contains("daddr=35.870000,128.603000"));

		phone.tap("btn_order_detail_reorder", -1);
		// Lets the cancel dialog open and fill its first reason before the text is read.
		phone.run(200);
		assertEquals("고객취소", text("et_cancel_type"));		// the first reason, to edit
		phone.type("et_cancel_type", "고객 연락 두절");
		phone.tap("btn_dlg_ok", -1);
		until(() -> shown().contains("취소요청이 접수되었습니다."));
		assertEquals(List.of("1025\t" + id + "\t1\t고객 연락 두절"), sent(1025));	// answered, so received
		assertFalse(screenButton("btn_order_detail_ok").isEnabled());
		// Once cancellation is requested, neither finishing nor releasing is possible.
		assertFalse(screenButton("btn_order_detail_reorder").isEnabled());
	}

	Button screenButton(String id) {
		// Searches the top activity's own window, skipping dialogs, so a button under an open
		// dialog can still be checked.
		return (Button) Phone.find(phone.top().getWindow().getDecorView(), id);
	}

	@Test
	public void waitRequestDuringTheDoneDelaySetsTheOrderWaiting() throws Exception {
		// With a three-second done delay, OK stays disabled right after confirming and the wait
		// button is offered instead.
		server.command("config donedelay 3");
		login(true);
		int id = order("동인동 범어동 15000");
		request(id);
		confirm();
		assertFalse(screenButton("btn_order_detail_ok").isEnabled());
		assertEquals("대기요청", text("btn_order_detail_wait"));
		phone.tap("btn_order_detail_wait", -1);
		until(() -> phone.top() instanceof ActivityOrder);
		until(() -> sent(5010).equals(List.of("5010\t" + id + "\t0")));
		// The wait request leaves the order in state 5 on the server.
		assertTrue(server.command("list").contains("order " + id + " 동인동 -> 범어동 15000 state 5"));
	}

	// ---------------------------------------------------------------- done list

	@Test
	public void doneListShowsMyOrdersAndARowOpensItsDetail() throws Exception {
		login(true);
		int id = order("동인동 범어동 15000");
		request(id);
		confirm();
		server.command("done " + id);
		until(() -> phone.top() instanceof ActivityOrder);

		phone.tap("btn_order_gps", -1);				// hides the rows of tabs and buttons, and shows them again
		phone.tap("btn_order_gps", -1);
		phone.tap("rb_order_list", -1);
		phone.run(500);
		// Counts the 1002 lines before switching tabs, so the wait below sees the one line the
		// done tab sends.
		int asked = sent(1002).size();
		phone.tap("rb_order_done", -1);
		until(() -> sent(1002).size() == asked + 1);
		ListView done = (ListView) phone.find("lv_done_list");
		until(() -> done.getAdapter().getCount() == 2);	// header and one row
		String row = shown();
		// The row shows the state, both areas and the fare.
		assertTrue(row, row.contains("완료\n중구 동인동\n수성구 범어동\n15000원"));

		phone.tap("lv_done_list", 1);
		until(() -> phone.top() instanceof ActivityOrderDetail);
		assertEquals(List.of("5\t" + id + "\t0"), sent(5));
		assertTrue(mData.Detail.bMy);
		// A done order opened from the list is the driver's, in state 6.
		assertEquals(6, mData.Detail.State);

		phone.tap("btn_order_detail_close", -1);
		server.command("state " + id + " 7");			// the centre cancels it afterwards
		until(() -> phone.top() instanceof ActivityOrder && shown().contains("취소\n중구 동인동\n수성구 범어동"));
	}

	// ---------------------------------------------------------------- auto / manual dispatch

	@Test
	public void autoModeWithARadiusRequestsTheNearestOrderInIt() throws Exception {
		login(true);
		int id = order("삼덕동 범어동 17000");			// about 560 m away
		phone.tap("btn_order_auto", -1);
		assertEquals("자동", text("btn_order_auto"));
		until(() -> !sent(3501).isEmpty());
		// The fourth field of the first 3501 line is 1 in auto mode; the manual test below expects
		// 0.
		assertEquals("1", sent(3501).get(0).split("\t")[3]);
		phone.run(300);
		assertTrue(sent(11).isEmpty());					// beyond the 200 m auto radius

		phone.tap("tv_order_radius", -1);
		phone.run(100);
		phone.tap("lv_popup_radius", 2);				// 1 km
		until(() -> phone.top() instanceof ActivityOrderDetail);
		// The second 3501 line carries the new radius 1000 in its seventh field.
		assertEquals("1000", sent(3501).get(1).split("\t")[6]);
		assertEquals(List.of("11\t" + id + "\t0"), sent(11));
		until(() -> sent(3400).size() == 1);
		assertEquals(id, mData.Detail.OrderID);

		// Released, the order is not asked for again; one that arrives in auto mode is.
		screen.mConfig.bReOrderView = false;
		phone.tap("btn_order_detail_reorder", -1);
		phone.tap("btn_dlg_ok", -1);
		until(() -> phone.top() instanceof ActivityOrder);
		int near = order("동인동 범어동 15000");
		until(() -> phone.top() instanceof ActivityOrderDetail && mData.Detail.OrderID == near);
		// Exactly two requests: the first order, then the new near one.
		assertEquals(List.of("11\t" + id + "\t0", "11\t" + near + "\t0"), sent(11));
	}

	@Test
	public void autoModeNeedsALocationAndManualRadiusFiltersTheList() throws Exception {
		login(false);
		phone.tap("btn_order_auto", -1);
		// Without a location, auto mode is refused with a toast and the button stays 수동.
		assertEquals("지역설정 후 사용해주세요!", ShadowToast.getTextOfLatestToast());
		assertEquals("수동", text("btn_order_auto"));
		assertTrue(sent(3501).isEmpty());

		phone.gps(35.8700, 128.6030);
		until(() -> mData.Locate.Name.contains("동인동"));
		int id = order("삼덕동 범어동 17000");
		phone.run(300);
		// At about 560 m the order lies beyond the default 200 m radius, so it has no row.
		assertTrue(rows().isEmpty());
		phone.tap("tv_order_radius", -1);
		phone.run(100);
		phone.tap("lv_popup_radius", 2);
		until(() -> rows().equals(List.of(id)) && !sent(3501).isEmpty());
		String[] locate = sent(3501).get(0).split("\t");
		assertEquals("0", locate[3]);
		assertEquals("1000", locate[5]);
		// In manual mode the fourth field is 0, the sixth carries the radius 1000, and the label
		// shows 1.
		assertEquals("1", text("tv_order_radius"));
	}
}
