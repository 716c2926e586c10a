/* Stand-in for com.mopub.network.AdResponse of the MoPub SDK 4.x (not in the repo): the MoPub ad server's answer for one ad,
 * as the run gives it: ad unit, ad type ("html", "mraid"...), network ("marketplace" for MoPub's own exchange), DSP creative
 * id, the creative's body and the impression and click tracking URLs. */
package com.mopub.network;

import java.io.Serializable;

public class AdResponse implements Serializable {
	private final String mAdUnitId;
	private final String mAdType;
	private final String mNetworkType;
	private final String mDspCreativeId;
	private final String mStringBody;
	private final String mImpressionTrackingUrl;
	private final String mClickTrackingUrl;

	public AdResponse(String adUnitId, String adType, String networkType, String dspCreativeId, String stringBody,
			String impressionTrackingUrl, String clickTrackingUrl) {
		mAdUnitId = adUnitId;
		mAdType = adType;
		mNetworkType = networkType;
		mDspCreativeId = dspCreativeId;
		mStringBody = stringBody;
		mImpressionTrackingUrl = impressionTrackingUrl;
		mClickTrackingUrl = clickTrackingUrl;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public String getAdType() {
		return mAdType;
	}

	public String getNetworkType() {
		return mNetworkType;
	}

	public String getDspCreativeId() {
		return mDspCreativeId;
	}

	public String getStringBody() {
		return mStringBody;
	}

	public String getImpressionTrackingUrl() {
		return mImpressionTrackingUrl;
	}

	public String getClickTrackingUrl() {
		return mClickTrackingUrl;
	}
}
