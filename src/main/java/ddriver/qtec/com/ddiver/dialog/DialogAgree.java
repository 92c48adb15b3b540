/*
 * Shows a dimmed dialog with a caller-supplied title above a WebView that loads a fixed web page,
 * closed by a single OK button. The constructor only stores the title. onCreate builds the window,
 * fills the views and wires the button, so the title must be passed in before the dialog is first
 * shown.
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

public class DialogAgree extends Dialog {

    private WebView m_wv_agree;
    private TextView m_tv_title = null;
    private String m_str_path;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private String m_str_title;


    public DialogAgree(Context context, String title, String path) {
        super(context);

        m_str_path = path;
        m_str_title = title;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // FLAG_DIM_BEHIND with dimAmount 0.8 darkens whatever is behind the dialog, on a scale
        // where 0 is no dimming and 1 is fully black.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.dialog_agree);

        m_tv_title = (TextView)findViewById(R.id.tv_dlg_title);



        m_wv_agree = (WebView) findViewById(R.id.wv_agree);

        m_wv_agree.getSettings().setDefaultTextEncodingName("UTF-8");

        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to a browser app.
        m_wv_agree.setWebViewClient(new WebViewClient());

        m_wv_agree.loadUrl("http://203.0.113.10:8001/rider");

        // A null title leaves the title view empty.
        m_tv_title.setText(m_str_title);

        // OK only dismisses the dialog, so the caller gets no callback from it.
        findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


}
