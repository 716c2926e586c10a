/* Stand-in for com.mopub.mobileads.MoPubRewardedVideos of the MoPub SDK 4.x (not in the repo): the rewarded video class, whose
 * presence tells that the app has MoPub rewarded videos. */
package com.mopub.mobileads;

public class MoPubRewardedVideos {
}
