package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.util.Util;

/**
 * Lists prices by departure and destination, and rows alternate between two background colors.
 */
public class AdapterPriceList extends ArrayAdapter<ddriver.qtec.com.ddiver.manager.DataManager.ObjPrice>
{
	public static class ViewItem
	{
		private TextView tv_text1;	//출발지
		private TextView tv_text2;   //목적지
		private TextView tv_text3;	//금액 

		private ViewItem() {}
	}

	private final LayoutInflater mLayoutInflater;

	/**
	 * Resource id 0 is passed because getView inflates item_price itself.
	 */
	public AdapterPriceList(Context context)
	{
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final ddriver.qtec.com.ddiver.manager.DataManager.ObjPrice oItem = getItem(position);

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_price, parent, false);

			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			oViewItem = new ViewItem();
			oViewItem.tv_text1 = (TextView) convertView.findViewById(R.id.tv_item_smemo);
			oViewItem.tv_text2 = (TextView) convertView.findViewById(R.id.tv_item_dmemo);
			oViewItem.tv_text3 = (TextView) convertView.findViewById(R.id.tv_item_price);
			
			convertView.setTag(oViewItem);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the TextViews.
			oViewItem = (ViewItem) convertView.getTag();
		}

		int nRow1 = R.color.row1;
		int nRow2 = R.color.row2;

		// Odd positions get row1 and even positions get row2. The background is set on every bind
		// since a recycled row keeps its old background.
		if (position % 2 > 0)
			convertView.setBackgroundResource(nRow1);
		else
			convertView.setBackgroundResource(nRow2);

		// Bind the data with the holder.
		oViewItem.tv_text1.setText("출발:" + oItem.Start);
		oViewItem.tv_text2.setText("도착:" + oItem.Dest);
		// The amount goes through Util.formatMoney before the won suffix is appended.
		oViewItem.tv_text3.setText(Util.formatMoney(oItem.Cost) + "원");
		return convertView;
	}
}
