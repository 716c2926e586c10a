// Stand-in for the InMobi SDK's ad WebView (not rebuilt): shows an AdContainer's HTML markup; its JavaScript interface
// window.mraid opens a URL in the in-app browser or expands the ad into InMobiAdActivity.
package com.inmobi.rendering;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.inmobi.ads.AdContainer;

public class AdWebView extends WebView {
	final AdContainer adContainer;

	public AdWebView(Context context, AdContainer adContainer) {
		super(context);
		this.adContainer = adContainer;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Mraid(), "mraid");
		loadDataWithBaseURL("https://i.inmobi.com/", adContainer.adUnit.markup, "text/html", "UTF-8", null);
	}

	public final class Mraid {
		@JavascriptInterface
		public void open(String url) {
			InMobiAdActivity.openBrowser(getContext(), url);
		}

		@JavascriptInterface
		public void expand() {
			InMobiAdActivity.show(getContext(), adContainer);
		}
	}
}
