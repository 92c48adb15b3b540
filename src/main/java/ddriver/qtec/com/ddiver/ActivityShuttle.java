package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * Circulating-vehicle (shuttle) information: the third support site's page, shown in the app.
 * Callers open it only when the site list holds at least three entries.
 */
public class ActivityShuttle extends BaseActivity {

	WebView m_WebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataManager.ObjCabaSite.Item item = mData.CabaSite.list.get(2);
		setContentView(R.layout.screen_shuttle);
		onSetTitle(item.Name);

		m_WebView = (WebView) findViewById(R.id.wv_shuttle);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setDefaultTextEncodingName("UTF-8");
		m_WebView.setWebViewClient(new WebViewClient());
		m_WebView.loadUrl(item.Url);
	}
}
