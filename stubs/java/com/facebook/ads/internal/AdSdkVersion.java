/* Stand-in for com.facebook.ads.internal.AdSdkVersion of Facebook Audience Network (not rebuilt): the SDK's version. */
package com.facebook.ads.internal;

public final class AdSdkVersion {
	public static final String BUILD = "4.26.1";
}
