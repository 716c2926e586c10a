/* Stand-in for com.mopub.nativeads.ImpressionInterface of the MoPub SDK 4.x (not in the repo): a native ad that counts as seen
 * after it has been shown for a time. */
package com.mopub.nativeads;

public interface ImpressionInterface {
	int getImpressionMinTimeViewed();
}
