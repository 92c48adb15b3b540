package ddriver.qtec.com.ddiver.service;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location helpers shared by the start-up checks and BackgroundService.
 */
public class LocationService {

    /**
     * True when the GPS provider ("GPS 위성 사용") is switched on in the system settings.
     */
    public static boolean useGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
