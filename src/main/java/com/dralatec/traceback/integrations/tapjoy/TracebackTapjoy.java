package com.dralatec.traceback.integrations.tapjoy;

public final class TracebackTapjoy extends TapjoyIntegration {

    public static final String INTEGRATION_VERSION = "2.1.4";
    public static final String SDK_MIN_SUPPORTED_VERSION = "11.8.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "11.11.1";
}
