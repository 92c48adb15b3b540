/*
 * Robolectric tests that log in through Phone against the DispatchServer returned by
 * TestReset.startServers, tap views by their id names, and then check toasts, the lines the server
 * received, DataManager and ConfigManager fields and activity results. until waits for a screen or
 * a condition to hold, because screens and server replies arrive over time rather than at once.
 */
package ddriver.qtec.com.ddiver;

import static ddriver.qtec.com.ddiver.ScreenJobsTest.lines;
import static ddriver.qtec.com.ddiver.ScreenJobsTest.text;
import static ddriver.qtec.com.ddiver.ScreenJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import stub.dispatch.DispatchServer;

/** Settings, the menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	DispatchServer mServer;
	/**
	 * A new Phone for each test; every test logs in first, directly or through menu().
	 */
	Phone mPhone;

	@Before
	public void setUp() {
		TestReset.reset();
		mServer = TestReset.startServers();
		mPhone = new Phone();
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	ActivityMenu menu() throws InterruptedException {
		mPhone.login();
		// Clears earlier toasts so getTextOfLatestToast reports only the ones shown from the menu
		// on.
		ShadowToast.reset();
		mPhone.tap("btn_order_menu", -1);
		return until(mPhone, ActivityMenu.class);
	}

	// ------------------------------------------------------------------ settings

	@Test
	public void settingsChangeThemeSoundAndTheFilterTheServerKeeps() throws Exception {
		mPhone.login();
		mPhone.tap("btn_setting", -1);
		ActivityOption option = until(mPhone, ActivityOption.class);

		((CheckBoxPreference) option.findPreference(option.getString(R.string.key_card_view))).setChecked(false);
		assertEquals("카드오더 숨김", ShadowToast.getTextOfLatestToast());
		// The hidden card filter reaches the server as command 1041 with fields 1 and 0.
		until(mPhone, () -> mServer.received().contains("1041\t1\t0"));

		((ListPreference) option.findPreference(option.getString(R.string.key_sound_auto))).setValue("6");
		Vibrator vibrator = (Vibrator) option.getSystemService(Context.VIBRATOR_SERVICE);
		// Auto sound value 6 gives a vibration of 2000 ms.
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());		// "진동 2초"

		((ListPreference) option.findPreference(option.getString(R.string.key_theme))).setValue("1");
		assertEquals("현재 테마는 '블랙 테마' 입니다.", ShadowToast.getTextOfLatestToast());
		mPhone.back();
		// Lets the back press take effect before nTheme is read.
		mPhone.run(200);
		assertEquals(1, ConfigManager.getInstance(option).getItem().nTheme);
		mPhone.tap("btn_order_menu", -1);
		ActivityMenu menu = until(mPhone, ActivityMenu.class);
		ColorDrawable close = (ColorDrawable) menu.findViewById(R.id.btn_menu_close).getBackground();
		assertEquals(menu.getResources().getColor(R.color.Menu_Btn_Theme_00), close.getColor());

		// The next start keeps the theme; sort order and auto call always start as distance and off.
		ConfigManager.getInstance(menu).getItem().nOrderSort = 2;
		DataManager.getInstance().Locate.bAutoCall = true;
		ConfigManager.getInstance(menu).commit();
		// After the commit and a reset the theme comes back as 1, the nOrderSort of 2 comes back
		// as 1, and bAutoCall comes back false although it was set true.
		TestReset.reset();
		ConfigManager.Item item = ConfigManager.getInstance(menu).getItem();
		assertEquals(1, item.nTheme);
		assertEquals(1, item.nOrderSort);
		assertFalse(item.bAutoCall);
	}

	// ------------------------------------------------------------------ menu and its screens

	@Test
	public void moneyAndStatementListsShowTheirViews() throws Exception {
		menu();
		mPhone.tap("btn_menu_money_list", -1);
		Activity money = until(mPhone, ActivityMoneyList.class);
		// The money screen counts as loaded once the report field ends in " 원".
		until(mPhone, () -> text(mPhone, "et_report_11").endsWith(" 원"));
		assertEquals(View.GONE, money.findViewById(R.id.rb_tongjang_search2).getVisibility());

		mPhone.back();
		until(mPhone, ActivityMenu.class);
		mPhone.tap("btn_menu_tongjang_list", -1);
		Activity statement = until(mPhone, ActivityTongjangList.class);
		assertEquals(View.GONE, statement.findViewById(R.id.rb_rider_report).getVisibility());
		ListView rows = (ListView) statement.findViewById(R.id.lv_items_tongjang);
		until(mPhone, () -> rows.getCount() > 0);					// searched on opening
		// The toast after the search on opening starts with "총 [ ".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("총 [ "));
	}

	@Test
	public void siteCallNeedsBothPlacesThenSends5003() throws Exception {
		menu();
		mPhone.tap("btn_menu_order_new", -1);
		Activity call = until(mPhone, ActivitySiteCall.class);
		// The 5003 count before any tap, so the later checks compare against it rather than
		// against zero.
		int sent = lines(mServer, "5003");
		mPhone.type("et_site_smemo", "동인동");
		mPhone.type("et_site_dmemo", "삼");
		// With the destination "삼" the add is refused with msg_site_call_input and no new 5003
		// line is sent.
		mPhone.tap("btn_site_add", -1);
		assertEquals(call.getString(R.string.msg_site_call_input), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, lines(mServer, "5003"));

		mPhone.type("et_site_dmemo", "삼덕동");
		mPhone.tap("btn_site_add", -1);
		assertTrue(call.isFinishing());
		until(mPhone, () -> lines(mServer, "5003") == sent + 1);
		// The call goes out as 5003 with the start and destination texts as tab-separated fields.
		assertTrue(mServer.received().contains("5003\t동인동\t삼덕동"));
		// Each list line in state 4 for the test phone carries its id as the second
		// space-separated field, which is sent back in a done command.
		for (String l : mServer.command("list").split("\n"))			// the driver is free again for the next test
			if (l.contains("state 4 " + Phone.PHONE)) mServer.command("done " + l.split(" ")[1]);
	}

	@Test
	public void locateListNamesThePlaceAndMyLocateShowsIt() throws Exception {
		mPhone.login();
		mPhone.tap("btn_locate_selected", -1);
		ActivityLocateList list = until(mPhone, ActivityLocateList.class);
		((Spinner) list.findViewById(R.id.sp_locate_gu)).setSelection(1);		// 중구
		ListView areas = (ListView) list.findViewById(R.id.lv_locate_area);
		// Picking the second gu reloads the area list to two rows.
		until(mPhone, () -> areas.getCount() == 2);
		// Tapping row 1 and confirming sets Locate.Name to 삼덕동 and closes the list with RESULT_OK.
		mPhone.tap("lv_locate_area", 1);
		mPhone.tap("btn_dlg_ok", -1);
		assertEquals("삼덕동", DataManager.getInstance().Locate.Name);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The test then waits for a 3501 line and for ActivityOrder to be on top.
		until(mPhone, () -> lines(mServer, "3501") > 0 && mPhone.top() instanceof ActivityOrder);

		// This fix appears after a refresh as "GPS" and the coordinates with six decimals.
		mPhone.gps(35.8700, 128.6030);
		mPhone.tap("btn_order_menu", -1);
		until(mPhone, ActivityMenu.class);
		mPhone.tap("btn_menu_my_locate", -1);
		until(mPhone, ActivityMyLocate.class);
		mPhone.tap("btn_my_locate_refresh", -1);
		until(mPhone, () -> text(mPhone, "tv_my_locate_gps").equals("GPS\n35.870000, 128.603000"));
		assertEquals("삼덕동", text(mPhone, "tv_my_locate_name"));
	}

	@Test
	public void costUpdateRefusesZeroThenSetsTheFare() throws Exception {
		mPhone.login();
		// Set before the screen opens, so it shows the current fare as "15,000원".
		DataManager.getInstance().Detail.Cost = 15000;
		mPhone.start(new Intent(mPhone.app, ActivityCostUpdate.class));
		Activity cost = until(mPhone, ActivityCostUpdate.class);
		assertEquals("15,000원", text(mPhone, "tv_cost_now"));
		mPhone.type("et_cost_new", "0");
		// A new fare of 0 is refused with the msg_cost_input toast.
		mPhone.tap("btn_cost_ok", -1);
		assertEquals(cost.getString(R.string.msg_cost_input), ShadowToast.getTextOfLatestToast());
		mPhone.type("et_cost_new", "23000");
		// A fare of 23000 is stored in Detail.Cost, and the screen finishes with RESULT_OK.
		mPhone.tap("btn_cost_ok", -1);
		assertEquals(23000, DataManager.getInstance().Detail.Cost);
		assertEquals(Activity.RESULT_OK, shadowOf(cost).getResultCode());
		assertTrue(cost.isFinishing());
	}

	@Test
	public void accidentCallDialsTheInsurerAfterConfirm() throws Exception {
		menu();
		mPhone.tap("btn_accident_call", -1);
		assertEquals("보험사 사고접수 번호로 연결합니다.", text(mPhone, "tv_dlg_body"));
		mPhone.tap("btn_dlg_ok", -1);
		// ACTION_CALL places the call directly instead of opening the dialer first.
		Intent call = shadowOf(mPhone.app).peekNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0535550112", call.getDataString());
	}
}
