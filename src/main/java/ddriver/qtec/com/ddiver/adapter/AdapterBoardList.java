/*
 * Inflates item_board rows and reuses them through the holder kept in each row's tag, so
 * findViewById runs only when a row is first created. Each bind sets the title and writer text and
 * an alternating background.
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
 * Lists board posts with the title and the writer on each row. Row taps are handled by the screen.
 */
public class AdapterBoardList extends ArrayAdapter<DataManager.ObjBoard>
{
	/**
	 * Holds a row's text views. It is built once per inflated row and stored as that row's tag.
	 */
	public static class ViewItem
	{
		TextView tv_title;	//제목
		TextView tv_name;	//작성자

		private ViewItem() {}
	}

	private final LayoutInflater mLayoutInflater;

	public AdapterBoardList(Context context)
	{
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final DataManager.ObjBoard oItem = getItem(position);

		// A null convertView means there is no row to recycle, so one is inflated with
		// attachToRoot false and the ListView adds it.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_board, parent, false);

			oViewItem = new ViewItem();
			oViewItem.tv_title = (TextView) convertView.findViewById(R.id.tv_item_board_title);
			oViewItem.tv_name = (TextView) convertView.findViewById(R.id.tv_item_board_name);
			convertView.setTag(oViewItem);
		}
		else
		{
			oViewItem = (ViewItem) convertView.getTag();
		}

		// Odd positions get row1 and even ones row2 (position 0 is row2, 1 is row1). The colour is
		// set on every bind because a recycled row may carry the other one.
		if (position % 2 > 0)
			convertView.setBackgroundResource(R.color.row1);
		else
			convertView.setBackgroundResource(R.color.row2);

		oViewItem.tv_title.setText(oItem.m_Title);
		oViewItem.tv_name.setText(oItem.m_Name);

		return convertView;
	}
}
