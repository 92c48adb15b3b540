/*
 * Runs report, order history, fare lookup and insurance photo flows end to end. Each test resets
 * shared state, starts the stub servers through TestReset and logs in a Phone. It then taps views
 * by id name and polls with until while the phone runs, and checks screen text, toasts and what
 * reached the dispatch, web and FTP stubs. The until helpers try a bounded number of 100 ms runs
 * and fail with an assertion on timeout. tapText finds popup buttons by label in the top window.
 */
package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.network.SendManager;
import stub.dispatch.DispatchServer;
import stub.ftp.FtpStub;

/** Reports and order history, fare lookup, insurance photos. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	/**
	 * Matched against the dispatch stub's "list" output to find this driver's orders.
	 */
	static final String PHONE = "01012345678";
	DispatchServer mServer;
	Phone mPhone;

	@Before
	public void setUp() throws Exception {
		TestReset.reset();
		mServer = TestReset.startServers();
		mPhone = new Phone();
		mPhone.login();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	static int lines(DispatchServer server, String cmd) {
		int n = 0;
		// A line counts when it equals cmd or starts with cmd and a tab, so "500" does not match
		// "5008\t...".
		for (String l : server.received()) if (l.startsWith(cmd + "\t") || l.equals(cmd)) n++;
		return n;
	}

	static String text(Phone p, String id) {
		return ((TextView) p.find(id)).getText().toString();
	}

	/** Runs until the screen on top is of the given class. */
	static <T extends Activity> T until(Phone p, Class<T> c) throws InterruptedException {
		// At most 50 runs of 100 ms, about 5 s; on failure the message is the simple name of the
		// class actually on top.
		for (int n = 0; n < 50 && !c.isInstance(p.top()); n++) p.run(100);
		assertTrue(p.top().getClass().getSimpleName(), c.isInstance(p.top()));
		return c.cast(p.top());
	}

	/** Runs until the condition holds (10 s). */
	static void until(Phone p, java.util.function.BooleanSupplier ok) throws InterruptedException {
		// At most 100 runs of 100 ms, about 10 s, before the assertion fails.
		for (int n = 0; n < 100 && !ok.getAsBoolean(); n++) p.run(100);
		assertTrue(ok.getAsBoolean());
	}

	/** Taps the button with the given text in the window on top (the popups' buttons have no id). */
	static void tapText(Phone p, String label) {
		List<View> w = p.windows();
		// Only the last window is searched, such as a popup above the activity.
		Button b = button(w.get(w.size() - 1), label);
		assertNotNull(label, b);
		b.performClick();
	}

	/**
	 * Depth-first in child order; returns the first Button whose text equals label exactly, or
	 * null when there is none.
	 */
	static Button button(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
				Button b = button(((ViewGroup) v).getChildAt(n), label);
				if (b != null) return b;
			}
		return null;
	}

	// ------------------------------------------------------------------ reports, order history

	@Test
	public void reportsShowTodayHistoryStatementAndMonth() throws Exception {
		mPhone.tap("btn_rider_report", -1);
		ActivityRiderReport report = until(mPhone, ActivityRiderReport.class);

		until(mPhone, () -> text(mPhone, "et_report_11").endsWith(" 원"));	// today: eleven fields
		// The count field must be digits followed by " 건".
		assertTrue(text(mPhone, "et_report_5"), text(mPhone, "et_report_5").matches("\\d+ 건"));

		mPhone.tap("rb_rider_before_report", -1);							// history
		until(mPhone, () -> text(mPhone, "tv_report_history_8").equals("김기사(101)"));

		mPhone.tap("rb_tongjang_search2", -1);								// statement
		ListView rows = (ListView) mPhone.find("lv_items_tongjang");
		until(mPhone, () -> rows.getCount() > 0);
		// The toast must carry the exact number of rows the list ended up with.
		assertEquals("총 [ " + rows.getCount() + " ] 건 조회되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("이월", ((DataManager.ObjTongjang) rows.getItemAtPosition(0)).Memo);

		mPhone.tap("rb_rider_report_month", -1);							// monthly
		mPhone.tap("btn_month_date", -1);
		until(mPhone, ddriver.qtec.com.ddiver.dialog.DialogReportMonth.class);
		mPhone.tap("btn_dlg_ok", -1);
		// Lets the picker's OK send the month request before the list is polled.
		mPhone.run(200);
		ListView months = (ListView) report.findViewById(R.id.lv_report_month);
		until(mPhone, () -> months.getCount() == 1);								// this month's ledger
		// %tY-%<tm formats the year and then the month of the same Calendar, so the row must be
		// the current month in yyyy-MM form.
		assertEquals(String.format("%tY-%<tm", Calendar.getInstance()), ((DataManager.ObjMonthReport.Item) months.getItemAtPosition(0)).MONTH);
		assertFalse(report.findViewById(R.id.btn_month_date).isEnabled());		// locked for ten seconds
	}

	@Test
	public void monthPickerCancelledUnlocksTheButtonAndAsksNothing() throws Exception {
		mPhone.tap("btn_rider_report", -1);
		ActivityRiderReport report = until(mPhone, ActivityRiderReport.class);
		mPhone.tap("rb_rider_report_month", -1);
		mPhone.tap("btn_month_date", -1);
		// The button is disabled as soon as it is tapped, before the picker shows; cancelling must
		// enable it again.
		assertFalse(report.findViewById(R.id.btn_month_date).isEnabled());
		until(mPhone, ddriver.qtec.com.ddiver.dialog.DialogReportMonth.class);
		mPhone.tap("btn_dlg_cancel", -1);
		mPhone.run(200);
		assertTrue(report.findViewById(R.id.btn_month_date).isEnabled());
		// Cancelling asks nothing, so the month list stays empty.
		assertEquals(0, ((ListView) report.findViewById(R.id.lv_report_month)).getCount());
	}

	@Test
	public void statementRowOpensTheOrderHistoryOfTheSearchedYear() throws Exception {
		SendManager.getInstance().sendSiteCall("동인동", "삼덕동");		// an order of this driver, then done
		// The order must be listed with state 4 for this driver before it can be finished.
		until(mPhone, () -> mServer.command("list").contains("동인동 -> 삼덕동 0 state 4 " + PHONE));
		// Each matching order is finished by its id, taken as the second space-separated word of
		// its list line.
		for (String l : mServer.command("list").split("\n"))
			if (l.contains("state 4 " + PHONE)) mServer.command("done " + l.split(" ")[1]);

		mPhone.tap("btn_rider_report", -1);
		until(mPhone, ActivityRiderReport.class);
		mPhone.tap("rb_tongjang_search2", -1);
		ListView rows = (ListView) mPhone.find("lv_items_tongjang");
		until(mPhone, () -> rows.getCount() > 0);
		// Row 0 of the statement opens the order history.
		mPhone.tap("lv_items_tongjang", 0);
		until(mPhone, ActivityOrderHistory.class);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The history must request exactly "6000", a tab, and the current year.
		until(mPhone, () -> mServer.received().contains("6000\t" + year));
		ListView list = (ListView) mPhone.find("lv_tongjang_detail_list");
		until(mPhone, () -> list.getCount() > 0);
		// The last row is expected to be the order finished above.
		DataManager.ObjOrderHistory last = (DataManager.ObjOrderHistory) list.getItemAtPosition(list.getCount() - 1);
		assertEquals("완료", last.State);
		assertEquals("동인동", last.Dep);
	}

	// ------------------------------------------------------------------ fare lookup

	@Test
	public void fareLookupListsTheFaresAndShowsOne() throws Exception {
		mPhone.tap("btn_order_menu", -1);
		until(mPhone, ActivityMenu.class);
		mPhone.tap("btn_menu_price_list", -1);
		until(mPhone, ActivityPriceList.class);

		mPhone.type("et_price_dest", "수");
		assertFalse(mPhone.find("btn_price_search").isEnabled());		// one letter: no search

		mPhone.type("et_price_start", "중구");
		mPhone.type("et_price_dest", "수성구");
		mPhone.tap("btn_price_search", -1);
		ListView rows = (ListView) mPhone.top().findViewById(R.id.lv_items_price);
		// The stub returns exactly one fare for this pair of districts.
		until(mPhone, () -> rows.getCount() == 1);
		mPhone.tap("lv_items_price", 0);
		assertTrue(mPhone.dialogs().size() > 0);
		assertEquals("출발:대구 중구\n도착:대구 수성구\n\n금액:25,000원", text(mPhone, "tv_dlg_body"));
	}

	// ------------------------------------------------------------------ insurance photos

	static final int ORDER = 7001;

	ActivityKbPhoto openPhotos(int front, int back, int left, int right) throws InterruptedException {
		// Set before the screen starts; the file names and state queries checked later all carry
		// ORDER.
		DataManager.getInstance().Detail.OrderID = ORDER;
		// Each side's state is passed as an extra; the tests use 0 for a side with no photo and 1
		// for the front photo uploaded beforehand.
		mPhone.start(new Intent(mPhone.app, ActivityKbPhoto.class).putExtra("front_state", front)
				.putExtra("back_state", back).putExtra("left_state", left).putExtra("right_state", right));
		return until(mPhone, ActivityKbPhoto.class);
	}

	/** Takes a picture: the camera screen asks the phone's camera app, which answers with an image. */
	void takePicture(ActivityKbPhoto photos, String view) throws InterruptedException {
		mPhone.tap(view, -1);
		mPhone.run(100);
		// The permission prompt is granted only when the phone shows one.
		if (mPhone.asks()) mPhone.grant();
		Activity camera = mPhone.top();
		// The tap must have opened the capture screen, checked by simple name.
		assertEquals("CameraCaptureBusinessLicense", camera.getClass().getSimpleName());
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera answer carries a small Bitmap under the "data" extra, the form
		// ACTION_IMAGE_CAPTURE uses without an output URI.
		shadowOf(camera).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
				new Intent().putExtra("data", image));
		mPhone.run(200);
	}

	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ddriver.web") + path).openConnection();
		// A status other than 200 leaves the stream null and the method returns null;
		// try-with-resources does not close a null resource.
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : null) {
			return in == null ? null : new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void insurancePhotosTakenAndUploaded() throws Exception {
		ActivityKbPhoto photos = openPhotos(0, 0, 0, 0);
		for (String side : new String[] { "front", "back", "left" }) takePicture(photos, "iv_" + side);
		// With three of four photos the upload is refused, and the dialog body ends with the label
		// of the side still missing.
		mPhone.tap("btn_pic_upload", -1);									// three of four: refused
		assertTrue(text(mPhone, "tv_dlg_body"), text(mPhone, "tv_dlg_body").endsWith("[우측]"));
		mPhone.tap("btn_dlg_ok", -1);

		takePicture(photos, "iv_right");
		assertEquals("[우측] 사진 등록 완료!", ShadowToast.getTextOfLatestToast());
		// Stopping the FTP stub makes this upload fail; it is restarted before the retry.
		TestReset.ftp.stop();												// the first try fails
		mPhone.tap("btn_pic_upload", -1);
		mPhone.tap("btn_dlg_ok", -1);
		until(mPhone, () -> "사진 업로드를 실패했습니다. 다시 시도해주세요.".equals(ShadowToast.getTextOfLatestToast()));
		TestReset.ftp.start();
		mPhone.tap("btn_pic_upload", -1);									// the retry sends all four
		mPhone.tap("btn_dlg_ok", -1);
		Button upload = (Button) photos.findViewById(R.id.btn_pic_upload);
		// Success disables the button and relabels it.
		until(mPhone, () -> !upload.isEnabled());
		assertEquals("탁송기사용 사진 전송(이미 전송 완료)", upload.getText().toString());
		for (String side : new String[] { "front", "back", "left", "right" })
			assertNotNull(side, get("/KBBohum/kbbohum_" + ORDER + "_" + side + ".jpg"));
		String state = get("/proc/apw_KB_ImgUploadGET?_OrderID=" + ORDER);
		// The web stub's state for ORDER must show the front and right sides as uploaded.
		assertTrue(state, state.contains("\"front_state\":1") && state.contains("\"right_state\":1"));
	}

	@Test
	public void photosOnTheServerAreShownAndOneIsDeleted() throws Exception {
		// A JPEG is stored straight through FTP with the stub's credentials, in passive binary
		// mode, so a front photo exists before the screen opens.
		FTPClient ftp = new FTPClient();
		ftp.connect(System.getProperty("ddriver.server"), 40020);
		ftp.login(FtpStub.USER, FtpStub.PASSWORD);
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();			// a photo already uploaded
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		ByteArrayInputStream jpeg = new ByteArrayInputStream(out.toByteArray());
		assertTrue(ftp.storeFile("kbbohum_" + ORDER + "_front.jpg", jpeg));
		ftp.disconnect();

		ActivityKbPhoto photos = openPhotos(1, 0, 0, 0);
		ImageView front = (ImageView) photos.findViewById(R.id.iv_front);
		Drawable placeholder = photos.getResources().getDrawable(R.drawable.loading);
		// Polls until the front view's drawable no longer shares the loading placeholder's
		// constant state.
		until(mPhone, () -> front.getDrawable().getConstantState() != placeholder.getConstantState());	// Glide loaded it
		// A side whose state is 1 offers its delete button.
		assertEquals(View.VISIBLE, photos.findViewById(R.id.btn_front_del).getVisibility());

		mPhone.tap("btn_front_del", -1);
		mPhone.tap("btn_dlg_ok", -1);
		assertEquals("전방사진 삭제가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		// Polls the web stub's state; a failed request counts as not yet.
		until(mPhone, () -> {
			try {
				return get("/proc/apw_KB_ImgUploadGET?_OrderID=" + ORDER).contains("\"front_state\":0");
			} catch (Exception e) {
				return false;
			}
		});
		// Once the photo is deleted its delete button is gone.
		assertEquals(View.GONE, photos.findViewById(R.id.btn_front_del).getVisibility());
	}
}
