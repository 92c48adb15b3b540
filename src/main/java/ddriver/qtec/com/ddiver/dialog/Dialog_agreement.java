/*
 * Shows an insurer consent page in a dimmed dialog. On agreement it posts the confirmation
 * procedure with the phone number, driver id, proxy type and a check flag. The public constructor
 * picks the contract title, item and apw_KB_RequestInfo_4, and the protected one lets a subclass
 * supply its own. Any reply, success or failure, closes the dialog.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.http.HttpManager;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.util.Util;

/**
 * The insurer's contract consent page (계약체결동의, mData.KB_URL_ITEM) in a WebView. Agreeing
 * confirms it through mHttp, as the insurer's return link does, and the reply closes the dialog.
 */
public class Dialog_agreement extends Dialog implements IHttpEvent {

    private HttpManager mHttpMgr;
    private String m_str_title;
    private DataManager.ObjKbUrl mItem;
    private Procedure mProcedure;

    public Dialog_agreement(Context context, HttpManager http, DataManager data) {
        // data.KB_URL_ITEM is read here, once. HttpManager replaces that field with a new object
        // on each apw_KB_RequestInfo_4 reply, so build the dialog after the reply it should show.
        this(context, http, "계약체결동의", data.KB_URL_ITEM, Procedure.apw_KB_RequestInfo_4);
    }

    protected Dialog_agreement(Context context, HttpManager http, String title, DataManager.ObjKbUrl item, Procedure procedure) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mHttpMgr = http;
        m_str_title = title;
        mItem = item;
        mProcedure = procedure;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_kb_agreement);

        ((TextView) findViewById(R.id.tv_dlg_title)).setText(m_str_title);

        WebView wv = (WebView) findViewById(R.id.wv_agree);
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(mItem.URL);

        findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending so a second tap cannot post a duplicate. It is never
                // re-enabled, because onReceiveEvent dismisses on every reply.
                v.setEnabled(false);
                // _Type is 0 only when proxy_code is exactly "D01", and 1 for anything else, empty
                // included. The reply is parsed as an ObjKbUrl and replaces the stored DataManager
                // item before onReceiveEvent runs.
                mHttpMgr.send(Dialog_agreement.this, mProcedure, false, false, false,
                        new String[] {
                        "_RPda=" + Util.getPhoneNumber(getContext()),
                        "_IP=" + mItem.driver_id,
                        "_Type=" + ("D01".equals(mItem.proxy_code) ? "0" : "1"),
                        "_isCheck=1" });
            }
        });
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        dismiss();
    }
}
