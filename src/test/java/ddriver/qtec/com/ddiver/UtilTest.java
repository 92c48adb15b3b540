package ddriver.qtec.com.ddiver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ddriver.qtec.com.ddiver.util.Util;

/** Distances and conversions of app coordinates (micro-degrees from 125°E / 33°N), money and phone formats. */
public class UtilTest {

	@Test
	public void distancesAndCoordinates() {
		// Seoul City Hall (37.5663N 126.9779E) to Busan City Hall (35.1798N 129.0750E): about 325 km.
		int seoulX = 1977900, seoulY = 4566300, busanX = 4075000, busanY = 2179800;
		assertEquals(325000, Util.ComparePositionRange(seoulX, seoulY, busanX, busanY), 1000);
		assertEquals(325000, Util.ComparePositionRangeDouble(busanX, busanY, seoulX, seoulY), 1000);
		// One degree along a meridian is 111.19 km.
		assertEquals(111194, Util.ComparePositionRange(1000000, 1000000, 1000000, 2000000));
		assertEquals(-1, Util.ComparePositionRange(0, seoulY, busanX, busanY));
		assertEquals(-1, Util.ComparePositionRange(seoulX, seoulY, busanX, 0));

		assertEquals(37.5663, Util.getLatitude(seoulY), 1e-9);
		assertEquals(126.9779, Util.getLongitude(seoulX), 1e-9);
	}

	@Test
	public void moneyAndPhoneNumbers() {
		assertEquals("1,234,567", Util.formatMoney(1234567));
		assertEquals("0", Util.formatMoney(0));
		assertEquals("-15,000", Util.formatMoney(-15000));

		assertEquals("010-1234-5678", Util.formatTelNumber("01012345678"));
		assertEquals("053-123-4567", Util.formatTelNumber("053-1234567"));
		assertEquals("02-1234-5678", Util.formatTelNumber("0212345678"));
		assertEquals("02-123-4567", Util.formatTelNumber("021234567"));
		assertEquals("1588-1234", Util.formatTelNumber("15881234"));
		assertEquals("0507-1234-5678", Util.formatTelNumber("050712345678"));
		assertEquals("12345", Util.formatTelNumber("12345"));
		assertEquals("", Util.formatTelNumber(null));
	}
}
