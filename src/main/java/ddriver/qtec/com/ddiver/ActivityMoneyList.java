package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.view.View;

/**
 * Sales: the report screen limited to its sales views (today, period history and month report),
 * without the statement searches.
 */
public class ActivityMoneyList extends ActivityRiderReport {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		onSetTitle(getString(R.string.title_money_list));
		findViewById(R.id.rb_tongjang_search1).setVisibility(View.GONE);
		findViewById(R.id.rb_tongjang_search2).setVisibility(View.GONE);
	}
}
