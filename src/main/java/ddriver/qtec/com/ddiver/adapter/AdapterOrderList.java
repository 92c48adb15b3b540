/*
 * Builds each row of the order list from ObjOrder items, coloring borders, text and highlights by
 * the activity's theme setting and by the ticket result, and showing the distance,
 * destination-memo and cost sections only when the matching config flags are on. getView reuses
 * recycled rows through a ViewItem holder kept as the view tag, then binds in a fixed order so
 * that later background choices replace earlier ones. Tapping a row stores its order on the
 * activity and then opens the order request dialog. getOutSiderCnt counts outsider orders across
 * the whole adapter.
 */
package ddriver.qtec.com.ddiver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.ActivityOrder;
import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;

public class AdapterOrderList extends ArrayAdapter<ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder>
{
	/**
	 * Holder for one row's child views, created once per inflated row and reused when the row is
	 * recycled.
	 */
	public static class ViewItem
	{
		private TextView tv_distance;   //배리 
		private TextView tv_smemo;	//출발지 
		private TextView tv_dmemo;	//목적지 
		private TextView tv_cost;   //콜금액 
		private TextView tv_ctype;	//조건
		private TextView tv_cupontype;   //쿠폰구분
		
		private TextView m_tv_item_order_line;
		private TextView m_tv_item_order_line2;
		private TextView m_tv_item_order_line3;
		private TextView m_tv_item_order_line4;
		
		private TextView m_tv_item_percent_fee;
		
		private LinearLayout m_lay_item_distance;  //배리표시 되는 레이아웃 
		private LinearLayout m_lay_item_cost;      //콜금액 표시되는 레이아웃 

		private ViewItem() {}
	}

	private ActivityOrder mContext = null; 
	private AppManager mApp = null;
	private DataManager mData = null;
	private final LayoutInflater mLayoutInflater;
	
	public AdapterOrderList(Context context, AppManager mgrApp, DataManager mgrData)
	{
		super(context, 0);
		// The context must be an ActivityOrder, or this cast throws ClassCastException; getView
		// reads its mConfig and calls back into it on click.
		mContext = (ActivityOrder) context;
		mLayoutInflater = LayoutInflater.from(context);
		mApp = mgrApp;
		mData = mgrData;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the ArrayAdapter's own item count.
	 */
	public int onRealGetCount()
	{
		return super.getCount();
	}
	
	/**
	 * Walks every item and counts those with bOutsider set; an empty list gives 0.
	 */
	public int getOutSiderCnt()
	{
		int nCnt = 0;
		
		for(int i=0; i<super.getCount(); i++)
		{
			final ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder oItem = getItem(i);
		
			//외곽콜일때 
			if(oItem.bOutsider)
				nCnt++;
		}
		
		return nCnt;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewItem oViewItem = null;	

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.item_order, parent, false);

			// Creates a ViewHolder and store references to the children views
			// we want to bind data to.
			oViewItem = new ViewItem();
			oViewItem.tv_distance = (TextView) convertView.findViewById(R.id.tv_item_distance);
			oViewItem.tv_smemo = (TextView) convertView.findViewById(R.id.tv_item_smemo);
			oViewItem.tv_dmemo = (TextView) convertView.findViewById(R.id.tv_item_dmemo);
			
			oViewItem.tv_cost = (TextView) convertView.findViewById(R.id.tv_item_cost);
			oViewItem.tv_ctype = (TextView) convertView.findViewById(R.id.tv_item_ctype);
			
			oViewItem.tv_cupontype = (TextView) convertView.findViewById(R.id.tv_item_cupontype);
			
			oViewItem.m_tv_item_order_line = (TextView) convertView.findViewById(R.id.tv_item_order_line);
			oViewItem.m_tv_item_order_line2 = (TextView) convertView.findViewById(R.id.tv_item_order_line2);
			oViewItem.m_tv_item_order_line3 = (TextView) convertView.findViewById(R.id.tv_item_order_line3);
			oViewItem.m_tv_item_order_line4 = (TextView) convertView.findViewById(R.id.tv_item_order_line4);
			
			oViewItem.m_lay_item_distance = (LinearLayout) convertView.findViewById(R.id.lay_item_distance);
			oViewItem.m_lay_item_cost = (LinearLayout) convertView.findViewById(R.id.lay_item_cost);
			
			oViewItem.m_tv_item_percent_fee = (TextView) convertView.findViewById(R.id.tv_item_percent_fee);
			
			convertView.setTag(oViewItem);
		}
		else
		{
			// Get the ViewHolder back to get fast access to the TextViews.
			oViewItem = (ViewItem) convertView.getTag();
		}

		// When mData.Ticket.nResult is positive, both alternating backgrounds use the Border0
		// color and the fourth line is shown; otherwise odd rows get Border1, even rows Border0,
		// and the fourth line is hidden. Visibility is set in both branches because a recycled row
		// keeps whatever the last bind left.
		int nBack1 = 0;
		int nBack2 = 0;
		int nHighlight = 0;
		
		if(mData.Ticket.nResult > 0)
		{
			nBack1 = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Border0_Theme_00 : R.color.Order_List_Border0_Theme_01;
			nBack2 = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Border0_Theme_00 : R.color.Order_List_Border0_Theme_01;
			nHighlight = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Highlight_Theme_00 : R.color.Order_List_Highlight_Theme_01;
	
			oViewItem.m_tv_item_order_line4.setVisibility(View.VISIBLE);
			oViewItem.m_tv_item_order_line4.setBackgroundColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.white : R.color.whitegray));
		}
		else
		{
			nBack1 = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Border1_Theme_00 : R.color.Order_List_Border1_Theme_01;
			
			nBack2 = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Border0_Theme_00 : R.color.Order_List_Border0_Theme_01;
			nHighlight = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Highlight_Theme_00 : R.color.Order_List_Highlight_Theme_01;
	
			oViewItem.m_tv_item_order_line4.setVisibility(View.GONE);
		}
		
		// Background used below for rows whose State is 1.
		int nStateHighlight = mContext.mConfig.nTheme == 0 ? R.color.Order_List_Highlight_Theme_02 : R.color.Order_List_Highlight_Theme_03;
		
		
		oViewItem.tv_distance.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.black : R.color.white));
		oViewItem.tv_smemo.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.Order_Memo_Text_Theme_00 : R.color.Order_Memo_Text_Theme_01));
		oViewItem.tv_dmemo.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.Order_Memo_Text_Theme_00 : R.color.Order_Memo_Text_Theme_01));
		
		oViewItem.tv_cost.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.black : R.color.white));
		oViewItem.tv_ctype.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.black : R.color.white));
		oViewItem.tv_cupontype.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.black : R.color.white));
		
		oViewItem.m_tv_item_percent_fee.setTextColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.black : R.color.white));
		
		oViewItem.m_tv_item_order_line.setBackgroundColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.whitegray : R.color.darkgray));
		oViewItem.m_tv_item_order_line2.setBackgroundColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.whitegray : R.color.darkgray));
		oViewItem.m_tv_item_order_line3.setBackgroundColor(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.whitegray : R.color.darkgray));
		
		
		// Stripe choice: position 3 gives 3 % 2 = 1, so nBack1; position 4 gives 0, so nBack2. The
		// state and "+" checks further down can replace this background.
		if (position % 2 > 0)
			convertView.setBackgroundResource(nBack1);
		else
			convertView.setBackgroundResource(nBack2);
		
		final ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder oItem = getItem(position);
		
		//배리 
		String strBarry = null;
		
		// Distance label priority: bCaba gives "--"; otherwise outsider, then free call, then
		// State 1, and only then the distance formatted by GetStrDistance with mData.Locate.nX.
		// For example, an outsider order with State 1 shows "(시,예)".
		if(oItem.bCaba)
			strBarry = "--";
		else
		{
			//외곽오더일때 
			if(oItem.bOutsider)
			{
				//지금상태가 예약일때
				if(oItem.State == 1)
					strBarry = "(시,예)";
				else
					strBarry = "(시)";
			}
			//전화왔을때 
			else if(oItem.bFreeCall)
				strBarry = "(전)";
			//지금상태가 예약일때
			else if(oItem.State == 1)
				strBarry = "(예)";
			else
				strBarry = ActivityOrder.GetStrDistance((int) oItem.Distance, mData.Locate.nX);
		}
		
		if(mContext.mConfig.bOrderDistance)
		{
			oViewItem.m_lay_item_distance.setVisibility(View.VISIBLE);
			
			//조건이랑 배리 
			oViewItem.tv_distance.setText(strBarry);
			
			// CType maps codes 1 to 5 to labels and any other code to an empty string, so the
			// colored span then covers nothing.
			String strText = CType(oItem.CType);
			SpannableStringBuilder oSpannableStringBuilder = new SpannableStringBuilder(strText);
			// SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge does not take on
			// the color.
			oSpannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.Order_Cupon_Text_Theme_02 : R.color.Order_Cupon_Text_Theme_01)), 0, CType(oItem.CType).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
			
			oViewItem.tv_ctype.setText(oSpannableStringBuilder);
		}
		else
			oViewItem.m_lay_item_distance.setVisibility(View.GONE);
		
		if(mContext.mConfig.bOrderDMemo)
		{
			oViewItem.tv_dmemo.setVisibility(View.VISIBLE);
			
			oViewItem.tv_dmemo.setText(WordWrap(oItem.DMemo.toString()));
		}
		else
			oViewItem.tv_dmemo.setVisibility(View.GONE);
		
		if(mContext.mConfig.bOrderCost)
		{
			//콜금액 
			String strCost = oItem.CMemo;
			
			// Inserts a decimal point before the last two characters, so "1234" becomes "12.34".
			// CMemo must be non-null and at least two characters long for these substring bounds
			// to be valid.
			strCost = strCost.substring(0, strCost.length()-2) + "." + strCost.substring(strCost.length()-2, strCost.length()); 
			
			SpannableStringBuilder oSpannableStringBuilder = null; 
			
			if(strCost.contains("+"))
			{
				oSpannableStringBuilder = new SpannableStringBuilder(strCost);
				oSpannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			oViewItem.m_lay_item_cost.setVisibility(View.VISIBLE);
			
			oViewItem.tv_cost.setText((!strCost.contains("+") ? strCost : oSpannableStringBuilder));
			
			// CuponType maps 0 to 4 to labels, with 0 and 2 giving the same label; any other code
			// gives an empty string.
			String strCupontype = CuponType(oItem.Cupontype);
			
			SpannableStringBuilder CuponSpannableStringBuilder = new SpannableStringBuilder(strCupontype);
			CuponSpannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(mContext.mConfig.nTheme == 0 ? R.color.Order_Cupon_Text_Theme_02 : R.color.Order_Cupon_Text_Theme_01)), 0, CuponType(oItem.Cupontype).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
			
			oViewItem.tv_cupontype.setText(CuponSpannableStringBuilder);
		}
		else
			oViewItem.m_lay_item_cost.setVisibility(View.GONE);
		
		// Order matters: the State 1 highlight is applied first, and a "+" in the cost text, read
		// back from tv_cost, overrides it with nHighlight.
		if(oItem.State == 1)
		{
			convertView.setBackgroundResource(nStateHighlight);
		}
			
		if(oViewItem.tv_cost.getText().toString().contains("+"))
			convertView.setBackgroundResource(nHighlight);
		
		// The fee tag is shown only when PercentFee is exactly 25, giving "(25%)"; for any other
		// value the text is empty and the view is hidden.
		String strPercentFee = "";
		
		if(oItem.PercentFee == 25)
			strPercentFee = "(" + oItem.PercentFee  + "%)";
		
		if(oItem.PercentFee == 25)
			oViewItem.m_tv_item_percent_fee.setVisibility(View.VISIBLE);
		else
			oViewItem.m_tv_item_percent_fee.setVisibility(View.GONE);
		
		if(oItem.PercentFee == 25)
		{
			// If building the colored span throws, the plain text is shown instead.
			try
			{
				SpannableStringBuilder oSpannableStringBuilder = new SpannableStringBuilder(strPercentFee);
				int nColor = mContext.mConfig.nTheme == 0 ? Color.parseColor("#e60012") : Color.parseColor("#ffffff");
				oSpannableStringBuilder.setSpan(new ForegroundColorSpan(nColor), strPercentFee.indexOf("("), strPercentFee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				oViewItem.m_tv_item_percent_fee.setText(oSpannableStringBuilder);
			} catch (Exception e)
			{
				oViewItem.m_tv_item_percent_fee.setText(strPercentFee);
			}
		}
		else
			oViewItem.m_tv_item_percent_fee.setText(strPercentFee);
		
		// Text size comes from config and is set on every bind, since recycled rows may carry an
		// older size.
		oViewItem.tv_smemo.setTextSize(mContext.mConfig.nTextSize);
		oViewItem.tv_dmemo.setTextSize(mContext.mConfig.nTextSize);
		
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on.
		oViewItem.tv_smemo.setText(WordWrap(oItem.SMemo.toString()), TextView.BufferType.SPANNABLE);
		
		int nStart = 0;
		int nEnd = 0;
		
		// (업)/(개) 표시 안의 글자에 색상을 입힌다
		Spannable oSpannable = (Spannable) oViewItem.tv_smemo.getText(); 
		
		// Colors the single character inside the first "(개)", or, if that marker is absent, inside
		// "(업)". For "역앞(개)" the marker starts at index 2, so nStart is 3 and nEnd is 4. With
		// neither marker, both stay 0.
		if(oViewItem.tv_smemo.getText().toString().contains("(업)") || oViewItem.tv_smemo.getText().toString().contains("(개)"))
		{
			if(oViewItem.tv_smemo.getText().toString().indexOf("(개)") >= 0)
			{
				nStart = oViewItem.tv_smemo.getText().toString().indexOf("(개)") + 1;
				nEnd = nStart + 1;
			}
			else if(oViewItem.tv_smemo.getText().toString().indexOf("(업)") >= 0)
			{
				nStart = oViewItem.tv_smemo.getText().toString().indexOf("(업)") + 1;
				nEnd = nStart + 1;
			}
		}
		
		// Apply the color span
		oSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Order_Distance_Text_Theme_01)), nStart, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A new listener is set on every bind, replacing the old one, so a recycled row always
		// opens the order it now shows.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mContext.m_ObjOrder = oItem;
				
				mContext.onDlgOrderReq();
			}
		});
		return convertView;
	}
	
	/**
	 * Replaces spaces with no-break spaces, "/" with U+2215 and "-" with the non-breaking hyphen
	 * U+2011, so TextView line wrapping does not split a memo at those characters; for example
	 * "A-B" stays on one line.
	 */
	private String WordWrap(String  strText)
	{
		String strMemo = strText;
		
		strMemo = strMemo.replace(" ", "\u00a0");
		strMemo = strMemo.replace("/", "\u2215");
		strMemo = strMemo.replace("-", "\u2011");
		
		return strMemo;
	}
	
	/**
	 * Maps a condition code to its label, with an empty string for unknown codes.
	 */
	private String CType(int nType)
	{
		String strType = "";
		
		switch(nType)
		{
			case 1 :
				strType = "차량";
				break;
				
			case 2 :
				strType = "앱";
				break;
				
			case 3 :
				strType = "개인";
				break;
				
			case 4 :
				strType = "업소";
				break;
				
			case 5 :
				strType = "영업";
				break;
		}
		
		return strType;
	}
	
	/**
	 * Maps a payment code to its label, with an empty string for unknown codes.
	 */
	private String CuponType(int nType)
	{
		String strType = "";
		
		switch(nType)
		{
			case 0 :
				strType = "현금";
				break;
				
			case 1 :
				strType = "카드";
				break;
				
			case 2 :
				strType = "현금";
				break;
				
			case 3 :
				strType = "마일";
				break;
				
			case 4 :
				strType = "충전";
				break;
				
		}
		
		return strType;
	}
}
