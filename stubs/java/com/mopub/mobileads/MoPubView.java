/* Stand-in for com.mopub.mobileads.MoPubView of the MoPub SDK 4.x (not in the repo): the banner view. setAdResponse shows the
 * banner the run gives: an "mraid" ad through an MraidController, any other in an HtmlBannerWebView. */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.common.AdReport;
import com.mopub.mraid.MraidController;
import com.mopub.network.AdResponse;

public class MoPubView extends FrameLayout {
	public MoPubView(Context context) {
		super(context);
	}

	public void setAdResponse(AdResponse adResponse) {
		AdReport adReport = new AdReport(adResponse);
		removeAllViews();
		if ("mraid".equals(adResponse.getAdType())) {
			addView(new MraidController(getContext(), adReport).loadContent(adResponse.getStringBody()));
		} else {
			HtmlBannerWebView webView = new HtmlBannerWebView(getContext(), adReport);
			webView.loadDataWithBaseURL("http://ads.mopub.com/", adResponse.getStringBody(), "text/html", "UTF-8", null);
			addView(webView);
		}
	}
}
