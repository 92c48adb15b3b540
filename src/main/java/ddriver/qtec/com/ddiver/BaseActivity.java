/*
 * Base screen that the app's activities extend: it wires up shared singletons, a crash handler and
 * two progress dialogs in onCreate, then on each resume registers itself with AppManager, replays
 * any pending network error and sets edge-to-edge bars for the configured theme. Navigation
 * helpers start other screens but skip the start when the target is already the current,
 * foreground class, and onExit sends everything back to ActivityLoading. Two handlers take
 * messages from any thread: onEventMessage keeps DataManager's five order lists in step with
 * incoming and accepted orders, and onViewMessage opens alerts, call dialogs, error dialogs,
 * notices, toasts and a popup service. Cross-screen state (pause, exit, error-dialog flags and the
 * single m_dlg_def dialog) lives in AppManager, so every listener dismisses and clears that shared
 * dialog before acting. onCreate must run before any other method, and after onDestroy the message
 * methods can no longer be used.
 */
package ddriver.qtec.com.ddiver;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.dialog.DialogLoading;
import ddriver.qtec.com.ddiver.dialog.DialogProgress;
import ddriver.qtec.com.ddiver.exception.MyException;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.network.ErrorManager;
import ddriver.qtec.com.ddiver.network.SendManager;
import ddriver.qtec.com.ddiver.order.ReCallManager;
import ddriver.qtec.com.ddiver.service.BackgroundService;
import ddriver.qtec.com.ddiver.service.BaechaService;
import ddriver.qtec.com.ddiver.service.SoundService;
import ddriver.qtec.com.ddiver.user.MyToast;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes are grouped by hundreds (1xx permissions and overlay, 3xx address searches,
     * 4xx policy and report screens), so the result of one kind of request never shares a value
     * with another.
     */
    public static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 101;
    public static final int PERMISSIONS_REQUEST_ACTION_CALL = 102;
    public static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 103;
    public static final int PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 104;
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 105;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 107;
    public static final int PERMISSION_REQUEST_CAMERA = 108;
    public static final int PERMISSION_REQUEST_READ_PHONE = 109;
    public static final int PERMISSION_REQUEST_FORGROUND_SERVICE_LOCATION = 110;

    public static final int REQUEST_ADDRESS_SEARCH_SMEMO = 301;
    public static final int REQUEST_ADDRESS_SEARCH_DMEMO = 302;
    public static final int REQUEST_POLICY_DIALOG = 401;
    public static final int REQUEST_REPORT_MONTH = 402;

    public static final int BAECHATICKETORDER = 10000;

    /**
     * Shared singletons cached once in onCreate, so subclasses can reach them directly without
     * looking them up again.
     */
    public AppManager mApp;
    public SendManager mSend;
    public DataManager mData;
    /**
     * Read from AppManager only in onCreate and again in onSoundPlay; it can be null here, in
     * which case sounds requested through onSoundPlay are skipped until it is refreshed.
     */
    public BackgroundService mService;
    ConfigManager mConfigMgr;
    public ReCallManager mReCall;
    public ConfigManager.Item mConfig;
    /**
     * Per-instance guard so onResume reports a pending AppManager error at most once for this
     * activity; both error dialog buttons set it back to false.
     */
    private boolean bError = false;
    private DialogProgress m_progress = null;
    /**
     * One flag shared by m_progress and m_loading_progress, so while either dialog is up the show
     * method of the other does nothing, and each hide method only clears the flag when its own
     * dialog is showing.
     */
    private boolean m_is_show_progress = false;
    private DialogLoading m_loading_progress = null;

    /**
     * Installs a MyException built from this subclass's class as the process-wide uncaught
     * exception handler, replacing whichever handler the previously created activity installed.
     * The dialogs are built with this activity as context, so they belong to this window and must
     * not be shown after it is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 예외처리 선언
        Thread.setDefaultUncaughtExceptionHandler(new MyException(this.getClass()));

        mApp = AppManager.getInstance();
        mData = DataManager.getInstance();
        mSend = SendManager.getInstance();
        mReCall = ReCallManager.getInstance();
        mConfigMgr = ConfigManager.getInstance(this);
        mConfig = mConfigMgr.getItem();
        mService = mApp.getService();
        bError = false;
        // Transparent window backgrounds leave only the dialog's own layout visible instead of the
        // default dialog frame.
        this.m_progress = new DialogProgress(this);
        this.m_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.m_loading_progress = new DialogLoading(this);
        this.m_loading_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable false the back key cannot close the loading dialog, so only
        // onHideLoadingProgress removes it.
        this.m_loading_progress.setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Messages still queued for either handler are dropped. After this, getMessage, sendMessage
     * and the view variants throw NullPointerException, because both handlers are gone.
     */
    @Override
    public void onDestroy() {
        mEventHandler.removeCallbacksAndMessages(null);
        mViewHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
        mViewHandler = null;
        super.onDestroy();
    }

    /**
     * Writes at debug level under the caller's tag with a fixed "Set Log = " prefix, so these
     * entries can be filtered from other log output.
     */
    public void SetLog(String tag, String msg) {
        Log.d(tag, "Set Log = " + msg);
    }

    /**
     * setActivity runs first so that AppManager's current class is this subclass before anything
     * else here or in subclasses compares against it; onHideProgress then clears a progress dialog
     * that may have been left open when the screen was last paused.
     */
    @Override
    public void onResume() {
        setActivity(this.getClass());
        onHideProgress();

        // An error flagged in AppManager while no error dialog is open is reported again through
        // setError with the NONE message, once per activity instance because bError is set before
        // the call.
        if (mApp.m_bErrorView && !mApp.m_bErrorDialog && !bError) {
            bError = true;
            mApp.setError(ErrorManager.getTitle(), ErrorManager.getMessage(ErrorManager.ErrorType.NONE));
        }
        // Clearing m_bPause makes the navigation guards treat this screen as the visible one
        // again, so requests to start its own class are skipped.
        mApp.m_bPause = false;
        super.onResume();

        View decorView = getWindow().getDecorView();

        Window window = getWindow();
        // With decor fitting turned off the content draws behind the status and navigation bars,
        // and onApplyInsets adds top and bottom padding so it is not covered by them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        ViewCompat.setOnApplyWindowInsetsListener(decorView, BaseActivity::onApplyInsets);

        // The flags are read and modified bit by bit so that only the two light-bar bits change
        // and any other visibility flags already set are kept.
        int systemUiVisibility = decorView.getSystemUiVisibility();

        // nTheme 0 sets a light status bar on a white background. Any other value clears that bit
        // and uses the order_black background. The navigation bar takes the other colour, so its
        // light bit is the opposite one: light icons on order_black, dark icons on white.
        if( mConfig.nTheme == 0 ){
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(systemUiVisibility);
            decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.order_black));
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(systemUiVisibility);
            decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.order_black));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Clearing m_bErrorDialog here lets the next screen's onError open its own dialog, because
     * onError returns early while that flag is true; m_bPause lets the navigation guards start the
     * current class again.
     */
    @Override
    public void onPause() {
        if( mApp.m_bErrorDialog )
        {
            mApp.m_bErrorDialog = false;
        }
        mApp.m_bPause = true;
        onHideProgress();
        super.onPause();
    }

    /**
     * The toolbar's up arrow enabled by onSetTitle arrives as android.R.id.home and simply
     * finishes the screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The layout must contain R.id.toolbar, because the toolbar is used without a null check.
     * The title view is optional.
     */
    public void onSetTitle(String title) {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        TextView tv = this.findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * The start is skipped only when act is AppManager's current class, the app is not paused and
     * not exiting. Example: with ActivityOrder resumed, onActivityChange(ActivityOrder.class) does
     * nothing; after onPause has set m_bPause it starts a second instance.
     */
    public void onActivityChange(Class<?> act) {
        if (act.equals(mApp.getCurrentClass())) {
            if (!mApp.m_bPause && !mApp.m_bAppExit) {
                return;// 현재 액티비티와 동일하면 전환하지 않음
            }
        }
        this.startActivity(new Intent(this, act));
    }

    /**
     * Same guard as onActivityChange; the new-task flag is only added on newer platform levels.
     */
    public void onActivityChangeNewTask(Class<?> act, int flag) {

        if (act.equals(mApp.getCurrentClass())) {
            if (!mApp.m_bPause && !mApp.m_bAppExit) {
                return;// 현재 액티비티와 동일하면 전환하지 않음
            }
        }

        // The comparison is strictly greater than O, so API 26 itself takes the plain intent and
        // only API 27 and above get FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O /* 26*/ ) {
            Intent i = new Intent(this, act);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(i);
        }
        else {
            this.startActivity(new Intent(this, act));
        }
    }

    /**
     * Skipped only when ActivityLoading is already current, in the foreground and the app is not
     * exiting; otherwise it returns to ActivityLoading.
     */
    public void onActivityRestart() {
        if(ActivityLoading.class.equals(mApp.getCurrentClass())) {
            if (!mApp.m_bPause && !mApp.m_bAppExit) {
                return;// 현재 액티비티와 동일하면 전환하지 않음
            }
        }
        Intent i = new Intent(this, ActivityLoading.class);
        // CLEAR_TOP finishes every activity above an existing ActivityLoading, and SINGLE_TOP lets
        // that instance receive the intent through onNewIntent instead of being created again.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(i);
    }

    /**
     * Stores the simple class name, for example "ActivityOrder" for ActivityOrder.class, in
     * mNextTabTag before finishing, so whatever screen reads that field next can choose the
     * matching tab.
     */
    public void finish(Class<?> act) {
        mApp.mNextTabTag = act.getSimpleName();
        finish();
    }

    /**
     * Decides by AppManager's current class rather than this.getClass(); the two match once
     * onResume has called setActivity.
     */
    @Override
    public void onBackPressed() {

        if (ActivityOrder.class.equals(mApp.getCurrentClass())) {//오더화면인 경우 앱종료를 물어본다.
            onAppExit();
        } else
            super.onBackPressed();

    }

    /**
     * Asks for confirmation before exiting; the cancel button gets no listener of its own here,
     * and only the confirm button leads to onExit.
     */
    public void onAppExit() {

        mApp.onOpenAlert(this,
                this.getString(R.string.label_app_exit_title),
                this.getString(R.string.label_app_exit_msg),
                this.getString(R.string.label_app_exit_btn_cancel),
                this.getString(R.string.label_app_exit_btn_ok), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The dialog is held in AppManager, so it is dismissed and the reference
                        // cleared before onExit starts another screen, leaving no stale dialog for
                        // the next alert.
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;
                        onExit();
                    }
                });
    }

    /**
     * m_bAppExit is set before the intent so that the guards in the navigation helpers stop
     * skipping starts while the app is going back to ActivityLoading.
     */
    public void onExit() {
        mApp.m_bAppExit = true;
        mApp.m_b_GpsCheck = true;
        Intent intent = new Intent(this, ActivityLoading.class);
        // CLEAR_TOP finishes all activities stacked above ActivityLoading, which removes the
        // current screens from the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Posted to the main looper so it can be called from any thread; the flag and isShowing checks
     * together keep repeated calls from stacking a second show.
     */
    public void onShowProgress() {

        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_progress != null && !m_is_show_progress && !m_progress.isShowing()) {
                        m_progress.show();
                        m_is_show_progress = true;
                    }
                } catch (Exception e) {
                    // If show throws, for example because this activity's window is no longer
                    // valid, the flag is reset so a later call can try again.
                    m_is_show_progress = false;
                }
            }
        });
    }

    /**
     * Also posted to the main looper, so a show posted earlier from the same thread runs first;
     * show followed by hide therefore always ends with the dialog closed.
     */
    public void onHideProgress() {
        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_progress != null && m_is_show_progress && m_progress.isShowing()) {
                        m_progress.dismiss();
                        m_is_show_progress = false;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Same scheme as onShowProgress for the non-cancelable loading dialog, using the same shared
     * m_is_show_progress flag.
     */
    public void onShowLoadingProgress() {

        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_loading_progress != null && !m_is_show_progress && !m_loading_progress.isShowing()) {
                        m_loading_progress.show();
                        m_is_show_progress = true;
                    }
                } catch (Exception e) {
                    m_is_show_progress = false;
                }
            }
        });
    }

    public void onHideLoadingProgress() {
        Handler handler = new Handler(this.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_loading_progress != null && m_is_show_progress && m_loading_progress.isShowing()) {
                        m_loading_progress.dismiss();
                        m_is_show_progress = false;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Does nothing here; the notice dialog calls it when the current class is ActivityOrderDetail,
     * so a subclass overrides it to react to that notice.
     */
    public void onRecvDetail() {

    }

    /**
     * When mService is null the sound is not played; the reference is only fetched again from
     * AppManager, so the next call can play if the service is available by then.
     */
    public void onSoundPlay(SoundService.SoundName name) {

        if (mService != null) {
            mService.onSoundPlay(name);
        } else {
            mService = mApp.getService();
        }
    }

    /**
     * Runs once for as long as AppManager's m_bMessageCheck stays true: the login message is shown
     * only when bOrderUse is set, but command 3401 is sent either way.
     */
    public void onMessageCheck() {
        if (!mApp.m_bMessageCheck) {
            mApp.m_bMessageCheck = true;
            DataManager.ObjLogin aLogin = mData.Login;
            if (aLogin.bOrderUse) {
                mApp.setAlert(aLogin.Title, aLogin.Body);
            }
            // Sent after the flag is set, so a second call before the server replies does not send
            // the command again.
            mSend.sendCmd(3401);
        }
    }

    //*********** 메시지 핸들러 ****************//
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onEventMessage(msg);
        }
    };
    /**
     * Both handlers are created without an explicit looper, so they bind to the thread that
     * constructs the activity, the main thread; messages sent from any thread are therefore
     * handled on the UI thread.
     */
    private Handler mViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onViewMessage(msg);
        }
    };

    /**
     * The message comes from the shared pool already targeted at the event handler, so
     * sendToTarget on it delivers to onEventMessage just as sendMessage does.
     */
    public Message getMessage(int msgcode) {
        return mEventHandler.obtainMessage(msgcode);
    }

    public Message getViewMessage(int msgcode) {
        return mViewHandler.obtainMessage(msgcode);
    }

    public void sendMessage(Message obj) {
        mEventHandler.sendMessage(obj);
    }

    public void sendViewMessage(Message obj) {
        mViewHandler.sendMessage(obj);
    }

    /**
     * A delayed message that has not run yet is dropped when onDestroy clears the view handler's
     * queue.
     */
    public void sendViewMessageDelayed(Message obj, long time) {
        mViewHandler.sendMessageDelayed(obj, time);
    }

    /**
     * Codes not listed in the switch are ignored. All list changes run on the main thread because
     * messages arrive through mEventHandler.
     */
    public void onEventMessage(Message msg) {
        switch (msg.what) {
            case 2001: // 신규오더 정보수신
                DataManager.ObjOrder aRecvOrder;

                Log.d("CMD : 2001", "test_base");

                // An order is first removed wherever it already is, then placed by the first test
                // that matches: bOutsider goes to ListOrder3, State 1 to ListOrder4, bCaba to
                // ListOrder5, and everything else to ListOrder1 or its overflow ListOrder2.
                if (msg.obj != null) {
                    aRecvOrder = (DataManager.ObjOrder) msg.obj;

                    // bReg is set only by a hit in ListOrder1 or ListOrder3, so a hit in either of
                    // those ends the search, while a hit in ListOrder4 still lets ListOrder5 be
                    // searched.
                    boolean bReg = false;
                    for (int i = 0; i < mData.ListOrder1.size(); i++) {
                        DataManager.ObjOrder aOld = mData.ListOrder1.get(i);
                        if (aOld.OrderID == aRecvOrder.OrderID) {
                            mData.ListOrder1.remove(i);
                            bReg = true;
                            break;
                        }
                    }

                    if (!bReg) {
                        for (int i = 0; i < mData.ListOrder3.size(); i++) {
                            DataManager.ObjOrder aOld = mData.ListOrder3.get(i);
                            if (aOld.OrderID == aRecvOrder.OrderID) {
                                mData.ListOrder3.remove(i);
                                bReg = true;
                                break;
                            }
                        }
                    }

                    if (!bReg) {
                        for (int i = 0; i < mData.ListOrder4.size(); i++) {
                            DataManager.ObjOrder aOld = mData.ListOrder4.get(i);
                            if (aOld.OrderID == aRecvOrder.OrderID) {
                                mData.ListOrder4.remove(i);
                                break;
                            }
                        }
                    }

                    if (!bReg) {
                        for (int i = 0; i < mData.ListOrder5.size(); i++) {
                            DataManager.ObjOrder aOld = mData.ListOrder5.get(i);
                            if (aOld.OrderID == aRecvOrder.OrderID) {
                                mData.ListOrder5.remove(i);
                                break;
                            }
                        }
                    }

                    //인쇼
                    if (aRecvOrder.bOutsider) {
                        mData.ListOrder3.add(aRecvOrder);//인쇼
                        // If the received order was just taken out of ListOrder1, this refills the
                        // freed slot with the oldest entry of ListOrder2, so ListOrder1 stays at
                        // nOrderListMaxCnt while overflow remains.
                        if (mData.ListOrder1.size() < mData.Login.nOrderListMaxCnt && !mData.ListOrder2.isEmpty()) {
                            DataManager.ObjOrder aFirst = mData.ListOrder2.remove(0);
                            mData.ListOrder1.add(aFirst);
                        }
                        return;
                    }

                    //예약대리
                    if (aRecvOrder.State == 1) {//예약대리
                        mData.ListOrder4.add(aRecvOrder);//예약대리
                        if (mData.ListOrder1.size() < mData.Login.nOrderListMaxCnt && !mData.ListOrder2.isEmpty()) {
                            DataManager.ObjOrder aFirst = mData.ListOrder2.remove(0);
                            mData.ListOrder1.add(aFirst);
                        }
                        return;
                    }

                    //바차
                    if (aRecvOrder.bCaba) {//바차
                        mData.ListOrder5.add(aRecvOrder);//바차
                        return;
                    }

                    //대기, 자동오더(실시간적용)
                    if (mData.ListOrder1.size() < mData.Login.nOrderListMaxCnt) {
                        mData.ListOrder1.add(aRecvOrder);
                    } else {

                        // ListOrder1 is a Vector capped at nOrderListMaxCnt. Example: cap 3,
                        // distances [2, 5, 8], new order at 4: 4 < 8, so the 8 is moved to the end
                        // of ListOrder2 and ListOrder1 becomes [2, 5, 4]; a new order at 9 goes
                        // straight to ListOrder2.
                        DataManager.ObjOrder aLast = mData.ListOrder1.lastElement();
                        if (aRecvOrder.Distance < aLast.Distance) {
                            // In this branch the size has reached the cap, so index
                            // nOrderListMaxCnt - 1 is the same element as lastElement, the one
                            // compared just above.
                            aLast = mData.ListOrder1.remove(mData.Login.nOrderListMaxCnt - 1);
                            mData.ListOrder1.add(aRecvOrder);
                            mData.ListOrder2.add(aLast);
                        } else {
                            mData.ListOrder2.add(aRecvOrder);
                        }
                    }
                }
                break;
            // Removes the order whose OrderID equals arg1 from each of the five lists, locking
            // each list while it is searched; removal is by object and the loop breaks at once, so
            // index shifts do not matter.
            case 4002:

                synchronized(mData.ListOrder1)
                {
                    if( !mData.ListOrder1.isEmpty() ) {
                        for (int i = 0; i < mData.ListOrder1.size(); i++) {
                            DataManager.ObjOrder acceptorder = mData.ListOrder1.get(i);

                            if (acceptorder.OrderID == msg.arg1) {
                                mData.ListOrder1.remove(acceptorder);

                                // Taking an order out of ListOrder1 promotes the head of
                                // ListOrder2, keeping the visible list full, before ListOrder2
                                // itself is searched for the same ID.
                                if( !mData.ListOrder2.isEmpty() ) {
                                    DataManager.ObjOrder data = mData.ListOrder2.remove(0);
                                    mData.ListOrder1.add(data);
                                }
                                break;
                            }
                        }
                    }
                }

                synchronized(mData.ListOrder2) {
                    if( !mData.ListOrder2.isEmpty() ) {
                        for (int i = 0; i < mData.ListOrder2.size(); i++) {
                            DataManager.ObjOrder acceptorder = mData.ListOrder2.get(i);
                            if (acceptorder.OrderID == msg.arg1) {
                                mData.ListOrder2.remove(acceptorder);
                                break;
                            }
                        }
                    }
                }

                synchronized(mData.ListOrder3) {
                    if( !mData.ListOrder3.isEmpty() ) {
                        for (int i = 0; i < mData.ListOrder3.size(); i++) {
                            DataManager.ObjOrder acceptorder = mData.ListOrder3.get(i);
                            if (acceptorder.OrderID == msg.arg1) {
                                mData.ListOrder3.remove(acceptorder);
                                break;
                            }
                        }
                    }
                }

                synchronized(mData.ListOrder4) {
                    if( !mData.ListOrder4.isEmpty() ) {
                        for (int i = 0; i < mData.ListOrder4.size(); i++) {
                            DataManager.ObjOrder acceptorder = mData.ListOrder4.get(i);
                            if (acceptorder.OrderID == msg.arg1) {
                                mData.ListOrder4.remove(acceptorder);
                                break;
                            }
                        }
                    }
                }

                synchronized(mData.ListOrder5) {
                    if( !mData.ListOrder5.isEmpty() ) {
                        for (int i = 0; i < mData.ListOrder5.size(); i++) {
                            DataManager.ObjOrder acceptorder = mData.ListOrder5.get(i);
                            if (acceptorder.OrderID == msg.arg1) {
                                mData.ListOrder5.remove(acceptorder);
                                break;
                            }
                        }
                    }
                }
                break;
            case 2003:
                onEventNoticeMsg(msg);
                break;
            case 4004: // 오더취소 처리
            {
                // Plays the message sound through AppManager rather than mService, and shows the
                // text carried in msg.obj, which must be a String.
                mApp.onSoundPlay(SoundService.SoundName.Msg);
                mApp.setAlert("배차취소", (String) msg.obj);
            }
            break;
            case 3500:
            case 3501:
                // Only arg1 3 is handled: the message is rewritten in place into a two-string
                // alert with arg1 1, so confirming that alert calls onExit; other arg1 values are
                // ignored.
                if (msg.arg1 == 3) {//GPS실패
                    msg.obj = new String[]{"GPS 사용확인", "해당 프로그램은 GPS기능이 켜져 있지 않으면 사용하실수 없습니다."};
                    msg.arg1 = 1;// 확인 시 앱 종료
                    onAlert(msg);
                }
                break;
        }
    }

    /**
     * Payloads each handler expects: 10001 a String, 10002 a String[3], 10003 and 10007 a
     * String[2], 10006 a String[4]; 10005 ignores msg.obj and reads mData.Memo. Other codes are
     * ignored.
     */
    public void onViewMessage(Message msg) {
        switch (msg.what) {
            case 10003: //공용 통보창
                onAlert(msg);
                break;
            case 10006: //콜전화 처리
                onCabaMsg(msg);
                break;

            case 10007: // 네트워크 접속 실패 창처리
                onError(msg);
                break;
            case 10005: // 쪽지창처리
                onMemo(msg);
                break;
            case 10001:
                onToast(msg);
                break;
            case 10002:
                onNotification(msg);
                break;
        }
    }

    /**
     * msg.obj must be a non-null String[] of subject and body; any other length returns without a
     * dialog.
     */
    private void onAlert(Message msg) {
        String[] messages = (String[]) msg.obj;
        if (messages.length != 2) {
            return;
        }

        String subject = messages[0];
        String body = messages[1];

        final boolean bExit = msg.arg1 == 1;// 1은 액티비티 종료 처리

        View.OnClickListener ListenerYes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared AppManager dialog is dismissed and cleared before the optional
                // onExit, so a later alert starts with no stale reference.
                mApp.m_dlg_def.dismiss();
                mApp.m_dlg_def = null;
                if (bExit) {
                    onExit();
                }
            }
        };

        mApp.onOpenAlert(this, subject, body, ListenerYes);
    }

    /**
     * Expects title, body and two phone numbers; the message sound plays before the dialog opens,
     * and each number button closes the dialog before trying to call.
     */
    private void onCabaMsg(Message msg) {
        String[] data = (String[]) msg.obj;
        if (data.length != 4) {
            return; //제목, 내용, 전화번호1, 전화번호2
        }
        String strTel1 = data[2];
        String strTel2 = data[3];

        View.OnClickListener ListenerCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.m_dlg_def.dismiss();
                mApp.m_dlg_def = null;
            }
        };
        View.OnClickListener ListenerTel1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.m_dlg_def.dismiss();
                mApp.m_dlg_def = null;

                // Numbers shorter than 8 characters are rejected with a toast instead of calling;
                // for example "0101234" has 7 characters and is refused.
                if (strTel1.length() < 8) {
                    MyToast.show(mApp.getActivity(), "번호가 잘못되었습니다!");
                    return;
                }
                ActionCall(strTel1);
            }
        };
        View.OnClickListener ListenerTel2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.m_dlg_def.dismiss();
                mApp.m_dlg_def = null;

                if (strTel2.length() < 8) {
                    MyToast.show(mApp.getActivity(), "번호가 잘못되었습니다!");
                    return;
                }
                ActionCall(strTel2);
            }
        };

        onSoundPlay(SoundService.SoundName.Msg);
        // The labels and listeners are passed in the order onOpenAlert expects; the two number
        // listeners are handed over as ListenerTel2 first, then ListenerTel1, then the cancel
        // listener.
        mApp.onOpenAlert(this, data[0], data[1], "연락처", "단말기", "확인", ListenerTel2, ListenerTel1, ListenerCancel);//콜화면열기
    }

    /**
     * m_bErrorDialog in AppManager allows one error dialog at a time across all screens; it is
     * cleared by either button or by onPause.
     */
    private void onError(Message msg) {
        if (mApp.m_bErrorDialog) {
            return;
        }
        mApp.m_bErrorDialog = true;

        String[] arg = (String[]) msg.obj;
        if (arg.length != 2) {
            return;
        }

        onSoundPlay(SoundService.SoundName.Msg);
        mApp.onOpenAlert(this, arg[0], arg[1], this.getString(R.string.exit), this.getString(R.string.reconnect),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;

                        // Both buttons reset the reconnect counter, both AppManager error flags
                        // and this activity's bError, so a later failure can open a new error
                        // dialog.
                        mApp.m_nReConnectedCnt = 0;
                        mApp.m_bErrorView = false;
                        mApp.m_bErrorDialog = false;
                        bError = false;

                        onExit();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;

                        mApp.m_nReConnectedCnt = 0;
                        mApp.m_bErrorView = false;
                        mApp.m_bErrorDialog = false;
                        bError = false;
                        // Reconnecting stays on the current screen, while the other button leaves
                        // through onExit.
                        mApp.doReConnect();
                    }
                });

    }

    /**
     * Indices 0 to 3 pick Order1 to Order4, 5 to 7 vibrate for one, two or three seconds (6 gives
     * 2000 ms), and 4 or any other value does nothing.
     */
    public void onSoundOrder(int nIndex) {
        switch (nIndex) {
            case 0:
                onSoundPlay(SoundService.SoundName.Order1);
                break;
            case 1:
                onSoundPlay(SoundService.SoundName.Order2);
                break;
            case 2:
                onSoundPlay(SoundService.SoundName.Order3);
                break;
            case 3:
                onSoundPlay(SoundService.SoundName.Order4);
                break;
            case 5:
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
                break;
            case 6:
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(2000);
                break;
            case 7:
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(3000);
                break;
        }
    }

    /**
     * msg.obj must be a String[3] and arg1 carries the notice id; a null or wrongly sized payload
     * is ignored.
     */
    private void onEventNoticeMsg(Message msg) {
        if (msg.obj == null) {
            return;
        }

        final int nId;
        nId = msg.arg1;
        String[] sMsg = (String[]) msg.obj;
        if (sMsg.length != 3) {
            return;
        }

        onSoundPlay(SoundService.SoundName.Msg);
        // The strings go to onOpenNotice in the positions onMemo uses for title, body and date, so
        // sMsg[2] is shown as the body and sMsg[1] in the date position.
        mApp.onOpenNotice(this, sMsg[0], sMsg[2], sMsg[1],
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_notice.dismiss();
                        mApp.m_dlg_notice = null;
                        // The confirm button reports the id back with command 2003; nId is final
                        // so the listener can capture it.
                        mSend.sendCmd(2003, nId, 0);

                        //DetailOrder process
                        if( mApp.getCurrentClass() == ActivityOrderDetail.class ){
                            onRecvDetail();
                        }
                    }
                });
    }

    /**
     * A memo is shown only when mData.Memo.bInsert is set; the notice opens with no listener and
     * msg is not read.
     */
    private void onMemo(Message msg) {

        if (!mData.Memo.bInsert) {
            return;
        } else {
            onSoundPlay(SoundService.SoundName.Msg);
            mApp.onOpenNotice(this, mData.Memo.Title, mData.Memo.Body, mData.Memo.Date, null);
        }
    }

    /**
     * msg.obj must be the String to show.
     */
    private void onToast(Message msg) {
        String arg = (String) msg.obj;
        MyToast.show(this, arg, Toast.LENGTH_SHORT);
    }

    /**
     * msg.obj must be a String[3]; only the title and detail, elements 1 and 2, are used.
     */
    private void onNotification(Message msg) {
        String[] arg = (String[]) msg.obj;
        if (arg.length != 3) {
            return;
        }

        String icon = arg[0];
        String title = arg[1];
        String detail = arg[2];

        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Title and detail are stored in AppManager before BaechaService is started, so they are
        // already set when the service starts.
        mApp.m_window_popup_content = detail;
        mApp.m_window_popup_title = title;
        startService(new Intent(this, BaechaService.class));

        // The auto-fail sound plays only when enabled in the configuration, after the service has
        // been started.
        if (mConfig.bSoundAutoFail) {
            onSoundPlay(SoundService.SoundName.AutoFail);
        }
    }

    /**
     * Matches the OnApplyWindowInsetsListener signature, which lets onResume pass it as the method
     * reference BaseActivity::onApplyInsets.
     */
    public static WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        // Enables Insets on app edge to edge mode.
        insets = applyInsetsPadding(v, insets);

        return insets;
    }

    /**
     * Padding is set, not added, so repeated inset passes give the same result. Example: a 24 px
     * status bar and 48 px navigation bar give padding (left, 24, right, 48).
     */
    private static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {

        // Top and bottom padding are replaced by the system bars' top and bottom insets. Left and
        // right padding stay as they are, and the insets are returned as received.
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(v.getPaddingLeft(), systemBarInsets.top, v.getPaddingRight(),
                systemBarInsets.bottom);

        return insets;
    }

    /**
     * The window token comes from the focused view, so with no focus there is nothing to hide
     * from.
     */
    public void HideKeyBoard() {
        if (this.getCurrentFocus() == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Dials tel with a "tel:" URI, for example "tel:01012345678", in a new task.
     */
    public void ActionCall(String tel) {
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without CALL_PHONE granted the method returns silently: no call, no toast and no
        // permission request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        this.startActivity(call);
    }

    /**
     * Called from onResume with this.getClass(), so AppManager is told which subclass is now in
     * front.
     */
    public void setActivity(Class<?> act) {
        mApp.setActivity(this, act);
    }
}
