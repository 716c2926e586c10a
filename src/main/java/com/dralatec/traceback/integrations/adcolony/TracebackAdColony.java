/*
 * Public integration class that adds nothing to TracebackIntegrationBase except constants for its
 * own version and the minimum and maximum supported SDK versions.
 */
package com.dralatec.traceback.integrations.adcolony;

public final class TracebackAdColony
		extends TracebackIntegrationBase {

    public final static String INTEGRATION_VERSION = "3.1.2";
    public final static String SDK_MIN_SUPPORTED_VERSION = "3.0.0";
    public final static String SDK_MAX_SUPPORTED_VERSION = "3.2.1";

    static {
        byte[] bytes = {58, 125, -21, -77, 5, -3, 3, -4, 5, -4, 4, -3, 5, -2, 2, -2};
    }

    public TracebackAdColony() { }

}
