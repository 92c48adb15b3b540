package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;

/**
 * The shared alert of AppManager.onOpenAlert: a title, a message, an optional content view in the
 * body and one to three buttons. A button does nothing but run its listener, so every listener
 * closes the dialog itself. With a content view the message is empty and is hidden.
 */
public class DialogDefault extends Dialog {

    private String mTitle;
    private String mMessage;
    private String[] mLabels;
    private View.OnClickListener[] mListeners;
    private View mContent;

    public DialogDefault(Context context, String msg, View.OnClickListener l) {
        this(context, null, msg, l, null);
    }

    public DialogDefault(Context context, String title, String msg, View.OnClickListener l) {
        this(context, title, msg, l, null);
    }

    public DialogDefault(Context context, String title, String msg, String btn, View.OnClickListener l) {
        this(context, title, msg, btn, l, null);
    }

    /** The left button is the first label and listener, the right button the second. */
    public DialogDefault(Context context, String title, String msg, String btnLeft, String btnRight,
                         View.OnClickListener lLeft, View.OnClickListener lRight) {
        this(context, title, msg, btnLeft, btnRight, lLeft, lRight, null);
    }

    /** Label i goes with listener i, from left to right. */
    public DialogDefault(Context context, String title, String msg, String strCancel, String strOne, String strTwo,
                         View.OnClickListener l1, View.OnClickListener l2, View.OnClickListener l3) {
        this(context, title, msg, strCancel, strOne, strTwo, l1, l2, l3, null);
    }

    public DialogDefault(Context context, String msg, View.OnClickListener l, View v) {
        this(context, null, msg, l, v);
    }

    public DialogDefault(Context context, String title, String msg, View.OnClickListener l, View v) {
        this(context, title, msg, null, l, v);
    }

    public DialogDefault(Context context, String title, String msg, String btn, View.OnClickListener l, View v) {
        this(context, title, msg, new String[]{btn}, new View.OnClickListener[]{l}, v);
    }

    /**
     * nAutoClose is 1 at every call site, always with a pick-list whose items close the dialog
     * themselves; it adds nothing to the dialog.
     */
    public DialogDefault(Context context, String title, String msg, String btn, View.OnClickListener l, View v, int nAutoClose) {
        this(context, title, msg, btn, l, v);
    }

    public DialogDefault(Context context, String title, String msg, String btnLeft, String btnRight,
                         View.OnClickListener lLeft, View.OnClickListener lRight, View v) {
        this(context, title, msg, new String[]{btnLeft, btnRight}, new View.OnClickListener[]{lLeft, lRight}, v);
    }

    public DialogDefault(Context context, String title, String msg, String btnLeft, String btnRight,
                         View.OnClickListener lLeft, View.OnClickListener lRight, View v, int nAutoClose) {
        this(context, title, msg, btnLeft, btnRight, lLeft, lRight, v);
    }

    public DialogDefault(Context context, String title, String msg, String strCancel, String strOne, String strTwo,
                         View.OnClickListener l1, View.OnClickListener l2, View.OnClickListener l3, View v) {
        this(context, title, msg, new String[]{strCancel, strOne, strTwo}, new View.OnClickListener[]{l1, l2, l3}, v);
    }

    private DialogDefault(Context context, String title, String msg, String[] labels, View.OnClickListener[] listeners, View v) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTitle = title;
        mMessage = msg;
        mLabels = labels;
        mListeners = listeners;
        mContent = v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_default);

        TextView tvTitle = (TextView) findViewById(R.id.tv_dlg_title);
        TextView tvBody = (TextView) findViewById(R.id.tv_dlg_body);
        tvTitle.setText(mTitle == null ? getContext().getString(R.string.label_dlg_title) : mTitle);

        // An empty message is hidden so that a content view fills the body alone.
        if (mMessage == null || mMessage.length() == 0)
            tvBody.setVisibility(View.GONE);
        else
            tvBody.setText(mMessage);

        if (mContent != null)
            ((FrameLayout) findViewById(R.id.lay_dlg_content)).addView(mContent);

        // One button uses btn_dlg_ok, two use cancel (left) and ok (right), three use all of them.
        Button[] buttons;
        Button btnCancel = (Button) findViewById(R.id.btn_dlg_cancel);
        Button btnMid = (Button) findViewById(R.id.btn_dlg_mid);
        Button btnOk = (Button) findViewById(R.id.btn_dlg_ok);
        if (mLabels.length == 1) {
            btnCancel.setVisibility(View.GONE);
            btnMid.setVisibility(View.GONE);
            buttons = new Button[]{btnOk};
        } else if (mLabels.length == 2) {
            btnMid.setVisibility(View.GONE);
            buttons = new Button[]{btnCancel, btnOk};
        } else {
            buttons = new Button[]{btnCancel, btnMid, btnOk};
        }

        for (int i = 0; i < buttons.length; i++) {
            if (mLabels[i] != null)
                buttons[i].setText(mLabels[i]);
            buttons[i].setOnClickListener(mListeners[i]);
        }
    }
}
