/*
 * Shows a fare table: the user enters a start and a destination, the search sends a PRICELIST HTTP
 * request, and the reply redraws the list from the shared mData.ListPrice. Search runs from the
 * button or from Enter in either field, but only once the destination has at least two characters.
 * A PRICELIST event or message 1023 ends the search the same way: list redrawn, both progress
 * indicators hidden. Tapping a row opens an alert with its start, destination and formatted cost.
 * Each time the screen resumes, the list and both fields are cleared.
 */
package ddriver.qtec.com.ddiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ddriver.qtec.com.ddiver.adapter.AdapterPriceList;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.util.Util;

public class ActivityPriceList extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, IHttpEvent

{

	/**
	 * Base address handed to mHttp.send for the PRICELIST request.
	 */
	private final String PRICE_URL = "https://fares.example/dgr/price/";

	AdapterPriceList m_ListAdapter;

	EditText m_EditStart;
	EditText m_EditDest;

	Button m_BtnSearch;
	Button m_BtnClose;

	/**
	 * Attached only to the destination field, so the start field never affects whether Search is
	 * enabled.
	 */
	public class SearchFieldWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

			/* Search 버튼 활성화 */
			m_BtnSearch.setEnabled(s.length() > 1);

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		/* 정보 초기화 */
		mData.ListPrice.clear();
		m_EditStart.setText("");
		m_EditDest.setText("");

		DrawList();

	}

	@Override
	public void onStop()
	{

		HideKeyBoard();

		super.onStop();
	}

	/* 화면 표시 */
	private void init()
	{
		/* 메인 레이아웃 */
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.screen_price_list);

		onSetTitle("요금표");

		/* 데이터 목록 */
		ListView lv = (ListView) findViewById(R.id.lv_items_price);
		m_ListAdapter = new AdapterPriceList(this);
		lv.setAdapter(m_ListAdapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(this);

		TextView emptyView = (TextView) findViewById(android.R.id.empty);
		lv.setEmptyView(emptyView);

		m_EditStart = (EditText) findViewById(R.id.et_price_start);
		m_EditStart.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				/* Search키에 의한 변경... */
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{

					onSearchPrice();

				}
				return false;
			}
		});

		m_EditDest = (EditText) findViewById(R.id.et_price_dest);
		m_EditDest.addTextChangedListener(new SearchFieldWatcher());
		m_EditDest.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				/* Search키에 의한 변경... */
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{

					onSearchPrice();

				}
				return false;
			}
		});

		m_BtnSearch = (Button) findViewById(R.id.btn_price_search);
		m_BtnSearch.setOnClickListener(this);
		// Stays off until the watcher sees two or more characters in the destination.
		m_BtnSearch.setEnabled(false);

		m_BtnClose = (Button) findViewById(R.id.btn_price_close);
		m_BtnClose.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_price_search:
			onSearchPrice();
			break;

		case R.id.btn_price_close:
			onBackPressed();
			break;

		default:
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int index, long id)
	{
		DataManager.ObjPrice item = m_ListAdapter.getItem(index);

		if (item != null) detail(item);

	}

	/* 목록 표시 */
	public void DrawList()
	{
		// Rebuilt from mData.ListPrice each time; the title then shows the count, e.g. three rows
		// add "[요금 : 3건]".
		m_ListAdapter.clear();

		for (DataManager.ObjPrice item : mData.ListPrice)
			m_ListAdapter.add(item);

		m_ListAdapter.notifyDataSetChanged();

		/* 업데이트 */
		String s = String.format("%s [요금 : %d건]", getString(R.string.title_price_list), m_ListAdapter.getCount());
		onSetTitle(s);

	}

	/* 요금표 조회 */
	private void onSearchPrice()
	{
		String Start = m_EditStart.getText().toString();
		String Dest = m_EditDest.getText().toString();

		// Only the destination is checked; an empty start is still sent.
		if (Dest.length() < 2)
		{
			Toast.makeText(this, "[도착지] 2자 이상 입력하세요!", Toast.LENGTH_SHORT).show();

			m_EditDest.requestFocus();
			return;
		}

		// Shows both the progress dialog and the title-bar spinner; both are cleared in
		// onRevPriceList or on message 1023.
		onShowProgress();

		setProgressBarIndeterminateVisibility(true);

		String strings[] = new String[4];
		strings[0] = "appcode=YOUR_APP_CODE";
		strings[1] = "phone=" + Util.getPhoneNumber(this);
		strings[2] = "start=" + Start;
		strings[3] = "dest=" + Dest;

		mHttp.send(this, Procedure.PRICELIST, PRICE_URL, //
				strings);

		HideKeyBoard();

	}

	/* 상세정보 */
	private void detail(DataManager.ObjPrice item)
	{
		String start, dest, cost;

		start = item.Start;
		dest = item.Dest;
		cost = Util.formatMoney(item.Cost);

		String msg = "";
		msg += "출발:" + start + "\n";
		msg += "도착:" + dest + "\n\n";
		msg += "금액:" + cost + "원";

		mApp.onOpenAlert(this, "요금 상세정보", msg, null);

	}

	@Override
	public void onReceiveEvent(Message msg, Procedure procedure)
	{
		switch (procedure)
		{
		case PRICELIST:
			onRevPriceList(msg);
			break;

		}

	}

	/**
	 * A focused view is needed for its window token; with none, there is no keyboard to hide.
	 */
	public void HideKeyBoard()
	{
		if (getCurrentFocus() == null)
		{
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager
				.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	}

	/* 요금표 처리 */
	private void onRevPriceList(Message msg)
	{
		// The message itself is not read; the list is drawn from mData.ListPrice.
		DrawList();

		setProgressBarIndeterminateVisibility(false);

		onHideProgress();

	}

	@Override
	public void onEventMessage(Message msg)
	{
		switch (msg.what)
		{
		// Same cleanup as onRevPriceList, and the message still goes on to the base class
		// afterwards.
		case 1023: /* 데이터 응답 */
			DrawList();

			setProgressBarIndeterminateVisibility(false);

			onHideProgress();

			break;

		}

		super.onEventMessage(msg);

	}

}
