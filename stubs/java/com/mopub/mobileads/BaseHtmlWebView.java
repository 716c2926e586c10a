/* Stand-in for com.mopub.mobileads.BaseHtmlWebView of the MoPub SDK 4.x (not in the repo): the WebView of an HTML ad (the
 * interstitial's in MoPubActivity); its gesture detector tells whether the user clicked it. */
package com.mopub.mobileads;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.mopub.common.AdReport;

public class BaseHtmlWebView extends WebView {
	private final ViewGestureDetector mViewGestureDetector;

	public BaseHtmlWebView(Context context, AdReport adReport) {
		super(context);
		mViewGestureDetector = new ViewGestureDetector(adReport);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mViewGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public boolean wasClicked() {
		return mViewGestureDetector.isClicked();
	}
}
