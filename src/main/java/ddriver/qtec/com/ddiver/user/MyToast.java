package ddriver.qtec.com.ddiver.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that replace the one on screen instead of queueing behind it. An instance keeps a
 * message and shows it for a given number of milliseconds.
 */
public class MyToast {
	private static Toast sToast;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final Runnable sCancel = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private final Context mContext;
	private String mMessage = "";

	public MyToast(Context context) {
		mContext = context;
	}

	public void setMessage(int resId) {
		mMessage = mContext.getString(resId);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	/** Shows the message for millis ms. */
	public void show(int millis) {
		show(mContext, mMessage, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		sHandler.postDelayed(sCancel, millis);
	}

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	/** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
	public static synchronized void show(Context context, String message, int duration) {
		cancel();
		sToast = Toast.makeText(context, message, duration);
		sToast.show();
	}

	private static synchronized void cancel() {
		sHandler.removeCallbacks(sCancel);
		if(sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
