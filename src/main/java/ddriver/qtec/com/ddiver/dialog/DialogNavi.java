/*
 * Shows a dimmed chooser of navigation apps for one named point of an order and forwards the pick
 * to the order-detail screen that opened it. The constructor keeps the point's name and
 * coordinates. onCreate builds the view and picks the title from mApp.nType. onClick closes the
 * dialog first and then calls the matching ActivityOrderDetail launcher.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.ActivityOrderDetail;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * Offers the navigation apps for one point of the order (mApp.nType 0 = start, 1 = destination).
 * Each choice closes the dialog and has the detail screen launch that app for the point.
 */
public class DialogNavi extends Dialog implements View.OnClickListener {

    /**
     * The opening context, cast in the constructor; building the dialog from any context that is
     * not an ActivityOrderDetail throws ClassCastException there.
     */
    private ActivityOrderDetail mActivity;
    private AppManager mApp;
    private String mName;
    /**
     * Coordinates handed unchanged to the launchers; Google Maps gets only these, while Kakao and
     * TMap also get mName.
     */
    private int mX;
    private int mY;

    public DialogNavi(Context context, DataManager data, AppManager app, String name, int x, int y) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mActivity = (ActivityOrderDetail) context;
        mApp = app;
        mName = name;
        mX = x;
        mY = y;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh LayoutParams carries only the dim flag and a dim amount of 0.8 into the window,
        // darkening what lies behind.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_navi);

        ((TextView) findViewById(R.id.tv_dlg_title)).setText(mApp.nType == 0 ? R.string.label_navi_start : R.string.label_navi_dest);
        ((TextView) findViewById(R.id.tv_dlg_body)).setText(mName);

        findViewById(R.id.btn_navi_kakao).setOnClickListener(this);
        findViewById(R.id.btn_navi_tmap).setOnClickListener(this);
        findViewById(R.id.btn_navi_google).setOnClickListener(this);
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the id check means the cancel button, which matches no branch below,
        // only closes the dialog, and an app launch starts with the dialog already gone.
        dismiss();

        int nID = v.getId();
        if (nID == R.id.btn_navi_kakao)
            mActivity.onOpenKakaoNavi(mName, mX, mY);
        else if (nID == R.id.btn_navi_tmap)
            mActivity.onOpenTMap(mName, mX, mY);
        else if (nID == R.id.btn_navi_google)
            mActivity.onOpenGoogleMap(mX, mY);
    }
}
