package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;

/**
 * Lists notices with one title per row, and rows alternate between two background colors.
 */
public class AdapterNoticeList extends ArrayAdapter<ddriver.qtec.com.ddiver.manager.DataManager.ObjNotice>
{
	public static class ViewItem
	{
		TextView tv_text;

		private ViewItem() {}
	}

	private final LayoutInflater mLayoutInflater;

	/**
	 * Resource id 0 is passed because getView inflates item_notice itself and never uses the
	 * ArrayAdapter default layout.
	 */
	public AdapterNoticeList(Context context)
	{
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final ddriver.qtec.com.ddiver.manager.DataManager.ObjNotice oItem = getItem(position);

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_notice, parent, false);

			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			oViewItem = new ViewItem();
			oViewItem.tv_text = (TextView) convertView.findViewById(R.id.tv_item_notice);
			convertView.setTag(oViewItem);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the TextViews.
			oViewItem = (ViewItem) convertView.getTag();
		}

		int nRow1 = R.color.row1;
		int nRow2 = R.color.row2;

		// Odd positions get row1 and even positions get row2, so positions 0 and 2 use row2. The
		// background is set on every bind because a recycled row keeps its last background.
		if (position % 2 > 0)
			convertView.setBackgroundResource(nRow1);
		else
			convertView.setBackgroundResource(nRow2);
		
		// 텍스트 스크롤을 위해서는 setSelected가 필요하다.
		oViewItem.tv_text.setText(oItem.m_Title);
		oViewItem.tv_text.setSelected(true);

		return convertView;
	}
}
