/* Stand-in for com.mopub.mobileads.BaseInterstitialActivity of the MoPub SDK 4.x (not in the repo): the base of the activities
 * showing an interstitial. It keeps the AdReport of the AdResponse its intent carries (extra AD_RESPONSE_KEY) and shows the
 * view of the ad its subclass makes from the response's body. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mopub.common.AdReport;
import com.mopub.network.AdResponse;

public abstract class BaseInterstitialActivity extends Activity {
	public static final String AD_RESPONSE_KEY = "ad_response";

	private AdReport mAdReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdResponse adResponse = (AdResponse) getIntent().getSerializableExtra(AD_RESPONSE_KEY);
		mAdReport = new AdReport(adResponse);
		setContentView(getAdView(mAdReport, adResponse.getStringBody()));
	}

	abstract View getAdView(AdReport adReport, String html);
}
