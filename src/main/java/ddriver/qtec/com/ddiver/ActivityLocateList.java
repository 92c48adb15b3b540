/*
 * Fills a spinner with the destination districts from mData.ListDestGu behind a label row and
 * sends command 1028 for the picked district. When event 1028 arrives, the area list is rebuilt
 * from mData.ListDestArea and the progress indicator is hidden. Tapping an area opens a
 * confirmation alert. Its confirm button dismisses the shared dialog and passes the name to
 * setLocate, which writes mData.Locate, sends it and finishes. The area rows come only from
 * ListDestArea, so the reply must already be stored there when event 1028 is handled.
 */
package ddriver.qtec.com.ddiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.service.BackgroundService;

/**
 * Manual location pick while the GPS position has no name: a district, then one of its areas
 * (command 1028). The area name becomes the location name, with the last GPS fix as its position;
 * it is sent to the server and the screen returns RESULT_OK. With the extra "DONE" it sets the
 * location of a done report.
 */
public class ActivityLocateList extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	Spinner               m_SpGuList;
	ListView              m_ListItem;
	/**
	 * Holds only area names as strings, so onItemClick reads the chosen name straight from the
	 * adapter position.
	 */
	ArrayAdapter<String>  m_ListAdapter;
	Button                m_BtnClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_locate_list);
		onSetTitle(getString(getIntent().getBooleanExtra("DONE", false) ? R.string.title_locate_done : R.string.title_locate_list));

		m_ListItem = (ListView) findViewById(R.id.lv_locate_area);
		m_ListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		m_ListItem.setAdapter(m_ListAdapter);
		m_ListItem.setEmptyView(findViewById(R.id.tv_locate_empty));
		m_ListItem.setOnItemClickListener(this);

		m_BtnClose = (Button) findViewById(R.id.btn_locate_close);
		m_BtnClose.setOnClickListener(this);

		// Position 0 is the label, so spinner position p is ListDestGu index p-1.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(getString(R.string.label_dest_gu));
		for (DataManager.ObjGu gu : mData.ListDestGu) {
			adapter.add(gu.m_Name);
		}
		m_SpGuList = (Spinner) findViewById(R.id.sp_locate_gu);
		m_SpGuList.setAdapter(adapter);
		m_SpGuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any new selection empties the area list first, so areas of the previous district
				// never show under a new one. Picking the label row leaves the list empty and
				// sends no request.
				m_ListAdapter.clear();
				if (position == 0) {
					return;
				}
				// The indicator stays up until event 1028 reaches onEventMessage.
				onShowProgress();
				mSend.sendCmd(1028, mData.ListDestGu.get(position - 1).m_ID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void drawList() {
		m_ListAdapter.clear();
		for (DataManager.ObjArea item : mData.ListDestArea) {
			m_ListAdapter.add(item.m_Name);
		}
		m_ListAdapter.notifyDataSetChanged();
	}

	/**
	 * The name is always replaced. The coordinates are overwritten only once a fix has been
	 * received; before that, mData.Locate keeps its earlier nX and nY.
	 */
	private void setLocate(String name) {
		mData.Locate.Name = name;
		if (mApp.isRecvLocation()) {
			BackgroundService.GpsItem gps = mService.getGpsItem();
			mData.Locate.nX = gps.XPos;
			mData.Locate.nY = gps.YPos;
		}
		mSend.sendLocate();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name is read at tap time and captured as final for the confirm listener, which runs
		// later.
		final String name = m_ListAdapter.getItem(position);
		mApp.onOpenAlert(this, getString(R.string.title_locate_list),
				String.format(getString(R.string.msg_locate_confirm), name),
				getString(R.string.close), getString(R.string.label_locate_ok), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener closes the shared alert itself and clears mApp.m_dlg_def
						// before setLocate finishes this screen.
						mApp.m_dlg_def.dismiss();
						mApp.m_dlg_def = null;
						setLocate(name);
					}
				});
	}

	@Override
	public void onEventMessage(Message msg) {
		// Only 1028 redraws. Every event, 1028 included, still goes on to the base handler
		// afterwards.
		if (msg.what == 1028) {
			drawList();
			onHideProgress();
		}
		super.onEventMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_locate_close) {
			onBackPressed();
		}
	}
}
