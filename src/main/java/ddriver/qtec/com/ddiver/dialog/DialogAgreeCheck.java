/*
 * Shows a dimmed dialog with a caller-supplied title over a WebView that loads a fixed page, with
 * OK and cancel buttons. Both buttons do only what the caller's listeners do. Nothing here
 * dismisses the dialog, so a listener must call dismiss for it to close. The translucent,
 * title-less theme lets the layout draw its own frame.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;

public class DialogAgreeCheck extends Dialog {


    private WebView m_wv_agree;
    private TextView m_tv_title = null;
    private String m_str_path;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private String m_str_title;

    /**
     * singleListener ends up on OK and rightListener on cancel. A null listener leaves that button
     * without a click action.
     */
    public DialogAgreeCheck(Context context,String title, String path, View.OnClickListener singleListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mLeftClickListener = singleListener;
        mRightClickListener = rightListener;
        m_str_path = path;
        m_str_title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The window is dimmed behind the dialog at 0.8, where 1 would be fully black.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_agree_check);

        m_tv_title = (TextView)findViewById(R.id.tv_dlg_title);



        m_wv_agree = (WebView) findViewById(R.id.wv_agree);

        m_wv_agree.getSettings().setDefaultTextEncodingName("UTF-8");

        // Without a WebViewClient, link taps in the page would open an external browser.
        m_wv_agree.setWebViewClient(new WebViewClient());

        m_wv_agree.loadUrl("http://203.0.113.10:8001/rider");

        m_tv_title.setText(m_str_title);

        // The listeners are attached as given, with no wrapping, so a click goes straight to the
        // caller's code.
        findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(mRightClickListener);

    }


}
