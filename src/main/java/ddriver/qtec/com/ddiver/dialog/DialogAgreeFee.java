/*
 * Shows a dimmed dialog with a caller-supplied title above a WebView that loads a fixed fee page,
 * with OK and cancel buttons. The page can be zoomed by pinching. Both buttons only forward to the
 * caller's listeners and nothing here dismisses the dialog, so the caller decides when it closes.
 * All views are filled in onCreate, after the constructor has stored the title and listeners.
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

public class DialogAgreeFee extends Dialog {

    private WebView m_wv_agree;
    private TextView m_tv_title = null;
    private String m_str_path;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private String m_str_title;


    /**
     * singleListener is wired to OK and rightListener to cancel. Either may be null, which leaves
     * that button inert.
     */
    public DialogAgreeFee(Context context, String title, String path, View.OnClickListener singleListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mLeftClickListener = singleListener;
        mRightClickListener = rightListener;
        m_str_path = path;
        m_str_title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The window dims what lies behind it at 0.8, on a scale from 0 (none) to 1 (black).
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_agree_fee);

        m_tv_title = (TextView)findViewById(R.id.tv_dlg_title);



        m_wv_agree = (WebView) findViewById(R.id.wv_agree);

        m_wv_agree.getSettings().setDefaultTextEncodingName("UTF-8");

        // A plain WebViewClient keeps any navigation inside this WebView rather than launching a
        // browser.
        m_wv_agree.setWebViewClient(new WebViewClient());

        m_wv_agree.loadUrl("http://203.0.113.10:8001/rider/riderfee.htm");

        // Built-in zoom turns on pinch gestures, and hiding the display controls removes the
        // on-screen plus and minus buttons, so pinching is the only way to zoom.
        m_wv_agree.getSettings().setBuiltInZoomControls(true);
        m_wv_agree.getSettings().setDisplayZoomControls(false);



        m_tv_title.setText(m_str_title);

        // Click handling is entirely the caller's, including any dismiss.
        findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(mRightClickListener);

    }


}
