/*
 * Shows rider information and handles rider state change and agreement requests. On each resume it
 * sends commands 5006 and 3200 and sets the state button from mData.Login.nRState. If the screen
 * was opened by a VIEW intent with Api_Code 1 or 4, it sends a confirming request and sets close1
 * or close2 to 99. Message 3200 fills the label/value rows from mData.ListInfo, and message 5025
 * refreshes the state button and reports the result. Agreement replies in onReceiveEvent either
 * close this screen and the web view, when the matching flag is 99, or open ActivityWebView or a
 * token dialog.
 */
package ddriver.qtec.com.ddiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import ddriver.qtec.com.ddiver.dialog.Dialog_agreement;
import ddriver.qtec.com.ddiver.dialog.Dialog_design_agreement;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityRiderInfo extends BaseActivity implements View.OnClickListener,
		IHttpEvent
{
	// 요청수단 버튼, info 배열
	Button m_BtnChange;
	Button m_BtnClose;

	Button m_BtnDesignAgreement;
	Button m_BtnAgreement;

	// URL 여부 확인 Layout
	LinearLayout lay_agreement_url;

	// 기사정보 List
	TableLayout m_TableLayout;
	/**
	 * Alternating label and value ids, 13 pairs: even indexes are TextViews and odd indexes are
	 * EditTexts.
	 */
	private int[] InfoRes = { R.id.tv_info_1, R.id.et_info_1, R.id.tv_info_2,
			R.id.et_info_2, R.id.tv_info_3, R.id.et_info_3, R.id.tv_info_4,
			R.id.et_info_4, R.id.tv_info_5, R.id.et_info_5, R.id.tv_info_6,
			R.id.et_info_6, R.id.tv_info_7, R.id.et_info_7, R.id.tv_info_8,
			R.id.et_info_8, R.id.tv_info_9, R.id.et_info_9, R.id.tv_info_10,
			R.id.et_info_10, R.id.tv_info_11, R.id.et_info_11, R.id.tv_info_12,
			R.id.et_info_12, R.id.tv_info_13, R.id.et_info_13, };

	// 99 : 약관 확인 결과 전송 후 응답 시 화면 종료
	private int close1 = 0;
	/**
	 * Pairs with apw_KB_RequestInfo_4 the way close1 pairs with apw_KB_RequestInfo_1; both are set
	 * to 99 only in onResume.
	 */
	private int close2 = 0;

	/**
	 * Read once, when this activity instance is constructed, so later changes to
	 * ActivityWebView.WVactivtiy are not seen here.
	 */
	ActivityWebView activityWebView = (ActivityWebView) ActivityWebView.WVactivtiy;

	private void UpdateData()
	{
		int i, cNum = mData.ListInfo.size(); // 기사정보 Collection Count
		String sData;

		// Stops at the shorter of the two: 30 entries fill only the 26 views, while 5 entries fill
		// two pairs and the third label.
		for (i = 0; (i < cNum) && (i < InfoRes.length); i++)
		{
			sData = mData.ListInfo.get(i);

			if (i % 2 == 0)
				((TextView) findViewById(InfoRes[i])).setText(sData); /* 제목 */
			else
				((EditText) findViewById(InfoRes[i])).setText(sData); /* 내용 */

		}

	}

	private void onInit()
	{
		lay_agreement_url = (LinearLayout) findViewById(R.id.lay_kb_url);

		m_TableLayout = (TableLayout) findViewById(R.id.table_layout_info);

		/* 닫기 */
		m_BtnClose = (Button) findViewById(R.id.btn_riderInfo_close);
		/* 변경 */
		m_BtnChange = (Button) findViewById(R.id.btn_riderInfo_change);
		/* 약관 */
		m_BtnDesignAgreement = (Button) findViewById(R.id.btn_design_agreement);
		m_BtnAgreement = (Button) findViewById(R.id.btn_agreement);

		m_BtnClose.setOnClickListener(this);
		m_BtnChange.setOnClickListener(this);
		m_BtnDesignAgreement.setOnClickListener(this);
		m_BtnAgreement.setOnClickListener(this);

		if (mData.Login.bRiderStateChange) m_BtnChange.setVisibility(View.VISIBLE);
		else m_BtnChange.setVisibility(View.GONE);

		// && binds tighter than ||, so the agreement layout shows for kind 11 with a matching
		// AccName, or for kind 21 regardless of name.
		if (mData.Login.nBohumKind == 11 && mData.Login.AccName.contains("큐텍")|| (mData.Login.nBohumKind == 21))
		{
			lay_agreement_url.setVisibility(View.VISIBLE);
		}
		else
		{
			lay_agreement_url.setVisibility(View.GONE);
		}

	}

	private void onSetButton()
	{
		int nRState = mData.Login.nRState;

		// State 1 and state 3 get their own enabled labels; every other state shows
		// rider_state_change3 and is disabled.
		if (nRState == 1)
		{
			m_BtnChange.setText(R.string.rider_state_change1);
			m_BtnChange.setEnabled(true);
		} else
		{
			if (nRState == 3)
			{
				m_BtnChange.setText(R.string.rider_state_change2);
				m_BtnChange.setEnabled(true);
			} else
			{
				m_BtnChange.setText(R.string.rider_state_change3);
				m_BtnChange.setEnabled(false);
			}

		}

	}

	private void onStateChange()
	{
		String name, msg;
		int nState = mData.Login.nRState;

		// Only states 1 and 3 can be requested, the same states onSetButton enables.
		if (nState == 1 || nState == 3)
		{
			name = getString(nState == 1 ? R.string.rider_state_change1
					: R.string.rider_state_change2);

			msg = "[" + name + "] 상태로 변경요청 하시겠습니까?";

			mApp.onOpenAlert(this, name, msg, getString(R.string.close),
					getString(R.string.request), null, new View.OnClickListener()
					{
						// 요청 응답처리
						@Override
						public void onClick(View v)
						{
							// The shared dialog is dismissed and cleared before command 5025 is
							// sent with the current state; the reply is handled under 5025 in
							// onEventMessage.
							mApp.m_dlg_def.dismiss();

							mApp.m_dlg_def = null;

							onShowProgress();

							mSend.sendCmd(5025,
									nState);

						}
					});
		} else
		{
			MyToast.show(this, "요청할수 없는 상태입니다!");
		}

	}

	public void KBCallBohum()
	{
		String FK_IP = "";

		// Prefers an IPv4 address and falls back to IPv6; an empty result means no usable address
		// was found or the lookup failed.
		if (!getIpAddress(true).equals("")) FK_IP = getIpAddress(true);
		else
			FK_IP = getIpAddress(false);

		if (FK_IP.equals(""))
		{
			Toast.makeText(this, "정보 요청 실패", Toast.LENGTH_SHORT).show();
			return;
		}

		// The reply comes back through onReceiveEvent under apw_KB_RequestInfo_1; _isCheck=0 sets
		// it apart from the confirming request sent from onResume.
		IHttpEvent.mHttp.send(this, Procedure.apw_KB_RequestInfo_1, false, false, false,
				new String[] {
				"_RPda=" + Util.getPhoneNumber(this),
				"_IP=" + FK_IP,
				"_type=0",
				"_isCheck=0" });
	}

	public void KBCallBohum2()
	{
		String FK_IP = "";

		if (!getIpAddress(true).equals("")) FK_IP = getIpAddress(true);
		else
			FK_IP = getIpAddress(false);

		if (FK_IP.equals(""))
		{
			Toast.makeText(this, "정보 요청 실패", Toast.LENGTH_SHORT).show();
			return;
		}

		// Differs from KBCallBohum only in the procedure, so its reply is handled under
		// apw_KB_RequestInfo_4.
		IHttpEvent.mHttp.send(this, Procedure.apw_KB_RequestInfo_4, false, false, false,
				new String[] {
				"_RPda=" + Util.getPhoneNumber(this),
				"_IP=" + FK_IP,
				"_type=0",
				"_isCheck=0" });
	}

	public String getIpAddress(boolean useIPv4)
	{
		try
		{
			ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface intf : interfaces)
			{
				ArrayList<InetAddress> addrs = Collections.list(intf.getInetAddresses());

				for (InetAddress addr : addrs)
				{
					if (!addr.isLoopbackAddress())
					{
						String sAddr = addr.getHostAddress();
						// The address family is taken from the text, and IPv6 is upper-cased with
						// its zone removed, e.g. "fe80::1%wlan0" becomes "FE80::1".
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (useIPv4)
						{
							if (isIPv4)
							{
								return sAddr;
							}
						} else
						{
							if (!isIPv4)
							{
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(
										0,
										delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (SocketException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 닫기
			case R.id.btn_riderInfo_close:
				onBackPressed();
				break;

			// 변경
			case R.id.btn_riderInfo_change:
				// The flag is checked again even though the button is hidden when it is false.
				if (mData.Login.bRiderStateChange) onStateChange();
				break;
			case R.id.btn_design_agreement:
				KBCallBohum();
				break;
			case R.id.btn_agreement:
				KBCallBohum2();
				break;

			default:
				break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_riderinfo);

		onSetTitle("기사정보");

		onInit();

	}

	@Override
	public void onEventMessage(Message msg)
	{
		switch (msg.what)
		{
			// 기본정보
			case 3200:
				UpdateData();

				onHideProgress();

				break;

			// 상태변경
			case 5025:
				onSetButton();

				onHideProgress();

				// arg1 of 0 shows an OK alert; any other value opens a dialog whose button only
				// dismisses it.
				if (msg.obj != null)
				{
					/* 성공 */
					if (msg.arg1 == 0) mApp.setAlert(getString(R.string.label_alert_ok),
							(String) msg.obj);
					else
					{
						mApp.onOpenAlert(this, getString(R.string.rider_state_change3),
								msg.obj.toString(), new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mApp.m_dlg_def.dismiss();

										mApp.m_dlg_def = null;
									}
								});

					}

				}
				break;

		}

		super.onEventMessage(msg);

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onReceiveEvent(Message msg, Procedure procedure)
	{
		switch (procedure)
		{
			// 약관 페이지 호출
			case apw_KB_RequestInfo_1:
				// A flag of 99 means this reply answers the confirmation sent from onResume, so
				// both screens close; otherwise an empty URL shows the token dialog, and a
				// non-empty one opens the web view with Api_Code 1 and FLAG 0.
				if (close1 == 99)
				{
					finish();
					activityWebView.finish();
				} else
				{

					if (mData.KB_URL_ITEM_DESIGN.URL.equals("")) onKBDesignDlg();
					else
					{
						Intent kb_intent = new Intent(this, ActivityWebView.class);
						kb_intent.putExtra("Proxy_code",
								mData.KB_URL_ITEM_DESIGN.proxy_code);
						kb_intent.putExtra("Api_Code", 1);
						kb_intent.putExtra("FLAG", 0);
						startActivity(kb_intent);
					}
				}
				break;

			case apw_KB_RequestInfo_4:
				// Same handling as above, using KB_URL_ITEM, Api_Code 4 and FLAG 1.
				if (close2 == 99)
				{
					finish();
					activityWebView.finish();
				} else
				{
					if (mData.KB_URL_ITEM.URL.equals("")) onKBDlg();
					else
					{
						Intent kb_intent = new Intent(this, ActivityWebView.class);
						kb_intent.putExtra("Proxy_code", mData.KB_URL_ITEM.proxy_code);
						kb_intent.putExtra("Api_Code", 4);
						kb_intent.putExtra("FLAG", 1);
						startActivity(kb_intent);
					}
				}
				break;

		}

	}

	public void onRecvKB_URL(Message msg)
	{
		// Opens the agreement dialog with the shared HTTP client and data.
		new Dialog_agreement(this, IHttpEvent.mHttp, mData).show();
	}

	public void onRecvKB_URL_DESIGN(Message msg)
	{
		new Dialog_design_agreement(this, IHttpEvent.mHttp, mData).show();
	}

	public void onKBDesignDlg()
	{
		// Concatenating with "" turns the token into text, so a null token is shown as "null".
		new AlertDialog.Builder(this).setTitle("가입설계동의").setMessage(
				"" + mData.KB_URL_ITEM_DESIGN.Token).setPositiveButton("확인",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).create().show();
	}

	public void onKBDlg()
	{
		new AlertDialog.Builder(this).setTitle("계약체결동의").setMessage(
				"" + mData.KB_URL_ITEM.Token).setPositiveButton("확인",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).create().show();

	}


	@Override
	public void onResume()
	{
		super.onResume();

		/* 동기화 */
		onShowProgress();

		/* 버튼 설정 */
		onSetButton();

		// Sent on every resume; the 3200 reply fills the info table and hides the progress shown
		// above.
		mSend.sendCmd(5006);

		mSend.sendCmd(3200);

		Intent intent = getIntent();
		String action = intent.getAction();

		// Uses the launching intent; a Proxy_code of "D01" sends _Type=0 and any other value sends
		// 1, while an Api_Code other than 1 or 4 is ignored.
		if (Intent.ACTION_VIEW.equals(action))
		{
			Uri uri = intent.getData();
			if (uri != null)
			{
				String Proxy_code = uri.getQueryParameter("Proxy_code");
				String Api_Code = uri.getQueryParameter("Api_Code");

				if ("1".equals(Api_Code))
				{
					IHttpEvent.mHttp.send(this, Procedure.apw_KB_RequestInfo_1, false, false, false,
							new String[] {
							"_RPda=" + Util.getPhoneNumber(this),
							"_IP=" + mData.KB_URL_ITEM_DESIGN.driver_id,
							"_Type=" + ("D01".equals(Proxy_code) ? "0" : "1"),
							"_isCheck=1" });

					// Makes the apw_KB_RequestInfo_1 reply close this screen and the web view
					// instead of opening them again.
					close1 = 99;
				} else if ("4".equals(Api_Code))
				{
					IHttpEvent.mHttp.send(this, Procedure.apw_KB_RequestInfo_4, false, false, false,
							new String[] {
							"_RPda=" + Util.getPhoneNumber(this),
							"_IP=" + mData.KB_URL_ITEM.driver_id,
							"_Type=" + ("D01".equals(Proxy_code) ? "0" : "1"),
							"_isCheck=1" });

					close2 = 99;
				}
			}
		}

	}

}
