package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.view.View;

/**
 * Statement lookup: the report screen limited to its two statement searches, with the same date
 * range rules.
 */
public class ActivityTongjangList extends ActivityRiderReport {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		onSetTitle(getString(R.string.title_tongjang_list));
		findViewById(R.id.rb_rider_report).setVisibility(View.GONE);
		findViewById(R.id.rb_rider_before_report).setVisibility(View.GONE);
		findViewById(R.id.rb_rider_report_month).setVisibility(View.GONE);
	}

	/**
	 * Searches like the statement tab on every resume, after this screen has become current, so
	 * the reply reaches it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onClick(findViewById(Type == ORDERHISTORY ? R.id.rb_tongjang_search1 : R.id.rb_tongjang_search2));
	}
}
