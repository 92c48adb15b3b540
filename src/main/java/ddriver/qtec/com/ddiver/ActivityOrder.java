/*
 * Runs the driver's dispatch screen: a live order list, a done list, and controls for location,
 * radius, auto or manual mode and priority tickets. New orders come in through onEventMessage with
 * code 2001 and are filed into shared DataManager lists. ListOrder1 holds the nearest regular
 * orders up to nOrderListMaxCnt, ListOrder2 the regular overflow, ListOrder3 outsider orders,
 * ListOrder4 State 1 orders and ListOrder5 caba orders. onInsertListItem decides which of these
 * reach the adapter, and onSortListItem re-sorts the adapter and the lists after each change.
 * onCreate binds the views, then onResume shows the policy dialog (request 401) or runs
 * onOrderSetting, which refreshes labels, restarts recall and rebuilds the list.
 */
package ddriver.qtec.com.ddiver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ddriver.qtec.com.ddiver.adapter.AdapterDoneList;
import ddriver.qtec.com.ddiver.adapter.AdapterOrderList;
import ddriver.qtec.com.ddiver.dialog.DialogAuto;
import ddriver.qtec.com.ddiver.dialog.DialogOrderReq;
import ddriver.qtec.com.ddiver.dialog.DialogProgramPolicy;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjCabaSite;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjGu;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;
import ddriver.qtec.com.ddiver.service.SoundService;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;

import java.net.URL;
import java.text.Collator;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks on its own buttons and receives HTTP results through IHttpEvent.onReceiveEvent;
 * server commands arrive as Message codes in onEventMessage.
 */
public class ActivityOrder extends BaseActivity implements View.OnClickListener, IHttpEvent {
    private static final String TAG = "ActivityOrder";
    /**
     * Name of the preferences file opened in onInit; the destination item in case 1022 is stored
     * in a separate "DestList_Item" file.
     */
    private final String PREFS_NAME = "DDriverPrefs";
    private AdapterDoneList mDoneAdapter = null;
    public static final int TicetViewStartTime = 10000;
    public static final int TicetViewEndTime = 800000;
    public static final int TM_BAECHACHECK = 10000;
    private static final int SEARCH_DAUM_CAMERA = 0;
    private static final int SEARCH_DAUM_CAMERA_DELAY = 10000;

    final Handler SearchDaumHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * Order shown by onDlgOrderReq; it must be set before that method is called, because the
     * dialog reads every label from it.
     */
    public DataManager.ObjOrder m_ObjOrder = null;

    /**
     * Formats dist / 1000 with one decimal, truncated after adding 99 to dist, so 1234 gives (1333
     * / 1000) = 1.333, then 13, then "1.3", and 1901 gives 2.000, then "2.0"; a zero LocateX or a
     * result of 20 or more gives "--".
     */
    public static String GetStrDistance(int dist, int LocateX) {
        String tmpStr = "--";
        if (LocateX != 0) {
            // The integer addition happens before the floating division, so adding 99 lifts values
            // such as 1201 to 1.300 rather than 1.201.
            float m1 = (float) ((dist + 99) / 1000.0);
            if (m1 < 20) {
                int tmpdist = (int) (m1 * 10);
                tmpStr = String.format("%.1f", tmpdist / 10.0);
            }
        }
        return tmpStr;
    }

    // Offsets orders sharing the same distance by 0.1 from the earlier one
    private void onDistanceChecking() {
        // Compares each adapter row with every later row. Three rows at 1.0 become 1.0, 1.1, 1.1
        // after i = 0, and then 1.0, 1.1, 1.2 after i = 1, so equal distances still sort in a
        // fixed order.
        for (int i = 0; i < mOrderAdapter.onRealGetCount(); i++) {
            for (int j = i + 1; j < mOrderAdapter.onRealGetCount(); j++) {
                if (mOrderAdapter.getItem(i).Distance == mOrderAdapter.getItem(j).Distance) {
                    mOrderAdapter.getItem(j).Distance = mOrderAdapter.getItem(i).Distance + 0.1f;
                }
            }
        }
    }

    /**
     * Recomputed before orders are inserted: true when nOnlyGpsAutoCall is 0, or when GPS is on
     * and mock locations are not allowed; onInsertListItem drops every order while it is false.
     */
    boolean m_bIsHaveRightToShowOrderList = false;

    /**
     * Handles HTTP replies: the caba notice request answers with arg1 101 (a notice that needs an
     * acknowledgement) or 110 (a plain alert), and the camera location search stores the resolved
     * address.
     */
    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {

        switch (procedure) {
            case apw_GetCabaNotice_1:
                switch (msg.arg1) {
                    case 101:
                        // The dialog's button both closes the shared notice dialog and sends
                        // apw_GetCabaNoticeOK_1 with the phone number, so the acknowledgement goes
                        // out only when the user presses it.
                        mApp.onOpenCabaNotice(ActivityOrder.this, msg.obj.toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mApp.m_dlg_caba_notice.dismiss();
                                mApp.m_dlg_caba_notice = null;
                                mHttp.send(ActivityOrder.this, Procedure.apw_GetCabaNoticeOK_1, false, false, false, "_RPDA=" + Util.getPhoneNumber(ActivityOrder.this));
                            }
                        });
                        break;

                    case 110:
                        mApp.onOpenAlert(ActivityOrder.this, "안내", msg.obj.toString(), null);
                        break;
                }
                break;

            case PROC_LOCATION_SEARCH_DAUM_CAMERA:
                // Only reads the full name from mData.m_obj_map_address; nothing on screen is
                // updated here.
                address = mData.m_obj_map_address.GetFullname();
                Log.d("SEARCH_DAUM_CAMERA", address);
                break;
        }
    }

    /**
     * Dispatches server command codes; every code except 2001 and 4002 is also passed on to the
     * base class at the end.
     */
    @Override
    public void onEventMessage(Message msg) {
        switch (msg.what) {
            case 6:
                onShowNotice();
                break;
            case 1001:
                onAddListItem();
                break;
            case 3600:
                onBaechaTicketConfirm(msg);
                break;
            case 3601:
                onBaechaTicketUse(msg);
                break;
            case 3602:
                onBaechaTicketStop(msg);
                break;
            case 4003:
                // 4003 carries a Boolean in obj. With arg2 14, when ReCallOrderCheck returns
                // false, it plays the Done sound and switches to the done list; otherwise it
                // deletes the order only when obj is true.
                if (msg.obj == null)
                    return;
                if (msg.arg2 == 14 && !mApp.ReCallOrderCheck()) {
                    onSoundPlay(SoundService.SoundName.Done);
                    mApp.m_bFirstAppOrderCheck = true;
                    onSetList(false);
                } else {
                    if ((Boolean) msg.obj)
                        onSingleDeleteListItem(msg.arg1);
                }
                break;
            // 4002 and 4005 remove the order whose ID is in arg1 from every list and from the
            // adapter.
            case 4002:
            case 4005:
                onSingleDeleteListItem(msg.arg1);
                break;
            case 4004:
                SpecialCallView();
                break;

            case 2001:
                Log.d("CMD : 2001", "test_order");
                if (msg.obj == null)
                    return;
                ObjOrder tmpOrder = (ObjOrder) msg.obj;
                // mMap is keyed by OrderID, so an order already held there is ignored.
                if (mMap.containsKey(tmpOrder.OrderID))
                    return;
                boolean isShow = false;

                // Recomputed here because onInsertListItem below depends on it and GPS or
                // mock-location state may have changed since the last rebuild.
                m_bIsHaveRightToShowOrderList = mData.Login.nOnlyGpsAutoCall == 0 || (mApp.isGpsOn() && !mApp.isAllowMockLocation());

                // Removes any earlier copy of the same order before it is filed again. isShow is
                // set only when the copy is found in ListOrder1 or ListOrder3, so ListOrder4 and
                // ListOrder5 are both searched when neither of those held it.
                for (int i = 0; i < mData.ListOrder1.size(); i++) {
                    if (mData.ListOrder1.get(i).OrderID == tmpOrder.OrderID) {
                        isShow = true;
                        mOrderAdapter.remove(mData.ListOrder1.remove(i));
                        break;
                    }
                }

                if (!isShow) {
                    for (int i = 0; i < mData.ListOrder3.size(); i++) {
                        if (mData.ListOrder3.get(i).OrderID == tmpOrder.OrderID) {
                            isShow = true;
                            mOrderAdapter.remove(mData.ListOrder3.remove(i));
                            break;
                        }
                    }
                }

                if (!isShow) {
                    for (int i = 0; i < mData.ListOrder4.size(); i++) {
                        if (mData.ListOrder4.get(i).OrderID == tmpOrder.OrderID) {
                            mOrderAdapter.remove(mData.ListOrder4.remove(i));
                            break;
                        }
                    }
                }

                if (!isShow) {
                    for (int i = 0; i < mData.ListOrder5.size(); i++) {
                        if (mData.ListOrder5.get(i).OrderID == tmpOrder.OrderID) {
                            mOrderAdapter.remove(mData.ListOrder5.remove(i));
                            break;
                        }
                    }
                }

                // Outsider orders go to ListOrder3. When ListOrder1 has room, the nearest
                // ListOrder2 order (index 0 after the distance sort) is promoted first, so the
                // freed slot is filled.
                if (tmpOrder.bOutsider) {
                    mData.ListOrder3.add(tmpOrder);
                    if (mData.ListOrder1.size() < mData.Login.nOrderListMaxCnt && !mData.ListOrder2.isEmpty()) {
                        mData.ListOrder2.sort(SortDistance);
                        ObjOrder tempOrder = mData.ListOrder2.remove(0);
                        mData.ListOrder1.add(tempOrder);
                        onInsertListItem(tempOrder, true, false);
                    }
                    onInsertListItem(tmpOrder, false, false);

                } else if (tmpOrder.State == 1) {
                    mData.ListOrder4.add(tmpOrder);
                    if (mData.ListOrder1.size() < mData.Login.nOrderListMaxCnt && !mData.ListOrder2.isEmpty()) {
                        mData.ListOrder2.sort(SortDistance);
                        ObjOrder tempOrder = mData.ListOrder2.remove(0);
                        mData.ListOrder1.add(tempOrder);
                        onInsertListItem(tempOrder, true, false);
                    }
                    onInsertListItem(tmpOrder, false, false);

                } else if (tmpOrder.bCaba) {
                    mData.ListOrder5.add(tmpOrder);
                    onInsertListItem(tmpOrder, false, false);
                } else {
                    // Regular orders fill ListOrder1 up to nOrderListMaxCnt. When it is full, a
                    // new order nearer than the last one takes its place and the displaced order
                    // moves to ListOrder2; otherwise the new order waits in ListOrder2 and is not
                    // shown.
                    if (mData.ListOrder1.size() < mData.Login.nOrderListMaxCnt) {
                        mData.ListOrder1.add(tmpOrder);
                        onInsertListItem(tmpOrder, false, false);
                    } else {
                        if (tmpOrder.Distance < mData.ListOrder1.lastElement().Distance) {
                            // The displaced order must also leave the adapter, or it would stay on
                            // screen while it sits in ListOrder2.
                            ObjOrder mtempOrder = mData.ListOrder1.remove(mData.Login.nOrderListMaxCnt - 1);
                            mOrderAdapter.remove(mtempOrder);
                            mData.ListOrder1.add(tmpOrder);
                            mData.ListOrder2.add(mtempOrder);
                            onInsertListItem(tmpOrder, false, false);
                        } else {
                            mData.ListOrder2.add(tmpOrder);
                        }
                    }


                }
                // The adapter is re-sorted without the ID sort, then ReCallOrderNew is called on
                // the app.
                onSortListItem(false);
                mApp.ReCallOrderNew();
                break;
            // In the order view the auto-call button and radius label are refreshed; in the done
            // view arg1 is the order ID and arg2 its new State for onOrderDoneUpdate.
            case 5011:
                if (m_is_order_view) {
                    onUpdateAutoCall();
                    onUpdateRadius();
                } else {
                    onOrderDoneUpdate(msg.arg1, msg.arg2);
                }
                mApp.isRiderCostCheck();
                break;

            // Refreshes the nMisu amount on the money button; an accepted order (nAccept > 0)
            // makes onUpdateOrderList move the screen off the order view.
            case 5006:
                m_btn_rider_money.setText(Util.formatMoney(mData.Count.nMisu) + "원");
                if (mData.Count.nAccept > 0)
                    onUpdateOrderList();
                break;

            case 3500:
            case 3501:
                onRiderPos(msg);
                break;

            case 5032:
                // The dispatch popup is shown only for a positive arg1 and when bServerBaechaPopup
                // is enabled.
                if (msg.arg1 > 0 && mConfig.bServerBaechaPopup) {
                    mApp.setOrderDialog(mApp.m_OrderRiderBaechaSMemo, mApp.m_OrderRiderBaechaDMemo,
                            msg.arg1);
                }
                break;

            // Alive message. When m_b_GpsCheck is false, an alert asks the user to turn off mock
            // location, and its button exits the app.
            case 3000:
                if (!mApp.m_b_GpsCheck) {
                    mApp.onOpenAlert(this,
                            "알림",
                            "모의위치를 꺼주세요.",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mApp.m_dlg_def.dismiss();
                                    mApp.m_dlg_def = null;
                                    onExit();
                                }
                            });
                }

                // The alive toast appears only while the screen is resumed, because onPause clears
                // m_bToastView. In GPS-only mode it switches to a longer message when GPS is off
                // or mock location is allowed.
                if (m_bToastView) {
                    if (mData.Login.nOnlyGpsAutoCall == 0) {
                        mToastAlive.setMessage(R.string.msg_recv_alive);
                        mToastAlive.show(TIME_ALIVE_TOASTSHOW);
                    } else {
                        if (!mApp.isGpsOn()) {
                            mToastAlive.setMessage(getString(R.string.msg_recv_alive_need_gps) + (mApp.isGpsOn() ? "TRUE" : "FALSE"));
                            mToastAlive.show(TIME_ALIVE_TOASTSHOW_TODO);
                        } else {
                            if (mApp.isAllowMockLocation()) {
                                mToastAlive.setMessage(R.string.msg_recv_alive_remove_mock_location);
                                mToastAlive.show(TIME_ALIVE_TOASTSHOW_TODO);
                            } else {
                                mToastAlive.setMessage(R.string.msg_recv_alive);
                                mToastAlive.show(TIME_ALIVE_TOASTSHOW);
                            }
                        }
                    }

                }
                break;

            // Reply to the 1002 request sent by onSetList or onOrderSetting; the done list is
            // redrawn only when it is the visible view.
            case 1002:
                if (!m_is_order_view) {
                    DoneDrawList();
                }
                break;

            // Reply to the 5026 request sent by onCabaSite, which showed the progress indicator
            // that is hidden here.
            case 5026:
                onHideProgress();
                onViewCabaSite();
                break;
            case 1022:
                // On arg1 2 the destination mode is turned off and the item is saved as JSON with
                // commit, which writes synchronously, before the ticket bar is redrawn.
                if (msg.obj != null && msg.arg1 == 2) {
                    mData.DestItem.m_bUse = false;
                    SharedPreferences.Editor editor = getSharedPreferences("DestList_Item", MODE_PRIVATE).edit();
                    editor.putString("DestList", gson.toJson(mData.DestItem));
                    editor.commit();
                    SpecialCallView();
                }
                break;
        }
        if (msg.what != 2001 && msg.what != 4002) {
            super.onEventMessage(msg);
        }
    }

    /**
     * Reloads the ticket bar visibility, shows any server message as a toast, and redraws the
     * ticket and destination state through SpecialCallView.
     */
    private void onBaechaTicketConfirm(Message msg) {
        setTicket();
        if (mData.Ticket.strMsg.length() > 0)
            mApp.TextToast(ActivityOrder.this, "" + mData.Ticket.strMsg);
        if (mData.Ticket.nTicketCount == 0) {
            if (mData.Ticket.nResult == 0) {

            }
        }

        SpecialCallView();
    }

    /**
     * Enables the ticket button again, shows the server message and asks for the ticket state
     * again.
     */
    private void onBaechaTicketUse(Message msg) {
        m_btn_baechaticket_state.setEnabled(true);
        mApp.TextToast(ActivityOrder.this, msg.obj.toString());
        mApp.BaechaTicketConfirm();
    }

    private void onBaechaTicketStop(Message msg) {
        m_btn_baechaticket_state.setEnabled(true);
        // The plain text is set first because the span ranges below are found by searching the
        // TextView's text, which holds the same string as ssb2.
        m_tv_baechaticket.setText("우선배차     보유" + mData.Ticket.nTicketCount + "개     사용"
                + mData.Ticket.nUseCount + "개");
        m_btn_baechaticket_state.setText("사용");

        SpannableStringBuilder ssb2 = new SpannableStringBuilder("우선배차     보유"
                + mData.Ticket.nTicketCount + "개     사용" + mData.Ticket.nUseCount + "개");
        // For counts 3 and 1 the text is "우선배차     보유3개     사용1개": the first span runs from just
        // after "유" to the first "개" and colors "3", and the second runs from just after "용" to
        // the last "개" and colors "1".
        ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#e60012")), m_tv_baechaticket
                        .getText().toString().indexOf("유") + 1,
                m_tv_baechaticket.getText().toString().indexOf("개"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#1072e8")), m_tv_baechaticket
                        .getText().toString().indexOf("용") + 1,
                m_tv_baechaticket.getText().toString().lastIndexOf("개"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m_tv_baechaticket.setText(ssb2);
        mApp.TextToast(ActivityOrder.this, msg.obj.toString());
        mApp.BaechaTicketConfirm();
    }

    /**
     * Handles location updates by arg1. 3 warns of a GPS failure, 2 reports the first GPS or
     * network fix once per app run through m_bGPSUpdate, and 1 only refreshes. Every case updates
     * the location label and rebuilds the order list.
     */
    private void onRiderPos(Message msg) {
        switch (msg.arg1) {
            case 3:
                MyToast.show(this, R.string.msg_alert_gps_fail);
                if (mConfig.bSoundGPS)
                    onSoundPlay(SoundService.SoundName.GPS);
                setLocateState();
                onAddListItem();
                break;
            case 2:
                if (!mApp.m_bGPSUpdate) {
                    mApp.m_bGPSUpdate = true;
                    if (mService.getGpsItem().bGps)
                        MyToast.show(this, R.string.msg_alert_gps_msg);
                    else
                        MyToast.show(this, R.string.msg_alert_network_msg);
                }
                if (mConfig.bSoundGPS)
                    onSoundPlay(SoundService.SoundName.GPS);
                setLocateState();
                onAddListItem();
                break;
            case 1:
                setLocateState();
                onAddListItem();
                break;
        }
    }

    private void onShowNotice() {
        mApp.onOpenNotice(this, mData.Notice.m_Title, mData.Notice.m_Body, mData.Notice.m_Date, null);
    }

    /**
     * Initial capacity of mMap, set in onInit.
     */
    private final int DEF_TABLE_SIZE = 100;
    /**
     * Orders keyed by OrderID; case 2001 ignores any order already present, and onAddListItem
     * clears it on each rebuild.
     */
    public Map<Integer, ObjOrder> mMap;

    private Timer mTimer;
    private Runnable mRunnable;
    private Handler mHandler;
    private TimerTask mTaskBaeCha;

    Menu m_Menu;
    public RelativeLayout m_lay_hide_view;
    private LinearLayout m_lay_menu_top_2;
    private LinearLayout m_lay_menu_top_3;
    private LinearLayout m_lay_menu_top_4;

    private LinearLayout m_lay_order;
    private LinearLayout m_lay_done;
    private LinearLayout m_lay_radius;
    private ListView m_lv_Order;
    private Button m_btn_locate;
    private Button m_btn_order_auto;
    private Button m_btn_rider_money;
    private Button m_btn_gps;
    /**
     * Replaced each time onSetRadius or onUpdateRadius runs, choosing the auto or manual radius
     * labels.
     */
    ArrayAdapter<CharSequence> adapterRadius = null;
    private LinearLayout m_lay_list_header;
    private LinearLayout m_lay_list_footer;
    private TextView m_tv_tip_baecha;
    private TextView m_tv_tip_gps;
    private TextView m_tv_tip_count;
    private TextView m_tv_tip_ver;
    private TextView m_tv_radius;
    private TextView m_tv_order_empty;
    private LinearLayout m_lay_riderbaechaticket;
    private TextView m_tv_baechaticket;

    private TextView m_tv_head_distance;
    private TextView m_tv_head_dmemo;
    private TextView m_tv_head_cost;

    private ListView m_lv_Done;

    private DialogOrderReq m_dlg_order_req = null;
    private DialogAuto m_dlg_order_auto = null;

    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    private AdapterOrderList mOrderAdapter = null;

    private RadioButton m_rb_order_view = null;
    private RadioButton m_rb_help_view = null;
    private RadioButton m_rb_order_list = null;
    private RadioButton m_rb_done_list = null;


    /**
     * True while the order list is shown and false while the done list is shown; onSetList keeps
     * it in step with the two layouts and radio buttons.
     */
    private boolean m_is_order_view = true;
    /**
     * Drives the dot animation in SpecialCallView; it is cancelled before a new one is made and
     * again in onDestroy.
     */
    private Timer Timer;
    private TimerTask timerTask;
    private TextView m_tv_baechaticket_sub;
    private Button m_btn_baechaticket_confirm;
    private Button m_btn_baechaticket_state;
    private String ticket_msg = "";
    private String address = "";
    /**
     * Tick counter for the dot animation, written from the Timer thread and reset in
     * SpecialCallView.
     */
    private int count = 0;
    Gson gson = null;

    private DialogProgramPolicy m_dlg_policy = null;


    /**
     * Sorts by OrderID, highest first: a larger ID compares as smaller, so it comes earlier.
     */
    private static final Comparator<ObjOrder> SortOrderID = new Comparator<ObjOrder>() {
        @Override
        public int compare(ObjOrder arg0, ObjOrder arg1) {
            if (arg0.OrderID == arg1.OrderID) {
                return 0;
            } else if (arg0.OrderID < arg1.OrderID) {
                return 1;
            } else {
                return -1;
            }

        }
    };
    /**
     * Orders by SMemo using the default locale's Collator, so names sort by language rules rather
     * than by raw char codes.
     */
    private static final Comparator<ObjOrder> SortGaNaDa = new Comparator<ObjOrder>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ObjOrder entry1, ObjOrder entry2) {
            return collator.compare(entry1.SMemo, entry2.SMemo);
        }
    };

    /**
     * Sorts by Distance, smallest first.
     */
    private static final Comparator<ObjOrder> SortDistance = new Comparator<ObjOrder>() {
        @Override
        public int compare(ObjOrder arg0, ObjOrder arg1) {
            if (arg1.Distance == arg0.Distance) {
                return 0;
            } else if (arg1.Distance < arg0.Distance) {
                return 1;
            } else {
                return -1;
            }
        }
    };
    // Reservations go last; among reservations outsider orders come first, otherwise outsider orders come last
    private static final Comparator<ObjOrder> SortOrderType = new Comparator<ObjOrder>() {
        // The three checks run in order, so the State 1 check decides first. For two State 1
        // orders, an outsider order wins over a regular one; for two orders that are not State 1,
        // outsider orders go after regular ones.
        @Override
        public int compare(ObjOrder arg0, ObjOrder arg1) {
            if (arg0.State == 1 && arg1.State != 1) {
                return 1;
            } else if (arg0.State != 1 && arg1.State == 1) {
                return -1;
            }

            if (arg0.bOutsider && arg0.State == 1 && !arg1.bOutsider) {
                return -1;
            } else if (!arg0.bOutsider && arg1.bOutsider && arg1.State == 1) {
                return 1;
            }

            if (arg0.bOutsider && !arg1.bOutsider) {
                return 1;
            } else if (!arg0.bOutsider && arg1.bOutsider) {
                return -1;
            }

            return 0;
        }
    };
    MyToast mToastAlive;
    MyToast mToastLocate;
    /**
     * Cleared in onPause and set again in onOrderSetting, so alive toasts show only while the
     * screen is in front.
     */
    boolean m_bToastView = true;
    /**
     * Durations passed to MyToast.show: a short one for a normal alive notice and longer ones for
     * notices that ask the user to act.
     */
    private final int TIME_ALIVE_TOASTSHOW = 500;
    private final int TIME_ALIVE_TOASTSHOW_TODO = 1500;
    private final int TIME_LOCATE_TOASTSHOW = 1000;

    /**
     * Both toasts are created once here and reused, so later messages replace the text rather than
     * stacking new toasts.
     */
    private void onInitToast() {
        mToastAlive = new MyToast(this);
        mToastLocate = new MyToast(this);
        mToastAlive.setMessage(R.string.msg_recv_alive);
        mToastLocate.setMessage("");
    }

    /**
     * Rebuilds the order list, then draws the ticket bar in one of three states: a priority ticket
     * in use, a destination call in use, or idle with the ticket counts.
     */
    private void SpecialCallView() {
        onAddListItem();

        count = 0;
        ticket_msg = "";
        m_tv_baechaticket_sub.setText("");
        if (mData.Ticket.nResult > 0) {
            m_btn_baechaticket_state.setEnabled(true);
            // Any running animation is cancelled first, or two timers would append dots to the
            // same text at once.
            if (Timer != null)
                Timer.cancel();
            Timer = new Timer();
            // Runs on the Timer thread once a second after a one second delay. The text grows ".",
            // "..", "...", "...." and then goes back to "." when count reaches 5.
            timerTask = new TimerTask() {
                public void run() {
                    count++;
                    ticket_msg += '.';
                    if (count == 5) {
                        count = 0;
                        ticket_msg = ".";
                    }
                    // The Timer thread may not touch views, so the text is posted to the UI thread
                    // through setText.
                    setText(m_tv_baechaticket_sub, ticket_msg);
                }
            };
            Timer.schedule(timerTask, 1000, 1000);
            m_tv_baechaticket.setText("우선배차 사용중");
            m_tv_baechaticket_sub.setVisibility(View.VISIBLE);
            m_btn_baechaticket_state.setText("중지");
        } else if (mData.DestItem.m_bUse) {
            m_btn_baechaticket_state.setEnabled(true);
            if (Timer != null)
                Timer.cancel();
            Timer = new Timer();
            // The same animation with a shorter cycle: "." and "..", then back to "." when count
            // reaches 3.
            timerTask = new TimerTask() {
                public void run() {
                    count++;
                    ticket_msg += '.';
                    if (count == 3) {
                        count = 0;
                        ticket_msg = ".";
                    }
                    setText(m_tv_baechaticket_sub, ticket_msg);
                }
            };
            Timer.schedule(timerTask, 1000, 1000);
            m_tv_baechaticket.setText("퇴근콜 사용중");
            m_tv_baechaticket_sub.setVisibility(View.VISIBLE);
            m_btn_baechaticket_state.setText("중지");
        } else {
            m_btn_baechaticket_state.setEnabled(true);
            m_tv_baechaticket.setText("우선배차     보유" + mData.Ticket.nTicketCount + "개     사용"
                    + mData.Ticket.nUseCount + "개");
            m_btn_baechaticket_state.setText("사용");
            m_tv_baechaticket_sub.setVisibility(View.GONE);

            // The spans are placed the same way as in onBaechaTicketStop, with yellow for the held
            // count and blue for the used count.
            SpannableStringBuilder ssb2 = new SpannableStringBuilder("우선배차     보유"
                    + mData.Ticket.nTicketCount + "개     사용" + mData.Ticket.nUseCount + "개");
            ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#fbdf01")), m_tv_baechaticket
                            .getText().toString().indexOf("유") + 1,
                    m_tv_baechaticket.getText().toString().indexOf("개"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#1072e8")), m_tv_baechaticket
                            .getText().toString().indexOf("용") + 1,
                    m_tv_baechaticket.getText().toString().lastIndexOf("개"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            m_tv_baechaticket.setText(ssb2);
        }

    }

    /**
     * Posts the change to the UI thread, so it can be called from the Timer thread.
     */
    private void setText(final TextView Txt, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Txt.setText(text);
            }
        });
    }

    private void setRiderMoney() {
        m_btn_rider_money.setText(Util.formatMoney(mData.Count.nMisu) + "원");
    }

    private void setLocateState() {

        SetLog(TAG, "setLocateState");
        // The button shows the chosen location's name, or a default label when Name is empty; the
        // GPS labels follow m_bRecvGPSName.
        if (mApp.m_bRecvGPSName) {
            if (mData.Locate.Name.equals("")) {
                m_btn_locate.setText(R.string.label_gps_selected);
            } else {
                m_btn_locate.setText(mData.Locate.Name);
            }
            m_btn_locate.setSelected(true);
            m_btn_gps.setText("GPS ON");
            m_tv_tip_gps.setText("GPS ON");
        } else {
            if (mData.Locate.Name.equals("")) {
                m_btn_locate.setText(R.string.label_locate_selected);
            } else {
                m_btn_locate.setText(mData.Locate.Name);
            }
            m_btn_gps.setText("GPS OFF");
            m_tv_tip_gps.setText("GPS OFF");
        }
    }

    /**
     * Site data is requested from the server only once. After bInsert is set, the list is shown
     * from memory; before that, the 5026 reply opens it.
     */
    private void onCabaSite() {
        if (!mData.CabaSite.bInsert) {
            onShowProgress();
            mSend.sendCmd(5026);
        } else {
            onViewCabaSite();
        }
    }

    /**
     * Positions outside the list are ignored. Position 2 opens ActivityShuttle instead of its URL;
     * every other entry opens its Url in an external viewer in a new task.
     */
    private void onGoUrl(int position) {
        if (mData.CabaSite.list.size() <= position) {
            return;
        }

        if (position == 2) {
            onActivityChange(ActivityShuttle.class);
            return;
        }

        String url = mData.CabaSite.list.get(position).Url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds one themed button per site in list order. Each button captures position = ++index, so
     * the first button sends 1, which onGoUrl receives as 0.
     */
    private void onViewCabaSite() {
        if (!mData.CabaSite.bInsert) {
            MyToast.show(this, "순환차량 데이터가 없습니다!");
            return;
        }

        CharSequence[] array = new CharSequence[mData.CabaSite.list.size()];
        View layout_child = LayoutInflater.from(this).inflate(R.layout.popup_button_add, null);
        LinearLayout m_lay_piny = (LinearLayout) layout_child.findViewById(R.id.lay_pop_btn);
        int index = 0;
        for (ObjCabaSite.Item item : mData.CabaSite.list) {
            final int position = (++index);
            array[index - 1] = item.Name;
            final Button btnPiny = new Button(new ContextThemeWrapper(layout_child.getContext(), R.style.SingleChoiceButton), null, R.style.SingleChoiceButton);
            btnPiny.setText(item.Name);
            btnPiny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mApp.m_dlg_def.dismiss();
                    mApp.m_dlg_def = null;
                    onGoUrl(position - 1);
                }
            });
            LinearLayout.LayoutParams btnLayoutParan = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            btnLayoutParan.bottomMargin = Util.getDp(this, 5);
            btnPiny.setLayoutParams(btnLayoutParan);
            m_lay_piny.addView(btnPiny);
        }

        mApp.onOpenAlert(this, "선택해주세요.", "", "닫기", null, layout_child, 1);
    }

    /**
     * Recounts orders per region and in total, then shows them in an alert.
     */
    public void SetOrderCount() {
        int nCabaCnt = 0;
        int nOrderCnt = 0;
        // 지역별 콜 카운팅 초기화
        int nGuCount = mData.ListGu.size();
        for (int i = 0; i < nGuCount; i++) {
            mData.ListGu.get(i).m_OrderCnt = 0;
        }

        // The shared list is locked so other threads cannot change it during the count, and the
        // count stops at the first null entry.
        synchronized (mData.ListOrder) {
            for (ObjOrder objOrder : mData.ListOrder) {
                if (objOrder != null) {
                    // 지원콜인 경우
                    if (objOrder.bCaba) {
                        nCabaCnt++;
                    } else {
                        // Locate is one-based: Locate 3 counts toward ListGu index 2. Values
                        // outside the region list add only to the overall order total.
                        int nLocate = objOrder.Locate - 1;

                        if ((nLocate > -1) && (nLocate < nGuCount)) {
                            mData.ListGu.get(nLocate).m_OrderCnt++;
                        }
                        nOrderCnt++;

                    }
                } else {
                    break;
                }
            }
        }

        // 지역별 콜건수 표시

        ViewOrderCount(nOrderCnt, nCabaCnt);
    }

    /**
     * Builds one line per region with its count, then a total line that shows order and caba
     * counts separately.
     */
    public void ViewOrderCount(int orderCnt, int cabaCnt) {
        String strMessage = "";


        // 지역별 건수

        for (int i = 0; i < mData.ListGu.size(); i++) {
            ObjGu objGu = mData.ListGu.get(i);
            if (objGu != null) {
                strMessage += "[ " + objGu.m_Name + " ]  :  " + objGu.m_OrderCnt + "건\n";
            }
        }
        strMessage += "\n -- 총건수 --\n[오더]" + "  :  " + String.valueOf(orderCnt) + "건" + ",   [지원]"
                + "  :  " + String.valueOf(cabaCnt) + "건";

        mApp.onOpenAlert(this, "지역별 오더 통계", strMessage, null);

    }

    /**
     * Recomputes ListOrder2 distances from the current position before sorting, so the overflow
     * list stays in nearest-first order for later promotion at index 0. ListOrder5 is not sorted.
     */
    private void onSortItem() {
        for (int i = 0; i < mData.ListOrder2.size(); i++) {
            float nDistance = Util.ComparePositionRangeDouble(mData.Locate.nX, mData.Locate.nY,
                    mData.ListOrder2.get(i).X, mData.ListOrder2.get(i).Y);
            mData.ListOrder2.get(i).Distance = nDistance;
        }
        mData.ListOrder1.sort(SortDistance);
        mData.ListOrder2.sort(SortDistance);
        mData.ListOrder3.sort(SortDistance);
        mData.ListOrder4.sort(SortDistance);
    }

    /**
     * Counts outsider rows in the adapter, not in ListOrder3.
     */
    public int getOutSiderCnt() {
        int nCnt = 0;
        for (int i = 0; i < mOrderAdapter.onRealGetCount(); i++) {
            if (mOrderAdapter.getItem(i).bOutsider) {
                nCnt++;
            }
        }
        return nCnt;
    }

    boolean m_bRadiusChang = false;

    /**
     * When a policy popup or program fee is due, the dialog is started with request 401 and setup
     * waits for its result; otherwise the screen is set up at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mData.Login.nPolicyPopup > 0 || mData.Login.nProgramFee > 0) {
            setRiderMoney();
            startActivityForResult(new Intent(this, DialogProgramPolicy.class), 401);
        } else {
            onOrderSetting();
        }
    }

    /**
     * Any result other than RESULT_OK returns at once, so a dismissed policy dialog leaves
     * onOrderSetting unrun.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 401:
                // Request 401 means the policy dialog was accepted: the screen is registered as
                // the current activity, unpaused and set up.
                setActivity(ActivityOrder.this.getClass());
                onHideProgress();
                mApp.m_bPause = false;
                onOrderSetting();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs the resume-time refresh in order: labels, order list, mode button, server requests,
     * recall, message check, column headers, theme, then the ticket state.
     */
    private void onOrderSetting() {
        setRiderMoney();
        setLocateState();

        // With no accepted order, the order view is forced back on.
        if (mData.Count.nAccept <= 0) {
            if (!mData.Locate.bViewCall) {
                mData.Locate.bViewCall = true;
            }
        }
        onUpdateOrderList();
        onUpdateAutoCall();

        m_bToastView = true;
        mReCall.bStop = false;
        // 1031 is sent only while bPrepareWork is false, and 1002 only when the done list is the
        // visible view.
        if (!mData.Login.bPrepareWork) {
            mSend.sendCmd(1031);
        }
        if (!m_is_order_view) {
            mSend.sendCmd(1002);
        }

        // Recall is started only when it is not already running and no reorder is pending; bReSet
        // is used once and then cleared, and bReOrder is always cleared.
        if (!mReCall.bMode && !mReCall.bReOrder) {
            mReCall.bMode = true;
            mApp.ReCallOrder(mReCall.bReSet);
            mReCall.bReSet = false;
        }
        mReCall.bReOrder = false;
        onMessageCheck();
        onSetHeadVisible();
        UpdateTheme();
        // When bOrderUse is set, the done list is forced, because onSetList refuses the order list
        // in that state.
        if (mData.Login.bOrderUse)
            onSetList(false);

        mApp.BaechaTicketConfirm();
    }

    /**
     * Theme 0 uses one background color and any other value uses the other. The empty-list text
     * takes the opposite color so it stays readable on its background.
     */
    private void UpdateTheme() {
        if (m_lv_Order != null) {
            m_lv_Order.setBackgroundColor(
                    (mConfig.nTheme == 0) ? getResources().getColor(R.color.Order_List_BG_Theme_00) :
                            getResources().getColor(R.color.Order_List_BG_Theme_01));
        }

        if (m_lv_Done != null) {
            m_lv_Done.setBackgroundColor(
                    (mConfig.nTheme == 0) ? getResources().getColor(R.color.Order_List_BG_Theme_00) :
                            getResources().getColor(R.color.Order_List_BG_Theme_01));
        }

        if (m_tv_order_empty != null)
            m_tv_order_empty.setBackgroundColor(
                    (mConfig.nTheme == 0) ? getResources().getColor(R.color.Order_List_BG_Theme_00) :
                            getResources().getColor(R.color.Order_List_BG_Theme_01));

        if (m_tv_order_empty != null)
            m_tv_order_empty.setTextColor((mConfig.nTheme == 0) ? getResources().getColor(R.color.Order_List_BG_Theme_01) :
                    getResources().getColor(R.color.Order_List_BG_Theme_00));

        findViewById(R.id.view_footer).setBackgroundColor((mConfig.nTheme == 0) ? getResources().getColor(R.color.whitegray) :
                getResources().getColor(R.color.darkgray));
    }

    /**
     * Binds every view and listener after setContentView. The order adapter, map and toasts must
     * exist before any server message reaches onEventMessage.
     */
    private void onInit() {
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        m_tv_order_empty = (TextView) findViewById(R.id.tv_order_empty);

        mMap = new Hashtable<Integer, ObjOrder>(DEF_TABLE_SIZE);

        m_lay_order = (LinearLayout) findViewById(R.id.lay_order_list);
        m_lay_done = (LinearLayout) findViewById(R.id.lay_order_done);
        m_lay_radius = (LinearLayout) findViewById(R.id.lay_order_radius);
        m_lay_riderbaechaticket = (LinearLayout) findViewById(R.id.lay_riderbaechaticket);

        m_lv_Order = (ListView) findViewById(R.id.lv_order_list);

        // The footer is added before setAdapter; older Android releases accept addFooterView only
        // before an adapter is set.
        View footer = getLayoutInflater().inflate(R.layout.item_order_footer, null, false);
        m_lv_Order.addFooterView(footer);

        mOrderAdapter = new AdapterOrderList(this, mApp, mData);
        m_lv_Order.setAdapter(mOrderAdapter);
        m_lv_Order.setTextFilterEnabled(true);
        // The empty view takes the list's place while the adapter has no rows.
        m_lv_Order.setEmptyView(findViewById(R.id.tv_order_empty));

        m_lay_list_header = (LinearLayout) findViewById(R.id.lay_list_header);
        m_tv_head_distance = (TextView) findViewById(R.id.tv_head_distance);
        m_tv_head_dmemo = (TextView) findViewById(R.id.tv_head_dmemo);
        m_tv_head_cost = (TextView) findViewById(R.id.tv_head_cost);

        m_lv_Done = (ListView) findViewById(R.id.lv_done_list);

        mDoneAdapter = new AdapterDoneList(this, mData);

        m_lv_Done.setAdapter(mDoneAdapter);
        m_lv_Done.setTextFilterEnabled(true);

        View doneHeader = getLayoutInflater().inflate(R.layout.item_done_header, null, false);
        m_lv_Done.addHeaderView(doneHeader);

        m_lv_Done.setEmptyView(findViewById(R.id.tv_done_empty));

        m_btn_locate = (Button) findViewById(R.id.btn_locate_selected);
        m_btn_locate.setOnClickListener(this);

        m_btn_rider_money = (Button) findViewById(R.id.btn_rider_money);
        m_btn_rider_money.setOnClickListener(this);

        m_btn_gps = (Button) findViewById(R.id.btn_order_gps);

        m_btn_baechaticket_confirm = (Button) findViewById(R.id.btn_baechaticket_confirm);
        m_btn_baechaticket_state = (Button) findViewById(R.id.btn_baechaticket_state);

        m_rb_order_list = (RadioButton) findViewById(R.id.rb_order_list);
        m_rb_done_list = (RadioButton) findViewById(R.id.rb_order_done);

        m_rb_order_list.setOnClickListener(this);
        m_rb_done_list.setOnClickListener(this);

        m_btn_gps.setOnClickListener(this);

        m_rb_order_view = (RadioButton) findViewById(R.id.rb_order_view);
        m_rb_order_view.setOnClickListener(this);
        m_rb_help_view = (RadioButton) findViewById(R.id.rb_help_view);
        m_rb_help_view.setOnClickListener(this);

        m_tv_tip_baecha = (TextView) findViewById(R.id.tv_order_tip_baecha);
        m_tv_tip_gps = (TextView) findViewById(R.id.tv_order_tip_gps);
        m_tv_tip_count = (TextView) findViewById(R.id.tv_order_tip_count);
        m_tv_tip_ver = (TextView) findViewById(R.id.tv_order_tip_ver);
        m_tv_radius = (TextView) findViewById(R.id.tv_order_radius);
        m_tv_baechaticket = (TextView) findViewById(R.id.tv_baechaticket);
        m_tv_baechaticket_sub = (TextView) findViewById(R.id.tv_baechaticket_sub);

        m_lay_hide_view = (RelativeLayout) findViewById(R.id.lay_hide_view);
        m_lay_menu_top_2 = (LinearLayout) findViewById(R.id.lay_menu_top_2);
        m_lay_menu_top_3 = (LinearLayout) findViewById(R.id.lay_menu_top_3);
        m_lay_menu_top_4 = (LinearLayout) findViewById(R.id.lay_menu_top_4);

        findViewById(R.id.btn_rider_report).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_order_caba_site).setOnClickListener(this);
        findViewById(R.id.btn_order_menu).setOnClickListener(this);
        findViewById(R.id.btn_notice).setOnClickListener(this);

        m_btn_baechaticket_state.setOnClickListener(this);
        m_btn_baechaticket_confirm.setOnClickListener(this);

        m_lay_riderbaechaticket.setOnClickListener(this);

        m_tv_radius.setOnClickListener(this);
        m_tv_tip_count.setOnClickListener(this);

        gson = new GsonBuilder().create();
        m_tv_tip_ver.setText("ver " + AppManager.VERSION);

        onInitToast();
        onInitAutoCall();
        findViewById(R.id.tv_order_tip_baecha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The ticket button stays disabled until a ticket reply or SpecialCallView enables it.
        m_btn_baechaticket_state.setEnabled(false);

        // Sends apw_BohumTel with the phone number when the screen is created.
        mHttp.send(this, Procedure.apw_BohumTel, false, false, false, "_PdaNum=" + Util.getPhoneNumber(this));
    }

    private void onInitAutoCall() {
        m_btn_order_auto = (Button) findViewById(R.id.btn_order_auto);
        m_btn_order_auto.setOnClickListener(this);
    }

    /**
     * Builds a coordinate-to-address request with longitude as x and latitude as y; the reply is
     * handled in onReceiveEvent, and a malformed URL is only printed.
     */
    private void onMapCameraMoveSearchDaum(double latitude, double longitude) {
        try {
            URL[] urls = new URL[1];
            String url = "https://dapi.kakao.com/v2/local/geo/coord2address.json?x=" + String.valueOf(longitude) + "&y="
                    + String.valueOf(latitude) + "&input_coord=WGS84&appKey=YOUR_KAKAO_APP_KEY";
            urls[0] = new URL(url);
            mHttp.send(this, Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, urls);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Any earlier request dialog is closed first, so only one is open. The distance label shows a
     * marker for caba, outsider and free-call orders and the formatted distance for the rest.
     */
    public void onDlgOrderReq() {
        if (m_dlg_order_req != null) {
            if (m_dlg_order_req.isShowing())
                m_dlg_order_req.dismiss();
            m_dlg_order_req = null;
        }
        String strDistance = "";
        if (m_ObjOrder.bCaba) {
            strDistance = "--";
        } else if (m_ObjOrder.bOutsider) {
            strDistance = "(시)";
        } else if (m_ObjOrder.bFreeCall) {
            strDistance = "(전)";
        } else {
            strDistance = GetStrDistance((int) m_ObjOrder.Distance, mData.Locate.nX);
        }

        // The expected cost shown is the sum of Cost, CostCoAdd and CostCuAdd.
        m_dlg_order_req = new DialogOrderReq(this, m_ObjOrder.SMemo, m_ObjOrder.DMemo, "거리 : "
                + strDistance + "Km", "예상요금 : "
                + (m_ObjOrder.Cost + m_ObjOrder.CostCoAdd + m_ObjOrder.CostCuAdd) + "원",
                m_ObjOrder.PercentFee, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_dlg_order_req.dismiss();
                m_dlg_order_req = null;
            }
        }, new View.OnClickListener() {

            // Confirming sends command 11 with the order ID; cancelling only closes the dialog.
            @Override
            public void onClick(View v) {
                m_dlg_order_req.dismiss();
                m_dlg_order_req = null;
                mSend.sendCmd(11, m_ObjOrder.OrderID, 0);
            }
        }, mConfig.nTheme);
        // Not cancelable, so it closes only through one of its two buttons.
        m_dlg_order_req.setCancelable(false);
        m_dlg_order_req.show();
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Asks for the ticket state again when the activity is brought back with a new intent.
        super.onNewIntent(intent);
        mApp.BaechaTicketConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Volume keys control the music stream while this screen is in front. The layout must be
        // set before onInit calls findViewById.
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.screen_order);
        onInit();
    }

    /**
     * Stops alive toasts, resumes a recall stopped by a popup, and closes the request dialog so it
     * does not outlive the visible window.
     */
    @Override
    public void onPause() {
        m_bToastView = false;
        if (mReCall.bStop) {
            mReCall.bStop = false;
            // bStop has just been cleared, so ReCallOrder receives false.
            mApp.ReCallOrder(mReCall.bStop);
        }
        if (m_dlg_order_req != null) {
            if (m_dlg_order_req.isShowing())
                m_dlg_order_req.dismiss();
            m_dlg_order_req = null;
        }

        super.onPause();

    }

    /**
     * Cancels the animation timer so it stops posting to views, and closes the shared caba notice
     * dialog if it is open.
     */
    @Override
    public void onDestroy() {
        if (Timer != null)
            Timer.cancel();
        if (mApp.m_dlg_caba_notice != null)
            mApp.m_dlg_caba_notice.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_locate_selected:
                // With a location received and named, only a toast is shown. Otherwise, when GPS
                // is on, it asks for a new fix, stops recall and opens the location list; with GPS
                // off nothing happens.
                if (mApp.isRecvLocation() && !mData.Locate.Name.equals("")) {
                    MyToast.show(this, R.string.msg_gps_connected);
                } else {
                    if (mApp.isGpsOn()) {
                        Log.d("Location", "requestLocationUpdate_5");
                        mApp.requestLocationUpdate();
                        mReCall.bStop = true;
                        mReCall.bMode = false;
                        onActivityChange(ActivityLocateList.class);
                    }
                }
                break;


            case R.id.btn_order_auto:
                // nX == 0 means no location is set, so auto mode cannot be toggled. A toggle
                // refreshes the button and radius first, because onUpdateLocate reads the radius
                // label.
                if (mData.Locate.nX == 0) {
                    onSoundPlay(SoundService.SoundName.GPS);
                    MyToast.show(this, "지역설정 후 사용해주세요!");
                } else {
                    mData.Locate.bAutoCall = !mData.Locate.bAutoCall;
                    onUpdateAutoCall();
                    onUpdateRadius();
                    onUpdateLocate();
                }
                break;

            case R.id.btn_rider_money:
                break;

            case R.id.rb_order_list:
                onSetList(true);
                break;
            case R.id.rb_order_done:
                onSetList(false);
                break;
            // The two view buttons switch bViewCall between the order view and the help view. The
            // help view also requests the caba notice.
            case R.id.rb_order_view:
                mData.Locate.bViewCall = true;
                onUpdateOrderList();
                setTicket();
                break;
            case R.id.rb_help_view:
                mHttp.send(this, Procedure.apw_GetCabaNotice_1, false, false, false, "_RPDA=" + Util.getPhoneNumber(this));
                mData.Locate.bViewCall = false;
                onUpdateOrderList();
                setTicket();

                break;

            case R.id.btn_rider_report:
                mApp.onActivityChange(ActivityRiderReport.class);
                break;

            case R.id.btn_setting:
                mApp.onActivityChange(ActivityOption.class);
                break;

            case R.id.btn_order_caba_site:
                onCabaSite();
                break;

            case R.id.btn_order_menu:
                mApp.onActivityChange(ActivityMenu.class);
                break;

            case R.id.btn_notice:
                mApp.onActivityChange(ActivityNoticeList.class);
                break;

            case R.id.tv_order_tip_count:
                SetOrderCount();
                break;
            case R.id.tv_order_radius:
                onSetRadius();
                break;
            case R.id.btn_baechaticket_confirm:
                mApp.BaechaTicketConfirm();
                break;
            case R.id.btn_baechaticket_state:
                // With a priority ticket or destination call active, the dot animation is stopped
                // and a confirm alert is shown; OK sends 3602 or 1022. When neither is active, the
                // app's ticket popup is opened.
                if (mData.Ticket.nResult > 0) {
                    Timer.cancel();
                    mApp.onOpenAlert(this,
                            getString(R.string.label_app_ticket_stop_title),
                            getString(R.string.label_app_ticket_stop_msg),
                            getString(R.string.label_app_ticket_stop_btn_cancel),
                            getString(R.string.label_app_ticket_stop_btn_ok),
                            null,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mApp.m_dlg_def.dismiss();
                                    mApp.m_dlg_def = null;
                                    mSend.sendCmd(3602, 0);
                                }
                            });

                } else if (mData.DestItem.m_bUse) {
                    Timer.cancel();
                    mApp.onOpenAlert(this,
                            getString(R.string.btn_dest_cancel),
                            getString(R.string.btn_dest_cancel_text),
                            getString(R.string.no),
                            getString(R.string.yes),
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mApp.m_dlg_def.dismiss();
                                    mApp.m_dlg_def = null;
                                    mSend.sendCmd(1022, 0, 0, 0, 0);
                                }
                            });
                } else {
                    // 우선배차 관련 팝업
                    mApp.BaechaTicketState(m_btn_baechaticket_state);
                }
                break;

            // Shows or hides each of the three top menu rows by flipping its current visibility.
            case R.id.btn_order_gps:
                m_lay_menu_top_2.setVisibility(m_lay_menu_top_2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                m_lay_menu_top_3.setVisibility(m_lay_menu_top_3.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                m_lay_menu_top_4.setVisibility(m_lay_menu_top_4.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the adapter from the shared lists: it merges ListOrder1 into ListOrder2, sorts by
     * distance, refills ListOrder1 with the nearest nOrderListMaxCnt, and then inserts the lists
     * that belong to the current view.
     */
    private void onAddListItem() {

        // The first call after an order is accepted switches to the done list once, and
        // m_bFirstAppOrderCheck stops it from repeating.
        if (mData.Count.nAccept > 0 && !mApp.m_bFirstAppOrderCheck) {
            mApp.m_bFirstAppOrderCheck = true;
            onSetList(false);
            return;
        }

        // While a program fee is due, the list is left as it is rather than cleared.
        if (mData.Login.nProgramFee != 0)
            return;

        mMap.clear();
        mOrderAdapter.clear();

        m_bIsHaveRightToShowOrderList = mData.Login.nOnlyGpsAutoCall == 0 || (mApp.isGpsOn() && !mApp.isAllowMockLocation());

        // Copies every ListOrder1 entry to ListOrder2 and clears ListOrder1 after the last copy;
        // an empty ListOrder1 leaves both lists as they are.
        for (int i = 0; i < mData.ListOrder1.size(); i++) {
            mData.ListOrder2.add(mData.ListOrder1.get(i));
            if (i == mData.ListOrder1.size() - 1) {
                mOrderAdapter.clear();
                mData.ListOrder1.clear();
            }
        }

        onSortListItem(false);

        // Walks downward so removals do not shift the indices still to visit. With a limit of 3
        // and ListOrder2 [a,b,c,d,e] sorted by distance, c, b and a move, giving ListOrder1
        // [c,b,a] and ListOrder2 [d,e].
        for (int i = mData.ListOrder2.size() - 1; i >= 0; i--) {
            if (i < mData.Login.nOrderListMaxCnt) {
                mData.ListOrder1.add(mData.ListOrder2.remove(i));
            }
        }

        onSortListItem(false);

        // The order view shows regular, outsider and State 1 orders, and the help view shows only
        // caba orders. isFirst is true, so the rebuild plays no sound.
        if (mData.Locate.bViewCall) {
            synchronized (mData.ListOrder1) {
                for (ObjOrder order : mData.ListOrder1) {
                    onInsertListItem(order, true, false);
                }
            }

            synchronized (mData.ListOrder3) {
                for (ObjOrder order : mData.ListOrder3) {
                    onInsertListItem(order, true, false);
                }
            }

            synchronized (mData.ListOrder4) {
                for (ObjOrder order : mData.ListOrder4) {
                    onInsertListItem(order, true, false);
                }
            }
        } else {
            synchronized (mData.ListOrder5) {
                for (ObjOrder order : mData.ListOrder5) {
                    onInsertListItem(order, true, false);
                }
            }
        }

        // The last sort passes true, so ID ordering is applied when nOrderSort is 0.
        onSortListItem(true);
    }

    /**
     * Filters one order and puts it at the top of the adapter. isFirst suppresses the new-order
     * sound and isShow skips the insert while still updating Distance.
     */
    public void onInsertListItem(ObjOrder pOrder, boolean isFirst, boolean isShow) {

        if (mData.Login.nProgramFee != 0)
            return;

        // In the help view only caba orders are added, and no other filter applies to them.
        if (!mData.Locate.bViewCall) {
            if (pOrder.bCaba) {
                mOrderAdapter.insert(pOrder, 0);
            }
            return;
        }

        // With no location (nX 0) or no right to show the list, nothing is added in the order
        // view.
        if (mData.Locate.nX == 0) {
            return;
        }

        if (!m_bIsHaveRightToShowOrderList) {
            return;
        }

        if (pOrder.bCaba) {
            return;
        }

        if (isFirst && mData.Locate.nX == 0) {
            mOrderAdapter.insert(pOrder, 0);
            return;
        }

        if (mData.Locate.nX < 0) {
            return;
        }

        // Outsider and State 1 orders are shown only when their config switches are on.
        if (pOrder.bOutsider && !mConfig.bOrderOutsider)
            return;

        if (pOrder.State == 1 && !mConfig.bOrderReservation)
            return;

        float nDistance = Util.ComparePositionRangeDouble(mData.Locate.nX, mData.Locate.nY,
                pOrder.X, pOrder.Y);
        Log.d(TAG, "Order.DMemo : " + pOrder.DMemo + "---nDistance : " + nDistance);

        // The help view returned earlier, so the manual order radius is the limit used here.
        // Free-call, outsider and State 1 orders skip the radius check.
        if (nDistance < (mData.Locate.bViewCall ? mData.Locate.nOrderSuDongRadius
                : mData.Locate.nSupportSuDongRadius) || pOrder.bFreeCall || pOrder.bOutsider
                || pOrder.State == 1) {

            // Orders rejected by the card check or already marked deleted in the app are dropped
            // even when inside the radius.
            if (!onCardOrderCheck(pOrder)) {
                return;
            }

            if (mApp.isDelOrder(pOrder.OrderID)) {
                return;
            }

            // Free-call orders keep their server distance; others take the distance just computed,
            // which the sorts then use.
            if (!pOrder.bFreeCall) {
                pOrder.Distance = nDistance;
            }
            if (!isShow) {
                mOrderAdapter.insert(pOrder, 0);
            }

            if (!isFirst) {
                onSoundOrder(mConfig.nSoundSudong);
            }
        }
    }

    /**
     * With card orders hidden, an order with Cupontype 1 passes only when its CoID is 153 or 836;
     * every other order passes.
     */
    private boolean onCardOrderCheck(ObjOrder pOrder) {
        if (!mConfig.bCardOrderView && pOrder.Cupontype == 1) {
            if (pOrder.CoID == 153 || pOrder.CoID == 836) {

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the order from every list it is in, since each list is searched without stopping at
     * the first match. ListOrder2 distances are refreshed and sorted first, so a freed ListOrder1
     * slot is given to the nearest waiting order.
     */
    public void onSingleDeleteListItem(int orderID) {
        for (int i = 0; i < mData.ListOrder2.size(); i++) {
            float nDistance = Util.ComparePositionRangeDouble(mData.Locate.nX, mData.Locate.nY,
                    mData.ListOrder2.get(i).X, mData.ListOrder2.get(i).Y);
            mData.ListOrder2.get(i).Distance = nDistance;
        }

        onSortListItem(false);
        synchronized (mData.ListOrder1) {
            if (!mData.ListOrder1.isEmpty()) {
                for (int i = 0; i < mData.ListOrder1.size(); i++) {
                    ObjOrder temp = mData.ListOrder1.get(i);
                    if (temp.OrderID == orderID) {
                        mOrderAdapter.remove(temp);
                        mData.ListOrder1.remove(temp);
                        // The promoted order passes the same filters as any other insert, so it
                        // may stay out of the adapter while counted in ListOrder1.
                        if (!mData.ListOrder2.isEmpty()) {
                            ObjOrder tempFirst = mData.ListOrder2.remove(0);
                            Log.d("test_order2", "" + tempFirst.DMemo);
                            mData.ListOrder1.add(tempFirst);
                            onInsertListItem(tempFirst, true, false);
                        }
                        mMap.remove(orderID);
                        mOrderAdapter.notifyDataSetChanged();
                        onSortListItem(false);
                        break;
                    }
                }
            }
        }

        // ListOrder2 orders are not in the adapter, so only the list and map entries are removed.
        synchronized (mData.ListOrder2) {
            if (!mData.ListOrder2.isEmpty()) {
                for (int i = 0; i < mData.ListOrder2.size(); i++) {
                    ObjOrder temp = mData.ListOrder2.get(i);
                    if (temp.OrderID == orderID) {
                        mData.ListOrder2.remove(temp);
                        mMap.remove(orderID);
                        onSortListItem(false);
                        break;
                    }
                }
            }
        }

        synchronized (mData.ListOrder3) {
            if (!mData.ListOrder3.isEmpty()) {
                for (int i = 0; i < mData.ListOrder3.size(); i++) {
                    ObjOrder temp = mData.ListOrder3.get(i);
                    if (temp.OrderID == orderID) {
                        mOrderAdapter.remove(temp);
                        mData.ListOrder3.remove(temp);
                        mMap.remove(orderID);
                        mOrderAdapter.notifyDataSetChanged();
                        onSortListItem(false);
                        break;
                    }
                }
            }
        }

        synchronized (mData.ListOrder4) {
            if (!mData.ListOrder4.isEmpty()) {
                for (int i = 0; i < mData.ListOrder4.size(); i++) {
                    ObjOrder temp = mData.ListOrder4.get(i);
                    if (temp.OrderID == orderID) {
                        mOrderAdapter.remove(temp);
                        mData.ListOrder4.remove(temp);
                        mMap.remove(orderID);
                        mOrderAdapter.notifyDataSetChanged();
                        onSortListItem(false);
                        break;
                    }
                }
            }
        }

        synchronized (mData.ListOrder5) {
            if (!mData.ListOrder5.isEmpty()) {
                for (int i = 0; i < mData.ListOrder5.size(); i++) {
                    ObjOrder temp = mData.ListOrder5.get(i);
                    if (temp.OrderID == orderID) {
                        mOrderAdapter.remove(temp);
                        mData.ListOrder5.remove(temp);
                        mMap.remove(orderID);
                        mOrderAdapter.notifyDataSetChanged();
                        onSortListItem(false);
                        break;
                    }
                }
            }
        }
        // The column header is hidden when no shown-type lists hold orders; ListOrder5 is not
        // counted.
        m_lay_list_header.setVisibility((mData.ListOrder1.size() + mData.ListOrder3.size() + mData.ListOrder4.size()) == 0 ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Refills the done adapter, inserting each entry at index 0, so the last ListDone entry
     * appears first.
     */
    public void DoneDrawList() {
        boolean bHasRunning = false;
        mDoneAdapter.clear();
        for (ObjOrder Order : mData.ListDone) {
            // nAccept is set to 1 while any non-caba entry has State 4 or 5 and is reset to 0 when
            // none has, so the accepted-order flag follows the done list.
            if (!Order.bCaba
                    && (Order.State == 4 || Order.State == 5)) {
                bHasRunning = true;
                mData.Count.nAccept = 1;
            }
            mDoneAdapter.insert(Order, 0);
        }
        mDoneAdapter.notifyDataSetChanged();
        if (!bHasRunning && mData.Count.nAccept > 0) {
            mData.Count.nAccept = 0;
        }
    }

    // Moves outsider orders just behind the last regular order that fits in the list
    private void onSetMaxDistance() {
        // Runs only when ListOrder1 holds more orders than the limit. With a limit of 5 and one
        // outsider row, index 5 - (1 + 1) = 3 supplies the distance, and each outsider order gets
        // that distance plus 0.01.
        if (mData.ListOrder1.size() > mData.Login.nOrderListMaxCnt) {
            float nLastDistance = 0;
            for (int i = 0; i < mData.ListOrder1.size(); i++) {
                // getOutSiderCnt counts adapter rows and is called again on every pass.
                if (i == mData.Login.nOrderListMaxCnt - (getOutSiderCnt() + 1)) {
                    nLastDistance = mData.ListOrder1.get(i).Distance;
                }
            }
            for (int i = 0; i < mData.ListOrder1.size(); i++) {
                if (mData.ListOrder1.get(i).bOutsider) {
                    mData.ListOrder1.get(i).Distance = nLastDistance + 0.01f;
                }
            }
        }
    }

    /**
     * nOrderSort 0 sorts by ID only when byID is true, 1 by distance, and 2 by SMemo; any other
     * value leaves the order as it is.
     */
    private void onSetSort(boolean byID) {
        switch (mConfig.nOrderSort) {
            case 0:
                if (byID)
                    mOrderAdapter.sort(SortOrderID);
                break;
            case 1:
                mOrderAdapter.sort(SortDistance);
                break;
            case 2:
                mOrderAdapter.sort(SortGaNaDa);
                break;

        }
    }

    private void onSetHeadVisible() {

        if (mConfig.bOrderDistance) {
            m_tv_head_distance.setVisibility(View.VISIBLE);
        } else {
            m_tv_head_distance.setVisibility(View.GONE);
        }

        if (mConfig.bOrderDMemo) {
            m_tv_head_dmemo.setVisibility(View.VISIBLE);
        } else {
            m_tv_head_dmemo.setVisibility(View.GONE);
        }

        if (mConfig.bOrderCost) {
            m_tv_head_cost.setVisibility(View.VISIBLE);
        } else {
            m_tv_head_cost.setVisibility(View.GONE);
        }
    }

    /**
     * Sorting pipeline: it refreshes outsider distances, separates equal distances, sorts, moves
     * outsider orders behind the last fitting regular order, sorts again and re-sorts the shared
     * lists. The call order matters, since each step reads distances set by the one before.
     */
    private void onSortListItem(boolean byID) {
        onOutSiderCallReset();
        onDistanceChecking();
        onSetSort(byID);

        onSetMaxDistance();
        onSetSort(byID);
        onSortItem();

        // ArrayAdapter.sort uses the stable Collections.sort, so this final grouping by order type
        // keeps the user's chosen order inside each group.
        mOrderAdapter.sort(SortOrderType);
        mOrderAdapter.notifyDataSetChanged();
        m_lay_list_header.setVisibility(mData.ListOrder1.size() + mData.ListOrder3.size() + mData.ListOrder4.size()
                == 0 ? View.GONE : View.VISIBLE);
    }

    private void onOrderLog() {
        for (int i = 0; i < mOrderAdapter.onRealGetCount(); i++) {
            Log.d("onOrderLog", "Order.DMemo : " + mOrderAdapter.getItem(i).DMemo + "---nDistance : "
                    + mOrderAdapter.getItem(i).Distance);
        }

    }

    /**
     * Outsider distances are recomputed from the current location, undoing any 0.01 offset left by
     * an earlier onSetMaxDistance.
     */
    private void onOutSiderCallReset() {
        for (int i = 0; i < mOrderAdapter.onRealGetCount(); i++) {
            if (mOrderAdapter.getItem(i).bOutsider) {
                mOrderAdapter.getItem(i).Distance = Util.ComparePositionRangeDouble(
                        mData.Locate.nX, mData.Locate.nY, mOrderAdapter.getItem(i).X,
                        mOrderAdapter.getItem(i).Y);
            }
        }
    }

    /**
     * Only the first done entry with a matching ID is updated, and the whole done list is redrawn.
     */
    public void onOrderDoneUpdate(int orderID, int state) {
        for (ObjOrder Order : mData.ListDone) {
            if (orderID == Order.OrderID) {
                Order.State = state;
                DoneDrawList();
                break;
            }
        }
    }

    /**
     * Recall is stopped while the radius popup is open; both picking a value and closing the popup
     * start it again.
     */
    private void onSetRadius() {
        mReCall.bStop = true;

        View layout_child = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.popup_radius_view, null);
        ListView lv_radus = (ListView) layout_child.findViewById(R.id.lv_popup_radius);

        final boolean isAutoCall = mData.Locate.bAutoCall;
        int array = isAutoCall ? R.array.arr_auto_radius_text : R.array.arr_sudong_radius_text;
        int strMsg = isAutoCall ? R.string.prompt_auto_radius : R.string.prompt_sudong_radius;

        adapterRadius = ArrayAdapter.createFromResource(this, array, R.layout.list_item);
        lv_radus.setAdapter(adapterRadius);
        lv_radus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read from the value array for the current mode at the clicked
                // position, so each label and value array must line up index for index.
                int array = mData.Locate.bAutoCall ? R.array.arr_auto_radius_value : R.array.arr_sudong_radius_value;
                int[] arr_arg = getResources().getIntArray(array);
                mApp.m_dlg_def.dismiss();
                mApp.m_dlg_def = null;
                int nValue = arr_arg[position];
                // Picks one of four radius fields by the mode pair: auto or manual, and order view
                // or help view.
                if (mData.Locate.bAutoCall) {
                    if (mData.Locate.bViewCall) {
                        mData.Locate.nOrderAutoRadius = nValue;
                    } else {
                        mData.Locate.nSupportAutoRadius = nValue;
                    }
                } else {
                    if (mData.Locate.bViewCall) {
                        mData.Locate.nOrderSuDongRadius = nValue;
                    } else {
                        mData.Locate.nSupportSuDongRadius = nValue;
                    }
                }
                onUpdateRadius();
                if (mReCall.bStop) {
                    mReCall.bStop = false;
                    mApp.ReCallOrder(false);
                }
                // Saves the new radius through the config manager after the server has been told
                // the new location.
                m_bRadiusChang = true;
                mReCall.bStop = false;
                onUpdateLocate();
                mConfigMgr.commit();
            }
        });

        mApp.onOpenAlert(this, getString(strMsg), "", getString(R.string.close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;
                        if (mReCall.bStop) {
                            mReCall.bStop = false;
                            mApp.ReCallOrder(false);
                        }
                    }
                }, layout_child, 1);
    }

    /**
     * Sends the location and restarts recall. In manual mode the list is rebuilt at once, because
     * the radius filter in onInsertListItem has changed.
     */
    private void onUpdateLocate() {
        mSend.sendLocate();
        mApp.ReCallOrder(true);

        // Reads the label that onUpdateRadius set, so that method must run before this one.
        String title = m_tv_radius.getText().toString();
        String toastMsg;
        if (mData.Locate.bAutoCall) {
            toastMsg = "모드 : [ 자동콜 ] 변경!\n반경 : [ " + title + " Km ] 설정됨";
        } else {
            onAddListItem();
            toastMsg = "모드 : [ 수동콜 ] 변경!\n반경 : [ " + title + " Km ] 설정됨";
        }

        // The mode toast shows only in the order view.
        if (mData.Locate.bViewCall) {
            mToastLocate.setMessage(toastMsg);
            mToastLocate.show(TIME_LOCATE_TOASTSHOW);
        }
    }

    /**
     * Shows the label whose value equals the current radius for the mode. If no value matches, the
     * previous label stays. array holds the labels and array_value the values, and the labels must
     * be at least as many as the values.
     */
    private void onUpdateRadius() {
        // The labels shown come from the text arrays and the matches from the value arrays, for
        // the current auto or manual mode.
        int array;
        int array_value;

        final boolean isAutoCall = mData.Locate.bAutoCall;
        array = isAutoCall ? R.array.arr_auto_radius_text : R.array.arr_sudong_radius_text;
        array_value = isAutoCall ? R.array.arr_auto_radius_value : R.array.arr_sudong_radius_value;

        adapterRadius = ArrayAdapter.createFromResource(this, array, R.layout.spinner_item);
        adapterRadius.setDropDownViewResource(R.layout.spinner_dropdown_item);

        int[] mValue = getResources().getIntArray(array_value);
        String[] mKey = getResources().getStringArray(array);

        for (int i = 0; i < mValue.length; i++) {
            if (isAutoCall) {
                if (mData.Locate.bViewCall) {
                    if (mValue[i] == mData.Locate.nOrderAutoRadius) {
                        m_tv_radius.setText("" + mKey[i]);
                        break;
                    }
                } else {
                    if (mValue[i] == mData.Locate.nSupportAutoRadius) {
                        m_tv_radius.setText("" + mKey[i]);
                        break;
                    }
                }
            } else {
                if (mData.Locate.bViewCall) {
                    if (mValue[i] == mData.Locate.nOrderSuDongRadius) {
                        m_tv_radius.setText("" + mKey[i]);
                        break;
                    }
                } else {
                    if (mValue[i] == mData.Locate.nSupportSuDongRadius) {
                        m_tv_radius.setText("" + mKey[i]);
                        break;
                    }
                }
            }
        }
        // The tip shows the dispatch mode in the order view and a fixed support label in the help
        // view.
        if (mData.Locate.bViewCall) {
            if (isAutoCall)
                m_tv_tip_baecha.setText("자동 배차 중...");
            else
                m_tv_tip_baecha.setText("수동 배차 중...");
        } else {
            m_tv_tip_baecha.setText("지원오더");
        }

    }

    /**
     * Auto mode shows the auto label in red and manual mode shows the manual label in blue.
     */
    private void onUpdateAutoCall() {
        if (mData.Locate.bAutoCall) {
            m_btn_order_auto.setText(R.string.label_auto);
            m_btn_order_auto.setTextColor(getResources().getColor(R.color.order_red));
        } else {
            m_btn_order_auto.setText(R.string.label_sudong);
            m_btn_order_auto.setTextColor(getResources().getColor(R.color.order_blue));
        }
    }

    /**
     * While bOrderUse is set, asking for the order list shows the login alert and re-checks the
     * done button instead. Asking for the view already shown does nothing.
     */
    private void onSetList(boolean isOrder) {
        if (mData.Login.bOrderUse && isOrder) {
            mApp.setAlert(mData.Login.Title, mData.Login.Body);
            m_rb_done_list.setChecked(true);
            return;
        }
        if (m_is_order_view == isOrder) {
            return;
        }
        if (isOrder) {
            m_is_order_view = true;
            m_lay_order.setVisibility(View.VISIBLE);
            m_lay_done.setVisibility(View.GONE);
            m_rb_order_list.setChecked(true);
            onUpdateOrderList();
        } else {
            m_is_order_view = false;
            m_rb_done_list.setChecked(true);
            m_lay_done.setVisibility(View.VISIBLE);
            m_lay_order.setVisibility(View.GONE);
            // The done list is filled only when the 1002 reply arrives, which case 1002 redraws.
            mSend.sendCmd(1002);
        }
    }

    /**
     * An accepted order forces the help view with a toast. The order view then restarts recall,
     * and the list is rebuilt for whichever view is active.
     */
    private void onUpdateOrderList() {
        if (mData.Locate.bViewCall && mData.Count.nAccept > 0) {
            mData.Locate.bViewCall = false;
            mApp.setToast(getString(R.string.msg_done_check));
        }
        onUpdateRadius();
        if (mData.Locate.bViewCall) {
            m_rb_order_view.setChecked(true);
            mApp.ReCallOrder(true);
        } else {
            m_rb_help_view.setChecked(true);
        }
        onAddListItem();
    }

    /**
     * The ticket bar is shown only in the order view.
     */
    public void setTicket() {
        m_lay_riderbaechaticket.setVisibility(mData.Locate.bViewCall ? View.VISIBLE : View.GONE);
    }
}
