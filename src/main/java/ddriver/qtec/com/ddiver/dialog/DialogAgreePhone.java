/*
 * Asks for consent to use the phone number. It shows a dimmed dialog with a WebView that loads a
 * fixed page, plus OK and cancel buttons. The back key is swallowed, so the dialog closes only
 * when the caller's listeners dismiss it.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ddriver.qtec.com.ddiver.R;

/**
 * 전화번호 이용 동의 다이얼로그
 */
public class DialogAgreePhone extends Dialog {

    private WebView m_wv_agree;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    /**
     * singleListener becomes the OK action and rightListener the cancel action.
     */
    public DialogAgreePhone(Context context, View.OnClickListener singleListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mLeftClickListener = singleListener;
        mRightClickListener = rightListener;
    }

    /**
     * super is not called, so Dialog's default cancel-on-back never runs.
     */
    @Override
    public void onBackPressed() {
        // 뒤로가기로 닫히지 않도록 무시
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Dims the screen behind the dialog to 0.8, where 1 means fully black.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_agree_phone);

        m_wv_agree = (WebView) findViewById(R.id.wv_agree);

        m_wv_agree.getSettings().setDefaultTextEncodingName("UTF-8");

        // This client keeps page navigation inside the WebView instead of opening an external
        // browser.
        m_wv_agree.setWebViewClient(new WebViewClient());

        m_wv_agree.loadUrl("http://203.0.113.10:8001/rider/simin/riderphone.htm");

        // Nothing else is attached to these buttons, so a null listener leaves that button with no
        // effect.
        findViewById(R.id.btn_dlg_ok).setOnClickListener(mLeftClickListener);
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(mRightClickListener);
    }


}
