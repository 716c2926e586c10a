// Stand-in for com.millennialmedia.internal.MMWebView (Millennial Media SDK, not rebuilt): the WebView that shows an ad's
// markup, with its placement, its options (interstitial or not) and the SDK's JavaScript interface (JSBridge).
package com.millennialmedia.internal;

import android.content.Context;
import android.webkit.WebView;

public class MMWebView extends WebView {
	final AdPlacement placement;
	final MMWebViewOptions options;

	MMWebView(Context context, AdPlacement placement, MMWebViewOptions options) {
		super(context);
		this.placement = placement;
		this.options = options;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JSBridge(this).new JSBridgeMraid(), "MmInjectedFunctionsMraid");
	}

	public static final class MMWebViewOptions {
		public boolean interstitial;

		MMWebViewOptions(boolean interstitial) {
			this.interstitial = interstitial;
		}
	}
}
