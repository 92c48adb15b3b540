package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.adapter.AdapterReportMonth;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.util.Util;

import java.util.Calendar;

/**
 * Sales overview: the unpaid balance (command 5006) and this year's sales per month.
 */
public class ActivityMoneyList extends BaseActivity implements View.OnClickListener, IHttpEvent {

	TextView           m_tv_misu;
	ListView           m_List;
	AdapterReportMonth m_ListAdapter;
	Button             m_BtnClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_money_list);
		onSetTitle(getString(R.string.title_money_list));

		m_tv_misu = (TextView) findViewById(R.id.tv_money_misu);
		m_List = (ListView) findViewById(R.id.lv_money_list);
		m_ListAdapter = new AdapterReportMonth(this);
		m_List.setAdapter(m_ListAdapter);
		m_List.setEmptyView(findViewById(R.id.tv_money_empty));

		m_BtnClose = (Button) findViewById(R.id.btn_money_close);
		m_BtnClose.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMisu();
		onShowProgress();
		mSend.sendCmd(5006);
		mHttp.send(this, Procedure.apw_RiderMonthStats_2, false, false, false,
				new String[]{
						"_PDANUM=" + Util.getPhoneNumber(this),
						"_YEAR=" + Calendar.getInstance().get(Calendar.YEAR)
				});
	}

	private void setMisu() {
		m_tv_misu.setText(Util.formatMoney(mData.Count.nMisu) + "원");
	}

	@Override
	public void onEventMessage(Message msg) {
		if (msg.what == 5006) {
			setMisu();
		}
		super.onEventMessage(msg);
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure procedure) {
		if (procedure == Procedure.apw_RiderMonthStats_2) {
			onHideProgress();
			m_ListAdapter.clear();
			for (DataManager.ObjMonthReport.Item item : mData.m_obj_month_report.getList()) {
				m_ListAdapter.add(item);
			}
			m_ListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_money_close) {
			onBackPressed();
		}
	}
}
