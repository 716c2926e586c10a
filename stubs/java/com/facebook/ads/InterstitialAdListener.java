/* Stand-in for com.facebook.ads.InterstitialAdListener of Facebook Audience Network (not rebuilt): an AdListener that
 * also hears the interstitial shown and dismissed. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
