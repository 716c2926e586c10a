/*
 * Public holder for the integration's version and the range of ad SDK versions it declares support
 * for, 6.4.0 through 6.6.1.
 */
package com.dralatec.traceback.integrations.millennialmedia;

public final class TracebackMillennialMedia extends AdIntegrationBase {

    public static final String INTEGRATION_VERSION = "2.1.1";
    public static final String SDK_MAX_SUPPORTED_VERSION = "6.6.1";
    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";

    static {
        byte[] encodedData = {31, -72, -126, -48, 8, -8, 8, -3, 4, -3, 3, -3, 8, -6, 6, -2};
    }
}
