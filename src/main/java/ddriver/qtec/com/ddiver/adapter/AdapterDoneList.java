package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.network.SendManager;

/**
 * Lists the driver's own orders (mData.ListDone): state, start, destination and cost. Orders in
 * state 4 or 5 are still running, 6 is done and 7 cancelled. A row tap asks the server for that
 * order's detail (command 5).
 */
public class AdapterDoneList extends ArrayAdapter<DataManager.ObjOrder>
{
	public static class ViewItem
	{
		TextView tv_state;	//상태
		TextView tv_dep;	//출발지
		TextView tv_arr;	//목적지
		TextView tv_cost;	//요금

		private ViewItem() {}
	}

	private final LayoutInflater mLayoutInflater;

	public AdapterDoneList(Context context, DataManager mgrData)
	{
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final DataManager.ObjOrder oItem = getItem(position);

		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_done, parent, false);

			oViewItem = new ViewItem();
			oViewItem.tv_state = (TextView) convertView.findViewById(R.id.tv_item_done_state);
			oViewItem.tv_dep = (TextView) convertView.findViewById(R.id.tv_item_done_dep);
			oViewItem.tv_arr = (TextView) convertView.findViewById(R.id.tv_item_done_arr);
			oViewItem.tv_cost = (TextView) convertView.findViewById(R.id.tv_item_done_cost);
			convertView.setTag(oViewItem);
		}
		else
		{
			oViewItem = (ViewItem) convertView.getTag();
		}

		boolean bRun = oItem.State == 4 || oItem.State == 5;
		if (bRun)
			convertView.setBackgroundResource(R.color.Order_List_Highlight_Theme_00);
		else if (position % 2 > 0)
			convertView.setBackgroundResource(R.color.row1);
		else
			convertView.setBackgroundResource(R.color.row2);

		oViewItem.tv_state.setText(bRun ? R.string.label_done_state_run
				: oItem.State == 7 ? R.string.label_done_state_cancel : R.string.label_done_state_done);
		oViewItem.tv_dep.setText(oItem.SMemo);
		oViewItem.tv_arr.setText(oItem.DMemo);
		oViewItem.tv_cost.setText((oItem.Cost + oItem.CostCoAdd + oItem.CostCuAdd) + "원");

		// A new listener is set on every bind so a recycled row asks for the order it now shows.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SendManager.getInstance().sendCmd(5, oItem.OrderID, 0);
			}
		});
		return convertView;
	}
}
