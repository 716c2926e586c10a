/* Stand-in for com.mopub.mobileads.MraidActivity of the MoPub SDK 4.x (not in the repo): the activity of an MRAID interstitial,
 * shown by its MraidController. */
package com.mopub.mobileads;

import android.view.View;

import com.mopub.common.AdReport;
import com.mopub.mraid.MraidController;

public class MraidActivity extends BaseInterstitialActivity {
	private MraidController mMraidController;

	@Override
	View getAdView(AdReport adReport, String html) {
		mMraidController = new MraidController(this, adReport);
		return mMraidController.loadContent(html);
	}
}
