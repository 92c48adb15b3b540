/*
 * Shows a list of daily order counts. Each onResume requests history for the date in
 * AppManager.m_Date through mSend, and an event message with what 6000 rebuilds the adapter from
 * mData.ListOrderHistory. The close button clears the stored date and flag before going back.
 */
package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.adapter.AdapterOrderHistory;
import ddriver.qtec.com.ddiver.manager.DataManager;

public class ActivityOrderHistory extends BaseActivity implements View.OnClickListener {	
	Button m_BtnClose;
	TextView m_tv_title;
	
	ListView    	      m_List;
	AdapterOrderHistory   m_ListAdapter;

	private void init() {
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.screen_order_history);
			
	  m_List = (ListView) findViewById(R.id.lv_tongjang_detail_list);
	  m_ListAdapter = new AdapterOrderHistory(this);
	  m_List.setAdapter(m_ListAdapter);
	  m_List.setTextFilterEnabled(true);
	            
	  m_tv_title = (TextView) findViewById(R.id.tv_title);
      m_tv_title.setText("일별건수");
	}
	
	private void initControl() {
		m_BtnClose = (Button)findViewById(R.id.btn_detail_close);
		
		m_BtnClose.setOnClickListener(this);
	}

	private void onDrawList() {
		// Clears the adapter and re-adds every item in list order, so the adapter mirrors
		// mData.ListOrderHistory exactly.
		m_ListAdapter.clear();
		for (int i = 0; i < mData.ListOrderHistory.size(); i++) {
			DataManager.ObjOrderHistory item = mData.ListOrderHistory.get(i);
			m_ListAdapter.add(item);
		}
		m_ListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		initControl();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// m_Date must be a decimal string here, because parseInt throws on empty or non-numeric
		// text.
		mSend.sendOrderHistory(Integer.parseInt(mApp.m_Date));
	}
	
	@Override
	public void onEventMessage(Message msg) {
		// Only code 6000 triggers a redraw; every message is still passed on to the base class.
		if (msg.what == 6000) {
			onDrawList();
		}
		super.onEventMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_detail_close) {
			// Resets the shared date state before leaving, so it is not carried over.
			mApp.m_Date ="";
			mApp.b_Date = false;
			onBackPressed();
		}
	}
}
