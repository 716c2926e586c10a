// Stand-in for com.millennialmedia.internal.JSBridge (Millennial Media SDK, not rebuilt): the JavaScript interface an
// ad's page calls (window.MmInjectedFunctionsMraid): open a URL, expand the ad into an MMActivity.
package com.millennialmedia.internal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSBridge {
	private final MMWebView webView;

	JSBridge(MMWebView webView) {
		this.webView = webView;
	}

	public final class JSBridgeMraid {
		@JavascriptInterface
		public void open(String args) throws JSONException {
			webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new JSONObject(args).getString("url")))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

		@JavascriptInterface
		public void expand(String args) {
			MMActivity.show(webView.getContext(), webView);
		}
	}
}
