/* Stand-in for com.mopub.common.MoPubBrowser of the MoPub SDK 4.x (not in the repo): the in-app browser an ad's click opens.
 * It loads the URL of its intent (extra DESTINATION_URL_KEY) in a WebView and follows the links tapped there in the same
 * WebView. */
package com.mopub.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MoPubBrowser extends Activity {
	public static final String DESTINATION_URL_KEY = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(DESTINATION_URL_KEY));
	}
}
