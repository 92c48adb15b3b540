/*
 * Copies mData.ListNotice into the adapter in reverse order on every resume and on each notice
 * event, so the last stored notice is the first row. The copy holds the list's monitor, which
 * keeps out additions from code that synchronizes on the same list. A tap reopens the notice
 * through mApp.onOpenNotice with its title, body and date.
 */
package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import ddriver.qtec.com.ddiver.adapter.AdapterNoticeList;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * The notices received so far, newest first. A tap shows the notice again.
 */
public class ActivityNoticeList extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	ListView          m_List;
	AdapterNoticeList m_ListAdapter;
	Button            m_BtnClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_notice_list);
		onSetTitle(getString(R.string.title_notice_list));

		m_List = (ListView) findViewById(R.id.lv_notice_list);
		m_ListAdapter = new AdapterNoticeList(this);
		m_List.setAdapter(m_ListAdapter);
		m_List.setEmptyView(findViewById(R.id.tv_notice_empty));
		m_List.setOnItemClickListener(this);

		m_BtnClose = (Button) findViewById(R.id.btn_notice_close);
		m_BtnClose.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		drawList();
	}

	/**
	 * Clears and refills rather than patching, so repeated calls never duplicate rows. With an
	 * empty list, the empty-view text shows instead.
	 */
	private void drawList() {
		m_ListAdapter.clear();
		synchronized (mData.ListNotice) {
			// Walking from size-1 down to 0 reverses the order. With notices stored as A, B, C,
			// the rows read C, B, A.
			for (int i = mData.ListNotice.size() - 1; i >= 0; i--) {
				m_ListAdapter.add(mData.ListNotice.get(i));
			}
		}
		m_ListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onEventMessage(Message msg) {
		// Events 6 and 2003 add a notice to the list.
		if (msg.what == 6 || msg.what == 2003) {
			drawList();
		}
		super.onEventMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataManager.ObjNotice item = m_ListAdapter.getItem(position);
		mApp.onOpenNotice(this, item.m_Title, item.m_Body, item.m_Date, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_notice_close) {
			onBackPressed();
		}
	}
}
