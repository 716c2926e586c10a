/*
 * Stands in for a static view-to-NativeAd map. Every put with a non-null ad also posts a
 * WrapListenerTask for that ad's base ad to the main looper, and the entry is then stored as in a
 * plain WeakHashMap.
 */
package com.dralatec.traceback.integrations.mopub;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;

import java.util.WeakHashMap;

final class TrackingMap extends WeakHashMap {

    private InstallMapHook owner;

    TrackingMap(InstallMapHook owner, WeakHashMap delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public final Object put(Object key, Object value) {
        // Keys must be Views and values NativeAds; other types throw ClassCastException here.
        View view = (View)key;
        NativeAd ad = (NativeAd)value;
        if (ad != null) {
            // Wrapping the listener is posted to the main looper instead of being done
            // inside this call.
            MainThreadMopubTracker tracker = owner.tracker;
            BaseNativeAd baseNativeAd = ad.getBaseNativeAd();
            new Handler(Looper.getMainLooper()).post(new WrapListenerTask(tracker, baseNativeAd));
        }
        return super.put(view, ad);
    }
    
}
