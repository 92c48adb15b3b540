/*
 * Exercises menu-driven services against the dispatch stub. Each test resets state, starts the
 * stubs and sets this driver's ticket, state, policy and insurer values. It then logs in (login
 * waits for the 3600 request) and drives screens with tapThen and until. Checks compare screen
 * text, toasts, DataManager fields and the request lines sent since mark(), so only requests
 * caused by the step under test count. Some tests push events through extra stub commands, or open
 * a second socket as another driver.
 */
package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ddriver.qtec.com.ddiver.dialog.DialogProgramPolicy;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import stub.dispatch.DispatchServer;

/** Priority ticket, destination call, support request and sites, memo and notices, board, rider info and insurer consent page, program fee. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	/**
	 * The number the setUp commands configure; phone.login() is expected to use this driver.
	 */
	static final String ME = "01012345678";
	DispatchServer dispatch;
	Phone phone;
	/**
	 * Index into dispatch.received() where sent() starts counting; moved forward by mark().
	 */
	int mark;

	@Before
	public void setUp() {
		TestReset.reset();
		dispatch = TestReset.startServers();
		// Sent before the phone exists, so login already sees them: "set 01012345678 tickets 2"
		// gives the ticket line its two tickets.
		for(String s : new String[] { "tickets 2", "rstate 1", "policy 0", "bohum 0" })
			dispatch.command("set " + ME + " " + s);
		phone = new Phone();
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	/** Lines of the command the app has sent to the dispatch stand-in since the last mark. */
	List<String> sent(String cmd) {
		List<String> all = dispatch.received(), out = new ArrayList<>();
		// A line counts when it equals cmd or starts with cmd and a tab, so "3601" does not match
		// "36010".
		for(String l : all.subList(mark, all.size())) if(l.equals(cmd) || l.startsWith(cmd + "\t")) out.add(l);
		return out;
	}

	void mark() {
		mark = dispatch.received().size();
	}

	void until(BooleanSupplier condition) throws InterruptedException {
		// At most 100 runs of 100 ms, about 10 s, before the assertion fails.
		for(int n = 0; n < 100 && !condition.getAsBoolean(); n++) phone.run(100);
		assertTrue(condition.getAsBoolean());
	}

	String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	boolean shows(String id) {
		// find throws IllegalArgumentException when the id is not on screen; turning that into
		// false lets until poll for it.
		try { phone.find(id); return true; } catch(IllegalArgumentException e) { return false; }
	}

	/**
	 * Taps id and runs 200 ms, then for each id in next waits until it shows before tapping it:
	 * tapThen("btn_order_menu", "btn_menu_memo") opens the menu and then the memo.
	 */
	void tapThen(String id, String... next) throws InterruptedException {
		phone.tap(id, -1);
		phone.run(200);
		for(String n : next) {
			until(() -> shows(n));
			phone.tap(n, -1);
			phone.run(200);
		}
	}

	ActivityOrder login() throws InterruptedException {
		ActivityOrder order = phone.login();
		// Waits for the 3600 request and 300 ms more, so startup traffic is over before a test
		// calls mark().
		until(() -> !sent("3600").isEmpty());
		phone.run(300);
		return order;
	}

	@Test
	public void priorityTicketIsQueriedUsedAndStopped() throws Exception {
		login();
		// The label must show the two tickets set in setUp and none used.
		until(() -> text("tv_baechaticket").equals("우선배차     보유2개     사용0개"));

		mark();
		tapThen("btn_baechaticket_state", "btn_dlg_ok");		// confirm "use"
		until(() -> text("tv_baechaticket").equals("우선배차 사용중"));
		// Confirming "use" sends exactly one 3601.
		assertEquals(1, sent("3601").size());
		assertTrue(ShadowToast.showedToast("우선배차를 시작합니다."));
		assertEquals("중지", text("btn_baechaticket_state"));

		tapThen("btn_baechaticket_state", "btn_dlg_ok");		// confirm "stop"
		until(() -> text("tv_baechaticket").equals("우선배차     보유1개     사용1개"));
		// Confirming "stop" sends 3602 with 0, and the held count drops by one.
		assertEquals(List.of("3602\t0"), sent("3602"));
		assertTrue(ShadowToast.showedToast("우선배차를 중지하였습니다."));

		tapThen("btn_baechaticket_state", "btn_dlg_ok");		// in use again, then the screen goes
		until(() -> text("tv_baechaticket").equals("우선배차 사용중"));
		TextView dots = (TextView) phone.find("tv_baechaticket_sub");
		// The top activity is taken off phone.stack and driven through pause, stop and destroy;
		// the text view found before stays readable afterwards.
		phone.stack.remove(phone.stack.size() - 1).pause().stop().destroy();
		phone.run(200);
		String last = dots.getText().toString();
		// Over 2.5 s the text must not change, proving the dot animation ended with the screen.
		phone.run(2500);
		assertEquals(last, dots.getText().toString());			// its dot animation stopped
	}

	@Test
	public void destinationCallSetsAndCancelsAreasOfADistrict() throws Exception {
		login();
		tapThen("btn_order_menu", "btn_menu_caba_site");
		until(() -> phone.top() instanceof ActivityDestList);

		mark();
		((Spinner) phone.find("sp_dest_gu")).setSelection(1);			// 중구
		until(() -> ((AdapterView<?>) phone.find("lv_items_dest")).getCount() == 2);
		assertEquals("1028\t10", sent("1028").get(0));		// (Robolectric's spinner reports a selection twice)
		// Tapping a row and confirming puts that area in the next free slot; after two, the second
		// shows in et_dest_name2.
		phone.tap("lv_items_dest", 0);
		tapThen("btn_dlg_ok");
		phone.tap("lv_items_dest", 1);
		tapThen("btn_dlg_ok");
		assertEquals("삼덕동", text("et_dest_name2"));

		tapThen("btn_dest_ok", "btn_dlg_ok");
		until(() -> phone.top() instanceof ActivityOrder);
		// Registering sends 1022 with four slots, the two chosen area codes first and zeros for
		// the empty ones.
		assertEquals(List.of("1022\t2701\t2702\t0\t0"), sent("1022"));
		assertTrue(ShadowToast.showedToast("퇴근콜이 등록되었습니다. [동인동, 삼덕동]"));
		until(() -> text("tv_baechaticket").equals("퇴근콜 사용중"));

		// One chain: menu, destination screen, cancel, then confirm.
		tapThen("btn_order_menu", "btn_menu_caba_site", "btn_dest_cancel", "btn_dlg_ok");
		until(() -> shows("tv_dlg_body") && text("tv_dlg_body").equals("퇴근콜이 해제되었습니다."));
		// Cancelling sends 1022 with all four slots zero.
		assertEquals("1022\t0\t0\t0\t0", sent("1022").get(1));
		assertFalse(DataManager.getInstance().DestItem.m_bUse);
	}

	/** The popup's pick-list buttons (they carry no id). */
	ViewGroup pickList() {
		return (ViewGroup) phone.find("lay_pop_btn");
	}

	@Test
	public void supportRequestReachesTheCentreAndItsConfirmationOffersCalls() throws Exception {
		login();
		tapThen("btn_order_menu", "btn_menu_caba");
		until(() -> phone.top() instanceof ActivityCabaAdd);
		// Add stays disabled until the memos are filled.
		assertFalse(phone.find("btn_caba_add").isEnabled());
		phone.type("et_caba_smemo", "동인동 앞");
		phone.type("et_caba_dmemo", "범어동");
		mark();
		tapThen("btn_caba_add");
		until(() -> !sent("5005").isEmpty());
		// The start memo and destination memo travel tab-separated in one 5005 line.
		assertEquals(List.of("5005\t동인동 앞\t범어동"), sent("5005"));
		assertTrue(phone.top() instanceof ActivityMenu);
		assertTrue(ShadowToast.showedToast("지원요청을 전송하였습니다"));

		// Another driver takes the support order; the centre sends the requester the details.
		DataManager data = DataManager.getInstance();
		// The support request comes back as an order in ListOrder5; its id is the one the other
		// driver takes.
		until(() -> !data.ListOrder5.isEmpty());
		int id = data.ListOrder5.get(0).OrderID;
		TestReset.settleFee("01098765432");							// the stand-in offers no order to a driver who owes the fee
		try(Socket other = new Socket(System.getProperty("ddriver.server"), AppManager.PORT)) {
			OutputStream out = other.getOutputStream();
			out.write(("1000\t01098765432\tpeer\t" + DispatchServer.APPCODE + "\t" + AppManager.VERSION + "\tx\t0\n11\t" + id + "\t0\n3\t" + id + "\n")
					.getBytes(StandardCharsets.UTF_8));
			until(() -> shows("btn_dlg_mid"));
		}
		// The order is finished in the stub only after the dialog has shown.
		dispatch.command("done " + id);
		assertEquals("지원-배차확인메세지", text("tv_dlg_title"));
		assertTrue(text("tv_dlg_body"), text("tv_dlg_body").contains("지원기사 : 이기사\n기사연락처 : 01098765432\n"));
		phone.tap("btn_dlg_mid", -1);										// "단말기": the driver's phone
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The next started activity is the dial intent for the other driver's number.
		assertEquals("tel:01098765432", call.getDataString());
		assertTrue(phone.dialogs().isEmpty());

		tapThen("btn_menu_caba", "btn_caba_detail");	// shown again from the form
		assertEquals("지원-배차확인메세지", text("tv_dlg_title"));
	}

	@Test
	public void supportAndMapSearchSitesOpenTheirPages() throws Exception {
		login();
		mark();
		tapThen("btn_order_caba_site");
		until(() -> shows("lay_pop_btn"));
		// Opening the support sites sends one 5026, and the popup offers three buttons.
		assertEquals(List.of("5026"), sent("5026"));
		assertEquals(3, pickList().getChildCount());
		pickList().getChildAt(1).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The second button opens its page on the web stub at /site/night.
		assertEquals("http://127.0.0.1:8080/site/night", page.getDataString());

		tapThen("btn_order_menu", "btn_menu_map_search");
		until(() -> shows("lay_pop_btn"));
		assertEquals(List.of("5027"), sent("5027"));
		pickList().getChildAt(0).performClick();
		page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The first map-search button opens /site/map on the web stub.
		assertEquals("http://127.0.0.1:8080/site/map", page.getDataString());

		// The third support site is the shuttle screen.
		dispatch.command("raw " + ME + " 5026|3|a|http://127.0.0.1/a|b|http://127.0.0.1/b|순환차량|http://127.0.0.1/c");
		until(() -> shows("lay_pop_btn") && pickList().getChildCount() == 3);
		pickList().getChildAt(2).performClick();
		until(() -> phone.top() instanceof ActivityShuttle);
		assertEquals("순환차량", text("tv_title"));
	}

	@Test
	public void memoAndNoticesShowAndNoticesAreAcknowledgedAndListed() throws Exception {
		dispatch.command("memo " + ME + " 센터 쪽지|내일 교육이 있습니다.");		// kept until asked for
		login();
		mark();
		tapThen("btn_order_menu", "btn_menu_memo");
		until(() -> shows("tv_dlg_date"));
		// Opening the memo sends a single 5020.
		assertEquals(List.of("5020"), sent("5020"));
		assertEquals("센터 쪽지", text("tv_dlg_title"));
		assertEquals("내일 교육이 있습니다.", text("tv_dlg_body"));
		tapThen("btn_dlg_ok", "btn_menu_close");

		// The notice command's reply carries the new notice id as its second word, which the
		// acknowledgement must echo.
		String id = dispatch.command("notice 점검 안내|서버 점검 예정").split(" ")[1];
		until(() -> shows("tv_dlg_body") && text("tv_dlg_body").equals("서버 점검 예정"));
		assertEquals("점검 안내", text("tv_dlg_title"));
		tapThen("btn_dlg_ok");
		// Closing the notice acknowledges it with 2003, its id and 0.
		assertEquals(List.of("2003\t" + id + "\t0"), sent("2003"));

		dispatch.command("popup 긴급|폭설 주의");										// event 6
		until(() -> shows("tv_dlg_body") && text("tv_dlg_body").equals("폭설 주의"));
		tapThen("btn_dlg_ok", "btn_notice");
		until(() -> phone.top() instanceof ActivityNoticeList);
		AdapterView<?> list = (AdapterView<?>) phone.find("lv_notice_list");
		assertEquals("긴급", ((DataManager.ObjNotice) list.getItemAtPosition(0)).m_Title);	// newest first
		phone.tap("lv_notice_list", 1);
		phone.run(200);
		assertEquals("점검 안내", text("tv_dlg_title"));
		assertEquals("서버 점검 예정", text("tv_dlg_body"));
		// Opening a notice from the list sends no further 2003; the one acknowledgement stays.
		assertEquals(1, sent("2003").size());
	}

	@Test
	public void boardPostsAreListedReadAddedEditedAndDeleted() throws Exception {
		login();
		mark();
		tapThen("btn_order_menu", "btn_menu_board_list");
		// The board starts with a single post from the stub.
		until(() -> phone.top() instanceof ActivityBoardList && ((AdapterView<?>) phone.find("lv_board")).getCount() == 1);
		assertEquals(List.of("5012"), sent("5012"));
		phone.tap("lv_board", 0);												// the centre's post: read only
		until(() -> shows("et_board_view_body"));
		assertEquals("야간 운행 시 안전에 유의하세요.", text("et_board_view_body"));
		tapThen("btn_dlg_ok", "btn_board_add");

		phone.type("et_board_add_title", "주차 정보");
		phone.type("et_board_add_body", "역 앞 주차 가능");
		tapThen("btn_dlg_ok");
		until(() -> ShadowToast.showedToast("등록되었습니다!"));
		// A new post goes out as 5015 with id 0.
		assertEquals(List.of("5015\t0\t5\t0\t주차 정보\t역 앞 주차 가능"), sent("5015"));
		AdapterView<?> list = (AdapterView<?>) phone.find("lv_board");
		assertEquals(2, list.getCount());
		// The new post is taken from row 0, and its id is reused by the edit and delete below.
		int id = ((DataManager.ObjBoard) list.getItemAtPosition(0)).m_ID;

		phone.tap("lv_board", 0);												// my post: editable
		until(() -> shows("et_board_update_title"));
		phone.type("et_board_update_title", "주차 정보(수정)");
		tapThen("btn_dlg_ok");
		until(() -> ShadowToast.showedToast("수정되었습니다!"));
		// Editing reuses 5015 with the post's own id, and the stub's boardPost holds the new
		// title.
		assertEquals("5015\t" + id + "\t5\t0\t주차 정보(수정)\t역 앞 주차 가능", sent("5015").get(1));
		assertEquals("주차 정보(수정)", dispatch.boardPost(id)[0]);

		phone.tap("lv_board", 0);
		until(() -> shows("et_board_update_title"));
		tapThen("btn_dlg_mid", "btn_dlg_ok");									// delete, then confirm
		until(() -> ShadowToast.showedToast("삭제 되었습니다!"));
		assertEquals(List.of("5017\t" + id), sent("5017"));
		// After the delete, the list is back to the stub's single post.
		assertEquals(1, ((AdapterView<?>) phone.find("lv_board")).getCount());
	}

	@Test
	public void riderInfoStateChangeAndInsurerConsentPage() throws Exception {
		dispatch.command("set " + ME + " bohum 21");							// insurer consent buttons shown
		login();
		mark();
		tapThen("btn_order_menu", "btn_menu_rider_info");
		until(() -> phone.top() instanceof ActivityRiderInfo && text("et_info_1").equals("김기사"));
		assertEquals("기사명", text("tv_info_1"));
		assertEquals("근무", text("et_info_4"));
		assertEquals("휴무", text("btn_riderInfo_change"));

		tapThen("btn_riderInfo_change", "btn_dlg_ok");
		until(() -> shows("tv_dlg_body") && text("tv_dlg_body").equals("[휴무] 상태로 변경되었습니다."));
		// The change sends 5025 with 1, after which DataManager's rider state reads 3.
		assertEquals(List.of("5025\t1"), sent("5025"));
		assertEquals(3, DataManager.getInstance().Login.nRState);
		tapThen("btn_dlg_ok");
		assertEquals("근무", text("btn_riderInfo_change"));

		phone.tap("btn_design_agreement", -1);
		until(() -> phone.top() instanceof ActivityWebView);
		String url = shadowOf((android.webkit.WebView) phone.find("wv_webview")).getLastLoadedUrl();
		// The consent page is the insurer page under the ddriver.web address.
		assertEquals(System.getProperty("ddriver.web") + "/insurer/1", url);

		mark();																	// a link without its parameters
		phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ddriver.qtec.com.ddiver://riderinfo")).setClass(phone.app, ActivityRiderInfo.class));
		// The screen still requests 5006 when opened by the link alone.
		until(() -> phone.top() instanceof ActivityRiderInfo && !sent("5006").isEmpty());
	}

	/** Every driver of the stand-in owes the program fee until a test settles it: no orders, paying is refused, the app ends. */
	@Test
	public void owedProgramFeeHidesTheOrdersRefusesPayingAndEndsTheApp() throws Exception {
		// A new driver with policy 1 and one open order is set up; the order must stay hidden and
		// is removed at the end.
		String owing = "01055507777";
		dispatch.command("driver " + owing + " 최기사");
		dispatch.command("set " + owing + " policy 1");
		String id = dispatch.command("order 동인동 삼덕동 15000").split(" ")[1];
		// StartJobsTest.phone gives a Phone for the owing driver in place of the one setUp made.
		phone = StartJobsTest.phone(owing);
		mark();
		phone.launch();
		StartJobsTest.startUp(phone, () -> phone.top() instanceof DialogProgramPolicy, null);
		assertTrue(phone.top() instanceof DialogProgramPolicy);
		phone.run(1000);														// the page's loading indicator
		until(() -> phone.find("btn_program_dlg_ok").isEnabled());
		tapThen("btn_program_dlg_ok");
		// The fee text shown after OK on the policy page.
		assertEquals("프로그램 사용료:[ 3,000원 ]이 차감됩니다.", text("tv_program_use_fee"));

		tapThen("btn_program_dlg_start");
		until(() -> shows("tv_dlg_body"));
		// Starting sends one 5031 and the refusal is shown.
		assertEquals(List.of("5031"), sent("5031"));
		assertEquals("프로그램 사용료가 결제되지 않았습니다.", text("tv_dlg_body"));
		tapThen("btn_dlg_ok");													// the fee stays: 5025
		until(() -> shows("tv_dlg_body") && text("tv_dlg_title").equals("안내"));
		assertEquals(List.of("5025\t1"), sent("5025"));
		assertTrue(sent("1031").isEmpty());										// the orders were never asked for
		// The screen under the top dialog is the order screen; the stack entry's get() yields the
		// activity.
		ActivityOrder order = (ActivityOrder) phone.stack.get(phone.stack.size() - 2).get();
		ListView list = order.findViewById(R.id.lv_order_list);
		// The item count equals the footer count, so no order row was added although the stub
		// holds one.
		assertEquals(list.getFooterViewsCount(), list.getCount());				// no row but the footer
		// Tapping OK on the last dialog must end the process, as checked by
		// StartJobsTest.endsProcess.
		assertTrue(StartJobsTest.endsProcess(() -> tapThen("btn_dlg_ok")));
		// Removes the order this test added to the stub.
		dispatch.command("remove " + id);
	}

	@Test
	public void ticketButtonRefusesWithoutTicketsAndEndsADestinationCall() throws Exception {
		dispatch.command("set " + ME + " tickets 0");
		login();
		until(() -> text("tv_baechaticket").equals("우선배차     보유0개     사용0개"));
		mark();
		tapThen("btn_baechaticket_state");
		// With no tickets the tap only toasts; no dialog opens.
		assertTrue(ShadowToast.showedToast("사용가능한 티켓이 없습니다."));
		assertTrue(phone.dialogs().isEmpty());

		DataManager.getInstance().DestItem.m_bUse = true;				// a destination call is running
		// The confirm button refreshes the label, which now reports the destination call.
		tapThen("btn_baechaticket_confirm");
		until(() -> text("tv_baechaticket").equals("퇴근콜 사용중"));
		tapThen("btn_baechaticket_state", "btn_dlg_ok");
		until(() -> !DataManager.getInstance().DestItem.m_bUse);
		// The same button then ends the destination call with an all-zero 1022 and never sends
		// 3601.
		assertEquals(List.of("1022\t0\t0\t0\t0"), sent("1022"));
		assertTrue(sent("3601").isEmpty());
	}

	/** Taps an area row, scrolled into view or not. */
	void pick(int row) {
		((AdapterView<?>) phone.find("lv_items_dest")).performItemClick(null, row, row);
	}

	@Test
	public void destinationSlotsTakeFourDistinctAreas() throws Exception {
		// Five areas with ids 1 to 5 and m_X from 2701 to 2705 are put into ListDestArea directly,
		// before the screen opens.
		DataManager data = DataManager.getInstance();
		for(int n = 1; n <= 5; n++) {
			DataManager.ObjArea a = new DataManager.ObjArea();
			a.m_ID = n;
			a.m_Name = "동" + n;
			a.m_X = 2700 + n;
			data.ListDestArea.add(a);
		}
		phone.start(new Intent(phone.app, ActivityDestList.class));
		// OK with nothing chosen only toasts, and cancel stays disabled.
		tapThen("btn_dest_ok");
		assertTrue(ShadowToast.showedToast("도착지를 [선택]해 주세요!"));
		assertFalse(phone.find("btn_dest_cancel").isEnabled());		// no destination call to cancel

		// Four picks and confirmations fill all four slots.
		for(int n = 0; n < 4; n++) {
			pick(n);
			tapThen("btn_dlg_ok");
		}
		// A fifth area is refused with a toast and no dialog.
		pick(4);
		phone.run(200);
		assertTrue(ShadowToast.showedToast("더이상 [추가] 하실수 없습니다!"));
		assertTrue(phone.dialogs().isEmpty());

		pick(1);											// a chosen area: offered for removal
		tapThen("btn_dlg_ok");
		// Row 1 was the second pick, so removing it empties the second slot.
		assertEquals("", text("et_dest_name2"));
		pick(4);											// the freed slot takes the fifth
		tapThen("btn_dlg_ok");
		assertEquals("동5", text("et_dest_name2"));
		// The second slot now holds the fifth area's m_X, 2705.
		assertEquals(2705, data.DestItem.mArDongID[1]);
	}
}
