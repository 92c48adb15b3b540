package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.manager.DataManager;

/** Settings saved by commit() come back on the next start, with the radii and modes mirrored in DataManager.Locate. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Before
	public void setUp() {
		TestReset.reset();
	}

	@After
	public void tearDown() {
		TestReset.reset();
	}

	@Test
	public void committedSettingsAreLoadedAgain() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConfigManager.Item item = ConfigManager.getInstance(ctx).getItem();
		DataManager.ObjLocate loc = DataManager.getInstance().Locate;
		assertEquals(200, loc.nOrderSuDongRadius);		// defaults reach Locate
		assertTrue(loc.bViewCall);

		item.nTextSize = 30;
		item.nTheme = 1;
		item.bCardOrderView = false;
		item.bAgreeRegulation = true;
		item.nOrderSort = 2;
		item.nOrderSudongRadius = 999;					// Locate's value wins on commit
		loc.nOrderSuDongRadius = 500;
		loc.nSupportAutoRadius = 700;
		loc.bViewCall = false;
		loc.bAutoCall = true;
		ConfigManager.getInstance(ctx).commit();

		TestReset.reset();
		item = ConfigManager.getInstance(ctx).getItem();
		loc = DataManager.getInstance().Locate;
		assertEquals(30, item.nTextSize);
		assertEquals(1, item.nTheme);
		assertFalse(item.bCardOrderView);
		assertTrue(item.bAgreeRegulation);
		assertEquals(500, item.nOrderSudongRadius);
		assertEquals(500, loc.nOrderSuDongRadius);
		assertEquals(700, loc.nSupportAutoRadius);
		assertFalse(loc.bViewCall);
		// Sort order and auto call always start as distance and off.
		assertEquals(1, item.nOrderSort);
		assertFalse(item.bAutoCall);
		assertFalse(loc.bAutoCall);
	}
}
