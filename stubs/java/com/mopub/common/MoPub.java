/* Stand-in for com.mopub.common.MoPub of the MoPub SDK 4.x (ad network, not in the repo): the SDK's version. */
package com.mopub.common;

public class MoPub {
	public static final String SDK_VERSION = "4.12.0";
}
