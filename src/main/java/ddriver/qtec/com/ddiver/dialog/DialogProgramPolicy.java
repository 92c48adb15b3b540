/*
 * Runs a screen the user cannot back out of, which loads a policy page in a WebView. Two values in
 * mData.Login drive it: nPolicyPopup and nProgramFee. Depending on them it shows a notice whose OK
 * button is locked by a countdown, shows a fee panel, or closes at once. The start and cancel
 * buttons send commands 5031 and 5025 through mSend, and their replies arrive in onEventMessage.
 * Each reply either finishes with RESULT_OK or sets bAppExit and shows an alert. onDestroy reads
 * bAppExit to decide between a plain close and shutting the whole app down.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.BaseActivity;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.config.ConfigManager;

import java.util.List;

public class DialogProgramPolicy extends BaseActivity {
	ConfigManager mConfigMgr;
	CountDownTimer countDownTimer = null;
	/**
	 * Set only while handling replies in onEventMessage. When true, onDestroy runs the app
	 * shutdown sequence.
	 */
	private boolean bAppExit = false;

	WebView m_webview = null;
	LinearLayout m_lay_program_notice = null;
	LinearLayout m_lay_program_charging = null;
	Button m_btn_ok = null;
	Button m_btn_start = null;
	Button m_btn_cancel = null;
	TextView m_tv_fee = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_program_policy);
		setTitle("");

		mConfigMgr = ConfigManager.getInstance(this);

		m_webview = (WebView) findViewById(R.id.wv_agree);
		m_lay_program_notice = (LinearLayout) findViewById(R.id.lay_program_notice);
		m_lay_program_charging = (LinearLayout) findViewById(R.id.lay_program_charging);
		m_btn_ok = (Button) findViewById(R.id.btn_program_dlg_ok);
		m_btn_start = (Button) findViewById(R.id.btn_program_dlg_start);
		m_btn_cancel = (Button) findViewById(R.id.btn_program_dlg_cancel);
		m_tv_fee = (TextView) findViewById(R.id.tv_program_use_fee);

		// OK stays disabled until the countdown finishes, so the notice can't be skipped.
		m_btn_ok.setEnabled(false);

		m_webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		m_webview.getSettings().setJavaScriptEnabled(true);
		// No cache, plus clearCache below, so the page is fetched fresh on each open.
		m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webview.getSettings().setDomStorageEnabled(true);
		m_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		m_webview.getSettings().setDefaultTextEncodingName("UTF-8");
		m_webview.setWebViewClient(new WebViewClient());
		m_webview.clearCache(true);

		m_webview.loadUrl("http://203.0.113.10:8001/rider/policypopup.htm");

		// The loading indicator is hidden by the one-second delayed task at the end of onCreate,
		// not by the page finishing loading.
		onShowLoadingProgress();

		// nPolicyPopup is a duration in seconds; above zero, the notice panel comes first.
		if (mData.Login.nPolicyPopup > 0) {
			m_lay_program_notice.setVisibility(View.VISIBLE);
			m_lay_program_charging.setVisibility(View.GONE);

			// For nPolicyPopup = 5 the timer runs 5000 ms and ticks every 1000 ms.
			countDownTimer = new CountDownTimer((mData.Login.nPolicyPopup * 1000), 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Adding 1 to the floored seconds keeps the label from showing 0 while OK is
					// still locked. For example, 4300 ms left gives 4 + 1 = 5.
					m_btn_ok.setText(String.format("확인(%d초)", (millisUntilFinished / 1000) + 1));
				}

				@Override
				public void onFinish() {
					m_btn_ok.setText("확인");
					m_btn_ok.setEnabled(true);
					// The handler is attached only when the timer ends, so earlier taps have
					// nothing to run.
					m_btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// Zeroes nPolicyPopup in the shared mData, so a later run of this
							// onCreate takes the no-notice branch.
							mData.Login.nPolicyPopup = 0;

							// A pending fee switches to the charging panel and waits for start or
							// cancel. No fee returns RESULT_OK right away.
							if (mData.Login.nProgramFee > 0) {
								m_lay_program_notice.setVisibility(View.GONE);
								m_lay_program_charging.setVisibility(View.VISIBLE);
								m_tv_fee.setVisibility(View.VISIBLE);
								m_tv_fee.setText(String.format("프로그램 사용료:[ %,d원 ]이 차감됩니다.", mData.Login.nProgramFee));
							} else {
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					});
				}
			}.start();

		} else {
			// Without a notice, a fee shows the charging panel. Otherwise the activity ends at
			// once with RESULT_CANCELED, unlike the RESULT_OK of the path after the notice.
			if (mData.Login.nProgramFee > 0) {
				m_lay_program_notice.setVisibility(View.GONE);
				m_lay_program_charging.setVisibility(View.VISIBLE);
				m_tv_fee.setVisibility(View.VISIBLE);
				m_tv_fee.setText(String.format("프로그램 사용료:[ %,d원 ]이 차감됩니다.", mData.Login.nProgramFee));
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}

		m_btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both buttons are disabled for 2 seconds so repeated taps can't resend the
				// command. They re-enable after that even if no reply has come.
				m_btn_start.setEnabled(false);
				m_btn_cancel.setEnabled(false);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						m_btn_start.setEnabled(true);
						m_btn_cancel.setEnabled(true);
					}
				}, 2000);

				// The reply to 5031 is handled in onEventMessage.
				mSend.sendCmd(5031);
				onShowProgress();
			}
		});

		m_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_btn_start.setEnabled(false);
				m_btn_cancel.setEnabled(false);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						m_btn_start.setEnabled(true);
						m_btn_cancel.setEnabled(true);
					}
				}, 2000);

				// Cancel sends 5025 with the current nRState as its only argument.
				mSend.sendCmd(5025, new int[]{mData.Login.nRState});
				onShowProgress();
			}
		});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onHideLoadingProgress();
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before super so onTick and onFinish can't touch views of a
		// destroyed activity.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();

		// Shutdown path, in order: it stores key_Exit = true in DDriverPrefs, cancels alarms,
		// commits config and closes the DB. It then sets bViewCall when no order view is shown,
		// moves the task back and stops the service. Finally it finishes every activity and exits
		// the process.
		if (bAppExit == true) {
			SharedPreferences.Editor pref = getSharedPreferences("DDriverPrefs", 0).edit();
			pref.putBoolean(getString(R.string.key_Exit), true);
			pref.commit();

			mApp.AlarmCancel();
			mConfigMgr.commit();
			mApp.onDBClose();
			if(mApp.m_is_order_view == false)
				mData.Locate.bViewCall = true;
			moveTaskToBack(true);mApp.doStopService(getBaseContext());
			mApp.m_bAppExit = false;
			finish();

			finishAffinity();

			System.runFinalization();
			System.exit(0);

			// Polls the running processes. Once this app's process reaches background importance
			// or lower, it calls restartPackage; otherwise it yields and polls again.
			Thread thProcessKiller = new Thread(new Runnable() {
				@Override
				public void run() {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					String myProcessName = getApplicationInfo().processName;

					boolean isAlive = true;
					while (isAlive) {
						List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
						for (int i = 0; i < procInfos.size(); i++) {
							if (procInfos.get(i).processName.equals(myProcessName)) {
								int importance = procInfos.get(i).importance;
								// Once the process is no longer in the foreground, restart the package to end it
								if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
									am.restartPackage(getPackageName());
									break;
								}
								Thread.yield();

								break;
							}
						}
					}

				}
			});
			thProcessKiller.setName("Process Killer");
			thProcessKiller.start();

		}
	}


	@Override
	public void onEventMessage(Message msg) {
		// Replies are matched by the number of the command they answer.
		switch (msg.what) {
		case 5025:
			onHideProgress();
			if (msg.obj != null) {
				// The fee is cleared on every non-null 5025 reply, whatever arg1 says.
				mData.Login.nProgramFee = 0;
				// arg1 of 0 or 20 sets bAppExit and shows the text from msg.obj, so shutdown runs
				// in onDestroy. Any other value closes with RESULT_OK. For example, arg1 = 1
				// finishes and arg1 = 20 alerts.
				if (msg.arg1 != 0 && 20 != msg.arg1) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					bAppExit = true;
					mApp.setAlert("안내", (String) msg.obj, true);
				}
			}
			break;
		case 5031:
			onHideProgress();
			// With the fee at 0, an nRState equal to mApp.m_NewState gives an alert whose tap
			// returns RESULT_OK; any other state sets bAppExit. With a fee still set, the alert's
			// tap sends 5025 instead.
			if (mData.Login.nProgramFee == 0) {
				if(mData.Login.nRState == mApp.m_NewState) {
					mApp.onOpenAlert(DialogProgramPolicy.this, msg.obj.toString(), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}else{
					bAppExit = true;
					mApp.setAlert("안내", (String)msg.obj, true);
				}
			} else {
				mApp.onOpenAlert(DialogProgramPolicy.this, msg.obj.toString(), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mSend.sendCmd(5025, new int[]{mData.Login.nRState});
					}
				});
			}
			break;
		}

		// Base handling runs after the local cases for every message.
		super.onEventMessage(msg);
	}



	/**
	 * Empty on purpose, so the back key cannot dismiss the screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports touches outside child views as unhandled.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
