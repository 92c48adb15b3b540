/*
 * Shows an order request as a full-screen translucent dialog that dims what is behind it. The
 * constructor only stores the values and listeners it is given. onCreate inflates the layout,
 * looks up the views, fills in the text, attaches the two listeners and applies the colors last.
 * UpdateTheme reads every cached view field, so it must run after init and the three memo/distance
 * lookups; called earlier it would hit null fields.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;

public class DialogOrderReq extends Dialog {


	private TextView m_tv_smemo = null;
	private TextView m_tv_dmemo = null;
	private TextView m_tv_distance = null;

	private TextView m_tv_dlg_title = null;
	private View m_title_line_view = null;
	private LinearLayout m_lay_dlg_contents = null;
	private TextView m_tv_dlg_fee = null;
	private TextView m_tv_dlg_fee_percent = null;
	private View m_bottom_line_view = null;
	private LinearLayout m_lay_dlg_bottom = null;
	private LinearLayout m_lay_dlg_left = null;
	private LinearLayout m_lay_dlg_right = null;
	private Button m_btn_dlg_cancel = null;
	private Button m_btn_dlg_ok = null;

	private String m_str_smemo;
	private String m_str_dmemo;
	private String m_str_distance;
	private String m_str_cost;
	/**
	 * Only the value 25 shows the percentage label; any other value, including 0, hides it.
	 */
	private int nPercent;
	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;
	/**
	 * 0 selects the first color set in UpdateTheme; every other value selects the second set.
	 */
	private int m_check_theme;

	public DialogOrderReq(Context context, String str_smemo, String str_dmemo, String str_distance, String str_cost, int percent, View.OnClickListener leftListener, View.OnClickListener rightListener, int check_theme) {

		// The platform's translucent, title-less theme means no title bar is drawn and the window
		// background is see-through.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		m_str_smemo = str_smemo;
		m_str_dmemo = str_dmemo;
		m_str_distance = str_distance;
		m_str_cost = str_cost;
		nPercent = percent;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		m_check_theme = check_theme;
	}

	/**
	 * Each view gets one of two resources, picked by m_check_theme == 0. The fee texts reverse the
	 * usual numbering: theme 0 uses order_req_fee_2, and the other theme uses order_req_fee_1 for
	 * the fee and white for the percent.
	 */
	private void UpdateTheme() {
		m_tv_dlg_title.setBackgroundColor(m_check_theme == 0 ? getContext().getResources().getColor(R.color.order_req_top_1) : getContext().getResources().getColor(R.color.order_req_top_2));
		m_tv_dlg_title.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_title_1) : getContext().getResources().getColor(R.color.order_req_title_2));

		m_title_line_view.setBackgroundColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_view_1) : getContext().getResources().getColor(R.color.order_req_view_2));

		m_lay_dlg_contents.setBackgroundColor(m_check_theme == 0? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.black));

		m_tv_smemo.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.black) : getContext().getResources().getColor(R.color.white));
		m_tv_dmemo.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.black) : getContext().getResources().getColor(R.color.white));
		m_tv_distance.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_distance_1) : getContext().getResources().getColor(R.color.order_req_distance_2));
		m_tv_dlg_fee.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_fee_2) : getContext().getResources().getColor(R.color.order_req_fee_1));
		m_tv_dlg_fee_percent.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_fee_2) : getContext().getResources().getColor(R.color.white));

		m_bottom_line_view.setBackgroundColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_view_1) : getContext().getResources().getColor(R.color.order_req_view_3));
		m_lay_dlg_bottom.setBackgroundColor(m_check_theme == 0? getContext().getResources().getColor(R.color.order_req_bottom_1) : getContext().getResources().getColor(R.color.order_req_bottom_2));
		m_lay_dlg_left.setBackground(m_check_theme == 0? getContext().getResources().getDrawable(R.drawable.bg_order_req_cancel) : getContext().getResources().getDrawable(R.drawable.bg_order_req_cancel_2));
		m_btn_dlg_cancel.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.order_req_distance_2));
		m_btn_dlg_ok.setTextColor(m_check_theme == 0? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.black));
	}

	/**
	 * Caches the title, line, content, fee and bottom-bar views. findViewById finds nothing before
	 * setContentView, so init must follow it in onCreate.
	 */
	private void init() {

		m_tv_dlg_title = (TextView) findViewById(R.id.tv_dlg_title);
		m_title_line_view = (View) findViewById(R.id.title_line_view);
		m_lay_dlg_contents = (LinearLayout) findViewById(R.id.lay_dlg_contents);
		m_tv_dlg_fee = (TextView) findViewById(R.id.tv_dlg_fee);
		m_tv_dlg_fee_percent = (TextView) findViewById(R.id.tv_dlg_fee_percent);
		m_bottom_line_view = (View) findViewById(R.id.bottom_line_view);
		m_lay_dlg_bottom = (LinearLayout) findViewById(R.id.lay_dlg_bottom);
		m_lay_dlg_left = (LinearLayout) findViewById(R.id.lay_dlg_left);
		m_lay_dlg_right = (LinearLayout) findViewById(R.id.lay_dlg_right);
		m_btn_dlg_cancel = (Button) findViewById(R.id.btn_dlg_cancel);
		m_btn_dlg_ok = (Button) findViewById(R.id.btn_dlg_ok);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dims whatever lies behind the dialog to half strength.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_order_req);

		init();

		// These three views are looked up here rather than in init, but still after
		// setContentView, so they resolve.
		m_tv_smemo = (TextView) findViewById(R.id.tv_order_req_smemo);
		m_tv_dmemo = (TextView) findViewById(R.id.tv_order_req_dmemo);
		m_tv_distance = (TextView) findViewById(R.id.tv_order_req_distance);

		m_tv_smemo.setText(m_str_smemo);
		m_tv_dmemo.setText(m_str_dmemo);
		m_tv_distance.setText(m_str_distance);
		m_tv_dlg_fee.setText(m_str_cost);

		// With percent 25 the label reads "(25%)". With 0 or 30 it is GONE and takes no layout
		// space.
		if (nPercent == 25) {
			m_tv_dlg_fee_percent.setVisibility(View.VISIBLE);
			m_tv_dlg_fee_percent.setText("(" + nPercent + "%)");
		} else {
			m_tv_dlg_fee_percent.setVisibility(View.GONE);
		}

		// The listeners are set on the buttons found again by id, which are the same views as
		// m_btn_dlg_cancel and m_btn_dlg_ok. A null listener leaves that button with no handler.
		findViewById(R.id.btn_dlg_cancel).setOnClickListener(mLeftClickListener);

		findViewById(R.id.btn_dlg_ok).setOnClickListener(mRightClickListener);

		// Theming runs last because it touches every cached view.
		UpdateTheme();
	}
}
