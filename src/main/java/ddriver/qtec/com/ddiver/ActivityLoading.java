/*
 * Runs the start-up gate for the driver app: each time the loading screen resumes it walks consent
 * dialogs, runtime permissions and system settings in a fixed order, and only when all pass does
 * it start the background service and server connection. onResume shows the phone-consent dialog
 * or calls onPermissionCheck, which calls startApplication; that method pauses at each missing
 * agreement and resumes through dialog callbacks or HTTP replies delivered to onReceiveEvent. Any
 * step that returns early is retried on the next onResume, so the chain is re-entered many times
 * rather than run once. A shared preferences flag and mApp.m_bAppExit carry the "shut down"
 * decision across these re-entries, and onKillProcess is the single teardown path.
 */
package ddriver.qtec.com.ddiver;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.common.KakaoSdk;

import java.util.List;

import ddriver.qtec.com.ddiver.dialog.DialogAgreeCheck;
import ddriver.qtec.com.ddiver.dialog.DialogAgreeFee;
import ddriver.qtec.com.ddiver.dialog.DialogAgreePhone;
import ddriver.qtec.com.ddiver.dialog.DialogAgreeRegulation;
import ddriver.qtec.com.ddiver.dialog.DialogUpdateNotice;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.service.LocationService;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;


/**
 * Also receives HTTP replies for the agreement procedures through IHttpEvent, which is how the fee
 * and regulation steps of startApplication continue after their server round trip.
 */
public class ActivityLoading extends BaseActivity implements IHttpEvent {

    private static final String TAG = "ActivityLoading";
    /**
     * Preferences file shared by onCreate, onResume, onKillProcess and
     * setSharedForegroundCheckData; the exit flag and the foreground and agree keys all live here.
     */
    private final String PREFS_NAME = "DDriverPrefs";

    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    /**
     * Stays false until startApplication reaches its end, so a back press during the consent or
     * permission steps only runs the default handling and not onAppExit.
     */
    boolean bBackPreesed = false;

    /**
     * One reference per consent dialog; each show path dismisses and drops any previous instance
     * first, so a repeated onResume does not stack two copies of the same dialog.
     */
    private DialogAgreePhone m_dlg_agreephone=null;
    private DialogAgreeRegulation m_dlg_regulation=null;
    private DialogAgreeCheck m_dlg_agree=null;
    private DialogAgreeFee m_dlg_agreeFee=null;

    private DialogUpdateNotice m_dlg_update=null;

    /**
     * Final step of onKillProcess: finishes every activity in this task's affinity, then ends the
     * VM with System.exit(0), so nothing after that call in this method is reached.
     */
    private void ProcessKill()
    {
        finishAffinity();
        System.runFinalization();
        System.exit(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
                String myProcess = getApplicationInfo().processName;

                while (true) {
                    List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo process : procList) {
                        if (process.processName.equals(myProcess)) {
                            if (process.importance >= 400) {
                                am.restartPackage(getPackageName());
                            }
                            else {
                                Thread.yield();
                            }
                            break;
                        }
                    }
                }
            }
        }, "Process Killer").start();
    }

    /**
     * Reports whether the app may draw over other apps. From API 27 the platform answer is
     * returned as is; below that a negative answer is checked again by adding a zero-size,
     * non-focusable, non-touchable overlay view and removing it at once, where success means true
     * and any exception means false.
     */
    public static boolean canDrawOverlays(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(context);
        }
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        try {
            final WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null)
                return false; //getSystemService might return null
            final View viewToAdd = new View(context);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from onEventMessage; replaces any open update dialog with a new one whose three
     * buttons open the store page for this package, open a web page, or shut the app down through
     * onKillProcess.
     */
    private void onAutoUpdate()
    {
        if( m_dlg_update != null )
        {
            if( m_dlg_update.isShowing() )
                m_dlg_update.dismiss();

            m_dlg_update =null;
        }

        m_dlg_update = new DialogUpdateNotice(this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="+getPackageName()));
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.driver-service.example"));
                startActivity(intent);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onKillProcess();
            }
        });
        m_dlg_update.show();
    }

    /**
     * Single teardown path used by every decline button and by onResume. The exit flag is written
     * with commit, which is synchronous, so it is on disk before the process is ended; a later
     * onResume in this process that sees it kills again, while onCreate clears it.
     */
    private void onKillProcess()
    {
        final SharedPreferences.Editor prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        prefs.putBoolean(getString(R.string.key_Exit), true); prefs.commit();

        // Alarms, config and database are released before the service is stopped and the process
        // exits, so pending config changes are committed and no alarm fires against a closed
        // database.
        mApp.AlarmCancel();
        mConfigMgr.commit();

        mApp.onDBClose();

        if( mApp.m_is_order_view == false) // 호출리스트 가리고 있느냐?
            mData.Locate.bViewCall = true; // 호출리스트를 보여준다.

        moveTaskToBack(true);
        mApp.doStopService(getBaseContext());
        // Cleared here so that the flag set by a permission denial is not still true within this
        // process once teardown has started.
        mApp.m_bAppExit = false;
        finish();
        mApp.destoryApp();
        ProcessKill();
    }

    /**
     * Each mApp.onPermissionCheck that returns false makes this method return, so only one request
     * is pending at a time; the answer arrives in onRequestPermissionsResult, and the next
     * onResume enters this chain again from the top, skipping permissions already granted.
     */
    private void onPermissionCheck()
    {
        if( mApp.onPermissionCheck( Manifest.permission.POST_NOTIFICATIONS, PERMISSIONS_REQUEST_POST_NOTIFICATIONS ) == false ) return;
        if( mApp.onPermissionCheck( Manifest.permission.READ_PHONE_NUMBERS, PERMISSION_REQUEST_READ_PHONE) == false) return;
        if( mApp.onPermissionCheck( Manifest.permission.READ_PHONE_STATE, PERMISSIONS_REQUEST_READ_PHONE_STATE) == false ) return;
        if( mApp.onPermissionCheck( Manifest.permission.CALL_PHONE, PERMISSIONS_REQUEST_ACTION_CALL ) == false ) return ;
        if( mApp.onPermissionCheck( Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSIONS_REQUEST_ACCESS_LOCATION ) == false ) return ;
        if( mApp.onPermissionCheck( Manifest.permission.ACCESS_FINE_LOCATION, PERMISSIONS_REQUEST_ACCESS_LOCATION ) == false ) return ;

        // Background location is asked separately from API 30 and only when the system says a
        // rationale should be shown; the request uses code 2033, which has no case in
        // onRequestPermissionsResult, so its answer falls to the default branch and is ignored.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int result = checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setTitle("위치 액세스 권한 요청");
                    dlg.setCancelable(false);
                    dlg.setMessage("예시대리 기사용앱은 앱이 실행 상태가 아닐 때(백그라운드)도 사용자의 실시간 위치 데이터를 수집하여 대리운전기사 자동배차 서비스 기능을 지원합니다. 원활한 기능 사용을 위해서 위치 권한을 [항상 허용]으로 설정해주시기 바랍니다.");
                    dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions( ActivityLoading.this,
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},2033);
                        }
                    });
                    dlg.show();
                    return;
                }
            }
        }

        // Each system screen below is opened and the method returns; when the user comes back,
        // onResume runs the whole chain again, so startApplication is reached only once battery
        // optimization is ignored and overlays are allowed.
        if (!((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return;
        }

        if (!canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            return;
        }

        startApplication();
    }

    private void onStartProcess()
    {
        // 서비스 기동
        mApp.doStartService(getBaseContext());
        mApp.doConnect();
    }

    /**
     * Re-entered from several places (permission chain, dialog accept buttons, agreement replies),
     * so every gate is checked again each time; the order is exit flag, update check, GPS, terms,
     * fee agreement, regulation agreement, then start-up.
     */
    private void startApplication()
    {
        if( mApp.m_bAppExit ) {
            onKillProcess(); return;
        }

        // While an update check is in progress the chain stops here without a message; it
        // continues on a later entry once mApp.bUpdateCheck is false.
        if( mApp.bUpdateCheck ) return;

        if(LocationService.useGps(this) == false) { // GPS 위성 사용
            MyToast.show(this, "[GPS 위성 사용]을 체크해주세요.");
            return;
        }

        // Terms consent is a local flag only; accepting sets it and calls startApplication again,
        // which moves on to the fee check.
        if(mConfig.bAgree == false)
        {
            if( m_dlg_agree != null )
            {
                if( m_dlg_agree.isShowing() )
                    m_dlg_agree.dismiss();

                m_dlg_agree = null;
            }
            m_dlg_agree = new DialogAgreeCheck(this, "이용약관", "",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_dlg_agree.dismiss();
                            m_dlg_agree = null;

                            mConfig.bAgree = true;
                            startApplication();
                        }
                    }, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onKillProcess();
                }
            });
            m_dlg_agree.show();
            return;
        }

        // Fee and regulation consent are asked of the server with the phone number; the method
        // returns and the chain continues in onReceiveEvent, so each entry sends at most one of
        // the two requests.
        if(mConfig.bAgreeFee == false)
        {
            IHttpEvent.mHttp.send(this, Procedure.apw_Agreement_1,
                    false, false, false, "_RPda="+ Util.getPhoneNumber(this) );
            return;
        }

        if(mConfig.bAgreeRegulation == false)
        {
            IHttpEvent.mHttp.send(this, Procedure.apw_Agreement_2,
                    false, false, false, "_RPda="+ Util.getPhoneNumber(this) );
            return;
        }

        // FCM 토큰 요청
        // m_fcm_token is set only from this listener, and only when the task succeeded. A failed
        // fetch leaves the previous value in place.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener( new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if( task.isSuccessful()==false )
                {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                mApp.m_fcm_token = task.getResult();
                Log.d(TAG, getString(R.string.msg_token_fmt, mApp.m_fcm_token));
            }
        });

        // The token request above is asynchronous and not awaited, so the service may start before
        // mApp.m_fcm_token holds the new value. The service is started only when no activity is
        // current or the current one is this screen, so returning here while another screen is
        // active does not start it twice.
        Class currentClass = mApp.getCurrentClass();
        if( currentClass == null || currentClass.equals(ActivityLoading.class ) )
        {
            mApp.m_bForegroundCheck = true;
            setSharedForegroundCheckData();
            onStartProcess();
        }

        bBackPreesed = true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // super.onBackPressed runs first, so the default back handling always happens; onAppExit
        // is added only after start-up has completed.
        if( bBackPreesed ) onAppExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_loading);

        SetLog(TAG, "OnCreate");

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        edit = pref.edit();
        final String keyName = getString(R.string.key_Exit);

        // Clears any exit request left by an earlier teardown, so a fresh launch is not shut down
        // by onResume right away.
        edit.putBoolean(keyName, false);
        edit.commit(); // 프로세스 종료 상태를 초기화한다.

        KakaoSdk.init(this, "YOUR_NATIVE_APP_KEY");
    }

    @Override
    public void onEventMessage(Message msg) {

        switch(msg.what) {
            // Message code 9999 is the only one handled; any other what value is ignored.
            case 9999:
                onAutoUpdate();
                break;
        }

    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch( procedure ) {

            case apw_Agreement_1:
                // The flag is set from arg1 before the handler runs, so a reply of 1 marks fee
                // consent done and onRiderAgreement(1) re-enters startApplication, which then
                // skips the fee step and sends the regulation request if that consent is still
                // missing.
                mConfig.bAgreeFee = msg.arg1 > 0 ? true : false;
                onRiderAgreement(msg.arg1);
                break;
            case apw_Agreement_2:
                mConfig.bAgreeRegulation = msg.arg1 > 0 ? true : false;
                onRiderAgreement2(msg.arg1);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial does not end the app here; it only sets mApp.m_bAppExit, and the next onResume
        // or startApplication sees the flag and calls onKillProcess.
        switch(requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_LOCATION:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;
            case PERMISSIONS_REQUEST_POST_NOTIFICATIONS:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;
            case PERMISSIONS_REQUEST_ACTION_CALL:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;

            case PERMISSIONS_REQUEST_READ_PHONE_STATE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;

            case PERMISSION_REQUEST_READ_PHONE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;

            // With no break after the toast, the overlay case also runs the check of the case
            // below it, so its result is judged by grantResults as well.
            case ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                if (!Settings.canDrawOverlays(this)) {
                    MyToast.show(this, "사용 체크 해야 어플 사용이 가능합니다.");
                }
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;

            case PERMISSION_REQUEST_CAMERA:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;

            case PERMISSION_REQUEST_FORGROUND_SERVICE_LOCATION:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mApp.m_bAppExit = true;
                    return;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on each resume because onKillProcess writes the exit flag to the same file;
        // either source of an exit request ends the app before any dialog is shown.
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String keyName = getString(R.string.key_Exit);

        boolean bEixt = pref.getBoolean(keyName, false);
        if( bEixt ) {
            onKillProcess();
            return;
        }

        if( mApp.m_bAppExit ) {
            onKillProcess();
            return;
        }

        // Phone consent comes first because onPermissionCheck asks for phone permissions;
        // accepting sets bAgreePhone and runs the permission chain directly instead of waiting for
        // another resume.
        if( mConfig.bAgreePhone == false) {
            if( m_dlg_agreephone!=null )
            {
                if( m_dlg_agreephone.isShowing()) m_dlg_agreephone.dismiss();
                m_dlg_agreephone=null;
            }
            m_dlg_agreephone = new DialogAgreePhone(this, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    m_dlg_agreephone.dismiss();
                    m_dlg_agreephone = null;
                    mConfig.bAgreePhone = true;
                    onPermissionCheck();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onKillProcess();
                }
            });

            m_dlg_agreephone.show();
            return;
        }

        onPermissionCheck();
    }

    /**
     * Tells the server the fee agreement was accepted; sent from the dialog's accept button before
     * startApplication is re-entered, and the reply to this procedure is not handled in
     * onReceiveEvent.
     */
    public void onRiderAgreeFeeOK()
    {
        IHttpEvent.mHttp.send(this, Procedure.apw_AgreementOK_1,
                false, false, false, "_RPda="+ Util.getPhoneNumber(this) );
    }

    public void onRiderAgreeFeeOK2()
    {
        IHttpEvent.mHttp.send(this, Procedure.apw_AgreementOK_2,
                false, false, false, "_RPda="+ Util.getPhoneNumber(this) );
    }


    /**
     * isAgree is the server reply's arg1; only 0 shows the dialog, and any other value continues
     * the chain at once. Declining goes to onKillProcess, accepting records consent locally and on
     * the server.
     */
    public void onRiderAgreement( int isAgree )
    {
        if( isAgree == 0 )
        {
            if( m_dlg_agreeFee != null )
            {
                if( m_dlg_agreeFee.isShowing() )
                    m_dlg_agreeFee.dismiss();

                m_dlg_agreeFee = null;
            }
            m_dlg_agreeFee = new DialogAgreeFee(this, "요금변경동의서","",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_dlg_agreeFee.dismiss();
                            m_dlg_agreeFee = null;
                            mConfig.bAgreeFee = true;
                            onRiderAgreeFeeOK();
                            startApplication();
                        }
                    }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onKillProcess();
                }
            });
            m_dlg_agreeFee.show();
            return;
        }

        startApplication();
    }

    /**
     * Same shape as onRiderAgreement, except that an already showing regulation dialog is kept and
     * the method returns, so a repeated reply does not replace the open dialog.
     */
    public void onRiderAgreement2( int isAgree )
    {
        if( isAgree == 0 ) {

            if( m_dlg_regulation !=null )
            {
                if( m_dlg_regulation.isShowing()) return;
                m_dlg_regulation=null;
            }
            m_dlg_regulation = new DialogAgreeRegulation(this,true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_dlg_regulation.dismiss();
                            m_dlg_regulation = null;
                            mConfig.bAgreeRegulation = true;
                            onRiderAgreeFeeOK2();
                            startApplication();
                        }
                    },new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onKillProcess();
                }
            });
            m_dlg_regulation.show();
            return;
        }

        startApplication();
    }

    /**
     * Saves the foreground flag set just before in startApplication together with a consent marker
     * of true, committed synchronously so the values are stored before the service is started.
     */
    public void setSharedForegroundCheckData() {
        final SharedPreferences.Editor prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();

        prefs.putBoolean(getString(R.string.key_foreground_service), mApp.m_bForegroundCheck);
        prefs.putBoolean(getString(R.string.key_agree), true);
        prefs.commit();
    }

}
