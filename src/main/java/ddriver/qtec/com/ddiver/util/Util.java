package ddriver.qtec.com.ddiver.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Shared helpers. Positions are ints in millionths of a degree, offset from 125°E (x) and
 * 33°N (y); 0 means no position. Distances are metres.
 */
public class Util {
	private static final double EARTH_RADIUS = 6371000.0;	// m

	public static double getLatitude(int y) {
		return 33 + (y / 1000000.0);
	}

	public static double getLongitude(int x) {
		return 125 + (x / 1000000.0);
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(int x1, int y1, int x2, int y2) {
		double lat1 = Math.toRadians(getLatitude(y1));
		double lat2 = Math.toRadians(getLatitude(y2));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(getLongitude(x2) - getLongitude(x1));
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/** Distance in whole metres, or -1 when either point has no position. */
	public static int ComparePositionRange(int x1, int y1, int x2, int y2) {
		if(x1 == 0 || y1 == 0 || x2 == 0 || y2 == 0)
			return -1;
		return (int) distance(x1, y1, x2, y2);
	}

	/** Distance in metres. */
	public static float ComparePositionRangeDouble(int x1, int y1, int x2, int y2) {
		return (float) distance(x1, y1, x2, y2);
	}

	/** 23000 gives "23,000". */
	public static String formatMoney(long money) {
		return String.format(Locale.KOREA, "%,d", money);
	}

	/** Korean phone number with dashes: 02-123-4567, 010-1234-5678, 1588-1234. Others unchanged. */
	public static String formatTelNumber(String tel) {
		if(tel == null) return "";
		String n = tel.replaceAll("[^0-9]", "");
		int len = n.length();
		if(n.startsWith("02") && (len == 9 || len == 10))
			return n.substring(0, 2) + "-" + n.substring(2, len - 4) + "-" + n.substring(len - 4);
		if(len == 8 && !n.startsWith("0"))
			return n.substring(0, 4) + "-" + n.substring(4);
		if(n.startsWith("050") && len == 12)
			return n.substring(0, 4) + "-" + n.substring(4, 8) + "-" + n.substring(8);
		if(n.startsWith("0") && (len == 10 || len == 11))
			return n.substring(0, 3) + "-" + n.substring(3, len - 4) + "-" + n.substring(len - 4);
		return tel;
	}

	/** The device's own number in the 010… form, or "" when it is unknown or not permitted. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getPhoneNumber(Context context) {
		try {
			if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
					&& context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				return "";
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			if(number == null) return "";
			number = number.replaceAll("[^0-9+]", "");
			if(number.startsWith("+82")) number = "0" + number.substring(3);
			return number;
		} catch(SecurityException e) {
			return "";
		}
	}

	public static int getDp(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Day key yyyyMMdd of a "yyyyMMddHHmm" time, or 0 if the text is not such a time. */
	public static int getDayKey(String time) {
		if(time == null || time.length() < 8) return 0;
		try {
			return Integer.parseInt(time.substring(0, 8));
		} catch(NumberFormatException e) {
			return 0;
		}
	}
}
