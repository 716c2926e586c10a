/* Stand-in for com.facebook.ads.AdView of Facebook Audience Network (not rebuilt): a banner for a placement showing the
 * markup the run serves (no ad server here) in a WebView; an fbad:// link followed in the page is the ad's click, told
 * to the AdListener, and opens the link as AudienceNetworkActivity does. */
package com.facebook.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	private final String placementId;
	private AdListener adListener;

	public AdView(Context context, String placementId) {
		super(context);
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Shows the banner's markup. */
	public void loadAd(String markup) {
		WebView page = new WebView(getContext());
		page.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("fbad://")) {
					if (adListener != null) {
						adListener.onAdClicked(AdView.this);
					}
					AudienceNetworkActivity.open(getContext(), url);
				}
				return true;
			}
		});
		page.loadDataWithBaseURL("https://www.facebook.com/", markup, "text/html", "utf-8", null);
		addView(page);
		if (adListener != null) {
			adListener.onAdLoaded(this);
		}
	}
}
