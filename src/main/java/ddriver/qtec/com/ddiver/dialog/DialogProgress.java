/*
 * A title-less dialog that cannot be cancelled and shows the custom_progress layout. The title
 * feature is requested before setContentView, as the platform requires.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import ddriver.qtec.com.ddiver.R;

public class DialogProgress extends Dialog {

	public DialogProgress(Activity context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress);
		setCancelable(false);
	}
}
