package ddriver.qtec.com.ddiver.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that reports when its drop-down closes. The open drop-down takes the window focus, so
 * the focus coming back after a click marks the close.
 */
public class QSpinner extends Spinner {

    private DialogInterface.OnDismissListener mDismissListener = null;
    private boolean mOpened = false;

    public QSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDialogDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public boolean performClick() {
        mOpened = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mOpened && hasWindowFocus) {
            mOpened = false;
            if (mDismissListener != null)
                mDismissListener.onDismiss(null);
        }
    }
}
