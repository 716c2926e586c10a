/* Stand-in for com.adcolony.sdk.AdColonyInterstitialActivity of the AdColony SDK 3.x (not in the repo): the activity showing
 * an ad. It holds the ad's JSON given in its intent (extra EXTRA_AD, a JSON text whose "info" object describes the ad) and
 * loads the ad's "url" in a WebView. */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyInterstitialActivity extends Activity {
	public static final String EXTRA_AD = "ad";

	private JSONObject ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ad = new JSONObject(getIntent().getStringExtra(EXTRA_AD));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(ad.optString("url"));
	}
}
