/*
 * Public integration class that adds nothing to FacebookAdsListener except constants for its own
 * version and for the minimum and maximum supported SDK versions.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class TracebackFacebookAN
		extends FacebookAdsListener {

    public final static String INTEGRATION_VERSION = "2.1.5";
    public final static String SDK_MIN_SUPPORTED_VERSION = "4.22.0";
    public final static String SDK_MAX_SUPPORTED_VERSION = "4.26.1";

    static {
        byte[] bytes = {4, -53, -112, 10, -4, 3, -3, 7, -6, 4, 4, -8, 3, -6, 4, 0, -4, 2};
    }

    public TracebackFacebookAN() { }

}
