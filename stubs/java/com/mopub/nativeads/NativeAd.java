/* Stand-in for com.mopub.nativeads.NativeAd of the MoPub SDK 4.x (not in the repo): a native ad of an ad unit as the app
 * places it: the network's BaseNativeAd, and the impression and click trackers MoPub fires for it (the network's). prepare
 * places it in a view. */
package com.mopub.nativeads;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class NativeAd {
	private final String mAdUnitId;
	private final BaseNativeAd mBaseNativeAd;
	private final Set<String> mImpressionTrackers;
	private final Set<String> mClickTrackers;
	private boolean mRecordedImpression;
	private boolean mIsClicked;

	public NativeAd(String adUnitId, BaseNativeAd baseNativeAd) {
		mAdUnitId = adUnitId;
		mBaseNativeAd = baseNativeAd;
		mImpressionTrackers = new HashSet<String>(baseNativeAd.getImpressionTrackers());
		mClickTrackers = new HashSet<String>(baseNativeAd.getClickTrackers());
		baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
			@Override
			public void onAdImpressed() {
				mRecordedImpression = true;
			}

			@Override
			public void onAdClicked() {
				mIsClicked = true;
			}
		});
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public BaseNativeAd getBaseNativeAd() {
		return mBaseNativeAd;
	}

	public void prepare(View view) {
		NativeAdViewHelper.setNativeAd(view, this);
		mBaseNativeAd.prepare(view);
	}
}
