package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import ddriver.qtec.com.ddiver.dialog.DialogAgreeCheck;
import ddriver.qtec.com.ddiver.dialog.DialogAgreeFee;
import ddriver.qtec.com.ddiver.dialog.DialogAgreePhone;
import ddriver.qtec.com.ddiver.dialog.DialogAgreeRegulation;
import ddriver.qtec.com.ddiver.dialog.DialogDefault;
import ddriver.qtec.com.ddiver.dialog.DialogUpdateNotice;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.service.BackgroundService;
import ddriver.qtec.com.ddiver.service.BaechaService;
import stub.dispatch.DispatchServer;

/** Start-up, login, staying connected, exit, sounds and services, update notice. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * The same server object in every test, because TestReset.startServers creates it only while
	 * its static field is still null.
	 */
	DispatchServer dispatch;

	@Before
	public void setUp() {
		TestReset.reset();
		dispatch = TestReset.startServers();
	}

	@After
	public void tearDown() {
		// Stops the app's timers and closes its socket before the next test begins.
		TestReset.reset();
	}

	@Test
	public void startAndLogIn() throws Exception {
		String phoneNo = "01055501234";
		// The driver must be registered first, because settleFee looks the driver up by phone
		// number in the server's driver table.
		dispatch.command("driver " + phoneNo + " 박기사");
		TestReset.settleFee(phoneNo);
		Phone phone = phone(phoneNo);
		phone.launch();
		List<Class<?>> seen = new ArrayList<>();
		// Every consent page accepted on the way is recorded in seen, and the next assertion
		// checks that order.
		startUp(phone, () -> phone.top() instanceof ActivityOrder, seen);

		assertTrue(phone.top() instanceof ActivityOrder);
		assertEquals(List.of(DialogAgreePhone.class, DialogAgreeCheck.class, DialogAgreeFee.class, DialogAgreeRegulation.class), seen);
		assertTrue(TestReset.waitFor(() -> TestReset.web.hasConsent(phoneNo, 1) && TestReset.web.hasConsent(phoneNo, 2)));	// recorded by the consent requests, which may still be under way
		// 0 is PackageManager.PERMISSION_GRANTED, so startUp's grant reached the location
		// permission.
		assertEquals(0, phone.app.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION));
		// The last tab field is 0 on this first login; staysConnected expects 1 on the login that
		// follows a lost link.
		assertTrue(lines("1000").contains("1000\t" + phoneNo + "\t" + android.os.Build.MODEL + "\t" + AppManager.APPCODE + "\t"
				+ AppManager.VERSION + "\t" + AppManager.getInstance().m_fcm_token + "\t0"));
		assertTrue(DataManager.getInstance().Login.bLogin);
		assertEquals(6, DataManager.getInstance().ListGu.size());
	}

	/** A declined consent page ends the app; a phone the server does not know sees its refusal, and OK ends the app. */
	@Test
	public void declinedConsentOrRefusedLoginEndsTheApp() throws Exception {
		Phone phone = new Phone();
		phone.launch();
		// Lets the first dialog appear before it is inspected.
		phone.run(300);
		assertTrue(dialog(phone) instanceof DialogAgreePhone);
		// Cancelling the first consent page has to end the process; endsProcess turns the exit
		// into true.
		assertTrue(endsProcess(() -> phone.tap("btn_dlg_cancel", -1)));
		assertTrue(phone.top().isFinishing());

		// The second half needs fresh singletons, so it does not inherit the first phone's state.
		TestReset.reset();
		Phone stranger = phone("01000000000");
		stranger.launch();
		// seen is null because only the refusal dialog matters here; startUp stops at the first
		// DialogDefault.
		startUp(stranger, () -> dialog(stranger) instanceof DialogDefault, null);
		assertTrue(stranger.top() instanceof ActivityLoading);
		assertEquals("접속거부", text(dialog(stranger), "tv_dlg_title"));
		assertTrue(text(dialog(stranger), "tv_dlg_body").startsWith("등록되지 않은 기사입니다."));
		assertTrue(AppManager.getInstance().m_bLoginFail);
		// The extra looper run lets posted work that ends the process happen inside the step.
		assertTrue(endsProcess(() -> { stranger.tap("btn_dlg_ok", -1); stranger.run(200); }));
	}

	@Test
	public void staysConnected() throws Exception {
		Phone phone = new Phone();
		// Only lines after this mark count, so lines from earlier tests or from start-up cannot
		// satisfy since.
		int mark = dispatch.received().size();
		phone.login();
		assertTrue(since(mark, "3500\t"));				// the position goes out with the login
		mark = dispatch.received().size();
		// 5300 ms is just past the 5 s keep-alive interval.
		phone.run(5300);
		assertTrue(since(mark, "3000"));				// keep-alive after 5 s

		// The server side closes the link: the app logs in again by itself, with no dialog.
		mark = dispatch.received().size();
		dispatch.stop();
		startAgain();
		int from = mark;
		// The lambda needs an effectively final copy of mark.
		assertTrue(TestReset.waitFor(() -> since(from, "1000\t01012345678\t")));
		// The newest login line decides the reconnect flag, not an earlier one.
		String login = lines("1000").get(lines("1000").size() - 1);
		assertTrue(login, login.endsWith("\t1"));
		phone.run(300);
		assertEquals(1, AppManager.getInstance().m_nReConnectedCnt);
		assertTrue(phone.top() instanceof ActivityOrder);
		assertTrue(phone.dialogs().isEmpty());
		mark = dispatch.received().size();
		phone.run(5300);
		assertTrue(since(mark, "3000"));				// the timers run again on the new link
	}

	/** Before login the link error opens 종료 / 재접속 at once: reconnect logs in; after the limit, 종료 ends the app. */
	@Test
	public void linkErrorDialogReconnectsOrExits() throws Exception {
		Phone phone = new Phone();
		// The server is stopped before launch, so the app's first connection attempt fails and the
		// link-error dialog opens.
		dispatch.stop();
		try {
			phone.launch();
			startUp(phone, () -> dialog(phone) instanceof DialogDefault, null);
		} finally {
			// Restarts the server even if startUp throws, so later tests are not left without it.
			startAgain();
		}
		Dialog d = dialog(phone);
		assertEquals("네트워크 장애", text(d, "tv_dlg_title"));
		assertTrue(text(d, "tv_dlg_body").startsWith("서버연결에 실패하였습니다."));
		assertEquals("종료", text(d, "btn_dlg_cancel"));
		assertEquals("재접속", text(d, "btn_dlg_ok"));
		phone.tap("btn_dlg_ok", -1);
		// Polls for at most 30 runs of 100 ms, that is 3 s of looper time.
		for(int n = 0; n < 30 && !(phone.top() instanceof ActivityOrder); n++) phone.run(100);
		assertTrue(phone.top() instanceof ActivityOrder);

		// Presets the reconnect count to 20, so the next lost link takes the path the method
		// comment calls after the limit.
		AppManager.getInstance().m_nReConnectedCnt = 20;
		dispatch.stop();
		startAgain();
		for(int n = 0; n < 30 && !(dialog(phone) instanceof DialogDefault); n++) phone.run(100);
		assertEquals("네트워크 장애", text(dialog(phone), "tv_dlg_title"));
		assertTrue(endsProcess(() -> { phone.tap("btn_dlg_cancel", -1); phone.run(200); }));
	}

	@Test
	public void exitFromTheOrderScreen() throws Exception {
		Phone phone = new Phone();
		phone.login();
		phone.back();
		assertEquals(phone.app.getString(R.string.label_app_exit_title), text(dialog(phone), "tv_dlg_title"));
		assertTrue(endsProcess(() -> { phone.tap("btn_dlg_ok", -1); phone.run(200); }));
		// (?s) lets . cross newlines, so the driver's line can sit anywhere in the list output;
		// the wait ends once it is no longer shown online.
		assertTrue(TestReset.waitFor(() -> !dispatch.command("list").matches("(?s).*driver 01012345678 [^\n]* online.*")));	// the link closed first

		assertTrue(phone.top() instanceof ActivityLoading && phone.top().isFinishing());
		assertTrue(phone.app.getSharedPreferences("DDriverPrefs", Context.MODE_PRIVATE).getBoolean("key_Exit", false));
		// The exit also stopped BackgroundService.
		Intent stopped = shadowOf(phone.app).getNextStoppedService();
		assertEquals(BackgroundService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void soundsServiceAndDispatchPopup() throws Exception {
		Phone phone = new Phone();
		ActivityOrder order = phone.login();
		BackgroundService service = (BackgroundService) phone.services.get(BackgroundService.class);
		assertNotNull(service);
		assertSame(service, AppManager.getInstance().getService());

		// A GPS fix goes to the server, which answers with the place name.
		int mark = dispatch.received().size();
		// The last line checked below carries the values this fix produced.
		phone.gps(35.8700, 128.6030);
		phone.run(800);
		assertTrue(since(mark, "3500\t3603000\t2870000\t1\t0"));
		assertTrue(TestReset.waitFor(() -> "대구 중구 동인동".equals(DataManager.getInstance().Locate.Name)));

		// A new order rings the manual-order sound; settings 5-7 vibrate instead.
		android.media.SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mSound"), "mPool");
		dispatch.command("order 동인동 삼덕동 15000");
		assertTrue(TestReset.waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.order3)));
		// 6 lies in the 5 to 7 range, so the next order is expected to vibrate for 2000 ms instead
		// of playing a sound.
		order.mConfig.nSoundSudong = 6;
		dispatch.command("order 동인동 삼덕동 16000");
		Vibrator vib = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(TestReset.waitFor(() -> shadowOf(vib).getMilliseconds() == 2000));

		// A dispatch notification opens the popup service over other apps.
		dispatch.command("notify 01012345678 배차|배차알림|동인동 → 삼덕동");
		phone.run(300);
		assertNotNull(phone.services.get(BaechaService.class));
		View popup = null;
		// Looks through every view added by the window manager and keeps the last one that holds
		// the popup title.
		for(View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) phone.app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if(Phone.find(v, "tv_baecha_popup_title") != null) popup = v;
		assertNotNull(popup);
		assertEquals("배차알림", ((TextView) Phone.find(popup, "tv_baecha_popup_title")).getText().toString());
		assertEquals("동인동 → 삼덕동", ((TextView) Phone.find(popup, "tv_baecha_popup_content")).getText().toString());
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.autofail));
	}

	@Test
	public void tooOldAppShowsTheUpdateNotice() throws Exception {
		Phone phone = new Phone();
		// One above the app's own version forces the update notice; the finally block restores it
		// so that later logins pass.
		dispatch.command("config minver " + (AppManager.VERSION + 1));
		try {
			phone.launch();
			startUp(phone, () -> dialog(phone) instanceof DialogUpdateNotice, null);
		} finally {
			dispatch.command("config minver " + AppManager.VERSION);
		}
		assertTrue(phone.top() instanceof ActivityLoading);
		assertFalse(DataManager.getInstance().Login.bLogin);
		phone.tap("btn_update_store", -1);
		assertEquals("market://details?id=" + phone.app.getPackageName(), shadowOf(phone.app).getNextStartedActivity().getDataString());
		phone.tap("btn_update_home", -1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(phone.app).getNextStartedActivity().getAction());
		assertTrue(endsProcess(() -> phone.tap("btn_update_exit", -1)));
	}

	// ---------------------------------------------------------------- helpers

	interface Step { void run() throws Exception; }

	/** Runs a step and tells whether the app ended its process (System.exit) in it. */
	static boolean endsProcess(Step step) throws Exception {
		// The replacement permits every permission check and throws only from checkExit; the old
		// manager is put back in finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission p) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			step.run();
			return false;
		} catch(RuntimeException e) {
			// The exit exception may arrive wrapped, so the cause chain is walked; any other
			// exception is rethrown.
			for(Throwable t = e; t != null; t = t.getCause())
				if(t instanceof SecurityException && t.getMessage().startsWith("exit")) return true;
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** Starts the stopped dispatch stand-in again once its old listener has let go of the port. */
	void startAgain() throws Exception {
		// Retries every 20 ms and rethrows the BindException on the 101st failure, after about 2
		// s.
		for(int n = 0; ; n++) {
			try {
				dispatch.start();
				return;
			} catch(java.net.BindException e) {
				if(n == 100) throw e;
				Thread.sleep(20);
			}
		}
	}

	static Phone phone(String number) {
		Phone phone = new Phone();
		// Sets the SIM line number that the app reads as the driver's phone number.
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
		return phone;
	}

	/** Allows each request and accepts each consent page until done holds. */
	static void startUp(Phone phone, BooleanSupplier done, List<Class<?>> seen) throws InterruptedException {
		// Runs at most 60 rounds of 200 ms and returns even if done never holds, so callers assert
		// afterwards. Permission requests come before dialogs, and only dialogs whose class name
		// starts with DialogAgree are accepted.
		phone.run(300);
		for(int n = 0; n < 60 && !done.getAsBoolean(); n++) {
			Dialog d = dialog(phone);
			if(phone.asks()) phone.grant();
			else if(d != null && d.getClass().getSimpleName().startsWith("DialogAgree")) {
				if(seen != null) seen.add(d.getClass());
				phone.agree();
			}
			phone.run(200);
		}
	}

	static Dialog dialog(Phone phone) {
		List<Dialog> all = phone.dialogs();
		// Returns the newest dialog, or null when there is none, so callers' instanceof checks
		// then give false.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	static String text(Dialog d, String id) {
		return ((TextView) Phone.find(d.getWindow().getDecorView(), id)).getText().toString();
	}

	List<String> lines(String cmd) {
		List<String> out = new ArrayList<>();
		// Matching the exact command or the command plus a tab keeps "1000" from matching a line
		// such as "10001".
		for(String l : dispatch.received()) if(l.equals(cmd) || l.startsWith(cmd + "\t")) out.add(l);
		return out;
	}

	boolean since(int mark, String prefix) {
		List<String> all = dispatch.received();
		// mark must not exceed the log's current size, or subList throws.
		for(String l : all.subList(mark, all.size())) if(l.startsWith(prefix)) return true;
		return false;
	}
}
