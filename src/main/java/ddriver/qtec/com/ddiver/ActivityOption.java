/*
 * Shows the app's settings screen from an XML preference resource and copies each change into the
 * ConfigManager item. On create, initData finds each preference by its string key and calls its
 * Set* method with false, which only writes the summary (the floating option also applies its
 * state to the service). When the user changes a value, onSharedPreferenceChanged copies the
 * stored value into the matching field of mConfigItem. It then calls the same Set* method with
 * true, which also shows a toast and, for some options, notifies AppManager. The listener is
 * registered in onResume and removed in onPause, where the config manager is committed.
 */
package ddriver.qtec.com.ddiver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.service.BackgroundService;
import ddriver.qtec.com.ddiver.user.MyToast;

public class ActivityOption extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	ConfigManager mConfigMgr;
	/**
	 * Every Set* method reads this item's fields, and onSharedPreferenceChanged writes them;
	 * onPause commits the manager that handed it out.
	 */
	ConfigManager.Item mConfigItem;
	AppManager mApp;
	
	private CheckBoxPreference m_CkbReOrderView;
	private CheckBoxPreference m_CkbCardOrderView;
	private CheckBoxPreference m_CkbOutsiderOrder;
	private CheckBoxPreference m_CkbReservationOrder;
	
	private ListPreference m_ListSoundOrderAuto;
	private ListPreference m_ListSoundOrderSudong;
	private ListPreference m_ListOrderTextSize;
	private ListPreference m_ListTheme;
	
	private CheckBoxPreference m_CkbOrderDistanceView;
	private CheckBoxPreference m_CkbOrderDMemoView;
	private CheckBoxPreference m_CkbOrderCostView;
	
	private CheckBoxPreference m_CkbSoundAutoFail;
	private CheckBoxPreference m_CkbAutoFailView;
	private CheckBoxPreference m_CkbServerBaechaPopup;
	
	private CheckBoxPreference m_CkbSoundGPS;
	private CheckBoxPreference m_CkbFloating;

	/**
	 * Fetched lazily from AppManager the first time SetFloatingView runs, then reused.
	 */
	BackgroundService mService = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mApp = AppManager.getInstance();
	    mConfigMgr = ConfigManager.getInstance(this);
	    mConfigItem = mConfigMgr.getItem();
	    // Must come before initData, because initData looks up preferences by key in the hierarchy
	    // loaded here; findPreference returns null for a missing key, and the Set* methods would
	    // then fail on setSummary.
	    addPreferencesFromResource(R.xml.preferences);
	    initData();
		
		View decorView = getWindow().getDecorView();
		Window window = getWindow();
		// With the decor no longer fitting system windows, content draws behind the bars, so the
		// inset listener below pads the decor view to compensate.
		WindowCompat.setDecorFitsSystemWindows(window, false);
		ViewCompat.setOnApplyWindowInsetsListener(decorView, ActivityOption::onApplyWindowInsets);

		int uiOptions = decorView.getSystemUiVisibility();
		// These flags ask for dark icons on the status and navigation bars; they are ORed in so
		// existing visibility flags are kept.
		uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
		decorView.setSystemUiVisibility(uiOptions);
		

		decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.order_black));
	}
	
	@Override
	public void onPause() {
		// Commits values gathered while the screen was visible, then stops listening so later
		// preference writes no longer reach this activity.
		mConfigMgr.commit();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    super.onPause();
	}
	
	// Pads the view by the system bar insets
	public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
	    // Only the top and bottom insets are applied; the left and right padding keeps its current
	    // values. The insets are returned unconsumed, so child views still receive them.
	    Insets insetsCompat = insets.getInsets(WindowInsetsCompat.Type.systemBars());
	    v.setPadding(v.getPaddingLeft(), insetsCompat.top,
	            v.getPaddingRight(), insetsCompat.bottom);

	    return insets;
	}
	
	@Override
	public void onResume() {
	    // Paired with the unregister in onPause, so the listener is active only while the screen
	    // is in the foreground.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    super.onResume();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    // Keys are compared with string resources in order, and the first match wins; an unmatched
	    // key is ignored. The boolean defaults (false for the first four options, true for the
	    // rest) apply only when the key is absent from the preferences.
	    if(key.equals(getString(R.string.key_reorder_view))) {
	    	mConfigItem.bReOrderView =  sharedPreferences.getBoolean(key, false);
	    	SetReOrderView(true);
	    }
	    else if(key.equals(getString(R.string.key_card_view))) {
	    	mConfigItem.bCardOrderView =  sharedPreferences.getBoolean(key, false);
	    	SetCardOrderView(true);
	    }
	    else if(key.equals(getString(R.string.key_outsider_order))) {
	    	mConfigItem.bOrderOutsider =  sharedPreferences.getBoolean(key, false);
	    	SetOutsiderOrder(true);
	    }
	    else if(key.equals(getString(R.string.key_reservation_order))) {
	    	mConfigItem.bOrderReservation =  sharedPreferences.getBoolean(key, false);
	    	SetReservationOrder(true);
	    }
	    else if(key.equals(getString(R.string.key_sound_auto))) {
	    	// List preferences store their values as strings, so the value is parsed;
	    	// Integer.valueOf throws NumberFormatException if an entry value is not a decimal
	    	// number. The new index is passed to AppManager.onSoundOrder before the summary is
	    	// refreshed.
	    	String strValue = sharedPreferences.getString(key, "0");
	    	mConfigItem.nSoundAuto = Integer.valueOf(strValue);	    	    
	    	mApp.onSoundOrder(mConfigItem.nSoundAuto);
	    	SetSoundAutoOrder(true);	    	
	    }
	    else if(key.equals(getString(R.string.key_sound_sudong))) {
	    	String strValue = sharedPreferences.getString(key, "0");
	    	mConfigItem.nSoundSudong = Integer.valueOf(strValue);
	    	mApp.onSoundOrder(mConfigItem.nSoundSudong);
	    	SetSoundSudongOrder(true);	    	
	    }
	    else if(key.equals(getString(R.string.key_order_text_size))) {
	    	String strValue = sharedPreferences.getString(key, "0");
	    	mConfigItem.nTextSize = Integer.valueOf(strValue);
	    	SetOrderTextSize(true);
	    }
	    else if(key.equals(getString(R.string.key_theme))) {
	    	String strValue = sharedPreferences.getString(key, "0");
	    	// The stored index is kept as is; SetTheme treats 0 as one label and any other value
	    	// as the other.
	    	mConfigItem.nTheme = Integer.valueOf(strValue);
	    	SetTheme(true);
	    }
	    else if(key.equals(getString(R.string.key_order_distance_view))) {
	    	mConfigItem.bOrderDistance =  sharedPreferences.getBoolean(key, true);
	    	SetOrderDistanceView(true);
	    }
	    else if(key.equals(getString(R.string.key_order_dmemo_view))) {
	    	mConfigItem.bOrderDMemo =  sharedPreferences.getBoolean(key, true);
	    	SetOrderDMemoView(true);
	    }
	    else if(key.equals(getString(R.string.key_order_cost_view))) {
	    	mConfigItem.bOrderCost =  sharedPreferences.getBoolean(key, true);
	    	SetOrderCostView(true);
	    }
	    else if(key.equals(getString(R.string.key_sound_autofail))) {
	    	mConfigItem.bSoundAutoFail =  sharedPreferences.getBoolean(key, true);
	    	SetSoundAutoFail(true);
	    }
	    else if(key.equals(getString(R.string.key_autofail_view))) {
	    	mConfigItem.bViewAutoFail =  sharedPreferences.getBoolean(key, true);
	    	SetAutoFailView(true);
	    }
	    else if(key.equals(getString(R.string.key_serverbaecha_popup))) {
	    	mConfigItem.bServerBaechaPopup =  sharedPreferences.getBoolean(key, true);
	    	SetServerBaechaPopup(true);
	    }
	    else if(key.equals(getString(R.string.key_sound_gps))) {
	    	mConfigItem.bSoundGPS =  sharedPreferences.getBoolean(key, true);
	    	SetSoundGPS(true);
	    }
	    else if(key.equals(getString(R.string.key_floating_view))) {
	    	mConfigItem.bFloating =  sharedPreferences.getBoolean(key, true);
	    	SetFloatingView(true);
	    }
	}
	
	/**
	 * Runs only when an AppManager instance exists. Each preference is looked up by its key, and
	 * its summary is set with isBar false, so opening the screen shows no toasts and makes no
	 * AppManager send calls.
	 */
	private void initData() {	   
	    if( mApp != null){
		    m_CkbReOrderView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_reorder_view));
		    SetReOrderView(false);
		    
		    m_CkbCardOrderView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_card_view));
		    SetCardOrderView(false);
		     
		    m_CkbOutsiderOrder = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_outsider_order));
		    SetOutsiderOrder(false);
		    
		    m_CkbReservationOrder = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_reservation_order));
		    SetReservationOrder(false);
		    
		    m_ListSoundOrderAuto = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_auto));
		    // Places the preference_item_icon layout in the widget slot beside each list
		    // preference.
		    m_ListSoundOrderAuto.setWidgetLayoutResource(R.layout.preference_item_icon);
		    SetSoundAutoOrder(false);
		    
		    m_ListSoundOrderSudong = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_sudong));
		    m_ListSoundOrderSudong.setWidgetLayoutResource(R.layout.preference_item_icon);
		    SetSoundSudongOrder(false);
		    
		    m_ListOrderTextSize = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_text_size));
		    m_ListOrderTextSize.setWidgetLayoutResource(R.layout.preference_item_icon);
		    SetOrderTextSize(false);
		    
		    m_ListTheme = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.key_theme));
		    m_ListTheme.setWidgetLayoutResource(R.layout.preference_item_icon);
		    SetTheme(false);
		    
		    m_CkbOrderDistanceView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_distance_view));
		    SetOrderDistanceView(false);
		    
		    m_CkbOrderDMemoView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_dmemo_view));
		    SetOrderDMemoView(false);
		    
		    m_CkbOrderCostView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_order_cost_view));
		    SetOrderCostView(false);
		    
		    m_CkbSoundAutoFail = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_autofail));
		    SetSoundAutoFail(false);
		    
		    m_CkbAutoFailView = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_autofail_view));
		    SetAutoFailView(false);
		    
		    m_CkbServerBaechaPopup = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_serverbaecha_popup));
		    SetServerBaechaPopup(false);
		    
		    m_CkbSoundGPS = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_sound_gps));
		    SetSoundGPS(false);
		    
		    m_CkbFloating = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.key_floating_view));
		    SetFloatingView(false);	
	    }
	}
	
	/**
	 * Picks one of two summary strings from the flag. When isBar is true (a user change), it
	 * toasts the string and calls the matching AppManager send method; the next three setters
	 * follow the same pattern.
	 */
	private void SetReOrderView(boolean isBar) {
	    String str = mConfigItem.bReOrderView ? "재접수오더 보임" : "재접수오더 숨김";
	    m_CkbReOrderView.setSummary(str);
	    if (isBar) {
	        ViewToast(str);
	        mApp.setSendReOrder();
	    }
	}
		
	private void SetCardOrderView(boolean isBar) {
	    String str = mConfigItem.bCardOrderView ? "카드오더 보임" : "카드오더 숨김";
	    m_CkbCardOrderView.setSummary(str);
	    if (isBar) {
	        ViewToast(str);
	        mApp.setSendCard();
	    }
	}
		
	private void SetOutsiderOrder(boolean isBar) {
	    String str = mConfigItem.bOrderOutsider ? "시외오더 보임" : "시외오더 숨김";
	    m_CkbOutsiderOrder.setSummary(str);
	    if (isBar) {
	        ViewToast(str);
	        mApp.setSendOutSider();
	    }
	}
		
	private void SetReservationOrder(boolean isBar) {
	   String str = mConfigItem.bOrderReservation ? "예약오더 보임" : "예약오더 숨김";
	   m_CkbReservationOrder.setSummary(str);
	   if (isBar) {
		   ViewToast(str);
		   mApp.setSendReservation();
	   }
	}

	/**
	 * entries holds the display labels, and nSoundAuto indexes them. The bound check skips the
	 * update when the index is too large: with 3 entries and nSoundAuto 3, the summary stays
	 * unchanged and no toast is shown.
	 */
	private void SetSoundAutoOrder(boolean isBar) {
		CharSequence[] entries = m_ListSoundOrderAuto.getEntries();
	   
	   if (mConfigItem.nSoundAuto < entries.length) {
			String str = String.format("선택된 소리 : %s", entries[mConfigItem.nSoundAuto]);
			m_ListSoundOrderAuto.setSummary(str);
			if (isBar) {
				ViewToast(str);
			}
		}
	}

	private void SetSoundSudongOrder(boolean isBar) {
		CharSequence[] entries = m_ListSoundOrderSudong.getEntries();
	 
		// Same bounds rule as SetSoundAutoOrder, applied to nSoundSudong.
		if (mConfigItem.nSoundSudong < entries.length) {
			String str = String.format("선택된 소리 : %s", entries[mConfigItem.nSoundSudong]);
			m_ListSoundOrderSudong.setSummary(str);
			if (isBar) {
				ViewToast(str);
			}
		}
	}

	private void SetOrderTextSize(boolean isBar) {
		// The number is shown as stored; for example, nTextSize 2 puts '2 사이즈' in the summary.
		String str = String.format("현재 글자 크기는 '%d 사이즈' 입니다.", mConfigItem.nTextSize);
		m_ListOrderTextSize.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}

	private void SetTheme(boolean isBar) {
	   // Only 0 maps to the first label; every other value, including out-of-range ones, gets the
	   // second.
	   String strType = mConfigItem.nTheme == 0 ? "화이트 테마" : "블랙 테마";
	   String str = "현재 테마는 '" + strType + "' 입니다.";
	   m_ListTheme.setSummary(str);
	   if (isBar) {
		   ViewToast(str);
	   }
	}

	private void SetOrderDistanceView(boolean isBar) {
	   String str = mConfigItem.bOrderDistance ? "거리 표시함" : "거리 표시안함";   
	   m_CkbOrderDistanceView.setSummary(str);
	   if (isBar) {
		   ViewToast(str);
	   }
	}
	
	private void SetOrderDMemoView(boolean isBar) {
		String str = mConfigItem.bOrderDMemo ? "도착지 표시함" : "도착지 표시안함";   
		m_CkbOrderDMemoView.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}

	private void SetOrderCostView(boolean isBar) {
		String str = mConfigItem.bOrderCost ? "요금 표시함" : "요금 표시안함";
		m_CkbOrderCostView.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}
	
	private void SetSoundAutoFail(boolean isBar) {
		String str = mConfigItem.bSoundAutoFail ? "자동배차실패시 소리남" : "자동배차실패시 소리안남";
		m_CkbSoundAutoFail.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}
	
	private void SetAutoFailView(boolean isBar) {
		String str = mConfigItem.bViewAutoFail ? "자동배차실패시 알림" : "자동배차실패시 알림없음";
		m_CkbAutoFailView.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}
	
	private void SetServerBaechaPopup(boolean isBar) {
		String str = mConfigItem.bServerBaechaPopup ? "주변기사 서버배차 알림" : "주변기사 서버배차 알림없음";
		m_CkbServerBaechaPopup.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}
	
	private void SetSoundGPS(boolean isBar) {
		String str = mConfigItem.bSoundGPS ? "GPS변경시 소리남" : "GPS변경시 소리안남";
		m_CkbSoundGPS.setSummary(str);
		if (isBar) {
			ViewToast(str);
		}
	}
	
	// 떠다니는 버튼
	private void SetFloatingView(boolean isBar) {
		// Unlike the other setters, this one applies its state to the service even when isBar is
		// false, so opening the screen re-applies the saved floating-button state.
		String str = mConfigItem.bFloating ? "떠다니는 버튼 보임" : "떠다니는 버튼 숨김";
		m_CkbFloating.setSummary(str);
		if( mService == null ) {
			mService = mApp.getService();
		}
		if(mConfigItem.bFloating) {
			mService.onSetFloatingButton();
		} else {
			mService.RemoveFloatingButton();
		}
		
		if (isBar) {
			ViewToast(str);
		}
	}
	
	private void ViewToast(String message) {
		// Uses the base context for the toast rather than the activity itself.
		MyToast.show(getBaseContext(), message);
	}
}
