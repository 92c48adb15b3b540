/*
 * Shows a dimmed update prompt that cannot be cancelled, and hands each tap to the caller's store,
 * homepage or exit listener.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import ddriver.qtec.com.ddiver.R;

/**
 * A forced-update notice with three buttons: store, homepage and exit. The buttons only run their
 * listeners, and the dialog cannot be cancelled.
 */
public class DialogUpdateNotice extends Dialog {

    private View.OnClickListener mStoreListener;
    private View.OnClickListener mHomeListener;
    private View.OnClickListener mExitListener;

    public DialogUpdateNotice(Context context, View.OnClickListener storeListener,
                              View.OnClickListener homeListener, View.OnClickListener exitListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mStoreListener = storeListener;
        mHomeListener = homeListener;
        mExitListener = exitListener;
        // Set in the constructor, before show, so back and outside taps never close it; only a
        // listener that calls dismiss or ends the screen removes the prompt.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Same dimming as the other dialogs: only FLAG_DIM_BEHIND and a dim of 0.8 are set on a
        // fresh LayoutParams.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_update_notice);

        // The listeners get the tapped button, not the dialog, so a listener that must close the
        // prompt needs its own reference to it.
        findViewById(R.id.btn_update_store).setOnClickListener(mStoreListener);
        findViewById(R.id.btn_update_home).setOnClickListener(mHomeListener);
        findViewById(R.id.btn_update_exit).setOnClickListener(mExitListener);
    }
}
