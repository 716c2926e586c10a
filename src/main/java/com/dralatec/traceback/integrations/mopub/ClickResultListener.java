package com.dralatec.traceback.integrations.mopub;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

/**
 * Finalizes a banner click once the generic ad data is resolved. It posts either a clicked event
 * or an extra-click event, and merges any cached destination data into the event.
 */
final class ClickResultListener implements JsonResultListener {
    private MoPubBannerIntegration integration;
    private JSONObject eventParams;
    private AdResponse response;
    private WebView webView;

    ClickResultListener(MoPubBannerIntegration integration, JSONObject eventParams, AdResponse response, WebView webView) {
        this.integration = integration;
        this.eventParams = eventParams;
        this.response = response;
        this.webView = webView;
    }

    @Override
    public void onResult(JSONObject genericData) {
        JSONObject eventData = integration.fillEventData(eventParams, Advertising.AdType.BANNER, response.getAdUnitId(), genericData);

        String clickUrl = eventParams.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        // The ad key falls back to the WebView's identity hash when the params carry none. It must
        // be built the same way as in DisplayResultListener, or the clicked flags and cache
        // entries will not line up.
        String uniqueAdHash = eventParams.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "" + webView.hashCode());

        // A click URL with the expected prefix is a click-through on the ad,
        // so the ad is flagged as clicked.
        if(!TextUtils.isEmpty(clickUrl)) {
            // Only a click URL with this prefix marks the ad as clicked through. Later taps on the
            // same ad then take the extra-click branch below.
            if(clickUrl.startsWith(decodeString((byte) (lookupBytes[4] - 1), (byte) -lookupBytes[4] + 4, (short) 109))) {
                integration.clickedAds.put(uniqueAdHash, true);
                if(integration.cache.get(uniqueAdHash) == null) {
                    // No cached data for this ad yet; nothing is appended.
                } else {
                    IntegrationUtils.copyJSONEntries(eventData, (JSONObject) integration.cache.get(uniqueAdHash));
                }
                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, eventData);
                return;
            }
        }
        // The false stored on display falls through this check, so a tap before any click-through
        // is still reported as a plain click.
        if(integration.clickedAds.get(uniqueAdHash) != null &&
                ((Boolean) integration.clickedAds.get(uniqueAdHash))) {
            // The ad was already clicked through, so this tap is an extra click.
            LocalEventManager.post(LocalEventConsts.EVENT_CLICK_EXTRA,
                    eventData);
            return;
        }
        if(integration.cache.get(uniqueAdHash) == null) {
            // No cached data for this ad yet; nothing is appended.
        } else {
            IntegrationUtils.copyJSONEntries(eventData, (JSONObject) integration.cache.get(uniqueAdHash));
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, eventData);
    }

    // Builds a string from the running difference of the lookup bytes.
    private static String decodeString(byte lengthKey, int byteCounter, int base) {
        // The output length is 14 - lengthKey * 3, so lengthKey 2 gives 8 bytes. byteCounter is
        // incremented before each read, so lookupBytes[byteCounter + 1] is the first entry used.
        byte[] workingBytes = new byte[14 - lengthKey * 3];
        int lastIndex = workingBytes.length - 1;
        int value = base - lengthKey * 2;
        int index = -1;
        while (true) {
            index++;
            workingBytes[index] = (byte) value;
            if (index == lastIndex) {
                // The hibyte-0 String constructor maps each byte to a char from 0 to 255. intern()
                // lets equal results share one instance.
                return new String(workingBytes, 0).intern();
            }
            byteCounter++;
            value = value - lookupBytes[byteCounter] + 6;
        }
    }

    private static final byte[] lookupBytes = {73, -35, 10, -22, 1, 23, -2, 11, 48, 17, 6, -48, -13, 14, 21, -7, 16};
}
