package ddriver.qtec.com.ddiver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Insurer consent page (FLAG 0: design consent, 1: contract consent). The page hands control back
 * through a link of the app's own scheme, which opens ActivityRiderInfo; that screen then finishes
 * this one through WVactivtiy.
 */
public class ActivityWebView extends BaseActivity {

	/** The page that is showing, for ActivityRiderInfo to finish. */
	public static Activity WVactivtiy = null;

	WebView m_WebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WVactivtiy = this;

		setContentView(R.layout.screen_webview);
		boolean bDesign = getIntent().getIntExtra("FLAG", 0) == 0;
		onSetTitle(getString(bDesign ? R.string.title_kb_design_agreement : R.string.title_kb_agreement));

		m_WebView = (WebView) findViewById(R.id.wv_webview);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setDefaultTextEncodingName("UTF-8");
		m_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web pages stay here; any other scheme (the return link) goes to the app that
				// handles it.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
		m_WebView.loadUrl(bDesign ? mData.KB_URL_ITEM_DESIGN.URL : mData.KB_URL_ITEM.URL);
	}
}
