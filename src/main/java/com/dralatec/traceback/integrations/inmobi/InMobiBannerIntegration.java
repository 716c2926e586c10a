/*
 * Tracks InMobi banner ads: when the object is built, it sends view-listener setup info and
 * registers handlers for the display and click events of banner web views. A display stores a copy
 * of the event data per WebView in a weak map and posts an ad-displayed event. A click reads that
 * copy back and, depending on the click source, either reports the ad and posts an expanded event
 * or posts a clicked event with the stored data combined in. Unit ids come from walking up the
 * view tree to the InMobiBanner, or from the base class's container search.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.view.View;
import android.webkit.WebView;

import com.inmobi.ads.AdUnit;
import com.inmobi.ads.InMobiBanner;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class InMobiBannerIntegration extends AdIntegrationBase {
    private static final byte[] lookupBytes2 = {79, -64, -10, -40, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7,
            -71, 83, -14, 15, 1, -5, -80, 80, -15, 17, -17, 12, 6, -57, -26, 3, -14, 19, -4, 18, -52, 41, -11, 18, 0,
            -37, 19, 12, -8, 3, -14, 19, -4, 18, -39, 17, 2, 8, -10, 6, -2, 12, -2, -63, 59, 5, -1, 2, -13, 7, 37, -33,
            34, -13, 7, -39, 31, 13, 0, -9, 13, 9, -31, 27, -38, 37, -4, -5, -2, 17, 13, -13, 37, -33, 34, -13, 7, 5, 6,
            -15, 2, 11, -17, 19, -11, 6, -1, -35, 26, 20, 19, -8, -15, 13, -10, 45, 0, -3, 3, -82, 71, -2, 15, 0, -11, 5,
            -7, -71, 65, 3, -15, 25, -5, 11, -4, 0, -2, -1, -11, -33, 41, 37, -33, 34, -13, 7, -39, 31, 13, 0, -9, 13,
            -38, 29, 10, 1, -15, 9, -9, 13};
    private static int seedValue = 60;
    private static int sequenceState2 = 0;
    private static int sequenceIndex = 1;
    /**
     * Keys are ad WebViews; the map's weak keys let an entry go once its view is no longer
     * referenced elsewhere.
     */
    private WeakHashMap viewParams = new WeakHashMap();

    InMobiBannerIntegration(InMobiTracebackListener integration) {
        super(integration);

        // Runs before the event handlers are registered, so the setup info is sent first.
        setupListeners();

        // Both handlers use the same two decoded suffixes, so display and click are matched to the
        // same banner integration.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((byte) (seedValue & 90), (byte) (lookupBytes2[105]), (byte) (lookupBytes2[5])) +
                decodeString((byte) (-(byte) (lookupBytes2[1])), (byte) (lookupBytes2[38]), (byte) (lookupBytes2[98])), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... eventArgs) {
                WebView adView = (WebView) getParam(0, eventArgs);

                // A copy is stored because addAdParams then writes into eventData itself.
                viewParams.put(adView, IntegrationUtils.copyJSONObject(eventData, true));

                AdUnit adUnit = findBannerUnit(adView);

                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                        addAdParams(eventData, Advertising.AdType.BANNER, unitIdOf(adUnit)));
            }

        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((byte) (seedValue & 90), (byte) (lookupBytes2[105]), (byte) (lookupBytes2[5])) +
                decodeString((byte) (-(byte) (lookupBytes2[1])), (byte) (lookupBytes2[38]), (byte) (lookupBytes2[98])), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventData, Object... eventArgs) {
                WebView adView = (WebView) getParam(0, eventArgs);
                // Null when no display event was seen for this view.
                JSONObject currentViewParams = (JSONObject) viewParams.get(adView);

                // Only this click source takes the expand path; it looks the unit up through the
                // AdContainer field instead of the banner parent.
                if (eventData.opt(LocalEventConsts.EVENT_KEY_CLICK_SOURCE).equals(decodeString((byte) (seedValue & 90), (byte) 69, (byte) lookupBytes2[15]))) {
                    int valueIndex = sequenceState2 + 85;
                    sequenceIndex = valueIndex % 128;

                    String unitId = unitIdOf(InMobiBannerIntegration.super.findAdUnit(adView));

                    reportAd(eventData.optString(LocalEventConsts.EVENT_KEY_AD_HASH), Advertising.AdType.BANNER, unitId, currentViewParams, true);

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_EXPANDED,
                            addAdParams(eventData, Advertising.AdType.BANNER, unitId));
                } else {
                    AdUnit adUnit = findBannerUnit(adView);

                    // Without a stored display copy, the click is posted with only its own data.
                    if (currentViewParams != null) {
                        int valueIndex = sequenceIndex + 47;
                        sequenceState2 = valueIndex % 128;
                        IntegrationUtils.copyJSONEntries(eventData, currentViewParams);
                    }

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                            addAdParams(eventData, Advertising.AdType.BANNER, unitIdOf(adUnit)));
                }
            }

        });
    }

    @Override
    final void setupListeners() {
        JSONObject integrationInfo = buildIntegrationInfo();

        IntegrationUtils.setupViewListeners(integrationInfo);
    }

    /**
     * Holds four entries: the banner class name, a fixed value, the same suffix used in the event
     * keys, and the current web-view script. On a JSON failure the info is returned with the
     * entries written so far.
     */
    private JSONObject buildIntegrationInfo() {
        JSONObject integrationInfo = new JSONObject();

        try {
            integrationInfo.put(decodeString((byte) 99, (byte) lookupBytes2[125], (byte) -lookupBytes2[19]), InMobiBanner.class.getName());
            integrationInfo.put(decodeString((byte) 85, (byte) lookupBytes2[125], (byte) lookupBytes2[28]),
                    decodeString((byte) 73, (byte) lookupBytes2[9], (byte) lookupBytes2[78]));
            integrationInfo.put(decodeString((byte) (int) (lookupBytes2[67]), (byte) 73, (byte) lookupBytes2[74]),
                    decodeString((byte) (-(byte) (lookupBytes2[1])), (byte) (lookupBytes2[38]), (byte) (lookupBytes2[98])));
            integrationInfo.put(decodeString((byte) 53, (byte) 74, (byte) lookupBytes2[78]),
                    getIntegration().getWebViewScript());
        } catch (JSONException jex) {
            byte t = (byte) (lookupBytes2[5]);
            LogUtils.LogError(decodeString(t, (byte) (t | 51), (byte) lookupBytes2[105]),
                    decodeString((byte) (seedValue | 67), (byte) lookupBytes2[67], (byte) (seedValue & 95)) + jex +
                            decodeString((byte) (seedValue & 239), (byte) lookupBytes2[5], (byte) lookupBytes2[53]) + jex.getLocalizedMessage());
            return integrationInfo;
        }

        int h = sequenceState2 + 19;
        sequenceIndex = h % 128;

        return integrationInfo;
    }

    /**
     * If no ancestor is an InMobiBanner, banner is null and reading the instance field throws;
     * that, or a parent that is not a View, is caught and gives null.
     */
    private static AdUnit findBannerUnit(WebView adView) {
        AdUnit adUnit;

        try {
            View parent = adView;
            while (parent != null && !(parent instanceof InMobiBanner)) {
                parent = (View) parent.getParent();
            }

            InMobiBanner banner = (InMobiBanner) parent;
            Field adUnitField = IntegrationUtils.getFirstFieldOfType(InMobiBanner.class, AdUnit.class, false);
            adUnit = (AdUnit) adUnitField.get(banner);
        } catch (Exception ex) {
            byte t = (byte) (lookupBytes2[5]);
            IntegrationUtils.sendErrorForIntegration(decodeString(t, (byte) (t | 51), (byte) lookupBytes2[105]),
                    decodeString((byte) lookupBytes2[13], (byte) (lookupBytes2[67]), (byte) lookupBytes2[13]),
                    decodeString((byte) (lookupBytes2[38] + 1), (byte) (lookupBytes2[38]), (byte) lookupBytes2[15]), ex);
            adUnit = null;
        }

        return adUnit;
    }

    // Rebuilds an encoded string from the lookup table.
    private static String decodeString(byte b, int n, byte b2) {
        byte[] lookup = lookupBytes2;
        byte[] bSequence = new byte[b2 + 1];
        int last = bSequence.length - 1;
        int offset = 130 - b;
        int value = n + 32;
        int idx = 0;

        while (true) {
            bSequence[idx] = (byte) value;
            offset += 1;
            if (idx == last) {
                return new String(bSequence, 0).intern();
            }
            value += lookup[offset];
            idx += 1;
            int next = sequenceIndex + 103;
            sequenceState2 = next % 128;
        }
    }
}
