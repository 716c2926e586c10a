/* Stand-in for com.mopub.nativeads.StaticNativeAd of the MoPub SDK 4.x (not in the repo): a native ad with fixed assets. Once
 * placed in a view it counts as seen after getImpressionMinTimeViewed() ms, and a click on the view is its click. */
package com.mopub.nativeads;

import android.view.View;

public class StaticNativeAd extends BaseNativeAd implements ImpressionInterface {
	private static final int IMPRESSION_MIN_TIME_VIEWED = 1000;

	@Override
	public int getImpressionMinTimeViewed() {
		return IMPRESSION_MIN_TIME_VIEWED;
	}

	@Override
	void prepare(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyAdClicked();
			}
		});
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyAdImpressed();
			}
		}, IMPRESSION_MIN_TIME_VIEWED);
	}
}
