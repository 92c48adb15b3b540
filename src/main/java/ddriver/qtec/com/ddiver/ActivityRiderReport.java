/*
 * Shows a rider's report screens and switches among five modes (today's summary, past history, two
 * kinds of order/account listing, and monthly statistics) using radio buttons. Each mode toggles
 * visibility on a shared layout. onResume asks for the summary data, and the event handlers fill
 * views from the shared mData once replies arrive. Date-range modes take from/to dates chosen in
 * one shared date picker, check them in TongjangSearch, then send either a history or a listing
 * request. Monthly mode asks for a year through DialogReportMonth, sends an HTTP request, and
 * fills its list from onReceiveEvent.
 */
package ddriver.qtec.com.ddiver;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.adapter.AdapterReportMonth;
import ddriver.qtec.com.ddiver.adapter.AdapterTongjang;
import ddriver.qtec.com.ddiver.dialog.DialogReportMonth;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityRiderReport extends BaseActivity implements View.OnClickListener, IHttpEvent
{
	static final int DATE_DIALOG_ID = 1;
	public static final int REPORT = 0;
	public static final int RIDERHISTORY = 1;
	public static final int ORDERHISTORY = 2;
	public static final int TONGJANG = 3;
	public static final int REPORTMONTH = 4;
	
	/**
	 * Current mode, one of the five constants above; set by onSetReport and read again when the
	 * search button is pressed.
	 */
	public int Type = REPORT;
	/**
	 * Taken once in initControl; TongjangSearch uses it as "today" to reject future dates.
	 */
	private int mYearNow, mMonthNow, mDayNow;
	private int mYearF, mMonthF, mDayF;
	private int mYearT, mMonthT, mDayT;
	Button m_BtnDateF, m_BtnDateT;
	Button m_btn_month_date;
	Button m_BtnSearch, m_BtnClose;
	
	RadioButton m_rb_rider_report, m_rb_rider_before_report, m_rb_tongjang_search1,m_rb_tongjang_search2,m_rb_rider_report_month;
	ScrollView m_sv_rider_report, m_sv_rider_report_history;
	LinearLayout m_lay_tongjang_date, m_lay_report_month;
	ListView m_lv_items_tongjang, m_lv_report_month;
	
	AdapterTongjang   			m_ListAdapter;
	AdapterReportMonth 			m_ReportMonthAdapter;

	/**
	 * Views for the summary, indexed in the same order as mData.ListReport.
	 */
	int[] nResID = {R.id.et_report_1, R.id.et_report_2, R.id.et_report_3, R.id.et_report_4, R.id.et_report_5, R.id.et_report_6, R.id.et_report_7, R.id.et_report_8, R.id.et_report_9, R.id.et_report_10, R.id.et_report_11  };
	/**
	 * Views for the history summary, filled in this order by UpdateHistoryData.
	 */
	int[] nHistoryID = {R.id.tv_report_history_1, R.id.tv_report_history_2, R.id.tv_report_history_3, R.id.tv_report_history_4, R.id.tv_report_history_5, R.id.tv_report_history_6, R.id.tv_report_history_7, R.id.tv_report_history_8, R.id.tv_report_history_9, R.id.tv_report_history_10};

	/**
	 * True when the date picker is editing the start date, false for the end date; onClick sets it
	 * before showDialog so onPrepareDialog and the listener pick the right fields.
	 */
	private boolean m_bDate = true;
	CountDownTimer countDownTimer = null;
	private TextView m_tv_rider_info = null;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// init must run first because it calls setContentView, and initControl's findViewById
		// lookups need that layout.
		init();
		initControl();
	}
	
	private void init()
	{
		setContentView(R.layout.screen_report);
		onSetTitle("당일내역");
		
		m_lv_items_tongjang   	= (ListView)this.findViewById( R.id.lv_items_tongjang );	
		m_ListAdapter 			= new AdapterTongjang(this);
		m_lv_items_tongjang.setAdapter(m_ListAdapter);
		m_lv_items_tongjang.setTextFilterEnabled(true);		
		
		m_lv_report_month	= (ListView) this.findViewById(R.id.lv_report_month);
		m_ReportMonthAdapter = new AdapterReportMonth(this);
		m_lv_report_month.setAdapter(m_ReportMonthAdapter);
		m_lv_report_month.setTextFilterEnabled(true);
		// While the monthly adapter holds nothing, the tv_empty view is shown in place of the
		// list.
		m_lv_report_month.setEmptyView(findViewById(R.id.tv_empty));
	}
	
	private void initControl()
	{
		m_sv_rider_report	 	= (ScrollView) this.findViewById(R.id.sv_rider_report);
		m_sv_rider_report_history 	= (ScrollView) this.findViewById(R.id.sv_rider_report_history);
		m_rb_rider_report 		= (RadioButton) this.findViewById(R.id.rb_rider_report);
		m_rb_rider_before_report =(RadioButton) this.findViewById(R.id.rb_rider_before_report);
		m_rb_tongjang_search1	= (RadioButton) this.findViewById(R.id.rb_tongjang_search1);
		m_rb_tongjang_search2	= (RadioButton) this.findViewById(R.id.rb_tongjang_search2);
		m_rb_rider_report_month	= (RadioButton) this.findViewById(R.id.rb_rider_report_month);
		
		m_rb_rider_report.setOnClickListener(this);
		m_rb_rider_before_report.setOnClickListener(this);
		m_rb_tongjang_search1.setOnClickListener(this);
		m_rb_tongjang_search2.setOnClickListener(this);	
		m_rb_rider_report_month.setOnClickListener(this);
		
		m_BtnDateF = (Button) this.findViewById(R.id.btn_tongjang_date_f);
		m_BtnDateF.setOnClickListener(this);
		m_BtnDateT = (Button) this.findViewById(R.id.btn_tongjang_date_t);
		m_BtnDateT.setOnClickListener(this);
		m_btn_month_date = (Button) this.findViewById(R.id.btn_month_date);
		m_btn_month_date.setOnClickListener(this);
		
		m_lay_tongjang_date	= (LinearLayout)this.findViewById(R.id.lay_tongjang_date);	
		m_lay_report_month	= (LinearLayout)this.findViewById(R.id.lay_report_month);	
		
		m_BtnSearch= (Button) this.findViewById(R.id.btn_tongjang_search);
		m_BtnSearch.setOnClickListener(this);
		
		m_BtnClose = (Button) this.findViewById(R.id.btn_report_close);
		m_BtnClose.setOnClickListener(this);
		
		// Start, end and today all begin at the current date, so an untouched range covers just
		// today.
		final Calendar c = Calendar.getInstance(); 
		mYearNow = mYearF = mYearT = c.get(Calendar.YEAR); 
		mMonthNow = mMonthF = mMonthT = c.get(Calendar.MONTH);
		mDayNow = mDayF = mDayT = c.get(Calendar.DAY_OF_MONTH);
		m_btn_month_date.setText(mYearNow+"년");
		updateDateDisplay(true);
		updateDateDisplay(false);
	
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn_tongjang_search)
		{
			// Searches with the current mode, which lets the user change dates and run the search
			// again without switching modes.
			TongjangSearch(Type);
		}
		else if (id == R.id.btn_report_close)
		{			
			onBackPressed();			
		}
		else if (id == R.id.rb_rider_report)
		{
			onSetReport(REPORT);
		}
		else if (id ==  R.id.rb_rider_before_report)
		{
			onSetReport(RIDERHISTORY);
		}
		else if (id == R.id.rb_tongjang_search1)
		{
			onSetReport(ORDERHISTORY);
		}
		else if(id == R.id.rb_tongjang_search2)
		{
			onSetReport(TONGJANG);
		}
		else if(id == R.id.rb_rider_report_month)
		{
			onSetReport(REPORTMONTH);
		}
		else if(id == R.id.btn_tongjang_date_f)
		{
			m_bDate = true ;
			// Both date buttons share one dialog id; only m_bDate tells which end of the range is
			// being edited.
			showDialog(DATE_DIALOG_ID);
		}
		else if (id == R.id.btn_tongjang_date_t)
		{
			m_bDate = false ;
			showDialog(DATE_DIALOG_ID);
		}
		else if (id == R.id.btn_month_date){
			// Disabled until a result comes back; onActivityResult enables it again on cancel, or
			// when the cooldown timer finishes.
			m_btn_month_date.setEnabled(false);
			startActivityForResult(new Intent(this, DialogReportMonth.class), REQUEST_REPORT_MONTH);
		}
	}
	
	private void onSetReport(int Type)
	{
		// The parameter hides the field, so the field is assigned before anything else and
		// TongjangSearch then sees the new mode.
		this.Type = Type;
		switch(Type)
		{
		// The summary mode has no search controls; it shows data already loaded through command
		// 3001 in onResume.
		case REPORT:
			m_rb_rider_report.setChecked(true);
			m_sv_rider_report.setVisibility(View.VISIBLE);			
			m_sv_rider_report_history.setVisibility(View.GONE);
			m_lv_items_tongjang.setVisibility(View.GONE);
			m_lv_report_month.setVisibility(View.GONE);
			
			m_BtnSearch.setVisibility(View.GONE);
			m_lay_tongjang_date.setVisibility(View.GONE);
			m_lay_report_month.setVisibility(View.GONE);
			m_btn_month_date.setVisibility(View.GONE);
			break;
		case RIDERHISTORY:
			m_rb_rider_before_report.setChecked(true);
		    m_sv_rider_report.setVisibility(View.GONE);
		    m_sv_rider_report_history.setVisibility(View.VISIBLE);
		    m_lv_items_tongjang.setVisibility(View.GONE);
		    m_lv_report_month.setVisibility(View.GONE);
		    
			m_lay_tongjang_date.setVisibility(View.VISIBLE);
			m_lay_report_month.setVisibility(View.GONE);
			m_BtnSearch.setVisibility(View.VISIBLE);
			m_btn_month_date.setVisibility(View.GONE);
			
			// Switching to a date-range mode searches at once with the dates already chosen.
			TongjangSearch(Type);
			break;
		case ORDERHISTORY:
			m_rb_tongjang_search1.setChecked(true);
			m_sv_rider_report.setVisibility(View.GONE);			
			m_sv_rider_report_history.setVisibility(View.GONE);
			m_lv_items_tongjang.setVisibility(View.VISIBLE);
			m_lv_report_month.setVisibility(View.GONE);
			
			m_lay_tongjang_date.setVisibility(View.VISIBLE);
			m_lay_report_month.setVisibility(View.GONE);
			m_BtnSearch.setVisibility(View.VISIBLE);
			m_btn_month_date.setVisibility(View.GONE);
			
			TongjangSearch(Type);
			break;
		case TONGJANG:
			m_rb_tongjang_search2.setChecked(true);
			m_sv_rider_report.setVisibility(View.GONE);	
			m_sv_rider_report_history.setVisibility(View.GONE);
			m_lv_items_tongjang.setVisibility(View.VISIBLE);
			m_lv_report_month.setVisibility(View.GONE);
			
			m_lay_tongjang_date.setVisibility(View.VISIBLE);
			m_BtnSearch.setVisibility(View.VISIBLE);
			m_lay_report_month.setVisibility(View.GONE);
			m_btn_month_date.setVisibility(View.GONE);
			
			TongjangSearch(Type);
			break;
		// Monthly mode does not search on entry; data comes only after a year is picked from
		// m_btn_month_date.
		case REPORTMONTH:
			m_rb_rider_report_month.setChecked(true);
			m_sv_rider_report.setVisibility(View.GONE);	
			m_sv_rider_report_history.setVisibility(View.GONE);
			m_lv_items_tongjang.setVisibility(View.GONE);
			m_BtnSearch.setVisibility(View.GONE);
			m_lay_tongjang_date.setVisibility(View.GONE);
			
			m_lv_report_month.setVisibility(View.VISIBLE);
			m_lay_report_month.setVisibility(View.VISIBLE);
			m_btn_month_date.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DATE_DIALOG_ID:
				// Built only once, with the start date; onPrepareDialog resets the shown date on
				// every later showDialog.
				return new DatePickerDialog(this, mDateSetListener, mYearF, mMonthF, mDayF);
		}
		return null;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case DATE_DIALOG_ID:
			
			// Puts the picker on whichever end of the range is being edited, so reopening it does
			// not show the other end's date.
			if(m_bDate)
			{
				((DatePickerDialog) dialog).updateDate(mYearF, mMonthF, mDayF);
			}
			else
			{
				((DatePickerDialog) dialog).updateDate(mYearT, mMonthT, mDayT);
			} 
			
			break;
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() 
	        {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					if(m_bDate)
					{
						mYearF = year;
			            mMonthF = monthOfYear;
			            mDayF = dayOfMonth;
			        }
					else
					{
						mYearT = year;
			            mMonthT = monthOfYear;
			            mDayT = dayOfMonth;
			        }
			        // Only the button for the end just edited is refreshed.
			        updateDateDisplay(m_bDate);
				}
			};
	        /**
	         * Pads to two digits, so 7 becomes "07" and 12 stays "12".
	         */
	        private static String pad(int c)
	        {
	            if (c >= 10)
	                return String.valueOf(c);
	            else
	                return "0" + String.valueOf(c);
	        }
	        
	       
	        private void updateDateDisplay(boolean b_date)
	        {
	           
	        	
	        	if(b_date)
	        	{
	        		// Calendar months start at zero, so one is added: a month index of 0 is shown
	        		// as "01".
	        		m_BtnDateF.setText(
		                    new StringBuilder()
		                    .append(mYearF).append("-")
		                    .append(pad(mMonthF + 1)).append("-")
		                    .append(pad(mDayF)).append(""));
	            	
	        	}
	        	else
	        	{
	        		m_BtnDateT.setText(
	   	                 new StringBuilder()
	   	                         .append(mYearT).append("-")
	   	                         .append(pad(mMonthT + 1)).append("-")
	   	                         .append(pad(mDayT)).append(""));
	        	}
	        	 
	        }
	
	 
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Three commands are sent, but only the 3001 reply hides the progress indicator in
		// onEventMessage.
		onShowProgress();
		mSend.sendCmd(3200);
		mSend.sendCmd(5006);
		mSend.sendCmd(3001);		
		setDateCheck();
		
	}
	
	@Override
	public void onEventMessage(Message msg)
	{
		switch (msg.what)
		{  
			case 3200:
				String iPosFlag2 = mData.ListInfo.get(11);		
				break;
			case 3001: 							
				// A 3001 reply fills the summary fields from mData.ListReport.
				UpdateData();
				onHideProgress();
				
				break;
			case 5008:
				// A 5008 reply rebuilds the listing from mData.ListTongjang.
				DrawList();
				onHideProgress();
				break;
			
			case 5018:
				// A 5018 reply fills the history fields from mData.ListRiderHistory.
				UpdateHistoryData();
				onHideProgress();
				String iPosFlag = mData.ListInfo.get(11);
				break;
		}
		// The base class gets every message after the cases above have run.
		super.onEventMessage(msg);
	}
		
	private void onSetText(TextView tv, int resid, String data)
	{
		// The view passed in is replaced by this lookup, so callers pass null.
		tv = (TextView)findViewById(resid);
		tv.setText(data);
	}

	public void UpdateHistoryData()
	{
		onSetText(null, nHistoryID[0], Util.formatMoney(mData.ListRiderHistory.Cash)+"원");
		onSetText(null, nHistoryID[1], String.valueOf(mData.ListRiderHistory.OrderCnt)+"건");
		onSetText(null, nHistoryID[2], Util.formatMoney(mData.ListRiderHistory.CostSum)+"원");
		onSetText(null, nHistoryID[3], Util.formatMoney(mData.ListRiderHistory.InPutAmount)+"원");
		onSetText(null, nHistoryID[4], Util.formatMoney(mData.ListRiderHistory.Profit)+"원");
		onSetText(null, nHistoryID[5], Util.formatMoney(mData.ListRiderHistory.Fee)+"원");
		onSetText(null, nHistoryID[6], Util.formatMoney(mData.ListRiderHistory.Server)+"원");
		// Shows the rider name followed by the rider number in parentheses.
		onSetText(null, nHistoryID[7], mData.ListRiderHistory.RiderName
				+ "(" + mData.ListRiderHistory.RiderNum + ")");
		onSetText(null, nHistoryID[8], Util.formatMoney(mData.ListRiderHistory.EBohumFee)+"원");
		onSetText(null, nHistoryID[9], Util.formatMoney(mData.ListRiderHistory.IABohumFee)+"원");

	}
	
	public void UpdateData()
	{		
		int nSize = mData.ListReport.size();
		for(int i=0; i<nSize; i++)
		{
			// Stops at whichever is shorter, the report list or the 11 view ids, so extra entries
			// are ignored.
			if(i >= nResID.length) break;
			int value = mData.ListReport.get(i);
			String text = null;
			// entries 4 and 8 are counts, the rest are amounts
			String unit = (i != 4 && i != 8) ? "원" : "건";
			// Amounts go through Util.formatMoney with a space before the unit; counts are printed
			// as plain integers.
			text = i != 4 && i != 8 ?
					Util.formatMoney(value)+" "+unit : String.format("%d %s", value, unit);
			((EditText)findViewById( nResID[i] )).setText(text);
		}
		
	}
	
	public void DrawList()
	{
		setDateCheck();
		// Clears the adapter before filling it, so each reply replaces the list and does not add
		// to it.
		m_ListAdapter.clear();
		int nSize = mData.ListTongjang.size();
		for(int i=0; i<nSize; i++)
		{
			DataManager.ObjTongjang obj = mData.ListTongjang.get(i);
			m_ListAdapter.add(obj);
		}
		m_ListAdapter.notifyDataSetChanged();
		
		// Element 11 of mData.ListInfo is shown in the title as the balance after the result
		// count.
		String ipo = mData.ListInfo.get(11);
				
		String				
		title = String.format("%s[검색 : %d 건] 잔액 : %s", getString(R.string.title_tongjang_list), nSize, ipo );
		
		String
		msg = String.format("총 [ %d ] 건 조회되었습니다.", nSize);
		setTitle(title);
		
		MyToast.show(this, msg);		
	}
	
	private void TongjangSearch(int type)
	{		
		// Dates become yyyyMMdd integers; the month index gets one added, so month index 2 and day
		// 5 contribute 305.
		int f_date = mYearNow*10000 + (mMonthNow+1)*100 + mDayNow;		
		int nStartDate = mYearF*10000 + (mMonthF+1)*100 + mDayF;
		int nEndDate = mYearT*10000 + (mMonthT+1)*100 + mDayT;	
		
		// getDiffByDay(today, start) is negative only when the start date is after today.
		if(getDiffByDay(f_date, nStartDate) < 0){
			MyToast.show(this, "시작일이 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		if(getDiffByDay(f_date, nEndDate) < 0){
			MyToast.show(this, "종료일 잘못되었습니다.\n이전 날짜를 선택해 주세요.");
			return;
		}
		// Start minus end, in days: a start nine days before the end gives -9.
		long dff = getDiffByDay(nStartDate, nEndDate);
		// History allows a range of up to 366 days; the other modes allow up to 31 days, so a
		// range ending 45 days after its start is rejected.
		if(type == RIDERHISTORY){
			if (dff < -366){
				MyToast.show(this, "최대 1년 조회 가능합니다.");
				return;
			}
		}else{
			if (dff < -31){
				MyToast.show(this, "한달 이내로 선택해 주세요.");
				return;
			}
		}
		// A positive difference means the start date is after the end date.
		if (dff > 0){
			MyToast.show(this, "시작일과 종료일이 잘못되었습니다.");
			return;
		}
		// Chooses the request by the field, while the range limit above uses the parameter; every
		// caller shown passes the field's value, so they agree.
		if(Type == RIDERHISTORY)
		{
			mSend.sendRiderHistory(nStartDate, nEndDate);
		}
		else
		{
			mSend.sendSearchTongjang(nStartDate, nEndDate, type);
		}
		
		// Progress is shown only after a request is actually sent; each rejected range returns
		// before this line.
		onShowProgress();
	}
	

	
	@Override
	public void onReceiveEvent(Message msg, Procedure procedure) {
		switch (procedure) {
		// Reply to the monthly statistics request sent in onActivityResult.
		case apw_RiderMonthStats_2:
			onHideProgress();
			onDrawList();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REPORT_MONTH:
				onShowProgress();
				// A ten-second cooldown ticking each second; the label adds one so that 9,500 ms
				// left shows as 10 seconds, not 9.
				countDownTimer = new CountDownTimer(10000, 1000) {

					public void onTick(long millisUntilFinished) {
						m_btn_month_date.setText(String.format("잠시 후 다시 조회가능합니다.(%d초)",
								millisUntilFinished / 1000 + 1));
					}

					public void onFinish() {
						// When the cooldown ends, the button shows the requested year and is
						// enabled again.
						m_btn_month_date
								.setText(data.getIntExtra(getString(R.string.key_report_year), mYearNow) + "년");
						m_btn_month_date.setEnabled(true);
					}
				}.start();
				// Sends the device phone number and the chosen year; if the result carries no
				// year, the current year is used.
				mHttp.send(this, Procedure.apw_RiderMonthStats_2, false, false, false, 
						new String[]{
								"_PDANUM=" + Util.getPhoneNumber(this),
								"_YEAR=" + data.getIntExtra(getString(R.string.key_report_year), mYearNow)
							});
				break;

			default:
				// Other request codes reach the base class only when the result is RESULT_OK.
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			// A cancelled or failed pick enables the button again, since onClick disabled it.
			m_btn_month_date.setEnabled(true);
		}
	}
	
	private void onDrawList() {
		m_ReportMonthAdapter.clear();
		// Rebuilds the monthly list from the items in mData.m_obj_month_report.
		for(DataManager.ObjMonthReport.Item item : mData.m_obj_month_report.getList()){
			m_ReportMonthAdapter.add(item);			
		}
		m_ReportMonthAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Stores a year string and a flag in mApp from the chosen range.
	 */
	private void setDateCheck(){
		mApp.m_Date = String.valueOf(mYearF) +"";
		// b_Date is set to true only when the range crosses a year boundary from month index 11 to
		// month index 0 (11 minus 0 gives the -11 tested here). Any other multi-year range leaves
		// b_Date as it was and keeps the start year.
		if( mYearT - mYearF > 0 ){
			if( mMonthT - mMonthF == -11 ){
				mApp.m_Date = String.valueOf(mYearF) +"";
				mApp.b_Date = true;
			}
		}else{
			// The range lies within one year, or the end year is before the start year: the end
			// year is used and the flag is cleared.
			mApp.m_Date = String.valueOf(mYearT) +"";
			mApp.b_Date = false;
		}
	}
	
	// Whole days from t to f, both given as yyyyMMdd numbers
	private long getDiffByDay(long f, long t)
	{
		// Parses the yyyyMMdd integers back into dates. A positive result means f is later than t.
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date f_date = null;
		Date t_date = null;
		
		try{
			f_date = formatter.parse(String.valueOf(f));
			t_date = formatter.parse(String.valueOf(t));
		}catch(ParseException e)
		{
			e.printStackTrace();
		}
		long diff = f_date.getTime() - t_date.getTime();
		// Milliseconds are divided by one day's length; the integer division truncates toward
		// zero.
		return diff/(24*60*60*1000);
	}
}
