package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.ActivityRiderReport;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.util.Util;

//월정산 현황 어댑터
public class AdapterReportMonth extends ArrayAdapter<ddriver.qtec.com.ddiver.manager.DataManager.ObjMonthReport.Item>
{
	/**
	 * Holds one row's six text views, one for each field of a monthly report item.
	 */
	public static class ViewItem
	{
		private TextView tv_month;			//.MONTH,
		private TextView tv_cnt;			//.CNT,
		private TextView tv_cost;			//.COST,
		private TextView tv_receipts;   	//.RECEIPTS,
		private TextView tv_programfee;		//.PROGRAMFEE,
		private TextView tv_bohumfee;		//.BOHUMFEE

		private ViewItem() {}
	}
	
	private ActivityRiderReport mContext = null; 
	private final LayoutInflater mLayoutInflater;

	/**
	 * The context must be an ActivityRiderReport because it is cast to one. Any other context
	 * throws ClassCastException.
	 */
	public AdapterReportMonth(Context context)
	{
		// Resource id 0 is passed because getView inflates item_report_month itself.
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (ActivityRiderReport) context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		// convertView is the view to update 
		final ddriver.qtec.com.ddiver.manager.DataManager.ObjMonthReport.Item oItem = getItem(position);

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_report_month, parent, false);

			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			oViewItem = new ViewItem();
			
			oViewItem.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			
			oViewItem.tv_cnt = (TextView) convertView.findViewById(R.id.tv_cnt);
			oViewItem.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
			// The layout id is spelled tv_receiptes, which differs from the field name, so a
			// rename must match the layout.
			oViewItem.tv_receipts = (TextView) convertView.findViewById(R.id.tv_receiptes);
			oViewItem.tv_programfee = (TextView) convertView.findViewById(R.id.tv_programfee);
			oViewItem.tv_bohumfee = (TextView) convertView.findViewById(R.id.tv_bohumfee);
			
			convertView.setTag(oViewItem);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the TextViews.
			oViewItem = (ViewItem) convertView.getTag();
		}

	
		// Bind the data with the holder.
		oViewItem.tv_month.setText(oItem.MONTH);
		
		// String.valueOf ensures setText gets text rather than a bare int, which setText would
		// read as a string resource id.
		oViewItem.tv_cnt.setText(String.valueOf(oItem.CNT));	
		// All four money columns go through Util.formatMoney so they are formatted alike.
		oViewItem.tv_cost.setText(Util.formatMoney(oItem.COST));		
		oViewItem.tv_receipts.setText(Util.formatMoney(oItem.RECEIPTS));	
		oViewItem.tv_programfee.setText(Util.formatMoney(oItem.PROGRAMFEE));	
		oViewItem.tv_bohumfee.setText(Util.formatMoney(oItem.BOHUMFEE));	
		
		return convertView;
	}
}
