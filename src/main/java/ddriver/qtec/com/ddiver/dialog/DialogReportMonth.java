/*
 * Lets the user pick a year from 1990 up to the current year, then returns it. OK puts the value
 * in the result intent under the key_report_year string, with RESULT_OK. Cancel only finishes.
 * onCreate sets the layout before Init, because Init looks up views in it.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import ddriver.qtec.com.ddiver.BaseActivity;
import ddriver.qtec.com.ddiver.R;

import java.util.Calendar;

public class DialogReportMonth extends BaseActivity {

	private int mYear = 0;

	private NumberPicker m_nb_year;

	private void Init() {
		mYear = Calendar.getInstance().get(Calendar.YEAR);

		m_nb_year = (NumberPicker) findViewById(R.id.nb_year);
		m_nb_year.setMinValue(1990);
		m_nb_year.setMaxValue(mYear);
		m_nb_year.setValue(mYear);
		// With wrapping off, scrolling stops at 1990 and at the current year instead of cycling
		// round.
		m_nb_year.setWrapSelectorWheel(false);

		findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				finish();
			}
		});

		findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				// Sends the year as an int extra, for example 2020, and no month value.
				i.putExtra(getString(R.string.key_report_year), m_nb_year.getValue());
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_report_month);

		Init();
	}
}
