/* Stand-in for com.mopub.mobileads.VastVideoConfig of the MoPub SDK 4.x (not in the repo): a VAST video ad as the run gives it:
 * its impression trackers, click-through URL, DSP creative id, media file URL, and whether it is a rewarded video. */
package com.mopub.mobileads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastVideoConfig implements Serializable {
	private final ArrayList<VastTracker> mImpressionTrackers;
	private final String mClickThroughUrl;
	private final String mDspCreativeId;
	private final String mNetworkMediaFileUrl;
	private final boolean mIsRewardedVideo;

	public VastVideoConfig(List<VastTracker> impressionTrackers, String clickThroughUrl, String dspCreativeId,
			String networkMediaFileUrl, boolean isRewardedVideo) {
		mImpressionTrackers = new ArrayList<VastTracker>(impressionTrackers);
		mClickThroughUrl = clickThroughUrl;
		mDspCreativeId = dspCreativeId;
		mNetworkMediaFileUrl = networkMediaFileUrl;
		mIsRewardedVideo = isRewardedVideo;
	}

	public List<VastTracker> getImpressionTrackers() {
		return mImpressionTrackers;
	}

	public String getClickThroughUrl() {
		return mClickThroughUrl;
	}

	public String getDspCreativeId() {
		return mDspCreativeId;
	}

	public String getNetworkMediaFileUrl() {
		return mNetworkMediaFileUrl;
	}

	public boolean isRewardedVideo() {
		return mIsRewardedVideo;
	}
}
