/*
 * Binds each area to a recycled item_dest row and shows the check mark when the area's ID matches
 * any of the four destination slots in the shared DataManager. The mark is worked out on every
 * getView from the current slot array, so notifyDataSetChanged after a slot change is enough to
 * refresh the marks.
 */
package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * Lists the areas of the chosen district. An area already in one of the four destination slots
 * (mData.DestItem.mArLocateID) is marked, so the rows are redrawn after a slot changes.
 */
public class AdapterDestList extends ArrayAdapter<DataManager.ObjArea>
{
	public static class ViewItem
	{
		TextView tv_name;	//지역명
		TextView tv_check;	//선택 표시

		private ViewItem() {}
	}

	private final LayoutInflater mLayoutInflater;
	/**
	 * Taken once from DataManager.getInstance(). The slot array is read through it on each bind,
	 * not copied.
	 */
	private DataManager mData;

	public AdapterDestList(Context context)
	{
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
		mData = DataManager.getInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final DataManager.ObjArea oItem = getItem(position);

		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_dest, parent, false);

			oViewItem = new ViewItem();
			oViewItem.tv_name = (TextView) convertView.findViewById(R.id.tv_item_dest_name);
			oViewItem.tv_check = (TextView) convertView.findViewById(R.id.tv_item_dest_check);
			convertView.setTag(oViewItem);
		}
		else
		{
			oViewItem = (ViewItem) convertView.getTag();
		}

		boolean bChosen = false;
		// All four slots are scanned, and a match in any of them marks the row. For example, slots
		// {12, 0, 0, 7} mark areas 12 and 7 only.
		for (int i = 0; i < 4; i++) {
			// 0 marks an empty slot.
			if (mData.DestItem.mArLocateID[i] != 0 && mData.DestItem.mArLocateID[i] == oItem.m_ID)
				bChosen = true;
		}

		if (position % 2 > 0)
			convertView.setBackgroundResource(R.color.row1);
		else
			convertView.setBackgroundResource(R.color.row2);

		oViewItem.tv_name.setText(oItem.m_Name);
		// INVISIBLE rather than GONE keeps the mark's space in the row layout whether or not it
		// shows.
		oViewItem.tv_check.setVisibility(bChosen ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}
}
