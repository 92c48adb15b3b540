package ddriver.qtec.com.ddiver.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import ddriver.qtec.com.ddiver.ActivityLoading;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * Foreground location service started after login. It follows the GPS and network providers,
 * keeps the last fix, plays the app's sounds and shows the floating button over other apps.
 * AppManager reaches it through setService/getService.
 */
public class BackgroundService extends Service {

    /**
     * The last fix in the app's units: micro-degrees east of 125°E (XPos) and north of 33°N
     * (YPos). bGps is true for a GPS fix and false for a network fix.
     */
    public static class GpsItem {
        public boolean bGps;
        public int XPos;
        public int YPos;
    }

    private static final String PREFS_NAME = "DDriverPrefs";
    private static final String CHANNEL_ID = "ddriver_location";
    private static final int NOTIFY_ID = 1;
    private static final long MIN_TIME = 1000;
    private static final long ALARM_PERIOD = 60 * 1000;

    private AppManager mApp;
    private DataManager mData;
    private SoundService mSound;
    private LocationManager mLocationManager;
    private WindowManager mWindowManager;
    private View mFloatingView = null;

    private final GpsItem mGpsItem = new GpsItem();
    private boolean m_bRecvLocation = false;
    private boolean m_bMock = false;
    private boolean m_bForeground = false;
    private long m_lastGpsTime = 0;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Switching GPS off is a GPS failure: the screens alert and end the app.
            if (LocationManager.GPS_PROVIDER.equals(provider))
                sendPosMessage(3);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = AppManager.getInstance();
        mData = DataManager.getInstance();
        mSound = new SoundService(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mApp.setService(this);

        // The loading screen commits this flag just before it starts the service.
        m_bForeground = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getBoolean(getString(R.string.key_foreground_service), true);
        if (m_bForeground) {
            // The alarm starts the service again if the system ends it; AlamCancel stops that
            // before a deliberate exit.
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ALARM_PERIOD, ALARM_PERIOD, getAlarmIntent());
        }

        requestLocationUpdate();

        if (ConfigManager.getInstance(getApplicationContext()).getItem().bFloating)
            onSetFloatingButton();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (m_bForeground)
            startForegroundNotify();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mListener);
        RemoveFloatingButton();
        mSound.release();
        mApp.setService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void AlamCancel() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmIntent());
    }

    public void onStopForeground() {
        m_bForeground = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    public GpsItem getGpsItem() {
        return mGpsItem;
    }

    /**
     * True when the last fix came from a mock provider.
     */
    public boolean isAllowMockLocation() {
        return m_bMock;
    }

    public boolean isGpsOn() {
        return LocationService.useGps(this);
    }

    /**
     * True once any fix has been received.
     */
    public boolean isRecvLocation() {
        return m_bRecvLocation;
    }

    /**
     * Registers again for the GPS and network providers. False when neither could be followed
     * (no such provider, or no location permission).
     */
    @SuppressLint("MissingPermission")
    public boolean requestLocationUpdate() {
        boolean bRequest = false;
        mLocationManager.removeUpdates(mListener);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!mLocationManager.getAllProviders().contains(provider))
                continue;
            try {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME, AppManager.GPS_UPDATE_RADIUS,
                        mListener, Looper.getMainLooper());
                bRequest = true;
            } catch (SecurityException e) {
                Log.d("Location", "no permission for " + provider);
            }
        }
        return bRequest;
    }

    public void onSoundPlay(SoundService.SoundName name) {
        mSound.play(name);
    }

    /**
     * Shows the floating button over other apps when the overlay permission is granted. Tapping
     * it brings the app to the front.
     */
    @SuppressLint("InflateParams")
    public void onSetFloatingButton() {
        if (mFloatingView != null || !Settings.canDrawOverlays(this))
            return;

        mFloatingView = LayoutInflater.from(this).inflate(R.layout.view_floating_button, null);
        mFloatingView.findViewById(R.id.btn_floating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getFrontIntent());
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.y = getResources().getDisplayMetrics().heightPixels / 4;
        mWindowManager.addView(mFloatingView, params);
    }

    public void RemoveFloatingButton() {
        if (mFloatingView == null)
            return;
        mWindowManager.removeView(mFloatingView);
        mFloatingView = null;
    }

    /**
     * A network fix is taken only while GPS has given none for TM_GPSCHECK. The first fix is sent
     * to the server at once and shown as arg1 2; later ones refresh the screens as arg1 1.
     */
    private void onLocation(Location location) {
        boolean bGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        long now = SystemClock.elapsedRealtime();
        if (bGps) {
            m_lastGpsTime = now;
        } else if (m_lastGpsTime != 0 && now - m_lastGpsTime < AppManager.TM_GPSCHECK) {
            return;
        }

        m_bMock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
        mApp.m_b_GpsCheck = !m_bMock;

        mGpsItem.bGps = bGps;
        mGpsItem.XPos = (int) Math.round((location.getLongitude() - 125) * 1000000);
        mGpsItem.YPos = (int) Math.round((location.getLatitude() - 33) * 1000000);
        mData.Locate.nX = mGpsItem.XPos;
        mData.Locate.nY = mGpsItem.YPos;

        if (!m_bRecvLocation) {
            m_bRecvLocation = true;
            mApp.sendLocationWithDelay();
            sendPosMessage(2);
        } else {
            sendPosMessage(1);
        }
    }

    private void sendPosMessage(int nFlag) {
        Message msg = mApp.getMessage(3500);
        msg.arg1 = nFlag;
        mApp.sendMessage(msg);
    }

    /**
     * The launcher's own intent: it brings the app's task to the front as it is, or starts the app
     * when no task is left.
     */
    private Intent getFrontIntent() {
        Intent intent = new Intent(this, ActivityLoading.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    private PendingIntent getAlarmIntent() {
        return PendingIntent.getForegroundService(this, 0, new Intent(this, BackgroundService.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startForegroundNotify() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW));

        PendingIntent content = PendingIntent.getActivity(this, 0, getFrontIntent(), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notify_text))
                .setContentIntent(content)
                .setOngoing(true)
                .build();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(NOTIFY_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            else
                startForeground(NOTIFY_ID, notification);
        } catch (SecurityException e) {
            // Without a location permission the service cannot be a location service.
            Log.d("Location", "startForeground: " + e.getMessage());
        }
    }
}
