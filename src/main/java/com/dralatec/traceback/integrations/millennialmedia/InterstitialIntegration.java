/*
 * Reports interstitial ad activity shown through the ad SDK's MMActivity as tracking events. The
 * constructor passes a parameter object from buildAdParams to
 * IntegrationUtils.setupActivityListener. It then registers handlers for the internal displayed,
 * clicked and closed events, each name followed by the same two decoded suffixes. The displayed
 * and clicked handlers ignore banner web views and post INTERSTITIAL events. The closed handler
 * splits the cases instead: other views post a close, while banner views post a collapse typed
 * BANNER.
 */
package com.dralatec.traceback.integrations.millennialmedia;

import android.webkit.WebView;

import com.millennialmedia.internal.MMActivity;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class InterstitialIntegration extends AdIntegrationBase {

    private static int decodeIndexA = 0;
    private static int decodeIndexB = 1;
    private static final byte[] encodedData = {18, -61, -9, 114, -28, -3, 0, 7, -9, 0, 5, 8, -11, 35, -37, -6, 15, -13, -1, -1, 11, -11, 11, 8, -11, 4, 0, 2, 1, 11, 33, -45, -28, -3, 0, 7, -9, 0, 5, 8, -11, 35, -37, -6, 15, -13, -1, -1, 11, -11, 11, 8, -11, 32, -29, -10, -1, 15, -9, 9, -13, -9, 31, -27, 38, -37, 4, 5, 2, -17, -45, 0, 3, -3, 82, -67, -15, 13, 4, -19, 11, -5, 7, 71, -83, 14, -15, -1, 5, 80, -80, 15, -17, 17, -12, -6, 57, 26, -3, 35, -34, -17, 11, -13, 13, -11, -5, 43, -19, -12, 8, 2, 14, 14, -14, 3, 12, -19, 4, -18, 52, -41, 3, 4, -9, -6, -5, -6, 15, -2, -11, 17, -19, 11, -6, 1, 35, -26, -20, 2, 14, 14, -14, 3, 12, -19, 4, -18, 47, -25, -18, 11};
    /**
     * Read only in the event-name suffixes, where 9 << 2 gives 36.
     */
    private static int keyShift = 9;

    InterstitialIntegration(String adId) {
        /** setup activity listeners **/
        IntegrationUtils.setupActivityListener(buildAdParams(adId));

        /* Event registration for display of an ad */
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((byte)(keyShift << 2), encodedData[6], (byte)(encodedData[6] | 59))
                + decodeString((byte)encodedData[16], (short)135, (byte)40), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                WebView view = (WebView) getParam(0, args);
                // Banner views are left to BannerIntegration, so only other web views produce
                // interstitial display events.
                if(isBannerWebView(view)) { return; }
                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                        addAdParams(params, Advertising.AdType.INTERSTITIAL, view));
            }
        });

        /* Event registration for clicking on an ad */
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((byte)(keyShift << 2), encodedData[6], (byte)(encodedData[6] | 59))
                + decodeString((byte)encodedData[16], (short)135, (byte)40), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                WebView view = (WebView) getParam(0, args);
                // Same banner filter as the display handler, so banner clicks never reach the
                // interstitial click event.
                if(isBannerWebView(view)) { return; }
                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                        addAdParams(params, Advertising.AdType.INTERSTITIAL, view));
            }
        });

        /* Event registration for closing of an ad */
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString((byte)(keyShift << 2), encodedData[6], (byte)(encodedData[6] | 59))
                + decodeString((byte)encodedData[16], (short)135, (byte)40), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject params, Object... args) {
                WebView view = (WebView) getParam(0, args);
                // Unlike the other two handlers, closes are not dropped for banners.
                // BannerIntegration registers no close handler, so banner collapses are posted
                // here with the BANNER type.
                if(!(isBannerWebView(view))) {
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED,
                            addAdParams(params, Advertising.AdType.INTERSTITIAL, view));
                } else {
                    LocalEventManager.post(LocalEventConsts.EVENT_AD_COLLAPSED,
                            addAdParams(params, Advertising.AdType.BANNER, view));
                }
            }
        });
    }

    /* Build Parameters for ad integration module */
    private static JSONObject buildAdParams(String adId) {
        JSONObject adParams = new JSONObject();
        try {
            // Keys come from decodeString. The values are MMActivity's class name, the decoded
            // string also used as the second event suffix, the ad id, and two true flags.
            adParams.put(decodeString((short)23, (short)-encodedData[121], (byte)-encodedData[138]), MMActivity.class.getName());
            adParams.put(decodeString((short)23, encodedData[77], (byte)encodedData[116]), decodeString((byte)encodedData[16], (short)135, (byte)40));
            adParams.put(decodeString((byte)-encodedData[63], (short)78, (byte)encodedData[20]), adId);
            adParams.put(decodeString((short)21, (short)-encodedData[4], (byte)encodedData[6]), true);
            adParams.put(decodeString((short)23, encodedData[6], (byte)encodedData[6]), true);
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled object is still returned below.
            LogUtils.LogError(decodeString((byte)encodedData[6], encodedData[3], (byte)-encodedData[100]),
                    decodeString((byte)encodedData[11], (short)69, (byte)(encodedData[148] + 1)) + e, e);
        }
        return adParams;
    }

    // Each character is the previous one minus the next byte of encodedData
    private static String decodeString(short lengthSeed, short offsetSeed, byte valueSeed) {
        byte[] data = InterstitialIntegration.encodedData;
        int i = -1;
        int value = 117 - valueSeed;
        int charCount = 37 - lengthSeed;
        int pos = 138 - offsetSeed;

        byte[] chars = new byte[charCount];
        int last = charCount - 1;

        while (true) {
            i++;
            // The index moves before any read, so the first delta comes from data[139 -
            // offsetSeed], one past the computed start.
            pos++;
            chars[i] = (byte) value;
            if (i == last) {
                return new String(chars, 0).intern();
            }
            byte delta = data[pos];

            int tempA = decodeIndexA + 115;
            decodeIndexB = tempA % 128;
            // As in the banner version, value is narrowed to a byte on each store, so results wrap
            // modulo 256.
            value -= delta;
            int tempB = decodeIndexB + 123;
            decodeIndexA = tempB % 128;
            if (tempB % 2 != 0) {}
        }
    }
}
