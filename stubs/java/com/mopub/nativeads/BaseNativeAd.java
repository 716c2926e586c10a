/* Stand-in for com.mopub.nativeads.BaseNativeAd of the MoPub SDK 4.x (not in the repo): a native ad of one network, with the
 * network's impression and click trackers; it tells its NativeEventListener when it was seen and when it was clicked. */
package com.mopub.nativeads;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseNativeAd {
	public interface NativeEventListener {
		void onAdImpressed();

		void onAdClicked();
	}

	private NativeEventListener mNativeEventListener;
	private final Set<String> mImpressionTrackers = new HashSet<String>();
	private final Set<String> mClickTrackers = new HashSet<String>();

	public void setNativeEventListener(NativeEventListener nativeEventListener) {
		mNativeEventListener = nativeEventListener;
	}

	public void addImpressionTracker(String url) {
		mImpressionTrackers.add(url);
	}

	public void addClickTracker(String url) {
		mClickTrackers.add(url);
	}

	Set<String> getImpressionTrackers() {
		return mImpressionTrackers;
	}

	Set<String> getClickTrackers() {
		return mClickTrackers;
	}

	/** Watches the view the ad is placed in. */
	abstract void prepare(View view);

	final void notifyAdImpressed() {
		mNativeEventListener.onAdImpressed();
	}

	final void notifyAdClicked() {
		mNativeEventListener.onAdClicked();
	}
}
