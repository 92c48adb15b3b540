/*
 * Binds statement rows into recycled item_tongjang views. The date and memo are written as text,
 * and the three amounts as plain decimal numbers through String.valueOf, with no money formatting
 * or currency suffix. The click listener is attached only when a row is first inflated and reads
 * nothing from the row's item. Every row therefore starts the same ActivityOrderHistory with no
 * extras, and the date that screen shows comes from state outside this adapter.
 */
package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.ActivityOrderHistory;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * Lists statement rows: date, memo, money in, money out and balance. A row tap opens the daily
 * order counts (ActivityOrderHistory) for the date that the search left in mApp.m_Date.
 */
public class AdapterTongjang extends ArrayAdapter<DataManager.ObjTongjang>
{
	/**
	 * Holds a row's five text views, found once per inflated row and kept in its tag.
	 */
	public static class ViewItem
	{
		TextView tv_date;		//일자
		TextView tv_memo;		//내용
		TextView tv_in;			//입금
		TextView tv_out;		//출금
		TextView tv_balance;	//잔액

		private ViewItem() {}
	}

	private final LayoutInflater mLayoutInflater;

	public AdapterTongjang(Context context)
	{
		super(context, 0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;
		final DataManager.ObjTongjang oItem = getItem(position);

		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_tongjang, parent, false);

			oViewItem = new ViewItem();
			oViewItem.tv_date = (TextView) convertView.findViewById(R.id.tv_item_tongjang_date);
			oViewItem.tv_memo = (TextView) convertView.findViewById(R.id.tv_item_tongjang_memo);
			oViewItem.tv_in = (TextView) convertView.findViewById(R.id.tv_item_tongjang_in);
			oViewItem.tv_out = (TextView) convertView.findViewById(R.id.tv_item_tongjang_out);
			oViewItem.tv_balance = (TextView) convertView.findViewById(R.id.tv_item_tongjang_balance);
			convertView.setTag(oViewItem);

			// Setting this once per inflated row is enough: the handler uses neither position nor
			// item, so a recycled row needs no new listener.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getContext().startActivity(new Intent(getContext(), ActivityOrderHistory.class));
				}
			});
		}
		else
		{
			oViewItem = (ViewItem) convertView.getTag();
		}

		// Set on every bind, since a recycled row may carry the other colour. Odd positions get
		// row1 and even ones row2.
		if (position % 2 > 0)
			convertView.setBackgroundResource(R.color.row1);
		else
			convertView.setBackgroundResource(R.color.row2);

		oViewItem.tv_date.setText(oItem.Date);
		oViewItem.tv_memo.setText(oItem.Memo);
		// Amounts show as raw ints, so 15000 appears as 15000, not 15,000.
		oViewItem.tv_in.setText(String.valueOf(oItem.InMoney));
		oViewItem.tv_out.setText(String.valueOf(oItem.OutMoney));
		oViewItem.tv_balance.setText(String.valueOf(oItem.Balance));

		return convertView;
	}
}
