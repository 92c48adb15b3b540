/*
 * Shows the order's current fare with a won suffix and reads a replacement from the edit field. A
 * valid value is written into the shared order detail (mData, from BaseActivity),
 * mApp.m_bCostChange is raised and the screen closes with RESULT_OK. The cancel button only calls
 * onBackPressed and sets no result here.
 */
package ddriver.qtec.com.ddiver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.user.MyToast;
import ddriver.qtec.com.ddiver.util.Util;

/**
 * Fare change before the done report. OK writes the new fare into the order detail, flags the
 * change for the detail screen and returns RESULT_OK.
 */
public class ActivityCostUpdate extends BaseActivity implements View.OnClickListener {

	TextView m_tv_cost_now;
	EditText m_EditCost;
	Button   m_BtnOk;
	Button   m_BtnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_cost_update);
		onSetTitle(getString(R.string.title_cost_update));

		m_tv_cost_now = (TextView) findViewById(R.id.tv_cost_now);
		m_tv_cost_now.setText(Util.formatMoney(mData.Detail.Cost) + "원");
		m_EditCost = (EditText) findViewById(R.id.et_cost_new);

		m_BtnOk = (Button) findViewById(R.id.btn_cost_ok);
		m_BtnOk.setOnClickListener(this);
		m_BtnCancel = (Button) findViewById(R.id.btn_cost_cancel);
		m_BtnCancel.setOnClickListener(this);
	}

	/**
	 * Empty, non-numeric or beyond-int text fails parsing and becomes 0, so it gets the same toast
	 * as a zero or negative fare and the screen stays open. For example " 15000 " trims to 15000
	 * and is accepted, while "-500" parses but is rejected.
	 */
	private void onCostUpdate() {
		int nCost;
		try {
			nCost = Integer.parseInt(m_EditCost.getText().toString().trim());
		} catch (NumberFormatException e) {
			nCost = 0;
		}
		if (nCost <= 0) {
			MyToast.show(this, getString(R.string.msg_cost_input));
			return;
		}
		// Only a positive value gets this far, so this screen never stores a zero or negative
		// fare.
		mData.Detail.Cost = nCost;
		mApp.m_bCostChange = true;
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cost_ok) {
			onCostUpdate();
		} else if (v.getId() == R.id.btn_cost_cancel) {
			onBackPressed();
		}
	}
}
