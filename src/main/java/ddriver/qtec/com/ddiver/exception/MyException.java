package ddriver.qtec.com.ddiver.exception;

import android.util.Log;

/**
 * The process-wide uncaught-exception handler, tagged with the screen that installed it. It logs
 * the crash and hands it on to the platform's own handler. Every screen installs a new one, so the
 * platform handler is captured once, by the first, and later ones do not chain through earlier
 * ones.
 */
public class MyException implements Thread.UncaughtExceptionHandler {

    private static boolean mCaptured = false;
    private static Thread.UncaughtExceptionHandler mDefaultHandler = null;

    private final Class<?> mClass;

    public MyException(Class<?> cls) {
        mClass = cls;
        synchronized (MyException.class) {
            if (!mCaptured) {
                mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                mCaptured = true;
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("MyException", mClass.getName() + " [" + thread.getName() + "]", ex);
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
