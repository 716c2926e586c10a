package com.mopub.mraid;

/** The tracking SDK's reach into MraidBridge (package-private members): whether the user clicked the ad shown through it. */
public final class TBMraidBridge {
    public static boolean isClicked(MraidBridge bridge) {
        return bridge != null && bridge.isClicked();
    }
}
