/*
 * Shows one dispatch order to the driver and runs its life cycle in two modes, chosen by
 * mData.Detail.bMy. While the order is only offered, details are masked and a per-second countdown
 * on the decline button auto-declines it at zero unless the driver accepts first. Once the order
 * is the driver's, full details appear, completion stays locked behind a second countdown, and the
 * wait, cancel-request, navigation and call actions open up. Actions go out as numbered commands
 * through mSend or as HTTP requests through mHttp; replies come back through onEventMessage and
 * onReceiveEvent, which change mData.Detail and redraw the screen. Completion runs onAcceptClick,
 * then an optional fee update, onDoneAlert, an optional location picker, sendSuccess and optional
 * card billing, then message 4, sendDonPosWithHtml and RiderCostCheck, which finishes the
 * activity.
 */
package ddriver.qtec.com.ddiver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.kakao.sdk.navi.NaviClient;
import com.kakao.sdk.navi.model.CoordType;
import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapTapi;

import ddriver.qtec.com.ddiver.dialog.DialogNavi;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.service.SoundService.SoundName;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityOrderDetail extends BaseActivity implements View.OnClickListener, IHttpEvent {

	/**
	 * Request codes matched in onActivityResult. The location picker's RESULT_OK triggers
	 * sendSuccess, and the fee screen's RESULT_OK continues to onDoneAlert.
	 */
	static final int REQUEST_CODE_DONE_LOCATE = 0;
	static final int REQUEST_CODE_FEE_UPDATE = 1;

	/**
	 * Request code whose result onActivityResult accepts and ignores.
	 */
	private static final int CAMERA = 100;

	private Button m_btn_tac_picture = null;
	private LinearLayout m_lay_tac_picture = null;
	private final String CARD_PAY = "http://203.0.113.1:8011/sample/";

	private LinearLayout m_lay_cost_co_add = null;
	private LinearLayout m_lay_close = null;

	private LinearLayout m_lay_distance = null;
	private LinearLayout m_lay_usemile = null;
	private LinearLayout m_lay_reservation = null;

	private TextView m_tv_co_name = null;
	private TextView m_tv_co_tel = null;
	private TextView m_tv_cu_tel = null;
	private TextView m_tv_cu_name = null;
	private TextView m_tv_cu_type = null;
	private TextView m_tv_cu_type_sub = null;
	private TextView m_tv_cost = null;
	private TextView m_tv_receipts = null;
	private TextView m_tv_smemo = null;
	private TextView m_tv_dmemo = null;
	private TextView m_tv_cupon = null;
	private TextView m_tv_acc_time = null;
	private TextView m_tv_distance = null;
	private TextView m_tv_remark = null;
	private TextView m_tv_reservation = null;
	private TextView m_tv_cost_mile = null;
	private TextView m_tv_order_detail_usemile_memo = null;
	private TextView m_tv_cost_co_add = null;
	private TextView m_tv_title9 = null;
	private TextView m_tv_cupon_type = null;
	private TextView m_tv_order_detail_cupontype_memo = null;
	private TextView m_tv_company_support = null;

	private Button m_btn_close = null;
	private Button m_btn_ok = null;
	private Button m_btn_re_order = null;
	private Button m_btn_wait = null;

	public int TakFlag = 0;
	/**
	 * Per-side photo states filled from the apw_KB_ImgUploadGET reply and forwarded to
	 * ActivityKbPhoto. When all four equal 1, the photo button reads as already sent.
	 */
	public int img_front_state = 0;
	public int img_back_state = 0;
	public int img_left_state = 0;
	public int img_right_state = 0;

	private EditText m_et_cancel = null;
	private Spinner m_sp_cancel = null;

	private ImageView m_iv_snavi_icon = null;
	private ImageView m_iv_dnavi_icon = null;

	private LinearLayout m_lay_order_detail_bottom = null;

	/**
	 * Seconds left before the completion button unlocks on an owned order. initData loads it from
	 * mData.Detail.DoneTimeCheck, and mTimerRunnable counts both values down together.
	 */
	int m_nDoneTimeCheck = 0;
	/**
	 * True only when the owned order is in state 4; the countdown enables the wait button only
	 * while this holds.
	 */
	boolean m_bWaitStateCheck = false;
	/**
	 * Guard for TimerStart, so a second call while the countdown runs does not post a second
	 * runnable and double the tick rate.
	 */
	boolean m_bTimerSrart = false;
	boolean m_bCaba = false;
	/**
	 * Seconds left before an offered order is auto-declined. onInit replaces this starting value
	 * with mData.Login.ReOrderTime.
	 */
	int m_TimeCount = TIMEOUT_COUNT;
	/**
	 * Set when the location picker returns, so the following onResume skips initData and
	 * initButton. Otherwise initButton could re-enable OK or restart the countdown that
	 * sendSuccess has just stopped.
	 */
	boolean m_bResumeSkip = false;
	private TMapTapi m_tmap_api = null;

	static final int TIMEOUT_COUNT = 12;

	private Handler m_Handler = new Handler();
	/**
	 * One tick per second on the activity's Handler, with behaviour keyed on bMy. For an offered
	 * order it shows m_TimeCount on the decline button, plays the counting sound and decrements; a
	 * tick that finds zero calls onDlgReOrderClick instead. With ReOrderTime 3 the button shows 3,
	 * 2 and 1, and the fourth tick, about three seconds after TimerStart, declines. For an owned
	 * order it counts m_nDoneTimeCheck down and, at zero, stops itself and unlocks completion.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mData.Detail.bMy) {
				if (m_TimeCount <= 0) {
					onDlgReOrderClick();
					return;
				}
				m_btn_re_order.setText(getString(R.string.label_order_detail_timer, m_TimeCount));
				m_TimeCount--;

				onSoundPlay(SoundName.Counting);

				m_Handler.postDelayed(this, 1000);

			} else {

				// The countdown is over. The timer stops, the OK label loses its seconds suffix,
				// and OK is enabled unless OrderInfo is 1, the value onCancelRequest(Message)
				// stores for an accepted cancel request. The wait button is disabled again.
				if (m_nDoneTimeCheck <= 0) {
					TimerStop();
					if (1 == mData.Detail.CuponType) {
						m_btn_ok.setText("요금 변경 후 \n승인");
					} else {
						m_btn_ok.setText("완 료");
					}

					if (mData.Detail.OrderInfo != 1) {
						m_btn_ok.setEnabled(true);
					}

					m_btn_wait.setText("대 기");
					m_btn_wait.setEnabled(false);
					return;
				}
				/****************************대기주문***********************************************/
				if (m_nDoneTimeCheck <= 420 && m_bWaitStateCheck && !m_btn_wait.isEnabled() && !m_bCaba) {

					// Reached on ticks at or below 420 seconds left, while the order is in state
					// 4, is not a caba order and the wait button is still off. Once the button is
					// enabled, later ticks skip this block. When OrderInfo is 1, only the label
					// changes.
					if (mData.Detail.OrderInfo != 1) {
						m_btn_wait.setEnabled(true);
					}
					m_btn_wait.setText("대기요청");

				}
				/****************************대기주문***********************************************/
				mData.Detail.DoneTimeCheck--;
				// Each label branch decrements m_nDoneTimeCheck once, through the post-decrement
				// in its format argument, so the number shown is the value before the decrement.
				// With 3 left the button reads [3초] and the field becomes 2; the tick that finds 0
				// ends the countdown.
				if (1 == mData.Detail.CuponType) {
					m_btn_ok.setText(String.format("요금 변경 후\n승인[%d초]", m_nDoneTimeCheck--));
				} else {
					if (mData.Detail.bCostUpdate) {
						m_btn_ok.setText(String.format("요금 변경 후\n완 료[%d초]", m_nDoneTimeCheck--));
					} else {
						m_btn_ok.setText(String.format("완 료[%d초]", m_nDoneTimeCheck--));
					}
				}
				m_Handler.postDelayed(this, 1000);
			}

		}
	};

	/**
	 * 결제타입
	 */
	private String CuponType(int type) {
		String strType = "";

		// Codes 0 and 2 share the cash label, 1 is card, 3 is mileage and 4 is top-up. Any other
		// code yields an empty string.
		switch (type) {
			case 0:
			case 2:
				strType = "현금결제";
				break;
			case 1:
				strType = "카드결제";
				break;
			case 3:
				strType = "마일리지";
				break;
			case 4:
				strType = "충전결제";
				break;
		}

		return strType;
	}

	private void KakaoMapRoadSearch() {
		try {
			String urlPortion = "daummaps://route?";

			String sp = "sp=" + Util.getLatitude(mService.getGpsItem().YPos) + "," + Util.getLongitude(mService.getGpsItem().XPos) + "&";

			urlPortion += sp;

			String ep = "ep=" + Util.getLatitude(mData.Detail.PosY) + "," + Util.getLongitude(mData.Detail.PosX) + "&";
			urlPortion += ep;

			String by = "by=FOOT";
			urlPortion += by;

			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlPortion)));
		} catch (Exception e) {
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=net.daum.android.map")));
		}
	}

	private String SetTypeDir(int nType) {
		switch (nType) {
			case 1:
				return "front";
			case 2:
				return "back";
			case 3:
				return "left";
			case 4:
				return "right";
			default:
				return "";
		}
	}

	/**
	 * Runs the first tick synchronously on the caller's thread; the runnable then reposts itself
	 * every second.
	 */
	private void TimerStart() {
		if (m_bTimerSrart)
			return;
		m_bTimerSrart = true;
		mTimerRunnable.run();
	}

	/**
	 * Clears the guard and drops any pending tick, so a later TimerStart begins again from the
	 * current counters instead of being ignored.
	 */
	private void TimerStop() {
		m_bTimerSrart = false;
		m_Handler.removeCallbacks(mTimerRunnable);
	}

	private void UpdateTheme() {
		// nTheme 0 selects the _00 resources; any other value selects the _01 resources.
		m_lay_order_detail_bottom.setBackgroundColor((mConfig.nTheme == 0) ? this.getResources().getColor(R.color.Order_Detail_Bottom_Theme_00) : this.getResources().getColor(R.color.Order_Detail_Bottom_Theme_01));
		m_btn_ok.setBackground((mConfig.nTheme == 0) ?
				this.getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00) : this.getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01));
		m_btn_re_order.setBackground((mConfig.nTheme == 0) ?
				this.getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00) : this.getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01));
		m_btn_wait.setBackground((mConfig.nTheme == 0) ?
				this.getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00) : this.getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01));

		m_btn_ok.setTextColor(this.getResources().getColor(R.color.white));
		m_btn_re_order.setTextColor(this.getResources().getColor(R.color.white));
		m_btn_wait.setTextColor(this.getResources().getColor(R.color.white));
	}

	/**
	 * 배차권 주문 - 닫기 (ActivityOrder로)
	 */
	private void onBaechaTicketClose() {
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ActivityOrder and removes the activities
		// above it. The extra T carries 10000 to that screen.
		TimerStop();
		Intent intent = new Intent(this, ActivityOrder.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("T", 10000);
		startActivity(intent);
		finish();
	}

	/**
	 * 카드결제
	 */
	private void onCardPayClick() {
		switch (mData.Detail.Credit) {
			case 0:
			case 3:
			case 8:
			case 4: {
				onActivityChange(ActivityCostUpdate.class);
			}
			break;
			case 2: {
				mApp.onOpenAlert(this, "이미 처리된 결제입니다.", null);
			}
			break;
		}
	}

	/**
	 * 닫기
	 */
	private void onClose() {
		TimerStop();
		finish();
	}

	/**
	 * 완료클릭
	 */
	private void onDoneAlert() {
		// Completion needs a named current location. With one, the driver confirms and sendSuccess
		// runs. Without one, the confirm button opens ActivityLocateList with DONE set, and
		// onActivityResult calls sendSuccess when the picker returns RESULT_OK. Locate.Name must
		// be non-null here.
		if (mApp.isRecvLocation() && mData.Locate.Name.length() > 0) {
			mApp.onOpenAlert(this, "완료 보고", "[" + mData.Locate.Name + "] 입니다.\n현재 위치로 완료 보고 하시겠습니까?", "취소", "확인", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.m_dlg_def.dismiss();
					mApp.m_dlg_def = null;
					sendSuccess();
				}
			});
		} else {
			mApp.onOpenAlert(this, "완료 보고", "현재 위치 정보가 없습니다." + "위치를 설정해 주세요.", "취소", "위치설정", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.m_dlg_def.dismiss();
					mApp.m_dlg_def = null;
					Intent intent = new Intent(ActivityOrderDetail.this, ActivityLocateList.class);
					intent.putExtra("DONE", true);
					startActivityForResult(intent, REQUEST_CODE_DONE_LOCATE);
				}
			});
		}
	}

	/**
	 * 요금변경
	 */
	private void onFeeChangeClick() {
		// onActivityResult handles this screen's RESULT_OK: it refreshes the shown cost and
		// continues to onDoneAlert.
		startActivityForResult(new Intent(this, ActivityCostUpdate.class), REQUEST_CODE_FEE_UPDATE);
	}

	/**
	 * Requests the per-side photo states under the same login and company conditions that make
	 * initButton show the photo button: states 4 to 6 with Taksong 1. The reply lands in
	 * onReceiveEvent.
	 */
	private void onImgUploadGET() {
		if ((mData.Login.nBohumKind == 11 && mData.Detail.CoName.contains("예시사")) || mData.Login.nBohumKind == 21) {
			if ((mData.Detail.State >= 4 && mData.Detail.State <= 6) && mData.Detail.Taksong == 1)
				mHttp.send(this, Procedure.apw_KB_ImgUploadGET, false, false, false, "_OrderID=" + String.valueOf(mData.Detail.OrderID));
		}
	}

	/**
	 * 요금변경
	 */
	private void onMoneyChangeClick() {
		onShowProgress();
		mSend.sendCmd(14, mData.Detail.OrderID, 0);
	}

	/**
	 * Integer coordinates are converted through Util. When no current location is stored, only a
	 * destination is sent. Locale.KOREA keeps '.' as the decimal separator in %f. Because the
	 * intent is bound to the Maps package, a missing app makes startActivity throw, and the catch
	 * turns that into a toast.
	 */
	public void onOpenGoogleMap(int nX, int nY) {
		if (nY <= 0 || nX <= 0) {
			MyToast.show(this, "좌표가 올바르지 않습니다.");
			return;
		}

		try {
			double dDestX = Util.getLongitude(nX);
			double dDestY = Util.getLatitude(nY);

			String Addr = null;
			if (mData.Locate.nX <= 0 || mData.Locate.nY <= 0) {
				Addr = String.format(Locale.KOREA, "http://maps.google.com/maps?daddr=%f,%f&mode=w", dDestY, dDestX);
			} else {
				double dCurX = Util.getLongitude(mData.Locate.nX);
				double dCurY = Util.getLatitude(mData.Locate.nY);

				Addr = String.format(Locale.KOREA, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f&mode=w", dCurY, dCurX, dDestY, dDestX);
			}

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Addr));
			i.setPackage("com.google.android.apps.maps");
			startActivity(i);
		} catch (Exception e) {
			MyToast.show(this, "구글맵을 실행할 수 없습니다.");
		}

	}

	/**
	 * Unlike the other two navigation launchers, this one does not reject non-positive
	 * coordinates. Location takes x as longitude and y as latitude, both as strings, in WGS84.
	 * Without the navigation app, a web launch page opens instead.
	 */
	public void onOpenKakaoNavi(String strName, int nX, int nY) {
		final NaviClient naviApi = NaviClient.getInstance();
		final Location destination = new Location(strName, Util.getLongitude(nX) + "", Util.getLatitude(nY) + "");
		final NaviOption options = new NaviOption(CoordType.WGS84);  // WGS84 좌표계를 사용

		if (naviApi.isKakaoNaviInstalled(this))
			startActivity(naviApi.navigateIntent(destination, options));
		else
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://kakaonavi.kakao.com/launch/index.do")));
	}

	public void onOpenTMap(String strName, int nX, int nY) {
		if (nY <= 0 || nX <= 0) {
			MyToast.show(this, "좌표가 올바르지 않습니다.");
			return;
		}

		double dDestX = Util.getLongitude(nX);
		double dDestY = Util.getLatitude(nY);

		TMapPoint tMapPoint = new TMapPoint(dDestY, dDestX);

		if (m_tmap_api == null) {
			MyToast.show(this, "T Navi를 사용 할 수 없습니다.");
			return;
		}
		// Routing needs three conditions in turn: a successful key check, a known package name and
		// an installed app. Failing any of them leads to the install prompt.
		boolean isTmapApp = TMapTapi.isAuthenticated() && m_tmap_api.getTMapPackageName() != null;

		if (isTmapApp) {
			isTmapApp = m_tmap_api.isTmapApplicationInstalled();
		}

		if (isTmapApp) {  //설치되었다면
			// invokeRoute takes longitude before latitude, both narrowed to float.
			m_tmap_api.invokeRoute(strName, (float) dDestX, (float) dDestY);
		} else {
			mApp.onOpenAlert(this, "알림", "티맵을 설치하시겠습니까?", "닫기", "확인", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.m_dlg_def.dismiss();
					mApp.m_dlg_def = null;
					// The download-link lookup runs on a new thread, using a fresh API instance
					// authenticated with the same key. A null list ends the attempt; otherwise the
					// first entry is opened as a URL.
					new Thread() {
						public void run() {
							TMapTapi tmap = new TMapTapi(ActivityOrderDetail.this);
							tmap.setSKTMapAuthentication(AppManager.mTMAPApiKey);
							ArrayList arStore = tmap.getTMapDownUrl();
							if (arStore == null)
								return;
							String appInfo = arStore.get(0).toString();
							Uri uri = Uri.parse(appInfo);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}.start();
				}
			});
		}
	}

	/**
	 * Without a message text the screen just closes. With one, a sound and a long toast come
	 * before the close.
	 */
	private void onOrderCancel(Message msg) {
		if (msg.obj == null) {
			onClose();
			return;
		}

		onSoundPlay(SoundName.Msg);
		Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_LONG).show();

		onClose();
	}

	/**
	 * Reply to card billing. On success it takes the same path as a non-card completion in
	 * sendSuccess: it records the caba flag, resets the done-list call time and sends command 4.
	 * On failure it hides progress, ignoring any exception, and shows the reply text, so msg.obj
	 * must be non-null.
	 */
	private void onRecvCardPay(Message msg) {
		if (msg.arg1 > 0) {
			mApp.m_bDoneCaba = mData.Detail.bCaba;
			mApp.m_DoneListCallTime = 0;
			mSend.sendCmd(4, mData.Detail.OrderID, 0);
		} else {
			try {
				onHideProgress();
			} catch (Exception e) {
			}
			mApp.setAlert("결제실패", msg.obj.toString());
		}
	}

	private void onRevCuPayRequest(Message msg) {
		onHideProgress();
		if (msg.arg1 > 0)
			mApp.onOpenAlert(this, "결제 요청하였습니다.", null);
		else
			mApp.onOpenAlert(this,"결제 요청에 실패하였습니다. 센터에 문의 해주세요.", null);
	}

	/**
	 * On success the order becomes cash: Credit and CuponType are set to 0, which CuponType labels
	 * as cash. initData then redraws, so a card total of Cost alone becomes Cost plus CostCuAdd.
	 */
	private void onRevPayUpdate(Message msg) {
		onHideProgress();

		if (msg.arg1 > 0) {
			mData.Detail.Credit = 0;
			mData.Detail.CuponType = 0;
			MyToast.show(this, "현금결제로 전환되었습니다.");
			initData();
		}
		else {
			MyToast.show(this, "현금으로 전환이 되지 않았습니다. 잠시 후 다시 시도해주세요.");
		}
	}

	/**
	 * Handles the reply to command 4. It posts the order id, the current location name and
	 * coordinates, and a gps flag to the completion page; the flag is 1 when a location has been
	 * received and 0 otherwise. It then hides progress and hands over to RiderCostCheck, which
	 * ends the activity.
	 */
	private void sendDonPosWithHtml() {
		String orderid = mData.Detail.OrderID + "",
				locateName = mData.Locate.Name,
				locateX = mData.Locate.nX + "",
				locateY = mData.Locate.nY + "",
				locStr = mApp.isRecvLocation() ? "1" : "0";

		mHttp.send(this, Procedure.DONE_POS, "https://service.example/dgr/done/Default.aspx", "order=" + orderid,
				"locate=" + locateName, "xpos=" + locateX,
				"ypos=" + locateY, "gps=" + locStr);

		try {
			onHideProgress();
		} catch (Exception e) {
		}
		RiderCostCheck();
	}

	/**
	 * Progress is shown, OK is disabled and the countdown is stopped so that no tick can re-enable
	 * OK. A card order whose Credit is not 2, a value onCardPayClick treats as already paid, first
	 * goes through card billing, whose reply reaches onRecvCardPay. All other orders send command
	 * 4 directly, and both paths meet at message 4.
	 */
	private void sendSuccess() {
		onShowProgress();
		m_btn_ok.setEnabled(false);
		TimerStop();
		if (1 == mData.Detail.CuponType && 2 != mData.Detail.Credit) {
			mHttp.onCardSend(this, Procedure.INIRiderAppReqrealbill2, false, "order_id=" + mData.Detail.OrderID, "price=" + mData.Detail.Cost, "taxfree=" + (mData.Detail.Cost - 2750));
		} else {
			mApp.m_bDoneCaba = mData.Detail.bCaba;
			mApp.m_DoneListCallTime = 0;
			mSend.sendCmd(4, mData.Detail.OrderID, 0);
		}
	}

	/**
	 * Dials directly with ACTION_CALL. Without the CALL_PHONE permission it returns silently,
	 * neither dialling nor asking for the permission.
	 */
	@Override
	public void ActionCall(final String strNumber) {
		@SuppressLint("MissingPermission") Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strNumber));
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		startActivity(callIntent);
	}

	/**
	 * Builds a notice of the amounts credited to the driver and closes the screen after it.
	 * Mileage (3) or top-up (4) orders credit Cost, and a positive CostCoAdd adds a
	 * company-support line: with CuponType 3, Cost 15000 and CostCoAdd 2000, both lines appear.
	 * The alert opens on mApp.getActivity(), and its button finishes this activity; with nothing
	 * to report, the activity finishes at once.
	 */
	public void RiderCostCheck() {

		String str = "";

		if (mData.Detail.CuponType == 3 || mData.Detail.CuponType == 4) {
			str += "완료된 오더의 결제타입이 " + (mData.Detail.CuponType == 3 ? "마일리지" : "충전") + " 결제 이므로 " + String.valueOf(mData.Detail.Cost) + "원이 충전되었습니다." + "\n";
		}

		if (mData.Detail.CostCoAdd > 0) {
			str += "\n회사지원금 " + String.valueOf(mData.Detail.CostCoAdd) + "원이 충전되었습니다.";
		}

		if (!str.equals("")) {
			mApp.onOpenAlert(mApp.getActivity(), "요금보충", str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.m_dlg_def.dismiss();
					mApp.m_dlg_def = null;
					finish();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Returns 33 degrees plus nPosY millionths, so 500000 gives 33.5; the round trip through
	 * String.valueOf leaves the value unchanged. The longitude variant below starts from 125, so
	 * 1500000 gives 126.5.
	 */
	public double getLatitudeFromQTecY(int nPosY) {
		return Double.parseDouble(String.valueOf((33 + (nPosY / 1000000.0))));
	}

	public double getLongitudeFromQTecX(int nPosX) {
		return Double.parseDouble(String.valueOf((125 + (nPosX / 1000000.0))));
	}

	//버튼 초기화
	public void initButton() {

		// This label stays for offered orders; the owned-order branches below overwrite it.
		m_btn_ok.setText("확 정");

		// The photo row appears only under these login and company conditions, in states 4 to 6
		// with Taksong 1; onImgUploadGET applies the same test.
		if ((mData.Login.nBohumKind == 11 && mData.Detail.CoName.contains("예시사")) || mData.Login.nBohumKind == 21) {
			if ((mData.Detail.State >= 4 && mData.Detail.State <= 6) && mData.Detail.Taksong == 1)
				m_lay_tac_picture.setVisibility(View.VISIBLE);
			else
				m_lay_tac_picture.setVisibility(View.GONE);
		} else {
			m_lay_tac_picture.setVisibility(View.GONE);
		}

		// Offered order: only accept and decline are usable, and the navigation icons and close
		// row are hidden. The early return also skips the phone-link setup, so the masked numbers
		// from initData stay plain text.
		if (!mData.Detail.bMy) {
			m_btn_ok.setEnabled(true);
			m_btn_re_order.setEnabled(true);
			m_btn_close.setEnabled(false);
			m_btn_wait.setEnabled(false);

			m_iv_snavi_icon.setVisibility(View.GONE);
			m_iv_dnavi_icon.setVisibility(View.GONE);

			m_lay_close.setVisibility(View.GONE);
			return;
		} else {
			m_lay_close.setVisibility(View.VISIBLE);


			// In states 4 and 5, navigation to the start is offered, and navigation to the
			// destination only when DPosX is positive.
			if (mData.Detail.State == 4 || mData.Detail.State == 5) {
				m_iv_snavi_icon.setVisibility(View.VISIBLE);
				m_iv_dnavi_icon.setVisibility(mData.Detail.DPosX > 0 ? View.VISIBLE : View.GONE);

				// While completion time remains, OK and wait start disabled and the countdown
				// unlocks them. m_bWaitStateCheck must be set before TimerStart, because the first
				// tick runs immediately and reads it.
				if (m_nDoneTimeCheck > 0) {

					m_btn_ok.setEnabled(false);
					m_btn_wait.setEnabled(false);
					m_bWaitStateCheck = mData.Detail.State == 4;
					TimerStart();

				} else {
					if (mData.Detail.OrderInfo != 1) {
						m_btn_ok.setEnabled(true);
					}

					m_btn_wait.setEnabled(false);
				}

				if (mData.Detail.bCaba) {
					m_btn_re_order.setEnabled(false);
				} else {
					m_btn_re_order.setEnabled(true);
				}

				if (1 == mData.Detail.CuponType) {
					m_btn_ok.setText("요금 변경 후\n승인");
				} else if (mData.Detail.bCostUpdate) {
					m_btn_ok.setText("요금 변경 후\n완 료");
				} else {
					m_btn_ok.setText("완 료");
				}
			} else {
				m_iv_snavi_icon.setVisibility(View.GONE);
				m_iv_dnavi_icon.setVisibility(View.GONE);

				if (1 == mData.Detail.CuponType) {
					m_btn_ok.setText("결제 요청\n도착전승인확인");
				} else {
					m_btn_ok.setText("완 료");
				}

				m_btn_ok.setEnabled(false);
				m_btn_wait.setEnabled(false);
			}

			// From here the decline button acts as a cancel request. It may be enabled only in
			// states 4 and 5 for non-caba orders, and the OrderInfo switch narrows that further.
			m_btn_re_order.setText("취소요청");
			boolean bCancelable = false;
			switch (mData.Detail.State) {
				case 4:
				case 5: {
					if (mData.Detail.bCaba)
						bCancelable = false;
					else
						bCancelable = true;
				}
				break;
			}

			// OrderInfo 0 applies the rule above. 1, stored after an accepted cancel request,
			// locks OK, wait and cancel. 2 blocks only cancel. Any other value keeps the
			// caba-based setting made earlier.
			switch (mData.Detail.OrderInfo) {
				case 0:
					m_btn_re_order.setEnabled(bCancelable);
					break;
				case 1:
					m_btn_re_order.setEnabled(false);
					m_btn_ok.setEnabled(false);
					m_btn_wait.setEnabled(false);
					break;
				case 2:
					m_btn_re_order.setEnabled(false);
					break;
				default:
					break;
			}

			m_btn_close.setEnabled(true);

		}

		Drawable wcallIcon = this.getResources().getDrawable(R.drawable.ico_wcall);

		String coNum = mData.Detail.GroupName;
		String cuNum = mData.Detail.CallNum;

		// A phone row becomes tappable only for a number 8 to 13 characters long with no '*'. A
		// 10-digit number qualifies; a masked number containing '*' stays as plain text.
		if (coNum.length() >= 8 && coNum.length() <= 13 && coNum.indexOf("*") < 0) {
			final String tel = Util.formatTelNumber(mData.Detail.GroupName);
			// The number is styled as a phone link, while setLinksClickable(false) leaves the tap
			// to the click listener below.
			m_tv_co_tel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			m_tv_co_tel.setLinksClickable(false);
			m_tv_co_tel.setText(tel);
			m_tv_co_tel.setCompoundDrawablesWithIntrinsicBounds(null, null, wcallIcon, null);
			m_tv_co_tel.setCompoundDrawablePadding(0);
			m_tv_co_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionCall(tel);
				}
			});
		}

		if (cuNum.length() >= 8 && cuNum.length() <= 13 && cuNum.indexOf("*") < 0) {
			final String tel = Util.formatTelNumber(mData.Detail.CallNum);
			m_tv_cu_tel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			m_tv_cu_tel.setLinksClickable(false);
			m_tv_cu_tel.setText(tel);
			m_tv_cu_tel.setCompoundDrawablesWithIntrinsicBounds(null, null, wcallIcon, null);
			m_tv_cu_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the customer number sends command 1033 with the order id before
					// dialling; the company number dials without it.
					mSend.sendCmd(1033, mData.Detail.OrderID);
					ActionCall(tel);
				}
			});
		}
	}

	/**
	 * Fills the fields from mData.Detail in two variants. For an offered order, customer and
	 * company contacts are masked and the auto-decline countdown starts. For an owned order
	 * everything is shown, and m_nDoneTimeCheck is loaded for initButton. Both variants compute
	 * cost the same way: a card order (CuponType 1) shows Cost alone, others show Cost plus
	 * CostCuAdd, so Cost 20000 and CostCuAdd 3000 give 20,000원 on card and 23,000원 otherwise.
	 */
	public void initData() {

		if (3 == mData.Detail.CuponType || 4 == mData.Detail.CuponType) {
			m_tv_order_detail_cupontype_memo.setVisibility(View.VISIBLE);
		} else {
			m_tv_order_detail_cupontype_memo.setVisibility(View.GONE);
		}

		if (mData.Detail.nUseMile > 0) {
			m_tv_order_detail_usemile_memo.setVisibility(View.VISIBLE);
		} else {
			m_tv_order_detail_usemile_memo.setVisibility(View.GONE);
		}

		if (!mData.Detail.bMy) {
			int nCost = (mData.Detail.CuponType == 1) ? mData.Detail.Cost : mData.Detail.Cost + mData.Detail.CostCuAdd;

			m_tv_cost.setText(Util.formatMoney(nCost) + "원");

			String strReceipts = "";
			// At a 25 percent fee the receipts text gains a suffix, so Receipts 5000 becomes
			// 5,000원(25%).
			if (mData.Detail.PercentFee == 25) {
				strReceipts = String.format("%,d원", mData.Detail.Receipts) + "(" + mData.Detail.PercentFee + "%)";
			} else {
				strReceipts = Util.formatMoney(mData.Detail.Receipts) + "원";
			}

			if (mData.Detail.PercentFee == 25) {
				try {
					SpannableStringBuilder str = new SpannableStringBuilder(strReceipts);
					// Colours the text from '(' to the end, which is the (25%) suffix, in red. If
					// the span setup throws, the plain text is used.
					str.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), strReceipts.indexOf("("), strReceipts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					m_tv_receipts.setText(str);
				} catch (Exception e) {
					m_tv_receipts.setText(strReceipts);
				}
			} else {
				m_tv_receipts.setText(strReceipts);
			}

			m_lay_usemile.setVisibility(View.GONE);

			// A Reservation of "-" means no reservation and hides the row; Reservation must be
			// non-null.
			if (!mData.Detail.Reservation.equals("-")) {
				m_lay_reservation.setVisibility(View.VISIBLE);
				m_tv_reservation.setText(mData.Detail.Reservation);
			} else {
				m_lay_reservation.setVisibility(View.GONE);
			}

			if (mData.Detail.CostCoAdd > 0) {
				m_tv_cost_co_add.setText(String.format("%,d원", mData.Detail.CostCoAdd));
				m_lay_cost_co_add.setVisibility(View.VISIBLE);
			} else {
				m_lay_cost_co_add.setVisibility(View.GONE);
			}

			String strName = null;

			// The assignment stores bCaba in m_bCaba and branches on it. m_bCaba later stops the
			// countdown from enabling the wait button.
			if (m_bCaba = mData.Detail.bCaba) {
				strName = "[기사]";
				m_tv_cu_name.setText(strName);
			} else {
				m_tv_cu_name.setText("****");
			}

			m_tv_smemo.setText(mData.Detail.SMemo);

			// The start memo's colour follows tags in its text, with the server tag taking
			// precedence over the priority tag; SMemo must be non-null.
			if (mData.Detail.SMemo.indexOf("[서버]") > -1) {
				m_tv_smemo.setTextColor(Color.RED);
			} else if (mData.Detail.SMemo.indexOf("[우선]") > -1) {
				m_tv_smemo.setTextColor(Color.BLUE);
			} else {
				m_tv_smemo.setTextColor(Color.BLACK);
			}

			m_tv_dmemo.setText(mData.Detail.DMemo);

			m_tv_cupon.setText(CuponType(mData.Detail.CuponType));

			m_tv_co_name.setText("****");

			m_tv_co_tel.setText("***-****-****");

			m_tv_cu_tel.setText("***-****-****");

			if (mData.Detail.Type.contains("앱")) {
				m_tv_cu_type_sub.setText("(지도를 이용하시면 빠릅니다.)");
			} else {
				m_tv_cu_type_sub.setText("");
			}

			m_tv_cu_type.setText(mData.Detail.Type);

			// A negative Distance is shown as blank.
			if (mData.Detail.Distance < 0) {
				m_tv_acc_time.setText("");
			} else {
				m_tv_acc_time.setText(String.valueOf(mData.Detail.Distance) + " m");
			}

			m_tv_title9.setText(R.string.label_order_detail_title9_2);
			m_lay_distance.setVisibility(View.GONE);

			// The countdown starts as soon as an offered order is drawn. The guard in TimerStart
			// stops repeated redraws from posting extra ticks.
			TimerStart();

		} else {

			// The visibility set here is overridden near the end of this branch, which shows
			// CardPhrase only for card orders that also need a fee update.
			m_tv_cupon_type.setVisibility(mData.Detail.CuponType == 1 ? View.VISIBLE : View.GONE);
			m_tv_cupon_type.setText(mData.Detail.CuponType == 1 ? mData.Detail.CardPhrase : "");

			String strName = "";

			m_bCaba = mData.Detail.bCaba;
			// Must be set before initButton runs, since initButton decides from this value whether
			// to start the completion countdown. Each redraw reloads it from Detail, which the
			// timer keeps in step.
			m_nDoneTimeCheck = mData.Detail.DoneTimeCheck;

			// Label priority: caba first, then an app customer with its distance and optional
			// name, then CType, where 0 and 2 are personal, 1 is business and any other value is
			// corporate.
			if (m_bCaba) {
				strName = "[기사]";
			} else if (mData.Detail.AppCustomer > 0) {
				strName = "[앱고객] ±" + mData.Detail.AppDistance + "m";

				if (mData.Detail.CuName.length() > 0)
					strName += ("-" + mData.Detail.CuName);

			} else {
				switch (mData.Detail.CType) {
					case 0:
						strName = "[개인]";
						break;
					case 1:
						strName = "[업소]";
						break;
					case 2:
						strName = "[개인]";
						break;
					default:
						strName = "[법인]";
						break;
				}

				if (mData.Detail.CuName.length() > 0)
					strName += ("-" + mData.Detail.CuName);
			}

			m_tv_cu_name.setText(strName);

			// The map hint appears when either the order type or the customer label contains the
			// app marker.
			if (mData.Detail.Type.contains("앱") || strName.contains("앱")) {
				m_tv_cu_type_sub.setText("(지도를 이용하시면 빠릅니다.)");
			} else {
				m_tv_cu_type_sub.setText("");
			}

			m_tv_cu_type.setText(mData.Detail.Type);

			int nCost = (mData.Detail.CuponType == 1) ? mData.Detail.Cost : mData.Detail.Cost + mData.Detail.CostCuAdd;

			m_tv_cost.setText(Util.formatMoney(nCost) + "원");

			String strReceipts = "";
			if (mData.Detail.PercentFee == 25) {
				strReceipts = String.format("%,d원", mData.Detail.Receipts) + "(" + mData.Detail.PercentFee + "%)";
			} else {
				strReceipts = Util.formatMoney(mData.Detail.Receipts) + "원";
			}

			if (mData.Detail.PercentFee == 25) {
				try {
					SpannableStringBuilder str = new SpannableStringBuilder(strReceipts);
					str.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), strReceipts.indexOf("("), strReceipts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					m_tv_receipts.setText(str);
				} catch (Exception e) {
					m_tv_receipts.setText(strReceipts);
				}
			} else {
				m_tv_receipts.setText(strReceipts);
			}

			m_tv_smemo.setText(mData.Detail.SMemo);

			if (mData.Detail.SMemo.indexOf("[서버]") > -1) {
				m_tv_smemo.setTextColor(Color.RED);
			} else if (mData.Detail.SMemo.indexOf("[우선]") > -1) {
				m_tv_smemo.setTextColor(Color.BLUE);
			} else {
				m_tv_smemo.setTextColor(Color.BLACK);
			}

			m_tv_dmemo.setText(mData.Detail.DMemo);

			m_tv_cupon.setText(CuponType(mData.Detail.CuponType));

			m_tv_co_name.setText(mData.Detail.CoName);

			m_tv_co_tel.setText(mData.Detail.GroupName);
			m_tv_cu_tel.setText(mData.Detail.CallNum);

			m_tv_remark.setText(mData.Detail.SRemark);

			if (!mData.Detail.Reservation.equals("-")) {
				m_lay_reservation.setVisibility(View.VISIBLE);
				m_tv_reservation.setText(mData.Detail.Reservation);
			} else {
				m_lay_reservation.setVisibility(View.GONE);
			}

			if (mData.Detail.nUseMile > 0) {
				m_lay_usemile.setVisibility(View.VISIBLE);
				m_tv_cost_mile.setText(String.format("%,d원", mData.Detail.nUseMile));
			} else {
				m_lay_usemile.setVisibility(View.GONE);
			}

			if (mData.Detail.CostCoAdd > 0) {
				m_tv_cost_co_add.setText(String.format("%,d원", mData.Detail.CostCoAdd));
				m_lay_cost_co_add.setVisibility(View.VISIBLE);
			} else {
				m_lay_cost_co_add.setVisibility(View.GONE);
			}

			m_tv_acc_time.setText(mData.Detail.AccTime);

			m_tv_title9.setText(R.string.label_order_detail_title9_1);
			m_lay_distance.setVisibility(View.VISIBLE);
			m_tv_distance.setText(String.valueOf(mData.Detail.Distance) + " m");

			if (1 == mData.Detail.CuponType && mData.Detail.bCostUpdate) {
				m_tv_cupon_type.setVisibility(View.VISIBLE);
			} else {
				m_tv_cupon_type.setVisibility(View.GONE);
			}

			// A pending fee update is flagged by red remarks, matching the changed OK label in
			// initButton.
			if (mData.Detail.bCostUpdate) {
				m_tv_remark.setTextColor(Color.RED);
			} else {
				m_tv_remark.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Owned order: a pending fee update first opens ActivityCostUpdate, whose RESULT_OK continues
	 * to onDoneAlert; otherwise completion starts at onDoneAlert. Offered order: after
	 * confirmation, onDlgAcceptClick sends the accept command, followed by command 3602 when the
	 * ticket result is positive and nBaechaType is not 2.
	 */
	public void onAcceptClick() {
		if (mData.Detail.bMy) {
			if (mData.Detail.bCostUpdate) {
				onFeeChangeClick();
			} else {
				onDoneAlert();
			}
		} else {
			mApp.onOpenAlert(this, "진행요청 확인", "배차 진행을 [확정] 하시겠습니까?", "닫기", "확정", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.m_dlg_def.dismiss();
					mApp.m_dlg_def = null;
					onDlgAcceptClick();
					if (mData.Ticket.nResult > 0 && mData.Detail.nBaechaType != 2) {
						mSend.sendCmd(3602, 1);
						Log.d("nResultTest", "nBaechaType : " + mData.Detail.nBaechaType);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_DONE_LOCATE:
				// Set for any result code, so the following onResume skips the redraw whether or
				// not sendSuccess ran.
				m_bResumeSkip = true;
				if (resultCode == Activity.RESULT_OK)
					sendSuccess();
				break;
			case REQUEST_CODE_FEE_UPDATE:
				if (resultCode == Activity.RESULT_OK) {
					// The fee screen signals a changed amount through mApp.m_bCostChange. Clearing
					// the flag here stops onResume from applying the change a second time.
					if (mApp.m_bCostChange) {
						mApp.m_bCostChange = false;
						int nCost = (mData.Detail.CuponType == 1) ? mData.Detail.Cost : mData.Detail.Cost + mData.Detail.CostCuAdd;
						m_tv_cost.setText(Util.formatMoney(nCost) + "원");
					}

					onDoneAlert();
				}
				break;
			case CAMERA:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while an order is only offered, so the offer ends only by accept,
		// decline or the countdown.
		if (mData.Detail.bMy) {
			onClose();
		}
	}

	@Override
	public void onClick(View v) {
		int nID = v.getId();

		switch (nID) {
			case R.id.btn_order_detail_close:
				onClose();
				break;
			case R.id.btn_order_detail_ok:
				onAcceptClick();
				break;
			case R.id.btn_order_detail_reorder:
				onReOrderClick();
				break;
			case R.id.btn_order_detail_wait:
				onWaitOrderClick();
				break;
		}

		// Address rows and navigation icons open DialogNavi for the start or the destination.
		// mApp.nType records which one (0 for start, 1 for destination), and non-positive
		// coordinates do nothing.
		if (nID == R.id.tv_order_detail_smemo || nID == R.id.iv_snavi_icon) {

			if (mData.Detail.PosY <= 0 || mData.Detail.PosX <= 0) {

			} else {
				mApp.nType = 0;
				DialogNavi dlg = new DialogNavi(this, mData, mApp, mData.Detail.SMemo, mData.Detail.PosX, mData.Detail.PosY);
				dlg.show();
			}
		} else if (nID == R.id.tv_order_detail_dmemo || nID == R.id.iv_dnavi_icon) {

			if (mData.Detail.DPosY <= 0 || mData.Detail.DPosX <= 0) {

			} else {
				mApp.nType = 1;
				DialogNavi dlg = new DialogNavi(this, mData, mApp, mData.Detail.DMemo, mData.Detail.DPosX, mData.Detail.DPosY);
				dlg.show();
			}
		} else if (nID == R.id.btn_tac_picture) {
			// Passes the photo states last fetched by onImgUploadGET; they stay 0 until that reply
			// arrives.
			Intent picture_intent = new Intent(this, ActivityKbPhoto.class);
			picture_intent.putExtra("front_state", img_front_state);
			picture_intent.putExtra("back_state", img_back_state);
			picture_intent.putExtra("left_state", img_left_state);
			picture_intent.putExtra("right_state", img_right_state);
			startActivity(picture_intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All view setup happens in onInit; the data is drawn in onResume, which follows.
		onInit();
	}

	/**
	 * Locks accept and decline and stops the countdown before sending command 3, so the timer
	 * cannot also decline. The accept counter is incremented only for non-caba orders. The screen
	 * switches to owned mode when message 5 arrives.
	 */
	public void onDlgAcceptClick() {

		m_btn_ok.setEnabled(false);
		m_btn_re_order.setEnabled(false);
		m_btn_close.setEnabled(true);

		TimerStop();

		mData.Locate.bViewCall = false;
		if (!mData.Detail.bCaba)
			mData.Count.nAccept++;
		mSend.sendCmd(3, mData.Detail.OrderID, 0);
	}

	/**
	 * Shared by a confirmed decline and by countdown expiry. It stops the timer, locks accept and
	 * decline, and sends command 9.
	 */
	public void onDlgReOrderClick() {

		TimerStop();

		m_btn_ok.setEnabled(false);
		m_btn_re_order.setEnabled(false);
		m_btn_close.setEnabled(true);

		mSend.sendCmd(9, mData.Detail.OrderID, 0);
	}

	/**
	 * Order-specific messages are matched against the shown OrderID, so events for other orders
	 * are ignored. Codes 4005 and 5010 close the screen regardless, and codes not listed go to the
	 * base class.
	 */
	@Override
	public void onEventMessage(Message msg) {
		switch (msg.what) {
			case 4004: {
				if (msg.arg1 == mData.Detail.OrderID) {
					onOrderCancel(msg);
				}
			}
			break;
			case 4005: onClose(); break;
			case 5007: {
				if (msg.arg1 == mData.Detail.OrderID) {
					onClose();
				}
			}
			break;
			case 4:
				sendDonPosWithHtml();
				break;
			case 14: onRevPayUpdate(msg); break;
			case 5009:
			case 5011: {
				if (msg.arg1 == mData.Detail.OrderID) {
					TimerStop();
					RiderCostCheck();
				}
			}
			break;
			case 16: onRevCuPayRequest(msg); break;
			case 1025: onCancelRequest(msg); break;
			case 5010: {
				mApp.onSoundPlay(SoundName.Done);
				onClose();
			}
			break;
			case 3600: onBaechaTicketClose(); break;
			// Marks the order as the driver's own and redraws, with initData before initButton; an
			// extra notice appears when nPopup is 1.
			case 5: {
				mData.Detail.bMy = true;

				initData();
				initButton();

				if (mData.Detail.nPopup == 1) {
					mApp.onOpenAlert(this, getString(R.string.label_kb_notice), null);
				}
			}
			break;
			default: super.onEventMessage(msg); break;
		}
	}

	public void onInit() {
		setContentView(R.layout.screen_order_detail);

		onSetTitle("오더상세");

		// Replaces the TIMEOUT_COUNT starting value with the login setting before any countdown
		// can start.
		m_TimeCount = mData.Login.ReOrderTime;

		m_btn_close = (Button) findViewById(R.id.btn_order_detail_close);
		m_btn_close.setOnClickListener(this);
		m_btn_close.setText("닫 기");

		m_btn_ok = (Button) findViewById(R.id.btn_order_detail_ok);
		m_btn_ok.setOnClickListener(this);
		m_btn_ok.setText("확 정");

		m_btn_re_order = (Button) findViewById(R.id.btn_order_detail_reorder);
		m_btn_re_order.setOnClickListener(this);
		m_btn_re_order.setText("취 소");

		m_btn_wait = (Button) findViewById(R.id.btn_order_detail_wait);
		m_btn_wait.setOnClickListener(this);
		m_btn_wait.setText("대 기");

		m_tv_co_name = (TextView) findViewById(R.id.tv_order_detail_coname);
		m_tv_co_tel = (TextView) findViewById(R.id.tv_order_detail_cotel);
		m_tv_cu_tel = (TextView) findViewById(R.id.tv_order_detail_cutel);
		m_tv_cu_name = (TextView) findViewById(R.id.tv_order_detail_cuname);
		m_tv_cu_type = (TextView) findViewById(R.id.tv_order_detail_type);
		m_tv_cu_type_sub = (TextView) findViewById(R.id.tv_order_detail_type_sub);
		m_tv_cost = (TextView) findViewById(R.id.tv_order_detail_money);
		m_tv_receipts = (TextView) findViewById(R.id.tv_order_detail_fee);
		m_tv_smemo = (TextView) findViewById(R.id.tv_order_detail_smemo);
		m_tv_dmemo = (TextView) findViewById(R.id.tv_order_detail_dmemo);
		m_tv_cupon = (TextView) findViewById(R.id.tv_order_detail_cupontype);
		m_tv_acc_time = (TextView) findViewById(R.id.tv_order_detail_acctime);
		m_tv_distance = (TextView) findViewById(R.id.tv_order_detail_distance);
		m_tv_remark = (TextView) findViewById(R.id.tv_order_detail_remark);
		m_tv_reservation = (TextView) findViewById(R.id.tv_order_detail_reservation);
		m_tv_cost_mile = (TextView) findViewById(R.id.tv_order_detail_usemile);
		m_tv_order_detail_usemile_memo = (TextView) findViewById(R.id.tv_order_detail_usemile_memo);
		m_tv_order_detail_usemile_memo.setSelected(true); // 마키 효과 활성화
		m_tv_cost_co_add = (TextView) findViewById(R.id.tv_order_detail_cost_co_add);

		m_tv_title9 = (TextView) findViewById(R.id.tv_order_detail_title9);
		m_tv_cupon_type = (TextView) findViewById(R.id.tv_order_pay_type);
		m_tv_order_detail_cupontype_memo = (TextView) findViewById(R.id.tv_order_detail_cupontype_memo);
		m_tv_company_support = (TextView) findViewById(R.id.tv_company_support);
		m_tv_company_support.setSelected(true);

		m_lay_tac_picture = (LinearLayout) findViewById(R.id.lay_tac_picture);
		m_btn_tac_picture = (Button) findViewById(R.id.btn_tac_picture);
		m_btn_tac_picture.setOnClickListener(this);

		m_lay_cost_co_add = (LinearLayout) findViewById(R.id.lay_order_detail_co_add);

		m_iv_snavi_icon = (ImageView) findViewById(R.id.iv_snavi_icon);
		m_iv_dnavi_icon = (ImageView) findViewById(R.id.iv_dnavi_icon);
		m_lay_order_detail_bottom = (LinearLayout) findViewById(R.id.lay_order_detail_bottom);

		m_iv_snavi_icon.setOnClickListener(this);
		m_iv_dnavi_icon.setOnClickListener(this);
		m_tv_smemo.setOnClickListener(this);
		m_tv_dmemo.setOnClickListener(this);

		m_lay_close = (LinearLayout) findViewById(R.id.lay_order_detail_close);
		m_lay_distance = (LinearLayout) findViewById(R.id.lay_distance);
		m_lay_usemile = (LinearLayout) findViewById(R.id.lay_usemile);
		m_lay_reservation = (LinearLayout) findViewById(R.id.lay_reservation);

		// The navigation client is created once here and reused by onOpenTMap. The listener only
		// logs the result of the key check, which onOpenTMap reads through isAuthenticated.
		m_tmap_api = new TMapTapi(ActivityOrderDetail.this);
		m_tmap_api.setSKTMapAuthentication(AppManager.mTMAPApiKey);
		m_tmap_api.setOnAuthenticationListener(new TMapTapi.OnAuthenticationListenerCallback() {
			public void SKTMapApikeySucceed() {
				Log.d("SKTMapApikeySucceed", "인증");

			}

			public void SKTMapApikeyFailed(String msg) {
				Log.d("SKTMapApikeyFailed", msg.toString());
			}
		});
	}

	public void onMapClick() {
		if (mData.Detail.PosX > 0)
			return;

		MyToast.show(this, "출발지 좌표가 없습니다!");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes pending ticks, which would otherwise keep updating this activity's views after
		// it is destroyed.
		TimerStop();
		super.onDestroy();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	/**
	 * Owned order: opens a cancel-request dialog whose spinner lists the mData.ListCancelType
	 * names in order, so a spinner position indexes that list; confirming calls onCancelRequest().
	 * Offered order: a confirmation leads to onDlgReOrderClick.
	 */
	public void onReOrderClick() {
		if (mData.Detail.bMy) {

			View layout = LayoutInflater.from(this).inflate(R.layout.popup_cancel_type, null);
			m_et_cancel = (EditText) layout.findViewById(R.id.et_cancel_type);
			m_sp_cancel = (Spinner) layout.findViewById(R.id.sp_cancel_type);

			ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item_order_view);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			for (DataManager.ObjCancel itemcancel : mData.ListCancelType) {
				adapter.add(itemcancel.Name);
			}

			m_sp_cancel.setAdapter(adapter);
			m_sp_cancel.setSelection(0);

			m_sp_cancel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Selecting a reason copies its name into the editable text with the cursor at
					// the end, so the driver can extend it.
					if (position >= mData.ListCancelType.size())
						return;

					String str = (String) m_sp_cancel.getItemAtPosition(position);
					m_et_cancel.setText(str);
					m_et_cancel.setSelection(str.length());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			mApp.onOpenAlert(this, "취소요청", "", getString(R.string.close), getString(R.string.label_cancel_type_ok), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mApp.m_dlg_def.dismiss();
							mApp.m_dlg_def = null;
							onCancelRequest();
						}
					}, layout);
		} else {
			mApp.onOpenAlert(this, "진행취소 확인", "배차 진행을 [취소] 하시겠습니까?", "닫기", "취소", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.m_dlg_def.dismiss();
					mApp.m_dlg_def = null;
					onDlgReOrderClick();
				}
			});
		}
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure p_type) {
		switch (p_type) {
			case KSpayCreditPost:
			case INIRiderAppReqrealbill2:
				onRecvCardPay(msg);
				break;
			case apw_KB_ImgUploadGET: {
				// Copies the per-side states from the shared result object. The label marks the
				// photos as sent only when all four states are 1.
				DataManager.ObjGetKBImg obj = mData.m_obj_get_kb_img;

				img_front_state = obj.front_state;
				img_back_state = obj.back_state;
				img_left_state = obj.left_state;
				img_right_state = obj.right_state;

				if (img_front_state == 1 && img_back_state == 1 && img_left_state == 1 && img_right_state == 1) {
					m_btn_tac_picture.setText("탁송기사용 사진 촬영(이미 전송 완료)");
				} else {
					m_btn_tac_picture.setText("탁송기사용 사진 촬영");
				}

			}
			break;
			default:
				break;
		}

	}

	@Override
	public void onRecvDetail() {
		int nOrderID = mData.Detail.OrderID;
		// Requests the order with command 5 only when the order id is positive.
		if (nOrderID > 0)
			mSend.sendCmd(5, nOrderID, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Photo states are refreshed on every resume, including after ActivityKbPhoto returns.
		onImgUploadGET();

		// One-shot skip set by onActivityResult after the location picker; every other resume
		// redraws from mData.Detail.
		if (m_bResumeSkip) {
			m_bResumeSkip = false;
		} else {
			initData();
			initButton();
		}
		// A cost change flagged by the fee screen is applied once, and the flag is cleared.
		if (mApp.m_bCostChange) {
			mApp.m_bCostChange = false;
			int nCost = (mData.Detail.CuponType == 1) ? mData.Detail.Cost : mData.Detail.Cost + mData.Detail.CostCuAdd;
			m_tv_cost.setText(Util.formatMoney(nCost) + "원");
		}

		UpdateTheme();
	}

	public void onCancelRequest() {
		// Looks up the reason by spinner position, bounds-checked against the list. The reason id
		// and the possibly edited text are sent with the order id.
		int nPos = m_sp_cancel.getSelectedItemPosition();
		if (mData.ListCancelType.size() > nPos) {
			DataManager.ObjCancel objCancel = mData.ListCancelType.get(nPos);
			if (objCancel != null) {
				onShowProgress();
				String text = m_et_cancel.getText().toString();
				mSend.sendCencelRequest(mData.Detail.OrderID, objCancel.Id, text);
			}
		}
	}

	public void onCancelRequest(Message msg) {
		onHideProgress();
		onSoundPlay(SoundName.Msg);
		// An arg1 of 1 records the accepted cancel request in OrderInfo and locks all action
		// buttons; initButton keeps them locked on later redraws.
		if (msg.arg1 == 1) {
			mData.Detail.OrderInfo = 1;
			m_btn_ok.setEnabled(false);
			m_btn_wait.setEnabled(false);
			m_btn_re_order.setEnabled(false);
		}
		if (msg.obj != null) {
			mApp.onOpenAlert(this, "취소요청 알림", msg.obj.toString(), null);
		}
	}

	public void onWaitOrderClick() {
		// Only owned orders can request waiting. The buttons lock and the countdown stops before
		// command 5010 is sent, and m_DoneListCallTime is reset as in the completion paths.
		if (mData.Detail.bMy) {

			m_btn_wait.setEnabled(false);
			m_btn_re_order.setEnabled(false);
			TimerStop();
			m_btn_wait.setText("대 기");

			mApp.m_DoneListCallTime = 0;
			mSend.sendCmd(5010, mData.Detail.OrderID, 0);
		}
	}
}
