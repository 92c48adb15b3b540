/*
 * Checks the date-range rules of ActivityRiderReport's statement and rider-history searches. Each
 * case sets the from and to dates through the activity's date picker and taps search. It then
 * expects either a refusal toast or one new request line at the LinePeer that SocketManager
 * connects to. The default time zone is swapped for UTC during a test and restored afterwards, so
 * day offsets count whole days.
 */
package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ddriver.qtec.com.ddiver.network.SocketManager;

/** The date-range checks of the statement and rider-history searches in ActivityRiderReport. */
@RunWith(RobolectricTestRunner.class)
public class ReportSearchTest {
	TimeZone mZone;
	ActivityRiderReport mAct;
	LinePeer mPeer;

	@Before
	public void setUp() throws Exception {
		TestReset.reset();
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));		// whole days, no daylight saving
		mPeer = new LinePeer();
		mAct = Robolectric.buildActivity(ActivityRiderReport.class).setup().get();
		// The activity is built first and the connection is asserted, so every request the screen
		// sends reaches mPeer.
		assertTrue(SocketManager.getInstance().connect("127.0.0.1", mPeer.port()));
	}

	@After
	public void tearDown() throws Exception {
		TestReset.reset();
		mPeer.close();
		TimeZone.setDefault(mZone);
	}

	/**
	 * Today shifted by offset days in the default zone: day(-31) is 31 days ago and day(1) is
	 * tomorrow.
	 */
	static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	static String ymd(Calendar c) {
		// Formats the day as it appears in the request lines, for example 20240105.
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** Picks a date in the shared date picker opened by the from or to button. */
	void pick(int button, Calendar c) {
		mAct.findViewById(button).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Setting the date and then pressing the positive button makes the dialog report the date
		// to its listener, as a user's OK would.
		dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	/** Searches from..to (days from today): the toast shown, else the request sent. */
	String search(int from, int to, String cmd) {
		// The count is taken before the search, so the wait below needs a line beyond it and an
		// older request is not taken for the new one.
		int sent = mPeer.of(cmd).size();
		// Reset so a toast left from an earlier case is not returned as this search's answer.
		ShadowToast.reset();
		pick(R.id.btn_tongjang_date_f, day(from));
		pick(R.id.btn_tongjang_date_t, day(to));
		mAct.findViewById(R.id.btn_tongjang_search).performClick();
		// Idling the main looper lets the click's posted work and any toast happen before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		if(ShadowToast.getLatestToast() != null)
			return ShadowToast.getTextOfLatestToast();
		// When no toast appeared, the request must arrive; the newest line of that command is
		// returned.
		assertTrue(TestReset.waitFor(() -> mPeer.of(cmd).size() > sent));
		List<String> lines = mPeer.of(cmd);
		return lines.get(lines.size() - 1);
	}

	@Test
	public void statementSearchChecksTheRange() {
		mAct.findViewById(R.id.rb_tongjang_search2).performClick();
		// Selecting the statement tab sends one search by itself.
		assertTrue(TestReset.waitFor(() -> mPeer.of("5008").size() == 1));	// today..today

		// The order of cases: from in the future, to in the future, to before from, and a span
		// over a month.
		assertEquals("시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.", search(1, 1, "5008"));
		assertEquals("종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.", search(0, 1, "5008"));
		assertEquals("시작일과 종료일이 잘못되었습니다.", search(0, -1, "5008"));
		// 32 days back is refused while 31 days back, below, is accepted.
		assertEquals("한달 이내로 선택해 주세요.", search(-32, 0, "5008"));
		String line = search(-31, 0, "5008");
		assertTrue(line, line.startsWith("5008\t" + ymd(day(-31)) + "\t" + ymd(day(0)) + "\t"));
		// Two lines in all: the tab's own search and the accepted 31-day one.
		assertEquals(2, mPeer.of("5008").size());		// nothing sent for a refused range
	}

	@Test
	public void riderHistoryAllowsOneYear() {
		mAct.findViewById(R.id.rb_rider_before_report).performClick();
		assertTrue(TestReset.waitFor(() -> mPeer.of("5018").size() == 1));

		// 366 days back is accepted and sends exactly the two dates; 367 days back is refused
		// without a request.
		assertEquals("5018\t" + ymd(day(-366)) + "\t" + ymd(day(0)), search(-366, 0, "5018"));
		assertEquals("최대 1년 조회 가능합니다.", search(-367, 0, "5018"));
		assertEquals(2, mPeer.of("5018").size());
	}
}
