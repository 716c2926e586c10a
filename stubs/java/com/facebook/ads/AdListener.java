/* Stand-in for com.facebook.ads.AdListener of Facebook Audience Network (not rebuilt): what an app hears of its ad. */
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onLoggingImpression(Ad ad);

	void onAdClicked(Ad ad);
}
