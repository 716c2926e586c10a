// Stand-in for com.inmobi.ads.AdUnit (InMobi SDK, not rebuilt): an ad of a placement with the markup the run gives it,
// HTML or InMobi's native JSON (its landingUrl and its assets); show() shows it in InMobiAdActivity.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.rendering.InMobiAdActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnit {
	long placementId;
	public final String markup;
	String landingUrl;
	public final List<NativeAsset> assets = new ArrayList<NativeAsset>();
	public final AdMarkupType markupType;

	public AdUnit(long placementId, String markup) throws JSONException {
		this.placementId = placementId;
		this.markup = markup;
		markupType = markup.startsWith("{") ? AdMarkupType.AD_MARKUP_TYPE_INM_JSON : AdMarkupType.AD_MARKUP_TYPE_HTML;
		if (markupType == AdMarkupType.AD_MARKUP_TYPE_INM_JSON) {
			JSONObject json = new JSONObject(markup);
			landingUrl = json.optString("landingUrl", null);
			JSONArray list = json.getJSONArray("assets");
			for (int i = 0; i < list.length(); i++) assets.add(new NativeAsset(list.getJSONObject(i), landingUrl));
		}
	}

	public void show(Context context) {
		InMobiAdActivity.show(context, new AdContainer(this));
	}

	public enum AdMarkupType {
		AD_MARKUP_TYPE_HTML,
		AD_MARKUP_TYPE_INM_JSON
	}
}
