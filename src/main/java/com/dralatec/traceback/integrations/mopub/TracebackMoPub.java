package com.dralatec.traceback.integrations.mopub;

/**
 * Traceback-related utilities for the MoPub integration.
 */
public final class TracebackMoPub extends TracebackMoPub2 {

    public static final String INTEGRATION_VERSION = TracebackMoPub2.INTEGRATION_VERSION;
    public static final String SDK_MIN_SUPPORTED_VERSION = TracebackMoPub2.SDK_MIN_SUPPORTED_VERSION;
    public static final String SDK_MAX_SUPPORTED_VERSION = TracebackMoPub2.SDK_MAX_SUPPORTED_VERSION;

    /**
     * Checks the ad container provided by a MoPub listener callback.
     *
     * @param container the ad container
     * @return {@code true} if the container is valid; {@code false} otherwise
     */
    public static boolean isValid(Object container) {
        return MopubNativeTracker.isNativeAdContainer(container);
    }

}
