/*
 * Shows a single-button notice dialog. It dims the screen, puts the caller's content in the body,
 * and labels the one button with a fixed confirm text. A click only runs the caller's listener, so
 * that listener must dismiss the dialog if it should close.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;

public class DialogCabaNotice extends Dialog {

    private TextView m_tv_def_contents;
    private Button m_btn_def_set;

    private String mContent;
    private String mStrLeft;

    private View.OnClickListener mLeftClickListener;


    /**
     * The button label is always set to the fixed confirm string here, and no parameter changes
     * it.
     */
    public DialogCabaNotice(Context context, String content, View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContent = content;
        this.mStrLeft = "확인";
        mLeftClickListener = singleListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The window is dimmed behind the dialog at 0.8, where 1 would be fully black.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_caba_notice);

        m_tv_def_contents = (TextView) findViewById(R.id.tv_dlg_body);

        m_btn_def_set = (Button) findViewById(R.id.btn_dlg_ok);

        // Content and label go into the views only in onCreate, so they must be set through the
        // constructor.
        m_tv_def_contents.setText(mContent);
        m_btn_def_set.setText(mStrLeft);

        // A null listener leaves the only button with no action.
        m_btn_def_set.setOnClickListener(mLeftClickListener);

    }


}
