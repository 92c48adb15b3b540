/*
 * Puts one view in an overlay window and keeps it there from the first start command until the
 * service stops. Each start checks the overlay permission, adds the view only if none is shown,
 * then copies the two AppManager text fields into it. The close button calls stopSelf, and
 * onDestroy takes the view back out of the window, so one view lives from first start to stop.
 */
package ddriver.qtec.com.ddiver.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.AppManager;

/**
 * Dispatch (배차) popup shown over other apps with AppManager.m_window_popup_title and
 * m_window_popup_content. A new start while it is shown replaces the text; closing it stops the
 * service.
 */
public class BaechaService extends Service {

    private WindowManager mWindowManager;
    /**
     * Null while nothing is on screen; the null check in onStartCommand keeps the same view from
     * being added to the window twice.
     */
    private View mPopupView = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressLint("InflateParams")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Settings.canDrawOverlays(this)) {
            // Without the overlay permission the service ends at once, nothing is shown and the
            // system does not bring it back.
            stopSelf();
            return START_NOT_STICKY;
        }

        if (mPopupView == null) {
            mPopupView = LayoutInflater.from(this).inflate(R.layout.view_baecha_popup, null);
            mPopupView.findViewById(R.id.btn_baecha_popup_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping leads to onDestroy, which removes the view from the window.
                    stopSelf();
                }
            });

            // Full width and content height, centred on screen; FLAG_NOT_FOCUSABLE leaves key
            // input with the window underneath while the button still takes taps.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            mWindowManager.addView(mPopupView, params);
        }

        // Runs on every start, so a second start while the popup is up shows the fields' current
        // values in the same view.
        AppManager app = AppManager.getInstance();
        ((TextView) mPopupView.findViewById(R.id.tv_baecha_popup_title)).setText(app.m_window_popup_title);
        ((TextView) mPopupView.findViewById(R.id.tv_baecha_popup_content)).setText(app.m_window_popup_content);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when the permission branch stopped the service before any view was added.
        if (mPopupView != null) {
            mWindowManager.removeView(mPopupView);
            mPopupView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
