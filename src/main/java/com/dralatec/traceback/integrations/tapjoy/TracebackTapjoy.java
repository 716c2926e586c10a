package com.dralatec.traceback.integrations.tapjoy;

public final class TracebackTapjoy extends TapjoyIntegration {
}
