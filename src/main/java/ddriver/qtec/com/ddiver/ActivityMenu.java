/*
 * Runs a menu screen whose buttons open other activities, dialogs, external links or a phone call.
 * onCreate sets the layout and onInit binds every button to this activity as one click listener,
 * so onClick dispatches by view id. Two site lists in mData are fetched lazily: when a list is not
 * yet loaded, a command is sent with a progress indicator, and onEventMessage later builds a popup
 * of one button per list item. Each popup button dismisses the shared mApp.m_dlg_def dialog and
 * clears it before acting on its item. onResume reapplies button colours from mConfig.nTheme each
 * time the screen returns to the front.
 */
package ddriver.qtec.com.ddiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ddriver.qtec.com.ddiver.dialog.DialogAgree;
import ddriver.qtec.com.ddiver.dialog.DialogAgreeRegulation;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;

import androidx.appcompat.view.ContextThemeWrapper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The one listener for all menu buttons (View.OnClickListener), and a receiver for HTTP replies
 * through IHttpEvent.
 */
public class ActivityMenu extends BaseActivity implements View.OnClickListener, IHttpEvent
{
    private Button          m_btn_menu_rider_info   = null;     // 기사정보
    private Button          m_btn_menu_order_new    = null;     // 신규접수
    private Button          m_btn_menu_money_list   = null;     // 매출관리
    private Button          m_btn_menu_tongjang_list= null;     // 통장조회
    private Button          m_btn_menu_caba         = null;     // 지원요청
    private Button          m_btn_menu_memo         = null;     // 메모장
    private Button          m_btn_menu_dest_list    = null;     // 목적지 목록
    private Button          m_btn_menu_board_list   = null;     // 공지사항
    private Button          m_btn_menu_price_list   = null;     // 지역요금
    private Button          m_btn_menu_map_search   = null;     // 지도검색
    private Button          m_btn_menu_agree        = null;     // 이용약관
    private Button          m_btn_menu_regulation   = null;     // 화물법규
    private Button          m_btn_menu_exit         = null;     // 종료
    private Button          m_btn_menu_my_locate    = null;     // 나의위치
    private Button          m_btn_menu_close        = null;     // 닫기
    private Button          m_btn_accident_call    = null;     // 보험사 호출

    /**
     * Kept so that repeated taps do not stack a second regulation dialog; set back to null when
     * that dialog's own button closes it.
     */
    private DialogAgreeRegulation m_dlg_regulation  = null;     //화물법규
    private TextView m_tv_version = null;

    // 테마 버튼 표시
    private void SetButtonTheme(Button btn_sel)
    {
        // The close button gets a flat background colour and always white text; every other button
        // gets a selector drawable with black text under theme 0 and white text under any other
        // theme value.
        if (btn_sel != null) {
            if (btn_sel.getId() == R.id.btn_menu_close) {
                btn_sel.setBackgroundColor((mConfig.nTheme == 0) ? getResources().getColor(R.color.Menu_Btn_Theme_01) : getResources().getColor(R.color.Menu_Btn_Theme_00));
                btn_sel.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn_sel.setBackground((mConfig.nTheme == 0) ? getResources().getDrawable(R.drawable.selector_btn_type5) : getResources().getDrawable(R.drawable.selector_btn_type5_1));
                btn_sel.setTextColor((mConfig.nTheme == 0) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
            }
        }
    }

    // 테마 변경
    private void UpdateTheme()
    {
        // Called from onResume rather than onCreate, so a theme changed on another screen shows
        // here once the user comes back.
        SetButtonTheme(m_btn_menu_rider_info);
        SetButtonTheme(m_btn_menu_order_new);
        SetButtonTheme(m_btn_menu_money_list);
        SetButtonTheme(m_btn_menu_tongjang_list);
        SetButtonTheme(m_btn_menu_caba);
        SetButtonTheme(m_btn_menu_memo);
        SetButtonTheme(m_btn_menu_dest_list);
        SetButtonTheme(m_btn_menu_price_list);
        SetButtonTheme(m_btn_menu_board_list);
        SetButtonTheme(m_btn_menu_map_search);
        SetButtonTheme(m_btn_menu_agree);
        SetButtonTheme(m_btn_menu_regulation);
        SetButtonTheme(m_btn_menu_exit);
        SetButtonTheme(m_btn_menu_my_locate);
        SetButtonTheme(m_btn_menu_close);
        SetButtonTheme(m_btn_accident_call);

    }

    private void onCabaSite()
    {
        // Fetches the list only once; later taps reuse mData.CabaSite and open the popup at once.
        // After the fetch, the reply with what 5026 reaches onEventMessage, which hides the
        // progress and shows the popup.
        if (!mData.CabaSite.bInsert) {
            onShowProgress();
            mSend.sendCmd(5026);
            return;
        }
        else onViewCabaSite();
    }

    private void onGoMapSearchUrl(int nIdx)
    {
        // Guards against an index past the end of the list, for example when the list has since
        // shrunk; an index equal to size() also returns without doing anything.
        if (mData.MapSearchSite.list.size() <= nIdx) return;

        String strUrl = mData.MapSearchSite.list.get(nIdx).Url;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        // Opens the URL in whatever app handles it, in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onGoUrl(int nIdx)
    {
        // The bounds check runs before the special case below, so the shuttle screen opens only
        // when the list has at least three items.
        if (mData.CabaSite.list.size() <= nIdx) return;

        // Index 2 ignores its item's Url and switches activity instead; for example, tapping the
        // third popup button calls onGoUrl(2) and lands here.
        if(nIdx == 2)       // 세 번째 항목은 셔틀 화면으로 이동
        {
            onActivityChange(ActivityShuttle.class);
            return;
        }

        String strUrl = mData.CabaSite.list.get(nIdx).Url;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void onInit()
    {
        m_btn_menu_rider_info   = (Button) findViewById(R.id.btn_menu_rider_info);
        m_btn_menu_order_new    = (Button) findViewById(R.id.btn_menu_order_new);
        m_btn_menu_money_list   = (Button) findViewById(R.id.btn_menu_money_list);
        m_btn_menu_tongjang_list= (Button) findViewById(R.id.btn_menu_tongjang_list);
        m_btn_menu_caba         = (Button) findViewById(R.id.btn_menu_caba);
        m_btn_menu_memo         = (Button) findViewById(R.id.btn_menu_memo);
        // This field is bound to the btn_menu_caba_site view, and onClick sends that id to
        // ActivityDestList.
        m_btn_menu_dest_list    = (Button) findViewById(R.id.btn_menu_caba_site);
        m_btn_menu_board_list   = (Button) findViewById(R.id.btn_menu_board_list);
        m_btn_menu_price_list   = (Button) findViewById(R.id.btn_menu_price_list);
        m_btn_menu_map_search   = (Button) findViewById(R.id.btn_menu_map_search);
        m_btn_menu_agree        = (Button) findViewById(R.id.btn_menu_agree);
        m_btn_menu_regulation   = (Button) findViewById(R.id.btn_menu_regulation);
        m_btn_menu_exit         = (Button) findViewById(R.id.btn_menu_exit);
        m_btn_menu_my_locate    = (Button) findViewById(R.id.btn_menu_my_locate);
        m_btn_menu_close        = (Button) findViewById(R.id.btn_menu_close);
        m_btn_accident_call     = (Button) findViewById(R.id.btn_accident_call);
        m_tv_version = (TextView) findViewById(R.id.tv_Version);

        // The accident-call button is hidden when mApp.BohumTel is an empty string, so its click
        // branch can only run when a number is present.
        m_btn_accident_call.setVisibility(mApp.BohumTel.equals("") ? View.GONE : View.VISIBLE);

        // 버튼 이벤트 처리
        m_btn_menu_rider_info.setOnClickListener(this);
        m_btn_menu_order_new.setOnClickListener(this);
        m_btn_menu_money_list.setOnClickListener(this);
        m_btn_menu_tongjang_list.setOnClickListener(this);
        m_btn_menu_caba.setOnClickListener(this);
        m_btn_menu_memo.setOnClickListener(this);
        m_btn_menu_dest_list.setOnClickListener(this);
        m_btn_menu_price_list.setOnClickListener(this);
        m_btn_menu_board_list.setOnClickListener(this);
        m_btn_menu_map_search.setOnClickListener(this);
        m_btn_menu_agree.setOnClickListener(this);
        m_btn_menu_regulation.setOnClickListener(this);
        m_btn_menu_exit.setOnClickListener(this);
        m_btn_menu_my_locate.setOnClickListener(this);
        m_btn_menu_close.setOnClickListener(this);
        m_btn_accident_call.setOnClickListener(this);
        // The version label comes from AppManager.VERSION, so it reads "Ver184" whatever the
        // package version is.
        m_tv_version.setText("Ver"+ String.valueOf(AppManager.VERSION));

    }

    private void onMapSearchSite()
    {
        // Same lazy fetch as onCabaSite, using command 5027 and mData.MapSearchSite; the reply
        // comes back through onEventMessage.
        if (!mData.MapSearchSite.bInsert) {
            onShowProgress();
            mSend.sendCmd(5027);
            return;
        }
        else onViewMapSearchSite();
    }

    private void onViewCabaSite()
    {
        DataManager.ObjCabaSite site = mData.CabaSite;

        // Checked again here because this also runs after a fetch reply; if the data still did not
        // arrive, a toast is shown instead of an empty popup.
        if (!site.bInsert) {
            MyToast.show(this, "순환차량 데이터가 없습니다!");
            return;
        }

        CharSequence[] Lists = new CharSequence[site.list.size()];                            // 리스트 버튼
        int nIdx = 0;

        // 버튼 팝업을 설정한다.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_button_add, null);
        // 스크롤이므로 레이아웃 위치값 적용.
        final LinearLayout llPop = (LinearLayout) view.findViewById(R.id.lay_pop_btn);

        for (DataManager.ObjCabaSite.Item item : mData.CabaSite.list) {
            // Copies the loop counter into a final local so each anonymous listener keeps its own
            // item position; the click handler subtracts 1, so the first item opens index 0.
            final int finalNIdx = nIdx + 1;
            Lists[nIdx++] = item.Name;

            // Buttons are styled in code through a themed context, because they are created at run
            // time, one per list item.
            Button btnItem = new Button(new ContextThemeWrapper(view.getContext(), R.style.SingleChoiceButton), null, R.style.SingleChoiceButton);
            btnItem.setText(item.Name);

            // 버튼 클릭시 동작될 액션을 설정한다.
            btnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vView) {
                    // Closes the popup that onOpenAlert stored in mApp.m_dlg_def and clears the
                    // reference before navigating.
                    mApp.m_dlg_def.dismiss();
                    mApp.m_dlg_def = null;
                    onGoUrl(finalNIdx - 1);
                }
            });

            // 버튼을 팝업에 추가한다.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Util.getDp(this, 5);
            btnItem.setLayoutParams(params);
            llPop.addView(btnItem);
        }

        // 팝업을 다이얼로그로 보여준다.
        mApp.onOpenAlert(this, "선택해주세요.", "", "닫기", null, view, 1);
    }

    private void onViewMapSearchSite()
    {
        DataManager.ObjMapSearchSite site = mData.MapSearchSite;

        if (!site.bInsert) {
            MyToast.show(this, "지도검색 정보가 없습니다!");
            return;
        }

        CharSequence[] Lists = new CharSequence[site.list.size()];                            // 리스트 버튼
        int nIdx = 0;

        // 버튼 팝업을 설정한다.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_button_add, null);  // 스크롤이므로 레이아웃 위치값 적용.
        final LinearLayout llPop = (LinearLayout) view.findViewById(R.id.lay_pop_btn);

        for (DataManager.ObjMapSearchSite.Item item : mData.MapSearchSite.list) {
            final int finalNIdx = nIdx + 1;
            Lists[nIdx++] = item.Name;

            Button btnItem = new Button(new ContextThemeWrapper(view.getContext(), R.style.SingleChoiceButton), null, R.style.SingleChoiceButton);
            btnItem.setText(item.Name);

            // 버튼 클릭시 동작될 액션을 설정한다.
            btnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vView) {
                    mApp.m_dlg_def.dismiss();
                    mApp.m_dlg_def = null;
                    // Index 0 maps to the first map search item; unlike onGoUrl, no index is
                    // treated specially here.
                    onGoMapSearchUrl(finalNIdx - 1);
                }
            });

            // 버튼을 팝업에 추가한다.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Util.getDp(this, 5);
            btnItem.setLayoutParams(params);
            llPop.addView(btnItem);
        }

        // 팝업을 다이얼로그로 보여준다.
        mApp.onOpenAlert(this, "선택해주세요.", "", "닫기", null, view, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_menu);

        onInit();
    }

    public void KBCallBohum(){
        // Prefers an IPv4 address and falls back to IPv6 only when no IPv4 address is found; when
        // an IPv4 address exists, the lookup is run a second time.
        String _Ip = getIpAddress(true);
        if(_Ip.equals("")) _Ip = getIpAddress(false);
        else  _Ip = getIpAddress(true);

        // Stops with a toast when neither address family yields a non-loopback address.
        if(_Ip.equals("")) {Toast.makeText(this,"정보 요청 실패",Toast.LENGTH_SHORT).show(); return;}

        // Sends the phone number and the chosen address as request parameters of the
        // Procedure.apw_KB_RequestInfo_1 call.
        IHttpEvent.mHttp.send(this, Procedure.apw_KB_RequestInfo_1, false, false, false, new String[] {
                "_RPda="+Util.getPhoneNumber(this),
                "_IP="+_Ip
        });
    }

    /**
     * Returns the first non-loopback address of the requested family across all network
     * interfaces, in enumeration order, or an empty string when none matches or a SocketException
     * is thrown.
     */
    public String getIpAddress(boolean useIPv4) {
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                ArrayList<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // Removes the scope suffix and uppercases, for example
                                // "fe80::a1%wlan0" becomes "FE80::A1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {e.printStackTrace();}
        return "";
    }

    @Override
    public void onActivityChange(Class<?> cls)
    {
        super.onActivityChange(cls);
    }

    @Override
    public void onResume()
    {
        super.onResume();           // 부모 메소드 호출
        UpdateTheme();              // 테마 변경
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure info) {

    }

    @Override
    public void onEventMessage(Message msg)
    {
        switch (msg.what)
        {
            // Reply to the request sent by onCabaSite; the progress shown there is hidden before
            // the popup opens.
            case 5026:            // 순환차량 리스트
                onHideProgress();
                onViewCabaSite();
                break;

            case 5027:            // 지도검색 리스트
                onHideProgress();
                onViewMapSearchSite();
                break;

            // Any other message, including the reply to the memo command 5020, is left to
            // BaseActivity.
            default:
                super.onEventMessage(msg);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        int nId = v.getId();

        if (nId == R.id.btn_menu_rider_info) {
            onActivityChange(ActivityRiderInfo.class);
            return;
        }
        else if (nId == R.id.btn_menu_order_new) {
            // Opens the new-order screen only while mData.Login.bOrderUse is false; otherwise
            // shows an alert instead.
            if (!mData.Login.bOrderUse) onActivityChange(ActivitySiteCall.class);
            else mApp.setAlert("근무상태아님", "근무상태 일때만 콜 접수 기능을 사용 하실 수 있습니다!");
            return;
        }
        else if (nId == R.id.btn_menu_money_list) {
            onActivityChange(ActivityMoneyList.class);
            return;
        }
        else if (nId == R.id.btn_menu_tongjang_list) {
            onActivityChange(ActivityTongjangList.class);
            return;
        }
        else if (nId == R.id.btn_menu_caba) {
            // Uses the same bOrderUse gate as the new-order button.
            if (!mData.Login.bOrderUse) onActivityChange(ActivityCabaAdd.class);
            else mApp.setAlert("근무상태아님", "근무상태 일때만 지원요청을 하실 수 있습니다!");
            return;
        }
        else if (nId == R.id.btn_menu_memo) {
            // Shows the memo directly when it is already loaded; otherwise sends command 5020,
            // whose reply this class passes to the parent handler.
            if (mData.Memo.bInsert) mApp.setMemo();
            else mSend.sendCmd(5020);
            return;
        }
        else if (nId == R.id.btn_menu_caba_site) {
            onActivityChange(ActivityDestList.class);
            return;
        }
        else if (nId == R.id.btn_menu_price_list) {
            onActivityChange(ActivityPriceList.class);
            return;
        }
        else if (nId == R.id.btn_menu_board_list) {
            onActivityChange(ActivityBoardList.class);
            return;
        }
        else if (nId == R.id.btn_menu_map_search) {
            onMapSearchSite();
            return;
        }
        else if (nId == R.id.btn_menu_agree) {
            new DialogAgree(this, "이용약관", "").show();
            return;
        }
        else if (nId == R.id.btn_menu_regulation) {
            // Opens a new dialog only when none exists or the previous one is no longer showing,
            // so fast repeated taps open one dialog.
            if (m_dlg_regulation == null || !m_dlg_regulation.isShowing()){
                m_dlg_regulation = new DialogAgreeRegulation(this, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing through the dialog's button also clears the field, so the next
                        // tap creates a fresh dialog.
                        m_dlg_regulation.dismiss();
                        m_dlg_regulation = null;
                    }
                },null);
                m_dlg_regulation.show();
            }
            return;
        }
        else if (nId == R.id.btn_menu_my_locate) {
            onActivityChange(ActivityMyLocate.class);
            return;
        }
        else if (nId == R.id.btn_menu_exit) {
            onAppExit();
            return;
        }
        else if (nId == R.id.btn_menu_close) {
            finish();
            return;
        }
        else if (nId == R.id.btn_accident_call)
        {
            // Asks for confirmation with mApp.BohumTelMsg; only the confirm button places the
            // call, after dismissing and clearing the shared dialog.
            mApp.onOpenAlert(this,"알림",mApp.BohumTelMsg,"취소","확인", null,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mApp.m_dlg_def.dismiss();
                    mApp.m_dlg_def = null;
                    ActionCall(mApp.BohumTel);
                }
            });
        }
    }
}
