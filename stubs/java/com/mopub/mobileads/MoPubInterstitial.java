/* Stand-in for com.mopub.mobileads.MoPubInterstitial of the MoPub SDK 4.x (not in the repo): the interstitial ad class, whose
 * presence tells that the app has MoPub interstitials (MoPubActivity and MraidActivity show them). */
package com.mopub.mobileads;

public class MoPubInterstitial {
}
