package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.service.BackgroundService;
import ddriver.qtec.com.ddiver.util.Util;

import java.util.Locale;

/**
 * The driver's position as text: the last fix of the location service and the location the
 * server knows. Refresh asks for a new fix; the view is redrawn when the server answers a position.
 */
public class ActivityMyLocate extends BaseActivity implements View.OnClickListener {

	TextView m_tv_gps;
	TextView m_tv_name;
	TextView m_tv_locate;
	Button   m_BtnRefresh;
	Button   m_BtnClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_my_locate);
		onSetTitle(getString(R.string.title_my_locate));

		m_tv_gps = (TextView) findViewById(R.id.tv_my_locate_gps);
		m_tv_name = (TextView) findViewById(R.id.tv_my_locate_name);
		m_tv_locate = (TextView) findViewById(R.id.tv_my_locate_pos);

		m_BtnRefresh = (Button) findViewById(R.id.btn_my_locate_refresh);
		m_BtnRefresh.setOnClickListener(this);
		m_BtnClose = (Button) findViewById(R.id.btn_my_locate_close);
		m_BtnClose.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		drawLocate();
	}

	private static String formatPos(int x, int y) {
		return String.format(Locale.US, "%.6f, %.6f", Util.getLatitude(y), Util.getLongitude(x));
	}

	private void drawLocate() {
		BackgroundService.GpsItem gps = mService.getGpsItem();
		// Before the first fix, and while no location is set (nX 0), there is no position to show.
		m_tv_gps.setText(mApp.isRecvLocation()
				? (gps.bGps ? "GPS" : getString(R.string.label_my_locate_network)) + "\n" + formatPos(gps.XPos, gps.YPos)
				: getString(R.string.label_my_locate_none));
		m_tv_name.setText(mData.Locate.Name);
		m_tv_locate.setText(mData.Locate.nX != 0 ? formatPos(mData.Locate.nX, mData.Locate.nY) : getString(R.string.label_my_locate_none));
	}

	@Override
	public void onEventMessage(Message msg) {
		if (msg.what == 3500 || msg.what == 3501) {
			drawLocate();
		}
		super.onEventMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_my_locate_refresh) {
			mApp.requestLocationUpdate();
			drawLocate();
		} else if (v.getId() == R.id.btn_my_locate_close) {
			onBackPressed();
		}
	}
}
