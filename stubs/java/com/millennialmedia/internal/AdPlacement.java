// Stand-in for com.millennialmedia.internal.AdPlacement (Millennial Media SDK, not rebuilt): a placement that plays the
// next item of its PlayList and shows the markup the run gives, as an interstitial (MMActivity) or inline (a banner
// MMWebView the host adds to its layout).
package com.millennialmedia.internal;

import android.content.Context;

public class AdPlacement {
	public final String placementId;
	final PlayList playList;
	private CreativeInfo creativeInfo;

	public AdPlacement(String placementId, PlayList playList) {
		this.placementId = placementId;
		this.playList = playList;
	}

	public CreativeInfo getCreativeInfo() {
		return creativeInfo;
	}

	public void showInterstitial(Context context, String markup) {
		MMActivity.show(context, load(context, markup, true));
	}

	public MMWebView showInline(Context context, String markup) {
		return load(context, markup, false);
	}

	private MMWebView load(Context context, String markup, boolean interstitial) {
		creativeInfo = playList.next().creativeInfo;
		MMWebView webView = new MMWebView(context, this, new MMWebView.MMWebViewOptions(interstitial));
		webView.loadDataWithBaseURL("https://ads.millennialmedia.com/", markup, "text/html", "UTF-8", null);
		return webView;
	}

	public static final class CreativeInfo {
		private final String creativeId;
		private final String demandSource;

		CreativeInfo(String creativeId, String demandSource) {
			this.creativeId = creativeId;
			this.demandSource = demandSource;
		}

		public String getCreativeId() {
			return creativeId;
		}

		public String getDemandSource() {
			return demandSource;
		}
	}
}
