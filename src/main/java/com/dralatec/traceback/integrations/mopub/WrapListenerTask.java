/*
 * Runnable that TrackingMap posts to the main looper; when run, it hands one base ad to
 * MopubNativeTracker.wrapListener, which does the wrapping and reports its own errors.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.SafeRunnable;

final class WrapListenerTask extends SafeRunnable {

    private MopubNativeTracker tracker;

    private BaseNativeAd ad;

    WrapListenerTask(MopubNativeTracker tracker, BaseNativeAd ad) {
        this.tracker = tracker;
        this.ad = ad;
    }

    @Override
    public final void safeRun() {
        tracker.wrapListener(ad);
    }
}
