package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ddriver.qtec.com.ddiver.user.MyToast;

/**
 * New call form: the driver registers a call taken on the spot, with its start and destination.
 * Like the support request, it is sent once and the screen closes without waiting for a reply.
 */
public class ActivitySiteCall extends BaseActivity implements View.OnClickListener {

	EditText m_EditSMemo;
	EditText m_EditDMemo;
	Button   m_BtnAdd;
	Button   m_BtnClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_site_call);
		onSetTitle(getString(R.string.title_site_call));

		m_EditSMemo = (EditText) findViewById(R.id.et_site_smemo);
		m_EditDMemo = (EditText) findViewById(R.id.et_site_dmemo);
		m_BtnAdd = (Button) findViewById(R.id.btn_site_add);
		m_BtnAdd.setOnClickListener(this);
		m_BtnClose = (Button) findViewById(R.id.btn_site_close);
		m_BtnClose.setOnClickListener(this);
	}

	private void onSiteCall() {
		String sMemo = m_EditSMemo.getText().toString().trim();
		String dMemo = m_EditDMemo.getText().toString().trim();
		if (sMemo.length() < 2 || dMemo.length() < 2) {
			MyToast.show(this, getString(R.string.msg_site_call_input));
			return;
		}
		mSend.sendSiteCall(sMemo, dMemo);
		mApp.setToast(getString(R.string.msg_site_call_send));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_site_add) {
			onSiteCall();
		} else if (v.getId() == R.id.btn_site_close) {
			onBackPressed();
		}
	}
}
