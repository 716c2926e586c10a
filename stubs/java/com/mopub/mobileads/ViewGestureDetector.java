/* Stand-in for com.mopub.mobileads.ViewGestureDetector of the MoPub SDK 4.x (not in the repo): watches the touches on an ad
 * view; a touch lifted off the view is the user's click. */
package com.mopub.mobileads;

import android.view.MotionEvent;

import com.mopub.common.AdReport;

public class ViewGestureDetector {
	private final AdAlertGestureListener mAdAlertGestureListener;
	private boolean mUserClick;

	ViewGestureDetector(AdReport adReport) {
		mAdAlertGestureListener = new AdAlertGestureListener(adReport);
	}

	void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mUserClick = true;
		}
	}

	boolean isClicked() {
		return mUserClick;
	}
}
