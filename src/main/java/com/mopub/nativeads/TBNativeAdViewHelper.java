package com.mopub.nativeads;

/** The tracking SDK's reach into MoPub's package-private NativeAdViewHelper, whose static map holds each view's native ad. */
public final class TBNativeAdViewHelper {
    public static Class helperClass() {
        return NativeAdViewHelper.class;
    }
}
