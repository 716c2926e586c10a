/* Stand-in for com.mopub.mobileads.VastTracker of the MoPub SDK 4.x (not in the repo): a tracking URL of a VAST video. */
package com.mopub.mobileads;

import java.io.Serializable;

public class VastTracker implements Serializable {
	private final String mContent;

	public VastTracker(String content) {
		mContent = content;
	}
}
