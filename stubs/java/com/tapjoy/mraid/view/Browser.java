/* Stand-in for com.tapjoy.mraid.view.Browser of the Tapjoy SDK 11.x (not in the repo): the in-app browser an ad opens. It
 * loads its intent's URL in a WebView and follows the links tapped there in the same WebView. */
package com.tapjoy.mraid.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Browser extends Activity {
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
		webView.loadUrl(getIntent().getDataString());
	}
}
