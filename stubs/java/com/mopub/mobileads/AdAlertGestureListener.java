/* Stand-in for com.mopub.mobileads.AdAlertGestureListener of the MoPub SDK 4.x (not in the repo): the listener of an ad view's
 * gestures, which keeps the AdReport of the ad to report. */
package com.mopub.mobileads;

import com.mopub.common.AdReport;

public class AdAlertGestureListener {
	private final AdReport mAdReport;

	AdAlertGestureListener(AdReport adReport) {
		mAdReport = adReport;
	}
}
