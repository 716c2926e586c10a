/* Stand-in for com.mopub.mobileads.HtmlBannerWebView of the MoPub SDK 4.x (not in the repo): the WebView of an HTML banner in
 * a MoPubView. */
package com.mopub.mobileads;

import android.content.Context;

import com.mopub.common.AdReport;

public class HtmlBannerWebView extends BaseHtmlWebView {
	public HtmlBannerWebView(Context context, AdReport adReport) {
		super(context, adReport);
	}
}
