/* Stand-in for com.mopub.nativeads.NativeAdViewHelper of the MoPub SDK 4.x (not in the repo): keeps which native ad each view
 * shows. */
package com.mopub.nativeads;

import android.view.View;

import java.util.WeakHashMap;

class NativeAdViewHelper {
	private static WeakHashMap<View, NativeAd> sNativeAdMap = new WeakHashMap<View, NativeAd>();

	static void setNativeAd(View view, NativeAd nativeAd) {
		sNativeAdMap.put(view, nativeAd);
	}
}
