/*
 * Keeps the app-wide state for the driver client: public flags and counters that other classes
 * read and write, links to the socket, send and receive managers, and helpers that route UI work
 * through the current activity. getInstance creates one instance, and initApp caches the other
 * singletons into it. setActivity records the foreground activity, and the message, dialog and
 * toast helpers depend on it. startTimer drives the keepalive and GPS sends, and onError stops
 * them and retries the connection. The ReCall methods build a list of nearby candidate orders and
 * request them one at a time while auto-call is allowed.
 */
package ddriver.qtec.com.ddiver.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ddriver.qtec.com.ddiver.ActivityLoading;
import ddriver.qtec.com.ddiver.ActivityOrder;
import ddriver.qtec.com.ddiver.BaseActivity;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.database.DbOpenHelper;
import ddriver.qtec.com.ddiver.dialog.DialogCabaNotice;
import ddriver.qtec.com.ddiver.dialog.DialogDefault;
import ddriver.qtec.com.ddiver.dialog.DialogNotice;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;
import ddriver.qtec.com.ddiver.network.ErrorManager;
import ddriver.qtec.com.ddiver.network.ErrorManager.ErrorType;
import ddriver.qtec.com.ddiver.network.ReceiveManager;
import ddriver.qtec.com.ddiver.network.SendManager;
import ddriver.qtec.com.ddiver.network.SocketManager;
import ddriver.qtec.com.ddiver.order.OrderManager;
import ddriver.qtec.com.ddiver.order.ReCallManager;
import ddriver.qtec.com.ddiver.service.BackgroundService;
import ddriver.qtec.com.ddiver.service.SoundService.SoundName;
import ddriver.qtec.com.ddiver.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are public, non-volatile and unsynchronized; activities, the background service and
 * network code read and write them directly.
 */
public class AppManager {
	/**
	 * Server endpoint that doConnect passes to SocketManager.connect; the login that follows a
	 * successful connect goes to this address.
	 */
	public static final String IP			= "203.0.113.10";
	public static final int    PORT			= 9090;
	public static final String APPCODE      = "aefsdfsef";
	public static final int    VERSION		= 184;

	public static final String mTMAPApiKey = "YOUR_TMAP_API_KEY";

	public static final String URLKB = "https://service.example:8080/KBBohum/kbbohum_";

	/**
	 * Periods in milliseconds used by startTimer for both the first delay and the repeat:
	 * keepalive command 3000 every 5 s, GPS send every 10 s.
	 */
	public static final int TM_ALIVECHECK		= 5000;
	public static final int TM_GPSCHECK		= 10000;
	public static final int GPS_UPDATE_RADIUS   = 30;

	/**
	 * onError keeps reconnecting while m_nReConnectedCnt is below this value; once 20 retries have
	 * been counted it shows the error view instead.
	 */
	static final int MAX_RECONNECTED_COUNT 	= 20;

	public static final int RESERVATION_NO_REQUEST = 0;
	public static final int RESERVATION_REQUEST = 1;

	public static final int OUTSIDER_NO_REQUEST = 0;
	public static final int OUTSIDER_REQUEST = 1;

	public static final int REORDER_NO_REQUEST = 0;
	public static final int REORDER_REQUEST = 1;

	public static final int CARD_NO_REQUEST = 0;
	public static final int CARD_REQUEST = 1;

	public String m_fcm_token = "";
	public String m_window_popup_title = "";  // 팝업 타이틀
	public String m_window_popup_content = "";  // 팝업 내용
	public int m_window_popup_count = 0;  // 팝업 수신 카운트
	public String mNextTabTag= "";
	public String mCurTabTag= "";
	public String mPackageList = "";
	/**
	 * Both counters go down in deleteOrder once for each list entry matching a removed order,
	 * split by that order's bCaba flag.
	 */
	public int m_OrderCount	= 0;
	public int m_CabaCount	= 0;
	public int m_BtnBgResID = 0;
	public int m_BtnShapeResID = 0;
	public int m_DiffSecond = 0;
	public int m_DoneListCallTime = 0;
	public int m_NewState 		= 0;
	public long m_ReOrderCancelTime = 0;
	public int nType = 0;
	public String BohumTel = "";
	public String BohumTelMsg = "";
	/**
	 * Once set, doConnect and onError return at once, so no reconnect loop starts during exit.
	 */
	public boolean m_bAppExit = false;
	public boolean m_bMessageCheck = false;
	public boolean m_bLoginFail = false;
	public boolean m_bBoardList = false;
	public boolean m_bThemeUpdate = false;
	public boolean m_bDoneCheck = false;
	public boolean m_bDoneCaba = false;
	/**
	 * Read by onError to choose between posting the error view message and re-entering the current
	 * activity class.
	 */
	public boolean m_bPause		= false;
	public boolean m_bErrorView		= false;
	public boolean m_bErrorDialog	= false;
	public boolean m_bStateChange	= false;
	public boolean m_bNoticeListUpdate = true;
	public boolean m_bGPSUpdate = false;
	public boolean m_bRecvGPSName = false;
	public boolean m_bFirstGpsGet = false;
	public boolean m_bFirstLoginGpsGet = false;
	public boolean m_bFirstAppOrderCheck = false;
	public boolean	m_is_order_view		= true;
	public boolean m_bForegroundCheck = true;
	public boolean m_bCostChange = false;
	public boolean m_b_GpsCheck	  = true;
	public boolean m_b_LoginCheck = false;
	public boolean bUpdateCheck = false;
	public int m_nOtherRiderOrder = 0;
	public int m_nOtherRiderOrderState = 0;
	public String m_OrderRiderBaechaSMemo = "";
	public String m_OrderRiderBaechaDMemo = "";
	/**
	 * Retry count for onError; this class only increments it, never resets it.
	 */
	public int m_nReConnectedCnt	= 0;
	public boolean m_bReConnected	= false;
	public boolean m_bRecvMemo	= false;
	public String m_sMemoTitle = "";
	public String m_sMemoDate  = "";
	public String m_sMemoBody  = "";

	public String m_PhoneModel = "";
	public String m_PhoneNumber = "";
	public String m_Date = "";
	public boolean b_Date = false;
	/**
	 * Created on the first getInstance call; destoryApp does not clear it, so getInstance then
	 * returns the same object without running initApp again.
	 */
	public static AppManager mThis;
	/**
	 * The tasks and timer are rebuilt by each startTimer and cancelled and nulled by stopTimer;
	 * startTimer stops first, so at most one schedule runs through these fields.
	 */
	private TimerTask  mTaskAlive;
	private TimerTask  mTaskGPS;

	private Timer	mTimer;

	/**
	 * One shared slot for the default dialog; each onOpenAlert overload dismisses what it holds
	 * before replacing it, and the default click listeners null it after dismissing.
	 */
	public DialogDefault m_dlg_def = null;
	public DialogNotice m_dlg_notice = null;
	public DialogCabaNotice m_dlg_caba_notice = null;

	/**
	 * Changed only by setActivity, and only when the class actually changes.
	 */
	private Class<?> mPreClass;
	private Class<?> mCurClass;

	public DataManager 		mData;
	private ReCallManager   mReCall;
	private OrderManager	mOrder;

	/**
	 * Foreground activity set by setActivity; most UI helpers do nothing when it is null, but the
	 * getb*View methods, addDelOrder, isDelOrder and setOrderDialog dereference it directly.
	 */
	private BaseActivity mActivity;
	private BackgroundService mService;

	private SocketManager mSock;
	private SendManager   mSend;
	private ReceiveManager mRecv;

	public DbOpenHelper m_db_open_helper = null;

	int handlerCount = 0;
	
	/**
	 * Creation is lazy and unsynchronized; initApp runs only on the first call, so later callers
	 * receive an instance whose manager references are already filled.
	 */
	public static AppManager getInstance() {
		if(mThis == null) {
			mThis = new AppManager();
			mThis.initApp();
		}
		
		return mThis;
	}

    public void AlarmCancel() {
	    if(mService != null)
	    	mService.AlamCancel();
    }

    /**
     * Sends command 3600 directly, with no dialog; the redeem path with a confirm dialog and
     * command 3601 is BaechaTicketState.
     */
    public void BaechaTicketConfirm() {
	    mSend.sendCmd(3600);
    }

	/**
	 * Acts only when Ticket.nResult is 0. With zero tickets it shows a toast; otherwise it opens a
	 * two-button dialog whose left listener is null (so the default dismiss is used) and whose
	 * right listener redeems.
	 */
	public void BaechaTicketState(final Button btn) {
		if(mData.Ticket.nResult == 0) {
			if(mData.Ticket.nTicketCount == 0) {
				TextToast(mActivity, "사용가능한 티켓이 없습니다.");
			} else {
				onOpenAlert(getActivity(), getString(R.string.label_app_ticket_title), getString(R.string.label_app_ticket_msg), getString(R.string.label_app_ticket_btn_cancel), getString(R.string.label_app_ticket_btn_ok) , null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is disabled before 3601 goes out, so a second tap cannot send
						// it again while the dialog is closing.
						btn.setEnabled(false);
						m_dlg_def.dismiss();
						m_dlg_def 	= null;
						mSend.sendCmd(3601);
					}
				}
				);
			}
		}
	}

	/**
	 * Reports false when the socket manager is missing, for example after initApp has not run.
	 */
	public boolean	IsConnected() {
		if(mSock == null)
			return false;
		
		return mSock.isConnected();
	}

	/**
	 * With bReset, auto mode is switched on and the stop flag cleared before the check, so a reset
	 * can restart auto-call. If the check then passes, candidates are cleared (only on reset),
	 * rebuilt and one is requested. If it fails and auto-call is not stopped, any running wait is
	 * ended.
	 */
	public void ReCallOrder(boolean bReset) {
		if(bReset)
		{
			mReCall.bMode = true;
			mReCall.bStop = false;
		}
		
		if(ReCallOrderCheck()) {
			if(bReset)
			ReCallReSet();

			ReCallOrderAdd();
			ReCallOrderSend();
		} else {
			if(mReCall.bStop == false)
				ReCallWaitState(false);
		}
	}

	/**
	 * Collects candidates from ListOrder1 to ListOrder4, each under its own lock, adding every
	 * order inside the auto radius with its distance, then sorts once. ListOrder5, which
	 * deleteOrder does scan, is not read here. Example: with distance 800 and radius 1000 the
	 * order is added; with 1200 it is skipped.
	 */
	public void ReCallOrderAdd() {
		int nRider  = 0;
		int nLimit  = 0;
		
		synchronized (mData.ListOrder1)
		{
			for(ObjOrder order : mData.ListOrder1) {
				// A null entry ends the scan of this list, so entries after it are never
				// considered.
				if(order == null)
					break;
				
				// Support (bCaba), free-call and outsider orders never become auto-call
				// candidates.
				if(order.bCaba || order.bFreeCall || order.bOutsider)
					continue;
				
				// A negative result from ComparePositionRange is treated as no usable distance,
				// and the order is skipped.
				nRider  = Util.ComparePositionRange(mData.Locate.nX, mData.Locate.nY, order.X, order.Y);
				
				if(nRider<0)
					continue;
				
				// The radius depends on bViewCall. ReCallOrderCheck already requires bViewCall, so
				// when called through ReCallOrder or ReCallOrderNew the limit is nOrderAutoRadius.
				nLimit  = mData.Locate.bViewCall ? mData.Locate.nOrderAutoRadius : mData.Locate.nSupportAutoRadius;
				if(nRider>nLimit)
					continue;
				
				// With destination filtering on, orders with DestID 0 or with a destination not
				// selected in DestItem are skipped.
				if(mData.DestItem.m_bUse)
				{
					if(order.DestID == 0 || !mData.DestItem.isIdCheckSelect(order.DestID))
						continue;
				}
				
				mReCall.add(order.OrderID, nRider);
			}
		}
		
		synchronized (mData.ListOrder2)
		{
			for(ObjOrder order : mData.ListOrder2) {
				if(order == null)
					break;
				
				if(order.bCaba || order.bFreeCall || order.bOutsider)
					continue;
				
				nRider  = Util.ComparePositionRange(mData.Locate.nX, mData.Locate.nY, order.X, order.Y);
				
				if(nRider<0)
					continue;
				
				nLimit  = mData.Locate.bViewCall ? mData.Locate.nOrderAutoRadius : mData.Locate.nSupportAutoRadius;
				if(nRider>nLimit)
					continue;
				
				if(mData.DestItem.m_bUse)
				{
					if(order.DestID == 0 || !mData.DestItem.isIdCheckSelect(order.DestID))
						continue;
				}
					
				mReCall.add(order.OrderID, nRider);
			}
		}
		
		synchronized (mData.ListOrder3)
		{
			for(ObjOrder order : mData.ListOrder3) {
				if(order == null)
					break;
				
				if(order.bCaba || order.bFreeCall || order.bOutsider)
					continue;
				
				nRider  = Util.ComparePositionRange(mData.Locate.nX, mData.Locate.nY, order.X, order.Y);
				
				if(nRider<0)
					continue;
				
				nLimit  = mData.Locate.bViewCall ? mData.Locate.nOrderAutoRadius : mData.Locate.nSupportAutoRadius;
				if(nRider>nLimit)
					continue;
				
				if(mData.DestItem.m_bUse)
				{
					if(order.DestID == 0 || !mData.DestItem.isIdCheckSelect(order.DestID))
						continue;
				}
				
				mReCall.add(order.OrderID, nRider);
			}
		}
		
		synchronized (mData.ListOrder4)
		{
			for(ObjOrder order : mData.ListOrder4) {
				if(order == null)
					break;
				
				if(order.bCaba || order.bFreeCall || order.bOutsider)
					continue;
				
				nRider  = Util.ComparePositionRange(mData.Locate.nX, mData.Locate.nY, order.X, order.Y);
				
				if(nRider<0)
					continue;
				
				nLimit  = mData.Locate.bViewCall ? mData.Locate.nOrderAutoRadius : mData.Locate.nSupportAutoRadius;
				if(nRider>nLimit)
					continue;
				
				if(mData.DestItem.m_bUse)
				{
					if(order.DestID == 0 || !mData.DestItem.isIdCheckSelect(order.DestID))
						continue;
				}
				
				mReCall.add(order.OrderID, nRider);
			}
		}
		
		// Sorting once after all four lists have been added lets getNext hand out candidates in
		// ReCallManager's order across lists.
		mReCall.sort();
	}
	
	/**
	 * Allows auto-call only when all of these hold: mode on, not stopped, a non-zero X and Y
	 * location, auto call and view call both on, and, if nOnlyGpsAutoCall is set, a received
	 * location that is not from an allowed mock provider. Example: nOnlyGpsAutoCall 1 with no
	 * bound service makes isRecvLocation false, so the check fails.
	 */
	public boolean ReCallOrderCheck() {
		boolean bGPSOnly = true;

		if(mData.Login.nOnlyGpsAutoCall != 0) {
			bGPSOnly = isRecvLocation() && !isAllowMockLocation();
		}

		if(!mReCall.bMode || mReCall.bStop || mData.Locate.nX == 0 || mData.Locate.nY == 0
				|| !mData.Locate.bAutoCall || !mData.Locate.bViewCall
				|| !bGPSOnly)
			return false;
		
		return true;
	}
	
	public void ReCallOrderDelete(int nOrderID) {
		mReCall.delete(nOrderID);
	}
	
	public void ReCallOrderSend() {
		// Requests the nearest candidate not yet tried, skipping released orders and hidden card
		// orders, and starts the wait (3400) once. Nothing is sent while a request is unanswered
		// or when no candidate is left.
		if(!ReCallOrderCheck() || mReCall.nRequest >= 0) return;

		int nOrderID;
		while((nOrderID = mReCall.getNext()) >= 0) {
			if(isDelOrder(nOrderID) || !OnCardCallCheck(nOrderID))
				continue;

			mSend.sendCmd(11, nOrderID, 0);
			// A non-negative nRequest makes both ReCallOrderSend and ReCallOrderNew hold back
			// further requests until it is negative again.
			mReCall.nRequest = nOrderID;
			if(!mReCall.bWait)
				ReCallWaitState(true);
			return;
		}
	}

	public void ReCallOrderNew() {
		// An order that arrives in auto mode joins the candidates and is asked for through
		// m_handler_reCall, unless a request is still unanswered.
		if(!ReCallOrderCheck()) return;

		ReCallOrderAdd();
		// Posting to m_handler_reCall runs ReCallOrderSend on the looper of the thread that
		// created this AppManager, not on the caller's thread.
		if(mReCall.nRequest < 0)
			m_handler_reCall.sendEmptyMessage(0);
	}
	
	/**
	 * The next candidate is requested only when update accepts the id and bSend is true; every
	 * other combination ends the wait through ReCallWaitState(false).
	 */
	public void ReCallOrderUpdate(int nOrderID, boolean bSend) {
		if(mReCall.update(nOrderID) && bSend) {
			ReCallOrderSend();
		} else {
			ReCallWaitState(false);
		}
	}
	
	public void ReCallReSet() {
		mReCall.reSet();
	}
	
	/**
	 * Works as a two-way switch. A start with no wait running sends 3400 and sets bWait. Any other
	 * call ends a running, unstopped wait: it sends 3410 and turns auto mode off. Example: bStart
	 * true while bWait is already true skips the first branch and stops the wait.
	 */
	public void ReCallWaitState(boolean bStart) {
		if(bStart && mReCall.bWait == false) {
			mSend.sendCmd(3400);
			mReCall.bWait = true;
			return;
		}
		
		
		if(mReCall.bWait && !mReCall.bStop) {
			mSend.sendCmd(3410);
			mReCall.bStop = true;
			mReCall.bMode = false;
			mReCall.bWait = false;
		}
	}
	
	public void TextToast(Context context, String strMsg) {
		Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Records a released order id so that isDelOrder can skip it. Nothing is recorded while
	 * bReOrderView is on, and in that mode isDelOrder reports false for every id.
	 */
	public void addDelOrder(int nOrderID) {
		if(mActivity.mConfig.bReOrderView) return;
		if(mData.DelOrder.containsKey(nOrderID)) return;
		mData.DelOrder.put(nOrderID, nOrderID);
	}
	
	/**
	 * Removes the order from OrderManager, then scans ListOrder1 to ListOrder5. Each entry with
	 * the same id lowers the counter for its type and posts message what with arg1 set to the id.
	 * The lists themselves are not changed here. Example: an order present in two lists lowers
	 * m_OrderCount by 2 and sends two messages.
	 */
	public void deleteOrder(int nOrderID, int what) {
		// An id unknown to OrderManager returns before any counter changes.
		if(!mOrder.find(nOrderID)) return;
		
		ObjOrder pOrder = mOrder.get(nOrderID);
		if(pOrder == null) return;
		
		mOrder.remove(nOrderID);
		
		synchronized (mData.ListOrder1) {
			for(int j = 0; j < mData.ListOrder1.size(); j++) {
				if(mData.ListOrder1.get(j).OrderID == pOrder.OrderID) {
					if(pOrder.bCaba)    m_CabaCount--;
					else                m_OrderCount--;
					
					// Without an activity, getMessage returns a bare Message and sendMessage drops
					// it, so only the counters change.
					Message msg	= getMessage(what);
					msg.arg1	= nOrderID;
					sendMessage(msg);
				}
			}
		}

		synchronized (mData.ListOrder2) {
			for(int j = 0; j < mData.ListOrder2.size(); j++) {
				if(mData.ListOrder2.get(j).OrderID == pOrder.OrderID) {
					if(pOrder.bCaba)	m_CabaCount--;
					else				m_OrderCount--;
					
					Message msg	= getMessage(what);
					msg.arg1	= nOrderID;
					sendMessage(msg);
				}
			}
		}

		synchronized (mData.ListOrder3) {
			for(int j = 0; j < mData.ListOrder3.size(); j++) {
				if(mData.ListOrder3.get(j).OrderID == pOrder.OrderID) {
					if(pOrder.bCaba)	m_CabaCount--;
					else				m_OrderCount--;
					
					Message msg	= getMessage(what);
					msg.arg1	= nOrderID;
					sendMessage(msg);
				}
			}
		}
		
		synchronized (mData.ListOrder4) {
			for(int j = 0; j < mData.ListOrder4.size(); j++) {
				if(mData.ListOrder4.get(j).OrderID == pOrder.OrderID) {
					if(pOrder.bCaba)	m_CabaCount--;
					else				m_OrderCount--;
					
					Message msg	= getMessage(what);
					msg.arg1	= nOrderID;
					sendMessage(msg);
				}
			}
		}
		
		synchronized (mData.ListOrder5) {
			for(int j = 0; j < mData.ListOrder5.size(); j++) {
				if(mData.ListOrder5.get(j).OrderID == pOrder.OrderID) {
					if(pOrder.bCaba)	m_CabaCount--;
					else				m_OrderCount--;
					
					Message msg	= getMessage(what);
					msg.arg1	= nOrderID;
					sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Disconnects and drops the data, order and network references, but leaves mSock and mThis
	 * set. Methods using mData, mSend, mReCall or mOrder need initApp to run again, which
	 * getInstance will not do.
	 */
	public void destoryApp() {
		 if(mSock!=null) mSock.disConnect();
		 
		 if(mData != null)	mData = null;
		 if(mReCall != null) mReCall = null;
		 if(mOrder != null) mOrder = null;
		 if(mSend != null) mSend = null;
		 if(mRecv != null) mRecv = null;
	}
	
	/**
	 * When not connected, it connects and logs in on a new thread, keeping socket I/O off the
	 * calling thread. When already connected, it acts only on the loading screen: an attended
	 * login moves to ActivityOrder, otherwise the login is sent again.
	 */
	public void doConnect() {
		if(m_bAppExit) return;

		if(!mSock.isConnected()) {
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					if(mSock.connect(IP, PORT)) {
						mSend.sendLogin();
					}
				}
			}).start();
	    } else {
	    	if(ActivityLoading.class.equals(getCurrentClass())) {
	    		if(mData.Login.bAttend) {
	    			onActivityChange(ActivityOrder.class);
	    		} else {
					mSend.sendLogin();
				}
	    	}
	    }
	}
		
	public void doReConnect() {
    	m_bReConnected = true;
    	doConnect();
    }

    public void doStartService(Context context) {
    	Intent intent = new Intent(context, BackgroundService.class); 
    	context.startService(intent);
    }

    /**
     * Acts only when setService has supplied a service; it leaves the foreground state before
     * asking the system to stop the service.
     */
    public void doStopService(Context context) {
    	if (mService != null) {
    		mService.onStopForeground();
    		Intent intent = new Intent(context, BackgroundService.class); 
    		context.stopService(intent);
    	}
    }

    public BaseActivity getActivity() {
		return mActivity;
	}
	
	public Class<?> getCurrentClass() {
		return mCurClass;
	}
	
	/**
	 * The activity's message is preferred so it carries that activity's handler setup; the
	 * fallback Message is a plain new object.
	 */
	public Message getMessage(int msgID) {
		if(mActivity != null) {
			return mActivity.getMessage(msgID);
		}
		return new Message();
	}
	
	public Class<?> getPreviousClass() {
		return mPreClass;
	}
	
	public BackgroundService getService() {
		return mService;
	}

	/**
	 * Returns an empty string when no activity is set, so dialog titles built from resources come
	 * out blank in that state.
	 */
	public String getString(int resID) {
		if(mActivity != null) {
			return mActivity.getString(resID);
		}
		return "";
	}

	/**
	 * These four config getters read the current activity's mConfig, so setActivity must have run
	 * first.
	 */
	public boolean getbCardView() {
		return mActivity.mConfig.bCardOrderView;
	}
	
	public boolean getbOutSiderView() {
		return mActivity.mConfig.bOrderOutsider;
	}

	public boolean getbReOrderView() {
		return mActivity.mConfig.bReOrderView;
	}

	public boolean getbReservationView() {
		return mActivity.mConfig.bOrderReservation;
	}

	/**
	 * Caches the other singletons; getInstance calls it once, and it must be called again after
	 * destoryApp.
	 */
	public void initApp() {
	    mData 		= DataManager.getInstance();
	    mReCall 	= ReCallManager.getInstance();
	    mOrder		= OrderManager.getInstance();
	    
	    mSock 		= SocketManager.getInstance();
	    mSend 		= SendManager.getInstance();
	    mRecv 		= ReceiveManager.getInstance();
	}
	
	public void initDB(Context con) {
		m_db_open_helper = new DbOpenHelper(con);
		m_db_open_helper.open();
	}

	/**
	 * Any doubt counts as mock allowed: no bound service or an exception returns true, which makes
	 * ReCallOrderCheck refuse auto-call when GPS-only mode is on.
	 */
	public boolean isAllowMockLocation() {
		try{
			if(mService == null) return true;
			return mService.isAllowMockLocation();
		}catch (Exception e){
			return true;
		}
	}
	
	public boolean isDelOrder(int nOrderID) {
		if(mActivity.mConfig.bReOrderView) return false;			
		return mData.DelOrder.containsKey(nOrderID);
	}
	
	public boolean isGpsOn() {
		if(mService == null) return false;
		return mService.isGpsOn();
	}
	
	public boolean isRecvLocation() {
    	if(mService == null) return false;
    	return mService.isRecvLocation();
	}
	
	/**
	 * Builds a top-up notice for the finished order: coupon type 3 or 4 adds a line with Cost, and
	 * a positive CostCoAdd adds a company-support line. Example: type 3, Cost 15000, CostCoAdd 0
	 * gives one line; with neither condition msg stays empty and no dialog opens.
	 */
	public void isRiderCostCheck() {
		String msg = "";
		if(mData.Detail.CuponType == 3 || mData.Detail.CuponType == 4) {
			msg = "완료된 오더의 결제타입이 ";
			msg	+= mData.Detail.CuponType == 3 ? "마일리지" : "충전";
			msg += " 결제 이므로 " + String.valueOf(mData.Detail.Cost) + "원이 충전되었습니다.";
			msg += "\n";
		}
		
		if(mData.Detail.CostCoAdd > 0) {
			msg += "\n";
			msg += "회사지원금 ";
			msg += String.valueOf(mData.Detail.CostCoAdd);
			msg += "원이 충전되었습니다.";
		}
		
		if(!msg.equals("")) {
			onOpenAlert(getActivity(), "요금보충", msg, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			});
		}
		
	}
	
	public void onActivityChange(Class<?> classActivity) {
		if(mActivity != null)
			mActivity.onActivityChange(classActivity);
	}
	
	public void onActivityChangeNewTask(Class<?> classActivity, int nType) {
		if(mActivity != null)
			mActivity.onActivityChangeNewTask(classActivity, nType);
	}
	
	public void onDBClose() {
		if(m_db_open_helper != null) {
			m_db_open_helper.close();
		}
	}
	
	/**
	 * Stops the timers first so no keepalive or GPS send runs on the failed socket. It gives up
	 * when 20 retries have been counted or the user is not logged in. Otherwise it counts a retry,
	 * sleeps 3000 ms for socket connect errors or 400 ms for others, and reconnects. The sleep
	 * blocks whichever thread called it.
	 */
	public void onError(ErrorType errType) {
		if(m_bAppExit) return;
		
		stopTimer();
		
		if(MAX_RECONNECTED_COUNT <= m_nReConnectedCnt || !mData.Login.bLogin) {
			m_bErrorView	= true;
			
			// m_bErrorView is set in both cases; while paused the current activity class is
			// reopened instead of posting the error view message.
			if(!m_bPause) setError(ErrorManager.getTitle(), ErrorManager.getMessage(errType));
			else onActivityChange(getCurrentClass());
		} else {
			m_nReConnectedCnt++;

			long delayed	= 400;
			
			if(errType.equals(ErrorType.CONNECT_SOCKET)) {
				delayed	= 3000;
			}
			
			try { Thread.sleep(delayed); } catch(InterruptedException e) { }
			
			Log.e("TEST", "error re connect : " + errType.toString());
			doReConnect();
		}
	}

	/**
	 * Replaces any existing support notice. With no listener, the dialog closes itself, clears the
	 * slot and stays cancelable. With the caller's listener it becomes non-cancelable, and this
	 * class does not null m_dlg_caba_notice on click.
	 */
	public void onOpenCabaNotice(Context con, String strMessage, final OnClickListener l) {
		if(m_dlg_caba_notice != null) {
			if(m_dlg_caba_notice.isShowing()) m_dlg_caba_notice.dismiss();
			m_dlg_caba_notice = null;
		}
		if(l == null) {
			m_dlg_caba_notice = new DialogCabaNotice(con, strMessage, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_caba_notice.dismiss();
					m_dlg_caba_notice 	= null;
				}
			});
		} else {
			m_dlg_caba_notice = new DialogCabaNotice(con, strMessage, l);
			m_dlg_caba_notice.setCancelable(false);
		}
		
		m_dlg_caba_notice.show();
	}

	/**
	 * Same replace-then-show pattern as onOpenCabaNotice, using the m_dlg_notice slot and a title
	 * and date.
	 */
	public void onOpenNotice(Context con, String strTitle, String strDate, String strMessage, final OnClickListener l) {
		if(m_dlg_notice != null) {
			if(m_dlg_notice.isShowing()) m_dlg_notice.dismiss();
			m_dlg_notice = null;
		}
		if(l == null) {
			m_dlg_notice = new DialogNotice(con, strTitle, strDate, strMessage, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_notice.dismiss();
					m_dlg_notice 	= null;
				}
			});
		} else {
			m_dlg_notice = new DialogNotice(con, strTitle, strDate, strMessage, l);
			m_dlg_notice.setCancelable(false);
		}
		
		m_dlg_notice.show();
	}

	/**
	 * Each onOpenAlert overload follows one pattern. It dismisses and drops the dialog held in
	 * m_dlg_def, and an exception while dismissing still clears the slot. It then builds a
	 * DialogDefault with either a default listener that dismisses and nulls the slot or the
	 * caller's listener. Single-button forms become non-cancelable only when the caller passes a
	 * listener.
	 */
	@SuppressLint("InflateParams") 
	public void onOpenAlert(Context con, String strMessage, final OnClickListener l) {
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strMessage, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			});
		} else {
			m_dlg_def = new DialogDefault(con, strMessage, l);
			m_dlg_def.setCancelable(false);
		}
		
		m_dlg_def.show();
	}
	
	@SuppressLint("InflateParams") 
	public void onOpenAlert(Context con, String strTitle, String strMessage, final OnClickListener l) {
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			});
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, l);
			m_dlg_def.setCancelable(false);
		}
		
		m_dlg_def.show();
	}
	
	@SuppressLint("InflateParams") 
	public void onOpenAlert(Context con, String strTitle, String strMessage, String strBtn, final OnClickListener l) {
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strBtn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			});
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strBtn, l);
			m_dlg_def.setCancelable(false);
		}
		
		m_dlg_def.show();
	}

	/**
	 * Two-button forms are always non-cancelable. A null left listener gets the default dismiss,
	 * while lRight is passed through as given, even when null.
	 */
	@SuppressLint("InflateParams")
	public void onOpenAlert(Context con, String strTitle, String strMessage, String btnLeft, String btnRight, final OnClickListener lLeft, final OnClickListener lRight)
	{
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}

		if(lLeft == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, btnLeft, btnRight, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			},lRight);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, btnLeft, btnRight, lLeft,lRight);
		}

		m_dlg_def.setCancelable(false);
		m_dlg_def.show();
	}

	/**
	 * Three-button form: only l1 is replaced by the default dismiss when null; l2 and l3 go
	 * through unchanged, and the dialog is always non-cancelable.
	 */
	@SuppressLint("InflateParams")
	public void onOpenAlert(Context con, String strTitle, String strMessage, String strCancel, String strOne, String strTwo, final OnClickListener l1, final OnClickListener l2, final OnClickListener l3)
	{
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}

		if(l1 == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strCancel,strOne, strTwo,new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			},l2,l3);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strCancel,strOne, strTwo,l1,l2,l3);
		}

		m_dlg_def.setCancelable(false);
		m_dlg_def.show();
	}

	/**
	 * Overloads taking a View pass it, and in some forms nAutoClose, to DialogDefault unchanged;
	 * the dismiss and cancelable rules are the same as the forms without them.
	 */
	@SuppressLint("InflateParams") 	
	public void onOpenAlert(Context con, String strMessage, final OnClickListener l, View v) {
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strMessage, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			},v);
		} else {
			m_dlg_def = new DialogDefault(con, strMessage, l, v);
			m_dlg_def.setCancelable(false);
		}
		
		m_dlg_def.show();
	}
	
	@SuppressLint("InflateParams") 	
	public void onOpenAlert(Context con, String strTitle, String strMessage, final OnClickListener l, View v) {
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			},v);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, l, v);
			m_dlg_def.setCancelable(false);
		}
		
		m_dlg_def.show();
	}
	
	@SuppressLint("InflateParams") 	
	public void onOpenAlert(Context con, String strTitle, String strMessage, String strBtn, final OnClickListener l, View v) {
		if(m_dlg_def != null) {
			try {
				if(m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch(Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strBtn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			},v);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strBtn, l, v);
			m_dlg_def.setCancelable(false);
		}

		m_dlg_def.show();
	}

	@SuppressLint("InflateParams")
	public void onOpenAlert(Context con, String strTitle, String strMessage, String strBtn,final OnClickListener l,View v,int nAutoClose) {
		if (m_dlg_def != null) {
			try {
				if (m_dlg_def.isShowing()) m_dlg_def.dismiss();
				m_dlg_def = null;
			} catch (Exception e) {
				m_dlg_def = null;
			}
		}
		if(l == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strBtn, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def 	= null;
				}
			},v,nAutoClose);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strBtn, l, v,nAutoClose);
			m_dlg_def.setCancelable(false);
		}

		m_dlg_def.show();
	}

	@SuppressLint("InflateParams")
	public void onOpenAlert(Context con, String strTitle, String strMessage, String btnLeft, String btnRight,final OnClickListener lLeft, final OnClickListener lRight,View v) {
		if (m_dlg_def != null) {
			try {
				if (m_dlg_def.isShowing()) m_dlg_def.dismiss();
			    m_dlg_def = null;
			} catch (Exception e) {
				m_dlg_def = null;
			}
		}

		if (lLeft == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, btnLeft, btnRight, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def = null;
				}
			},lRight,v);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, btnLeft, btnRight,lLeft, lRight,v);
		}

		m_dlg_def.setCancelable(false);
		m_dlg_def.show();
	}

	@SuppressLint("InflateParams")
	public void onOpenAlert(Context con, String strTitle, String strMessage, String btnLeft, String btnRight,final OnClickListener lLeft, final OnClickListener lRight,View v, int nAutoClose) {
		if (m_dlg_def != null) {
			try {
				if (m_dlg_def.isShowing()) m_dlg_def.dismiss();
			    m_dlg_def = null;
			} catch (Exception e) {
				m_dlg_def = null;
			}
		}

		if (lLeft == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, btnLeft, btnRight, new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def = null;
				}
			},lRight,v,nAutoClose);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, btnLeft, btnRight,lLeft, lRight,v,nAutoClose);
		}

		m_dlg_def.setCancelable(false);
		m_dlg_def.show();
	}

	@SuppressLint("InflateParams")
	public void onOpenAlert(Context con, String strTitle, String strMessage, String strCancel, String strOne, String strTwo, final OnClickListener l1, final OnClickListener l2, final OnClickListener l3,View v) {
		if (m_dlg_def != null) {
			try {
				if (m_dlg_def.isShowing()) m_dlg_def.dismiss();
					m_dlg_def = null;
			} catch (Exception e) {
				m_dlg_def = null;
			}
		}

		if (l1 == null) {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strCancel, strOne, strTwo,new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_dlg_def.dismiss();
					m_dlg_def = null;
				}
			}, l2, l3,v);
		} else {
			m_dlg_def = new DialogDefault(con, strTitle, strMessage, strCancel, strOne, strTwo,l1, l2, l3,v);
		}
		m_dlg_def.setCancelable(false);
		m_dlg_def.show();
	}

	/**
	 * A message is dropped when no activity is set or msg is null.
	 */
	public void sendMessage(Message msg) {
		if(mActivity != null && msg != null)
			mActivity.sendMessage(msg);
	}

	public void sendMessage(int msgID) {
		if(mActivity != null)
			mActivity.sendMessage(getMessage(msgID));
	}

	/**
	 * Queues one GPS send 500 ms later on m_handler_delaysendpos.
	 */
	public void sendLocationWithDelay() {
		Log.d("sendLocationWithDelay","최초 좌표받아 보냄.");
		m_handler_delaysendpos.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs AppManager. The
	 * delay helper and the GPS timer task both route sendGPSPos through it, so the send runs there
	 * and not on the Timer thread.
	 */
	Handler m_handler_delaysendpos = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSend.sendGPSPos();
		}
	};
	
	Handler m_handler_reCall	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ReCallOrderSend();
		}
	};

	/**
	 * Looks the order up in ListOrder, not in the numbered lists. Coupon type 1 is allowed only
	 * when card view is on, any other type is allowed, and a negative or unknown id is refused.
	 * Example: a found order with Cupontype 1 and bCardOrderView false returns false, so
	 * ReCallOrderSend moves on to the next candidate.
	 */
	private boolean OnCardCallCheck(int nOrderID) {
		if( nOrderID < 0 )
			return false;

		synchronized (mData.ListOrder) {
			for( ObjOrder order : mData.ListOrder) {
				if( order.OrderID == nOrderID ) {
					if( 1 == order.Cupontype ) {
						return getbCardView();
					} else {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	public void onSoundOrder(int nCount) {
		if(mActivity != null)
			mActivity.onSoundOrder(nCount);
	}
	
	public void onSoundPlay(SoundName NAME) {
		if(mActivity != null)
			mActivity.onSoundPlay(NAME);
	}
	
	public boolean requestLocationUpdate() {
		if(mService == null) return false;
		Log.d("Location","requestLocationUpdate_4");
		return mService.requestLocationUpdate();
	}	
	
	/**
	 * The activity is always replaced, but the class history shifts only when the class changes,
	 * so re-entering the same activity keeps mPreClass.
	 */
	public void setActivity(BaseActivity activity, Class<?> classActivity) {
		mActivity	= activity;
		
		if (mCurClass != classActivity) {
			mPreClass	= mCurClass;
			mCurClass	= classActivity;
	    }
	}

	/**
	 * Requires exactly ten detail strings, used as five label/value pairs: even indices are
	 * followed by " : " and odd ones by a newline, so [a,b,c,d,...] becomes "a : b\nc : d\n...".
	 * Index 7 is also kept as strBigo and index 9 as strCall. Any other count shows a toast
	 * instead.
	 */
	public void setCabaMsg() {
		if(mData.ListCabaDetail.size() == 10) {
			String strBody	= "";
			String strBigo	= "";
			String strCall	= "";
			
			for(int i = 0; i < mData.ListCabaDetail.size(); i++) {
				strBody	+= mData.ListCabaDetail.get(i);
				strBody	+= (i %2 == 0) ? " : " : "\n";
				
				if(i == 7) {
					strBigo	= mData.ListCabaDetail.get(i);
				}
				if(i == 9) {
					strCall	= mData.ListCabaDetail.get(i);
				}
			}
			
			if(mActivity != null) {
				Message msg	= mActivity.getViewMessage(10006);
				msg.obj		= new String[] {"지원-배차확인메세지", strBody, strBigo, strCall};
				mActivity.sendViewMessage(msg);
			}
		} else {
			setToast("최근 지원 배차확인 메세지가 없습니다!");
		}
	}
	
	/**
	 * Posts view message 10007 with title and message; nothing is shown when no activity is set.
	 */
	public void setError(String strTitle, String strMessage) {
		if(mActivity != null) {
			Message msg		= mActivity.getViewMessage(10007);
			msg.obj			= new String[] {strTitle, strMessage};
			mActivity.sendViewMessage(msg);
		}
	}

	public void setMemo() {
		if(mActivity != null) {
			Message msg	= mActivity.getViewMessage(10005);
			mActivity.sendViewMessage(msg);
		}
	}

	public void setNotification(String strTitle, String strSub, String strBody) {
		if(mActivity != null) {
			Message msg		= mActivity.getViewMessage(10002);
			msg.obj			= new String[]{strTitle, strSub, strBody};
			mActivity.sendViewMessage(msg);
		}
	}

	/**
	 * Clears both stored baecha memos, then shows a custom toast at the top left. The cost is
	 * divided by 10000 and shown with a K suffix: 25000 gives "2.5K" and 30000 gives "3.0K". It
	 * requires mActivity to be set.
	 */
	public void setOrderDialog(String SMemo, String DMemo, int nCost) {
		m_OrderRiderBaechaSMemo = "";
		m_OrderRiderBaechaDMemo = "";
		LayoutInflater li 				= mActivity.getLayoutInflater();
		View toastDesign 				= li.inflate(R.layout.dialog_order_notice, null);

		String strCost = String.valueOf(((float) nCost) / 10000);
		TextView text = (TextView) toastDesign.findViewById(R.id.tv_orderdlg_smemo);
		text.setText("["+SMemo+"]");

	    text = (TextView) toastDesign.findViewById(R.id.tv_orderdlg_dmemo);
		text.setText("["+DMemo+"("+strCost+"K)"+"]");

		Toast toast; 
		toast = new Toast(mActivity);
		toast.setView(toastDesign);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);				
		toast.show();
	}

	/**
	 * The four setSend* methods pass a literal 1 to their SendManager calls rather than the
	 * *_REQUEST constants above.
	 */
	public void setSendCard()
	{
		mSend.sendCardView(1);
	}

	public void setSendOutSider() {
	    mSend.sendOutSiderOrderView(1);
    }

	public void setSendReOrder()
	{
		mSend.sendReOrderView(1);
	}

	public void setSendReservation() {
	    mSend.sendReservationOrderView(1);
    }

	public void setService(BackgroundService service) {
    	mService = service;
    }

	/**
	 * The view-message helpers below each use a fixed code (10001 toast, 10004 notice, 10003
	 * alert) with data in obj and arg1, and do nothing without an activity.
	 */
	public void setToast(String strMessage) {
		if(mActivity != null) {
			Message msg		= mActivity.getViewMessage(10001);
			msg.obj			= strMessage;
			mActivity.sendViewMessage(msg);
		}
	}

	public void setNotice(String strTitle, String strTime, String strMsg, int nType) {
		if(mActivity != null) {
			Message msg		= mActivity.getViewMessage(10004);
			msg.obj			= new String[] {strTitle, strTime, strMsg};
			msg.arg1		= nType;
			mActivity.sendViewMessage(msg);
		}
	}

	/**
	 * Same as setNotice, but the activity delivers the message after delay.
	 */
	public void setNotice(String strTitle, String strTime, String strMsg, int nType, long delay) {
		if(mActivity != null) {
			Message msg		= mActivity.getViewMessage(10004);
			msg.obj			= new String[] {strTitle, strTime, strMsg};
			msg.arg1		= nType;
			mActivity.sendViewMessageDelayed(msg, delay);
		}
	}

	/**
	 * arg1 carries bClose as 1 or 0, and obj holds title and message.
	 */
	public void setAlert(String strTitle, String strMessage, boolean bClose) {
		if(mActivity != null) {
			Message msg		= mActivity.getViewMessage(10003);
			msg.arg1		= bClose ? 1 : 0;
			msg.obj			= new String[]{strTitle, strMessage};
			mActivity.sendViewMessage(msg);
		}
	}

	public void setAlert(String strTitle, String strMessage) {
		setAlert(strTitle, strMessage, false);
	}

	/**
	 * Calls stopTimer first so repeated starts do not stack schedules. Keepalive 3000 is sent
	 * every 5 s, starting after 5 s. The GPS task posts with a 1 s delay every 10 s, so periodic
	 * sends land at about 11 s, 21 s and so on, with one extra immediate send queued at the end.
	 */
	public void startTimer() {
		stopTimer();
		mTimer	= new Timer();
	    
		mTaskAlive	= new TimerTask() {				
				@Override
				public void run() {
					// TimerTask.run executes on the Timer's own thread, so this command is sent
					// from there, not from the handler's thread.
					mSend.sendCmd(3000);
				}
			};
			
	    mTaskGPS	= new TimerTask() {
			@Override
			public void run() {
				m_handler_delaysendpos.sendEmptyMessageDelayed(0, 1000);
			}
		};
		
	    mTimer.schedule(mTaskAlive, 	TM_ALIVECHECK,	TM_ALIVECHECK);
	    mTimer.schedule(mTaskGPS,		TM_GPSCHECK, 	TM_GPSCHECK);
	    m_handler_delaysendpos.sendEmptyMessageDelayed(0, 0);
	}
	
	/**
	 * The null checks make repeat calls do nothing. Messages already posted to
	 * m_handler_delaysendpos are not removed, so one queued GPS send can still run after this.
	 */
	public void stopTimer() {
		if(mTaskAlive != null) mTaskAlive.cancel();
		if(mTaskGPS != null) mTaskGPS.cancel();
		if(mTimer != null) mTimer.cancel();
		
		mTaskAlive	= null;
		mTaskGPS	= null;
		mTimer		= null;
	}

	/**
	 * Returns true when the permission is granted, or when it does not exist at the running API
	 * level (READ_PHONE_NUMBERS below R, POST_NOTIFICATIONS below TIRAMISU). When denied it starts
	 * a request and returns false, and the result arrives later through the activity's permission
	 * callback. It returns false when no activity is set.
	 */
	public boolean onPermissionCheck(String strPermission, int nRequestCode){
		if (getActivity() == null)
			return false;

		if (strPermission.equals(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			return true;

		if (strPermission.equals(Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
			return true;

		int permission = getActivity().checkSelfPermission(strPermission);
		if (permission == PackageManager.PERMISSION_DENIED) {
			if (getActivity().shouldShowRequestPermissionRationale(strPermission))
				getActivity().requestPermissions(new String[]{strPermission}, nRequestCode);
			else
				getActivity().requestPermissions(new String[]{strPermission}, nRequestCode);
			return false;
		}
		return true;
	}

	/**
	 * Requests the whole array in one call whatever the current grant state is, and the results
	 * arrive under nRequestCode.
	 */
	public void onReqPermissionCheck(String[] arPermissions, int nRequestCode){
		if (getActivity() == null)
			return;

		for (int i = 0; i < arPermissions.length; i++) {
			getActivity().checkSelfPermission(arPermissions[i]);
		}
		getActivity().requestPermissions(arPermissions, nRequestCode);
	}
}
