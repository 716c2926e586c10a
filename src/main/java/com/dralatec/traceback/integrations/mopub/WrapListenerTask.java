package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.dralatec.traceback.SafeRunnable;

final class WrapListenerTask extends SafeRunnable {

    private MopubNativeTracker outer;

    private BaseNativeAd ad;

    WrapListenerTask(MopubNativeTracker outer, BaseNativeAd ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public final void safeRun() {
        outer.wrapListener(ad);
    }
}
