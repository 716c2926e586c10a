package com.dralatec.traceback.integration;

/** The SDK's build: this one is built with the attribution SDKs' classes, so it names them by class literals. */
public final class Prode {
    public static boolean useDirectReferences() {
        return true;
    }
}
