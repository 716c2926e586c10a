// Stand-in for com.inmobi.ads.NativeAsset (InMobi SDK, not rebuilt): one asset of a native ad, its JSON (assetType,
// assetValue, assetOnclick); a click on it opens its itemUrl, else the ad's landing URL, in the SDK's in-app browser.
package com.inmobi.ads;

import android.view.View;

import com.inmobi.rendering.InMobiAdActivity;

import org.json.JSONObject;

public class NativeAsset {
	public final JSONObject json;
	private final String landingUrl;

	NativeAsset(JSONObject json, String landingUrl) {
		this.json = json;
		this.landingUrl = landingUrl;
	}

	public static final class ClickListener implements View.OnClickListener {
		private final NativeAsset asset;

		public ClickListener(NativeAsset asset) {
			this.asset = asset;
		}

		@Override
		public void onClick(View view) {
			InMobiAdActivity.openBrowser(view.getContext(), asset.json.optJSONObject("assetOnclick").optString("itemUrl", asset.landingUrl));
		}
	}
}
