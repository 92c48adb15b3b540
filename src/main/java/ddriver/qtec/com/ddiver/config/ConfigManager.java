package ddriver.qtec.com.ddiver.config;

import android.content.Context;
import android.content.SharedPreferences;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * 기능설정 관리 Class
 */

public class ConfigManager {

    private static ConfigManager mThis = null;

    Context mContext;

    private final String PREFS_NAME = "DDriverPrefs"; // 설정화일명
    SharedPreferences mPref;          // 설정파일 변수
    DataManager mData;

    Item mItem;

    /**
     * Array position is the item index used by getKey(). Insert new entries only at the end so
     * existing stored keys keep their names.
     */
    int[] Item_Key = new int[] {R.string.key_order_sudong_radius             //0.수동오더 거리
                                ,R.string.key_order_audo_radius              //1.자동오더 거리
                                ,R.string.key_support_sudong_radius          //2.수배 수동 거리
                                ,R.string.key_support_audo_radius            //3.수배 자동 거리
                                ,R.string.key_sound_auto                     //4.사운드 자동오더
                                ,R.string.key_sound_sudong                   //5.사운드 수동오더
                                ,R.string.key_order_text_size                //6.오더 리스트 글자크기
                                ,R.string.key_order_sort                     //7.오더정렬
                                ,R.string.key_map_radius                     //8.지도 거리
                                ,R.string.key_auto                           //9.자동호출 상태
                                ,R.string.key_call                           //10.전화
                                ,R.string.key_reorder_view                   //11.픽업지자동취소복귀
                                ,R.string.key_order_distance_view            //12.거리표시
                                ,R.string.key_order_dmemo_view               //13.신착문자관련
                                ,R.string.key_outsider_order                 //14.아웃사이드 오더(콜) 관련
                                ,R.string.key_sound_autofail                 //15.실패시 아웃사이드 오더(콜) 관련 소리
                                ,R.string.key_autofail_view                  //16.내시그널심부름오더
                                ,R.string.key_serverbaecha_popup             //17.서버원거리(백차)
                                ,R.string.key_sound_gps                      //18.GPS 경고음
                                ,R.string.key_agree                          //19.서비스이용동의관련
                                ,R.string.key_order_cost_view                //20.요금표시
                                ,R.string.key_theme                          //21.테마
                                ,R.string.key_card_view                      //22.신용카드결제
                                ,R.string.key_floating_view                  //23.플로팅뷰 설정
                                };


    /**
     * Only the first call builds and loads the instance. Later calls ignore pContext and return
     * the same object.
     */
    public static ConfigManager getInstance(Context pContext){
        if (mThis == null) {
            mThis = new ConfigManager(pContext);
            mThis.init();
        }
        return mThis;
    }

    public ConfigManager(Context pContext) {
        mContext = pContext;
        mPref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mItem = new Item();
    }

    public class Item {
        public int nOrderSudongRadius; // 0.수동 픽업지 호출 거리
        public int nOrderAutoRadius;   // 1.자동 픽업지 호출 거리 : 자동모드시 거리에 따라 오더를 보여준다.
        public int nSupportSudongRadius; // 2.수동 배차지 호출 거리
        public int nSupportAutoRadius;   // 3.자동 배차지 호출 거리 : 자동모드시 거리에 따라 오더를 보여준다.
        public int nSoundAuto;         // 4.사운드 자동오더
        public int nSoundSudong;       // 5.사운드 수동오더
        public int nTextSize;          // 6.아이템 글자 사이즈
        public int nOrderSort;         // 7.오더 정렬방식
        public int nMapRadius;         // 8.지도보기 호출 거리 : Default 300m
        public boolean bAutoCall;      // 9.자동호출 : 자동모드시 자동으로 호출오더를 걸어준다.

        public boolean bViewCall;      // 10.전화번호 표시
        public boolean bReOrderView;   // 11.픽업지 자동취소 복귀
        public boolean bOrderDistance; // 12.거리 표시여부
        public boolean bOrderDMemo;    // 13.신착 문자 시간 표시 여부
        public boolean bOrderOutsider; // 14.아웃사이드 오더(콜) 표시 여부
        public boolean bSoundAutoFail; // 15.아웃사이드 오더(콜) 실패시 소리 여부
        public boolean bViewAutoFail;  // 16.내시그널 심부름 오더 : Default: 켜기
        public boolean bServerBaechaPopup;    // 17.서버 원거리(백차) 팝업 표시 여부
        public boolean bSoundGPS;      // 18.GPS 경고 메시지(소리) 경고여부
        public boolean bAgree;         // 19.약관동의
        public boolean bOrderCost;     // 20.요금표시
        public int nRiderRadius;       // 21.배차라이더 호출 거리 : Default 100m
        public int nTheme;             // 22.테마
        public boolean bCardOrderView; // 23.신용카드 결제
        public boolean bAgreeFee;      // 24.운송약관 동의
        public boolean bAgreePhone;    // 25.위치정보 활용약관 동의
        public boolean bOrderReservation; // 26.예약오더 표시 여부
        public boolean bFloating;      // 27.플로팅 버튼
        public boolean bAgreeRegulation; // 28.운행규약 동의 여부
    }

    private String getKey(int pNum) {
        // Items 24 to 28 fall past Item_Key, so their preference key is just the index digits,
        // such as "24". Adding a resource to Item_Key changes the key of the item at that index.
        if( pNum >= Item_Key.length ) return "" + pNum;
        return mContext.getString(Item_Key[pNum]);
    }

    /**
     * Loads every setting from preferences and pushes the shared radii and flags into DataManager.
     * If any read throws, for example because a key holds a different type, the rest keep Java
     * defaults (0 or false) and setData() is skipped.
     */
    private void init() {
        mData = DataManager.getInstance();

        try {
            mItem.nOrderSudongRadius = mPref.getInt(getKey(0), 200);
            mItem.nOrderAutoRadius = mPref.getInt(getKey(1), 200);
            mItem.nSupportSudongRadius = mPref.getInt(getKey(2), 200);
            mItem.nSupportAutoRadius = mPref.getInt(getKey(3), 200);
            mItem.nSoundAuto = mPref.getInt(getKey(4), 5);
            mItem.nSoundSudong = mPref.getInt(getKey(5), 2);
            mItem.nTextSize = mPref.getInt(getKey(6), 26);
            mItem.nOrderSort = mPref.getInt(getKey(7), 1);
            // Whatever is stored, sort order always starts as 1. commit() still saves the current
            // value.
            mItem.nOrderSort = 1; // 1로 강제 변환
            mItem.nMapRadius = mPref.getInt(getKey(8), 300);
            mItem.bAutoCall = mPref.getBoolean(getKey(9), false);
            // Auto call always starts off at launch, even if true was saved.
            mItem.bAutoCall = false; // false로 강제 변환

            mItem.bViewCall = mPref.getBoolean(getKey(10), true);

            mItem.bReOrderView = mPref.getBoolean(getKey(11), true);
            mItem.bOrderDistance = mPref.getBoolean(getKey(12), true);
            mItem.bOrderDMemo = mPref.getBoolean(getKey(13), true);
            mItem.bOrderOutsider = mPref.getBoolean(getKey(14), true);
            mItem.bSoundAutoFail = mPref.getBoolean(getKey(15), true);
            mItem.bViewAutoFail = mPref.getBoolean(getKey(16), true);
            mItem.bServerBaechaPopup = mPref.getBoolean(getKey(17), true);
            mItem.bSoundGPS = mPref.getBoolean(getKey(18), true);
            mItem.bAgree = mPref.getBoolean(getKey(19), false);
//요금표시
            mItem.bOrderCost = mPref.getBoolean(getKey(20), true);
//배차라이더 호출 거리 기본값 100m
            mItem.nRiderRadius = mPref.getInt(getKey(21), 100);
//테마
            mItem.nTheme = mPref.getInt(getKey(22), 0);
//오더리스트뷰 - 신용카드 미리보기
            mItem.bCardOrderView = mPref.getBoolean(getKey(23), true);
            //운송약관 동의
            mItem.bAgreeFee = mPref.getBoolean(getKey(24), false);
            //위치기반 서비스 동의
            mItem.bAgreePhone = mPref.getBoolean(getKey(25), false);
//오더리스트뷰 - 예약오더 표시
            mItem.bOrderReservation = mPref.getBoolean(getKey(26), true);
//플로팅
            mItem.bFloating = mPref.getBoolean(getKey(27), true);
//운행규약 동의
            mItem.bAgreeRegulation = mPref.getBoolean(getKey(28), false);
            // Must run after all reads so DataManager.Locate gets the loaded values, not Java
            // defaults.
            setData();
        } catch ( Exception ex ) {
        }
    }

    /**
     * Mirrors only the four radii, auto call and phone display. Every other field lives only in
     * mItem.
     */
    private void getData(){
        mItem.nOrderSudongRadius = mData.Locate.nOrderSuDongRadius;
        mItem.nOrderAutoRadius = mData.Locate.nOrderAutoRadius;
        mItem.nSupportSudongRadius = mData.Locate.nSupportSuDongRadius;
        mItem.nSupportAutoRadius = mData.Locate.nSupportAutoRadius;
        mItem.bAutoCall = mData.Locate.bAutoCall;

        mItem.bViewCall = mData.Locate.bViewCall;
    }

    private void setData(){
        mData.Locate.nOrderSuDongRadius = mItem.nOrderSudongRadius;
        mData.Locate.nOrderAutoRadius = mItem.nOrderAutoRadius;
        mData.Locate.nSupportSuDongRadius = mItem.nSupportSudongRadius;
        mData.Locate.nSupportAutoRadius = mItem.nSupportAutoRadius;
        mData.Locate.bAutoCall = mItem.bAutoCall;

        mData.Locate.bViewCall = mItem.bViewCall;
    }

    /**
     * getData() runs first, so the six values mirrored in DataManager.Locate overwrite any edits
     * made to those fields through getItem() before they are written.
     */
    public void commit(){
        getData();
        SharedPreferences.Editor ed = mPref.edit();
        ed.putInt(getKey(0), mItem.nOrderSudongRadius);
        ed.putInt(getKey(1), mItem.nOrderAutoRadius);
        ed.putInt(getKey(2), mItem.nSupportSudongRadius);
        ed.putInt(getKey(3), mItem.nSupportAutoRadius);
        ed.putInt(getKey(4), mItem.nSoundAuto);
        ed.putInt(getKey(5), mItem.nSoundSudong);
        ed.putInt(getKey(6), mItem.nTextSize);
        ed.putInt(getKey(7), mItem.nOrderSort);
        ed.putInt(getKey(8), mItem.nMapRadius);
        ed.putBoolean(getKey(9), mItem.bAutoCall);
        ed.putBoolean(getKey(10), mItem.bViewCall);
        ed.putBoolean(getKey(11), mItem.bReOrderView);
        ed.putBoolean(getKey(12), mItem.bOrderDistance);
        ed.putBoolean(getKey(13), mItem.bOrderDMemo);
        ed.putBoolean(getKey(14), mItem.bOrderOutsider);
        ed.putBoolean(getKey(15), mItem.bSoundAutoFail);
        ed.putBoolean(getKey(16), mItem.bViewAutoFail);
        ed.putBoolean(getKey(17), mItem.bServerBaechaPopup);
        ed.putBoolean(getKey(18), mItem.bSoundGPS);
        ed.putBoolean(getKey(19), mItem.bAgree);
        ed.putBoolean(getKey(20), mItem.bOrderCost);
        ed.putInt(getKey(21), mItem.nRiderRadius);
        ed.putInt(getKey(22), mItem.nTheme);
        ed.putBoolean(getKey(23), mItem.bCardOrderView);
        ed.putBoolean(getKey(24), mItem.bAgreeFee);
        ed.putBoolean(getKey(25), mItem.bAgreePhone);
        ed.putBoolean(getKey(26), mItem.bOrderReservation);
        ed.putBoolean(getKey(27), mItem.bFloating);
        ed.putBoolean(getKey(28), mItem.bAgreeRegulation);
        // commit() writes synchronously and blocks until preferences are on disk.
        ed.commit();
    }

    /**
     * Returns the live object, not a copy. Changes are kept in memory and reach disk only through
     * commit().
     */
    public Item getItem(){
        return mItem;
    }


}
