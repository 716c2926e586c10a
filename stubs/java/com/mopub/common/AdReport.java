/* Stand-in for com.mopub.common.AdReport of the MoPub SDK 4.x (not in the repo): what the SDK keeps of the ad it shows, the
 * ad server's response. */
package com.mopub.common;

import com.mopub.network.AdResponse;

import java.io.Serializable;

public class AdReport implements Serializable {
	private final AdResponse mAdResponse;

	public AdReport(AdResponse adResponse) {
		mAdResponse = adResponse;
	}
}
