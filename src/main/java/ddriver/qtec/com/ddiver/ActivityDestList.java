/*
 * Lets the driver choose up to four destination areas, browsed by district, and send them to the
 * server as a request (command 1022) or cancel that request. onCreate builds the views and the
 * district spinner. onResume restores the saved selection from SharedPreferences as JSON and runs
 * checkDate, which may clear the active flag, then redraws the list and button states. Choosing a
 * district sends command 1028, and its reply in onEventMessage redraws the list from
 * mData.ListDestArea. All screens share mData.DestItem: its parallel four-element arrays
 * mArLocateID, mArDongID and mArName are mirrored into the four EditTexts by slot index.
 */
package ddriver.qtec.com.ddiver;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ddriver.qtec.com.ddiver.adapter.AdapterDestList;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;
import ddriver.qtec.com.ddiver.widget.QSpinner;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDestList extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


	/** 동 리스트  */
	private ListView  m_ListItem   	   ;

	//도착지 List
	Button		m_BtnDestOk    	   ;
	/**
	 * Enabled only while mData.DestItem.m_bUse is true, as set in onResume and onDestFilter.
	 */
	Button		m_BtnDestCancel	   ;
	Button		m_BtnDestDel       ;
	Button		m_BtnClose		   ;

	/**
	 * ID (ObjGu.m_ID) of the chosen district; 0 means the spinner's label row, i.e. no district.
	 */
	int			m_SelectGu         = 0;
	/**
	 * The first onItemSelected call is swallowed, and this flag records that it has passed, so
	 * only later choices send a request.
	 */
	boolean		m_bGuSelected 	   = false;
	QSpinner	m_SpGuList		   ;

	/** 리스트 어뎁터 */ 
	AdapterDestList	m_ListAdapter;

	Gson gson = null;

	/**
	 * Slot i here, m_DestRes[i] and index i of the DestItem arrays all describe the same
	 * destination.
	 */
	EditText   m_DestName[]  = new EditText[4]; 
	int        m_DestRes[]  = {R.id.et_dest_name1
			,R.id.et_dest_name2
			,R.id.et_dest_name3
			,R.id.et_dest_name4};

	private LinearLayout m_Lay_Dest_Bottom;

	/** 초기화 */
	private void init() {
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.screen_dest);

		onSetTitle("퇴근콜");

 		m_ListItem    = (ListView)findViewById(R.id.lv_items_dest);
		m_ListAdapter = new AdapterDestList(this);
		m_ListItem.setAdapter(m_ListAdapter);
		m_ListItem.setTextFilterEnabled(true);
		m_ListItem.setOnItemClickListener(this);

		m_BtnDestOk     = (Button)findViewById(R.id.btn_dest_ok);
		m_BtnDestOk.setOnClickListener(this);
		m_BtnDestCancel = (Button)findViewById(R.id.btn_dest_cancel);
		m_BtnDestCancel.setOnClickListener(this);
		m_BtnDestDel    = (Button)findViewById(R.id.btn_dest_del);
		m_BtnDestDel.setOnClickListener(this);

		m_BtnClose = (Button)findViewById(R.id.btn_dest_close);
		m_BtnClose.setOnClickListener(this);

		m_Lay_Dest_Bottom = (LinearLayout) findViewById(R.id.lay_dest_bottom);

		for(int i = 0 ; i < 4 ; i++){
			m_DestName[i] = (EditText)findViewById(m_DestRes[i]);
		}

		gson = new GsonBuilder().create();	
	}

	/** 구 선택 스피너 초기화 */
	private void initGuList(){

		m_SpGuList = (QSpinner)findViewById(R.id.sp_dest_gu);
		// Position 0 holds the label string, so spinner position p maps to ListDestGu.get(p-1).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_locate_view); 
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		int guListCnt = mData.ListDestGu.size();

       	adapter.add(getString(R.string.label_dest_gu));
		for(int i = 0 ; i < guListCnt ; i++) {
			adapter.add(mData.ListDestGu.get(i).m_Name);
		}

		m_SpGuList.setAdapter(adapter);

		m_SpGuList.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (m_SelectGu != 0) {
				}
			}
		});


		m_SpGuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3){
				if (!m_bGuSelected) {
					m_bGuSelected = true;
					return;
				}

				if (position == 0){
					m_SelectGu = 0;
					return;
				}

				onShowProgress();

				DataManager.ObjGu postObj;
				// Example: position 3 picks ListDestGu index 2; position 0 returned above, so the
				// index is never -1.
				postObj = mData.ListDestGu.get(position-1);
				m_SelectGu = postObj.m_ID;
				// The reply arrives as what=1028 in onEventMessage, which redraws the list and
				// hides the progress shown above.
				mSend.sendCmd(1028, m_SelectGu);
			}

			@Override
			public void onNothingSelected(AdapterView<?>arg0) {}
		});
	}

	/**
	 * Stamps the current time as a 12-digit yyyyMMddHHmm string under "ODate"; checkDate compares
	 * its day key with today's.
	 */
	private void setNowTime(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		SharedPreferences prer = getSharedPreferences("ODate", 0); 
		SharedPreferences.Editor editor = prer.edit();
		editor.putString("ODate", format.format(date));
		editor.commit();
	}
	
	/**도착지 데이터 읽어오기*/
	private void RoadDest() {
		SharedPreferences pref = getSharedPreferences("DestList_Item", 0);
		String find = pref.getString("DestList", "");

		if( ! find.equals("")) {
			mData.DestItem = gson.fromJson(find, DataManager.ObjDestItem.class);

		}

		checkDate();
	}
	
	/**도착지 데이터 저장하기*/
	private void SaveDest(){
		SharedPreferences  prer   = getSharedPreferences("DestList_Item", 0); 
		SharedPreferences.Editor editor = prer.edit();
		editor.putString("DestList", gson.toJson(mData.DestItem));
		editor.commit();
	}

	/**
	 * Confirming clears only slot index through setDestFilter(null, index); the shared dialog
	 * reference is nulled after dismissing.
	 */
	public void  deleteAlert(final int index) {

		String name = mData.DestItem.mArName[index];
		final String Msg = "선택된 도착지 [" +name+ "]"+ "\n삭제 하시겠습니까?";

		mApp.onOpenAlert(this, "선택삭제",  Msg
				, getString(R.string.close)
				, "선택삭제", null
				, new View.OnClickListener() {
					@Override public void onClick(View v) {
						mApp.m_dlg_def.dismiss();
						mApp.m_dlg_def = null;
						setDestFilter(null, index);
					}});
	}

	/**
	 * Confirming passes index -1, which makes setDestFilter clear all four slots.
	 */
	public void  deleteAlert() {
		final String Msg = "선택된 도착지를 [전체삭제] 하시겠습니까?";

		mApp.onOpenAlert(this, "도착지 전체삭제",  Msg
				, getString(R.string.close)
				, getString(R.string.delete), null
				, new View.OnClickListener() {
					@Override public void onClick(View v) {
						mApp.m_dlg_def.dismiss();
						mApp.m_dlg_def = null;
						setDestFilter(null, -1);
					}});
	}

	/**
	 * index comes from onItemClick as the first free slot; confirming writes item into it.
	 */
	public void addAlert(final DataManager.ObjArea item, final int index) {
		mApp.onOpenAlert(this, getString(R.string.label_dest_dlg_title), "["+item.m_Name+"] 도착지를 선택창에 추가하시겠습니까?"
				, getString(R.string.close)
				, getString(R.string.dlg_dest_ok), null
				, new View.OnClickListener() {
					@Override public void onClick(View v) {
						mApp.m_dlg_def.dismiss();
						mApp.m_dlg_def = null;
						setDestFilter(item, index);
					}});
	}

	/**
	 * Refuses unless DestItem.isIdUseing() reports a slot in use; the request carries the
	 * mArDongID array, whose entries come from ObjArea.m_X.
	 */
	public void sendDestFilter() {
		if (!mData.DestItem.isIdUseing()) {
			MyToast.show(this, "도착지를 [선택]해 주세요!");
			return;
		}

		String Msg =  mData.DestItem.getString() + " (으)로 [퇴근콜요청] 하시겠습니까?";
		mApp.onOpenAlert(this, getString(R.string.label_dest_dlg_set_title), Msg
				, getString(R.string.close)
				, getString(R.string.send_dest_filter), null
				, new View.OnClickListener() {
					@Override public void onClick(View v) {
						mApp.m_dlg_def.dismiss();
						mApp.m_dlg_def = null;
						mSend.sendCmd(1022, mData.DestItem.mArDongID);
					}});
	}

	/** 도착지 해제 요청 */
	public void sendDestFilterCancel() {
		if (mData.DestItem.m_bUse == false) {
			MyToast.show(this, "[퇴근콜요청] 상태가 아닙니다!");
			return;
		}

		mApp.onOpenAlert(this, "퇴근콜요청 취소", "퇴근콜요청을 [취소] 하시겠습니까?"
				, getString(R.string.close)
				, getString(R.string.cancel), null
				, new View.OnClickListener() {
					@Override public void onClick(View v) {
						mApp.m_dlg_def.dismiss();
						mApp.m_dlg_def = null;
						mSend.sendCmd(1022, 0,0,0,0);
					}});
	}

	/** 도착지설정 응답 */
	public void onDestFilter(Message msg) {
		if (msg.obj != null) {
			switch(msg.arg1) {
			case 0:
				m_BtnDestOk.setEnabled(mData.DestItem.m_bUse);
				m_BtnDestCancel.setEnabled(mData.DestItem.m_bUse);
				mApp.setAlert("퇴근콜요청", (String) msg.obj);
				break;
			case 1: {

				MyToast.show(this, (String) msg.obj);

				// The time is stamped before saving so the next checkDate sees today's day key and
				// keeps m_bUse.
				setNowTime();
				SaveDest();

				if(msg.obj != null) {
					onActivityChange(ActivityOrder.class);
				}

			} break;

			case 2:
				// Cleared and persisted so a restart does not restore the request as active.
				mData.DestItem.m_bUse = false;
				SaveDest();
				m_BtnDestCancel.setEnabled(mData.DestItem.m_bUse);
				mApp.setAlert("퇴근콜취소", (String) msg.obj);
				break;
			}
		}
	}	

	/** 해당 동면 아파트동 설정*/
	public void setDestFilter(DataManager.ObjArea item, int index) {
		if (item == null) {
			if(index == -1){
				for(int i = 0 ; i < 4 ; i++){
					mData.DestItem.mArLocateID[i] = 0;
					mData.DestItem.mArDongID[i]   = 0;
					mData.DestItem.mArName[i]     = "";
					m_DestName[i].setText("");
				}
			}else{
				mData.DestItem.mArLocateID[index] = 0;
				mData.DestItem.mArDongID[index]   = 0;
				mData.DestItem.mArName[index]     = "";
				m_DestName[index].setText("");
			}
		}
		else {
			mData.DestItem.mArLocateID[index] = item.m_ID;
			// The dong ID sent in the request is the area's m_X, while the locate ID used for
			// matching is its m_ID.
			mData.DestItem.mArDongID[index]   = item.m_X;
			mData.DestItem.mArName[index]     = item.m_Name;
			m_DestName[index].setText(mData.DestItem.mArName[index]);
		}
		m_ListAdapter.notifyDataSetChanged();
	}

	/**
	 * Compares Util.getDayKey of now with that of the stored "ODate", updates the "LoginFlag"
	 * preference and mApp.m_b_LoginCheck, then clears m_bUse unless the day is unchanged and the
	 * check flag is true. Trace: same day, stored flag false, gives stored flag true but
	 * m_b_LoginCheck stays false, so m_bUse is cleared; a second call that day reads true and
	 * keeps m_bUse. On a new day the stored flag flips from true to false or from false to true,
	 * and m_bUse is cleared either way.
	 */
	private void checkDate(){
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		int oldData = 0;
		int dateVal = Util.getDayKey(format.format(date));

		SharedPreferences prer = getSharedPreferences("ODate", 0); 
		if(! prer.getString("ODate", "").equals("")) {
			oldData = Util.getDayKey(prer.getString("ODate", ""));
		}

		// With no stored date, or a day key of 0, the saved date counts as today.
		if(oldData == 0) oldData = dateVal;

		prer =  getSharedPreferences("LoginFlag", 0); 
		mApp.m_b_LoginCheck = prer.getBoolean("LoginFlag", false);
		SharedPreferences.Editor editor = getSharedPreferences("LoginFlag", 0).edit();

		if((oldData == dateVal) && (!mApp.m_b_LoginCheck)){
			editor.putBoolean("LoginFlag", true);
			editor.commit();
		}else if((oldData == dateVal) && (mApp.m_b_LoginCheck)){	
			mApp.m_b_LoginCheck = true;
			editor.putBoolean("LoginFlag", true);
			editor.commit();
		}else if(!mApp.m_b_LoginCheck){
			mApp.m_b_LoginCheck = true;
			editor.putBoolean("LoginFlag", true);
			editor.commit();
		}else {
			mApp.m_b_LoginCheck = false;
			editor.putBoolean("LoginFlag", false);
			editor.commit();
		}

		// 날짜가 바뀌었거나 로그인 확인이 안 된 경우 퇴근콜 요청 상태 해제
		if(dateVal == oldData){
			if( ! mApp.m_b_LoginCheck)
				mData.DestItem.m_bUse = false;
		}else{
			mData.DestItem.m_bUse = false;
		}
	}

	/** 리스트 갱신 */
	public void drawList() {
		m_ListAdapter.clear();

		int nCount = mData.ListDestArea.size();
		for (int i = 0; i < nCount; i++) {
			DataManager.ObjArea item = mData.ListDestArea.get(i);
			m_ListAdapter.add(item);
		}
		m_ListAdapter.notifyDataSetChanged();

		onSetTitle(String.format("%s [도착지 : %d건]", getString(R.string.title_dest_list), nCount));
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init(); //초기화
		initGuList(); 

	}

	@Override 
	public void onResume() {
		super.onResume();

		// Loaded first because checkDate may clear m_bUse, which drives the cancel button just
		// below.
		RoadDest();

		drawList();
		m_BtnDestOk.setEnabled(true);			 //도착지 확인
		m_BtnDestCancel.setEnabled(mData.DestItem.m_bUse); //도착지 적용
		m_BtnDestDel.setEnabled(true);				
		for(int i = 0 ; i < 4 ; i++){
			// Refills the fields from the slot names loaded above, so they match the stored
			// selection.
			m_DestName[i].setText(mData.DestItem.mArName[i]);
		}
		UpdateTheme(); 
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stamps the close time so the next checkDate measures the day change from here.
		setNowTime();
	}


	/**
	 * mConfig.nTheme 0 picks one drawable and colour set; any other value picks the other. Button
	 * text stays white in both.
	 */
	private void UpdateTheme(){
		m_BtnDestOk.setBackground(mConfig.nTheme == 0 ? getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01) : getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00));
		m_BtnDestCancel.setBackground(mConfig.nTheme == 0 ? getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01) : getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00));
		m_BtnDestDel.setBackground(mConfig.nTheme == 0 ? getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01) : getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00));
		m_BtnClose.setBackground(mConfig.nTheme == 0 ? getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_01) : getResources().getDrawable(R.drawable.selector_dest_btn_type_a2_00));
		m_ListItem.setBackgroundColor(mConfig.nTheme == 0 ? getResources().getColor(R.color.Money_List_Top_Theme_00) : getResources().getColor(R.color.Money_List_Top_Theme_01));
		m_Lay_Dest_Bottom.setBackgroundColor(mConfig.nTheme == 0 ? getResources().getColor(R.color.Money_List_Top_Theme_00) : getResources().getColor(R.color.Money_List_Top_Theme_01));


		m_BtnDestOk.setTextColor(getResources().getColor(R.color.white));
		m_BtnDestCancel.setTextColor(getResources().getColor(R.color.white));
		m_BtnDestDel.setTextColor(getResources().getColor(R.color.white));
		m_BtnClose.setTextColor(getResources().getColor(R.color.white));

		for(int i = 0 ; i < 4 ; i++){
			m_DestName[i].setTextColor(mConfig.nTheme == 0 ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
			m_DestName[i].setHintTextColor(mConfig.nTheme == 0 ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		}

	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A null item ends the click with no prompt.
		DataManager.ObjArea item = (DataManager.ObjArea)m_ListAdapter.getItem(arg2);
		if (item == null) return;

		for(int i = 0 ; i < 4 ; i++){
			// Slots with locate ID 0 are empty and are skipped; tapping an area already in a slot
			// offers to remove it instead of adding.
			if(mData.DestItem.mArLocateID[i] == 0) continue;

			if(mData.DestItem.mArLocateID[i] == item.m_ID){

				deleteAlert(i);
				return;
			}
		}

		int index = mData.DestItem.getAddIdIndex();
		// getAddIdIndex returns -1 when all four slots are taken.
		if(index == -1){
			MyToast.show(ActivityDestList.this, "더이상 [추가] 하실수 없습니다!");
			return;
		}
		addAlert(item, index);
	}
	@Override
	public void onEventMessage(Message msg) {
		switch (msg.what) {
		case 1022:
			onDestFilter(msg);
			break;
		case 1028:
			drawList();
			onHideProgress();

			// Also hides the title-bar spinner enabled by the window feature in init.
			setProgressBarIndeterminateVisibility(false);
			break;
		}

		// The base class still receives every message after the local handling.
		super.onEventMessage(msg);
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btn_dest_ok: //도착지요청 확인
			sendDestFilter();
			break;
		case R.id.btn_dest_cancel:
			sendDestFilterCancel();
			break;
		case R.id.btn_dest_del: //도착지 전체삭제
			deleteAlert();
			break;
		case R.id.btn_dest_close:
			// Close behaves like the back key.
			onBackPressed();
			break;
		}
	}
}
