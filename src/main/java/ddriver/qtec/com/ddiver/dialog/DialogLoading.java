package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import ddriver.qtec.com.ddiver.R;

/**
 * A spinning wheel with no title. It cannot be cancelled by back or outside taps.
 */
public class DialogLoading extends Dialog {

	public DialogLoading(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		setCancelable(false);
	}
}
