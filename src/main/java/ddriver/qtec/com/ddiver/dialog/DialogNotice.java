package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;

/**
 * A notice or memo: title, date and body, with one OK button that only runs the listener, so the
 * listener has to dismiss the dialog.
 */
public class DialogNotice extends Dialog {

    private String mTitle;
    private String mBody;
    private String mDate;
    private View.OnClickListener mOkListener;

    /**
     * The callers (memo, notice events 6 and 2003) pass title, body and date in this order.
     */
    public DialogNotice(Context context, String title, String body, String date, View.OnClickListener okListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTitle = title;
        mBody = body;
        mDate = date;
        mOkListener = okListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_notice);

        ((TextView) findViewById(R.id.tv_dlg_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_dlg_date)).setText(mDate);
        ((TextView) findViewById(R.id.tv_dlg_body)).setText(mBody);

        findViewById(R.id.btn_dlg_ok).setOnClickListener(mOkListener);
    }
}
