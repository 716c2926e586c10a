/* Stand-in for com.mopub.mobileads.MoPubActivity of the MoPub SDK 4.x (not in the repo): the activity of an HTML interstitial,
 * showing the creative in a BaseHtmlWebView. */
package com.mopub.mobileads;

import android.view.View;

import com.mopub.common.AdReport;

public class MoPubActivity extends BaseInterstitialActivity {
	@Override
	View getAdView(AdReport adReport, String html) {
		BaseHtmlWebView webView = new BaseHtmlWebView(this, adReport);
		webView.loadDataWithBaseURL("http://ads.mopub.com/", html, "text/html", "UTF-8", null);
		return webView;
	}
}
