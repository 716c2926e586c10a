/*
 * Connects the ad SDK's banner web views to the tracking event stream. The constructor first
 * passes a parameter object from buildAdParams to IntegrationUtils.setupViewListeners. It then
 * registers LocalEvent handlers on the internal displayed and clicked event names, each with two
 * strings from decodeString appended. Each handler casts the first event argument to a WebView and
 * ignores it unless isBannerWebView accepts it. Accepted views are reposted as public events whose
 * parameters come from addAdParams with the BANNER type.
 */
package com.dralatec.traceback.integrations.millennialmedia;

import android.webkit.WebView;

import com.millennialmedia.internal.MMWebView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class BannerIntegration extends AdIntegrationBase {

    private static int decodeIndexA = 0;
    private static int decodeIndexB = 1;
    /**
     * Delta table read by decodeString. Each call starts at an index set by its offsetSeed and
     * reads one byte for every character after the first.
     */
    private static final byte[] encodedData = {13, -112, 14, -54, -3, 14, -19, 4, -18, 52, -41, 11, -18, 0, 37, -19, -12, 8, -9, 31, -27, 38, -37, 4, 5, 2, -17, -19, 8, 15, -13, 10, -28, -3, 0, 7, -9, 0, 5, 8, -11, 42, -31, -13, 0, 9, -13, -45, 0, 3, -3, 82, -67, -15, 13, 4, -19, 11, -5, 7, 71, -83, 14, -15, -1, 5, 80, -80, 15, -17, 17, -12, -6, 57, 26, -3, 14, -19, 4, -18, 39, -17, -2, -8, 10, -6, 2, 4, 0, 2, 1, 11, 33, -45, -28, -3, 0, 7, -9, 0, 5, 8, -11, 42, -31, -13, 0, 9, -13, 38, -29, -10, -1, 15, -9, 9, -13, 2, 14, 14, -14, 3, 12, -19, 4, -18, 52, -41, 3, 4, -9, -6, -5, -6, 15, -2, -11, 17, -19, 11, -6, 1, 35, -26, -20};
    /**
     * Resolved once at class load; buildAdParams hands it to the view-listener setup alongside
     * MMWebView's class name.
     */
    private static final String mmWebViewPackage = MMWebView.class.getPackage().getName();

    BannerIntegration(String adId) {
        /** setup view listeners **/
        IntegrationUtils.setupViewListeners(buildAdParams(adId));

        /* Event registration for display of an ad */
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED
                + decodeString(encodedData[13], (short) encodedData[13], (byte) ((short) encodedData[13] | 0x1e))
                + decodeString((byte) -encodedData[6], 113, (byte) encodedData[29]), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                WebView view = (WebView) getParam(0, args);
                // Views that are not banners are dropped here; InterstitialIntegration registers
                // its own handlers with the opposite test.
                if (!isBannerWebView(view)) {
                    return;
                }

                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                        addAdParams(params, Advertising.AdType.BANNER, view));
            }
        });

        /* Event registration for clicking on an ad */
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED
                + decodeString(encodedData[13], (short) encodedData[13], (byte) ((short) encodedData[13] | 0x1e))
                + decodeString((byte) -encodedData[6], 113, (byte) encodedData[29]), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                WebView view = (WebView) getParam(0, args);
                // A view that is not a banner maps to 1, which has no case, so nothing is posted.
                switch(!(isBannerWebView(view)) ? 1 : 0) {
                    case 0:
                        // The click source from params is compared with a decoded constant. A
                        // match maps to 1 and is reported as an expansion; any other source maps
                        // to 0 and is reported as a click.
                        switch(!(params.opt(LocalEventConsts.EVENT_KEY_CLICK_SOURCE)
                                .equals(decodeString((byte) (encodedData[41] + 1), 118, (byte) (encodedData[74] - 1)))) ? 0 : 1) {
                            case 0:
                                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                        addAdParams(params, Advertising.AdType.BANNER, view));
                                break;
                            case 1:
                                LocalEventManager.post(LocalEventConsts.EVENT_AD_EXPANDED, addAdParams(params, Advertising.AdType.BANNER, view));
                        }
                }
            }
        });
    }

    /* Build Parameters for ad integration module */
    private static JSONObject buildAdParams(String adId) {
        JSONObject adParams = new JSONObject();
        try {
            // Each key comes from decodeString. The values are MMWebView's class name, its
            // package, the same decoded string used as the second event-name suffix, the ad id,
            // and true.
            adParams.put(decodeString((byte) encodedData[80], 141, (byte) (encodedData[70] - 1)), MMWebView.class.getName());
            adParams.put(decodeString((byte) encodedData[80], (short) (encodedData[60] - 1), (byte) -encodedData[8]), mmWebViewPackage);
            adParams.put(decodeString(47, (short) encodedData[0], (byte) encodedData[70]), decodeString((byte) -encodedData[6], 113, (byte) encodedData[29]));
            adParams.put(decodeString(48, 127, (short) 21), adId);
            adParams.put(decodeString(59, (short) -encodedData[32], (byte) encodedData[29]), true);
        } catch (JSONException e) {
            // Only a failed put lands here; the error is logged, and the object keeps whatever
            // entries were added before the failure.
            LogUtils.LogError(decodeString((byte) (encodedData[74] - 1), (short) (encodedData[73] + 1), (byte) encodedData[13]),
                    decodeString((byte) encodedData[11], 98, (byte) encodedData[25]) + e, e);
        }
        return adParams;
    }

    // Each character is the previous one minus the next byte of encodedData
    private static String decodeString(int valueSeed, int offsetSeed, short lengthSeed) {
        byte[] data = BannerIntegration.encodedData;
        // lengthSeed must be at most 30. At 30 a single character is returned without reading the
        // table, and above 30 the array size is negative.
        final int charCount = 31 - lengthSeed;
        byte[] chars = new byte[charCount];
        int pos = 145 - offsetSeed;
        int value = valueSeed + 58;
        int i = 0;
        while (true) {
            int next = i + 1;
            chars[i] = (byte) value;
            if (next == charCount) {
                // With a high byte of 0, this String constructor maps each stored byte to a
                // character from 0 to 255.
                return new String(chars, 0).intern();
            }
            byte delta = data[pos];

            int tempA = decodeIndexA + 95;
            decodeIndexB = tempA % 128;
            if (tempA % 2 == 0) {  }
            // The running value is an int, but it is narrowed to a byte each time it is stored, so
            // it wraps modulo 256.
            value -= delta;
            pos++;
            int tempB = decodeIndexB + 101;
            decodeIndexA = tempB % 128;
            i = next;
        }
    }
}
