package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

/**
 * Finalizes a banner display. It resets the ad's click flag, drops its cached data, resolves a
 * destination, caches what it finds and posts the displayed event.
 */
final class DisplayResultListener implements JsonResultListener {
    private MoPubBannerIntegration integration;
    private AdResponse response;
    private JSONObject eventParams;
    private WebView webView;

    DisplayResultListener(MoPubBannerIntegration integration, AdResponse response, JSONObject eventParams, WebView webView) {
        this.integration = integration;
        this.response = response;
        this.eventParams = eventParams;
        this.webView = webView;
    }

    @Override
    public void onResult(JSONObject genericData) {
        // Impression fields are merged into genericData first, so the destination-URL check and
        // the final event both see them.
        IntegrationUtils.copyJSONEntries(genericData, MoPubBannerIntegration.buildImpressionEvent(response));

        // Marks the ad as not yet clicked through a click URL.
        integration.clickedAds.put(eventParams.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "" + webView.hashCode()), false);

        // Drop any cached data for this ad.
        integration.cache.remove(eventParams.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "" + webView.hashCode()));

        // Stays null when no source yields usable data, and the check below treats that as nothing
        // to cache.
        JSONObject destinationJson = null;

        // If the creative already contains a destinationUrl, we can use it.
        if (genericData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
            destinationJson = MoPubBannerIntegration.extractDestinationUrl(genericData);
        }

        else {
            // Otherwise extract the encoded URL, falling back to the click tracking URL.
            String encodedUrl = genericData.optString(MoPubBannerIntegration.decodeString((short) MoPubBannerIntegration.lookupBytes[37], MoPubBannerIntegration.lookupBytes[61], MoPubBannerIntegration.lookupBytes[83]));

            encodedUrl = MoPubBannerIntegration.extractEncodedUrl(encodedUrl);
            // The click tracking URL is tried only when genericData gives no extractable encoded
            // URL.
            if(encodedUrl == null) encodedUrl = MoPubBannerIntegration.extractEncodedUrl(response.getClickTrackingUrl());

            if (encodedUrl != null) {
                destinationJson = MoPubBannerIntegration.buildAdvertiserIdEvent(encodedUrl, response.getClickTrackingUrl());
            }
        }

        // The entry for this ad was removed above. If none of these three keys is present, the ad
        // stays uncached and later clicks get no merged data.
        if(destinationJson == null || !(destinationJson.has(LocalEventConsts.EVENT_KEY_FINAL_URL)
                || destinationJson.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)
                || destinationJson.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID))) {
            // No final URL, destination URL or advertiser id was found, so nothing is cached.
        } else {
            // Cache the found data under the ad hash and merge it into the event params.
            integration.cache.put(eventParams.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "" + webView.hashCode()), destinationJson);
            IntegrationUtils.copyJSONEntries(eventParams, destinationJson);
        }

        // Merge any cached data for this ad into the event params.
        if(integration.cache.get(eventParams.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "" + webView.hashCode())) != null)
            IntegrationUtils.copyJSONEntries(eventParams, (JSONObject) integration.cache.get(eventParams.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "" + webView.hashCode())));

        // Posted last so that eventParams already holds the cached destination fields.
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                integration.fillEventData(eventParams, Advertising.AdType.BANNER, response.getAdUnitId(), genericData));
    }
}
