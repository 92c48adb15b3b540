package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.ActivityOrderHistory;
import ddriver.qtec.com.ddiver.R;

/**
 * Lists past orders, with state, departure, arrival and cost on each row.
 */
public class AdapterOrderHistory extends ArrayAdapter<ddriver.qtec.com.ddiver.manager.DataManager.ObjOrderHistory>
{
	public static class ViewItem
	{
		private TextView tv_order_state;   //상태
		private TextView tv_order_dep;	   //출발지 
		private TextView tv_order_arr;	   //목적지 
		private TextView tv_order_cost;    //비용 

		private ViewItem() {}
	}

	private ActivityOrderHistory mContext = null; 
	private final LayoutInflater mLayoutInflater;

	/**
	 * The context must be an ActivityOrderHistory because it is cast to one here. Any other
	 * context throws ClassCastException.
	 */
	public AdapterOrderHistory(Context context)
	{
		// Resource id 0 is passed because getView inflates item_order_history itself.
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = (ActivityOrderHistory) context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final ddriver.qtec.com.ddiver.manager.DataManager.ObjOrderHistory oItem = getItem(position);
		
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_order_history, parent, false);

			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			oViewItem = new ViewItem();
			
			oViewItem.tv_order_state  = (TextView) convertView.findViewById(R.id.tv_item_order_state);
			oViewItem.tv_order_dep   = (TextView) convertView.findViewById(R.id.tv_item_order_dep);
			oViewItem.tv_order_arr   = (TextView) convertView.findViewById(R.id.tv_item_order_arr);
			oViewItem.tv_order_cost     = (TextView) convertView.findViewById(R.id.tv_item_order_cost);
			
			convertView.setTag(oViewItem);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the TextViews.
			oViewItem = (ViewItem) convertView.getTag();
		}

		// All four texts are set on every bind so a recycled row never shows values from an
		// earlier order.
		oViewItem.tv_order_state.setText(oItem.State);
		oViewItem.tv_order_dep.setText(oItem.Dep);
		oViewItem.tv_order_arr.setText(oItem.Arr);
		// The cost is concatenated as given and followed by the won suffix, so 15000 shows as
		// "15000원".
		oViewItem.tv_order_cost.setText(oItem.Cost + "원");

		
		return convertView;
	}
}
