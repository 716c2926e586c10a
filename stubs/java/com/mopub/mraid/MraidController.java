/* Stand-in for com.mopub.mraid.MraidController of the MoPub SDK 4.x (not in the repo): shows an MRAID ad (an interstitial's in
 * MraidActivity, a banner's in MoPubView): loads the creative in an MraidWebView joined to its MraidBridge. */
package com.mopub.mraid;

import android.content.Context;
import android.webkit.WebView;

import com.mopub.common.AdReport;

public class MraidController {
	private final AdReport mAdReport;
	private final MraidBridge.MraidWebView mMraidWebView;

	public MraidController(Context context, AdReport adReport) {
		mAdReport = adReport;
		mMraidWebView = new MraidBridge.MraidWebView(context);
		new MraidBridge(adReport).attachView(mMraidWebView);
	}

	public WebView loadContent(String html) {
		mMraidWebView.loadDataWithBaseURL("http://ads.mopub.com/", html, "text/html", "UTF-8", null);
		return mMraidWebView;
	}
}
