package com.dralatec.traceback.integrations.mopub;

import android.content.Context;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.TracebackListener;
import com.mopub.common.MoPub;

/**
 * Traceback-related utilities for the MoPub integration.
 * <p>
 * The MoPub integration as the SDK's loader starts it: tracks the MoPub ad classes the app has, and runs the SDK's
 * scripts for MoPub.
 */
public final class TracebackMoPub implements TracebackListener {

    public static final String INTEGRATION_VERSION = "1.0.0";
    /**
     * Returned by getMinSdkVersion and getMaxSdkVersion as the supported MoPub SDK range.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "4.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "4.12.0";

    private final ScriptBridge scriptBridge = new ScriptBridge();

    /**
     * Checks the ad container provided by a MoPub listener callback.
     *
     * @param container the ad container
     * @return {@code true} if the container is valid; {@code false} otherwise
     */
    public static boolean isValid(Object container) {
        return MopubNativeTracker.isNativeAdContainer(container);
    }

    @Override
    public void initialize(Context context) {
        AdClassResolver resolver = AdClassResolver.create();
        boolean interstitial = resolver.isInterstitialPresent();
        boolean banner = resolver.isBannerPresent();
        // The created integrations are not stored here. Each receives this instance.
        if (interstitial) {
            new MoPubInterstitialIntegration(this);
        }
        if (banner) {
            new MoPubBannerIntegration(this);
        }
        // Browser tracking is started whenever interstitial or banner ads exist, even if only one
        // kind is present.
        if (interstitial || banner) {
            new MoPubBrowserIntegration(this);
        }
        if (resolver.isNativePresent()) {
            new MainThreadMopubTracker(this);
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public String getListenerName() {
        return "mopub";
    }

    @Override
    public String getListenerVersion() {
        return INTEGRATION_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return MoPub.SDK_VERSION;
    }

    @Override
    public String getMinSdkVersion() {
        return SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return SDK_MAX_SUPPORTED_VERSION;
    }

    final ScriptBridge getJsContext() {
        return scriptBridge;
    }

    /**
     * Runs a named function of the scripts the SDK holds for MoPub and answers through the callback. The SDK holds none, so
     * each call answers onError, and the caller sends its event without the script's fields.
     */
    static final class ScriptBridge {
        void callFunction(JsCallback callback, String function, String... args) {
            // Every call reports an error, so callers keep only the fields they built themselves.
            callback.onError("No script for " + function);
        }

        String getDetails() {
            return toString();
        }

        @Override
        public String toString() {
            // Included in the error report when a script result cannot be handled.
            return "MoPub scripts (none)";
        }
    }
}
