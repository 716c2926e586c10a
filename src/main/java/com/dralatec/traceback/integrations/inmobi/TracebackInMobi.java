/*
 * Holds the integration's public version constants for the InMobi listener, whose equal minimum
 * and maximum name one supported SDK version.
 */
package com.dralatec.traceback.integrations.inmobi;

public final class TracebackInMobi extends InMobiTracebackListener {
    public static final String INTEGRATION_VERSION = "1.0.0";

    public static final String SDK_MIN_SUPPORTED_VERSION = "7.0.0";

    public static final String SDK_MAX_SUPPORTED_VERSION = "7.0.0";

    static {
        byte[] encodedBytes = {119, 104, -125, 6, 0, 5, 1, 5, -6, 5, 1, 5};
    }
}
