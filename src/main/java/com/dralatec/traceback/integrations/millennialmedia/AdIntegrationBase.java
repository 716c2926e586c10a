/*
 * Provides the Millennial Media ad SDK hooks for a TracebackListener. On initialize it builds one
 * string from fragments decoded out of a shared static byte table, two event key constants and the
 * method names of JSBridge's nested classes, and gives that string to new interstitial and banner
 * integrations. addAdParams fills an event JSON with placement, creative, site and version details
 * found by reflecting into the ad WebView and SDK objects. isBannerWebView classifies a WebView by
 * its options' interstitial flag. Reflection failures are reported through IntegrationUtils and
 * turn into null or false results.
 */
package com.dralatec.traceback.integrations.millennialmedia;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.millennialmedia.AppInfo;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.AdPlacement;
import com.millennialmedia.internal.JSBridge;
import com.millennialmedia.internal.MMWebView;
import com.millennialmedia.internal.PlayList;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AdIntegrationBase implements TracebackListener {
    /**
     * Single source for every decodeString call: each call reads a run of these bytes as
     * successive deltas. Other methods also read single entries as numeric offsets, seeds and
     * lengths, so editing any byte can change both decoded text and the arguments other calls pass
     * in.
     */
    private static final byte[] encodedData = {13, -26, -108, 50, 25, -27, 76, -9, 14, -13, 6, -12, 14, -25, 13, -13, -62, 92,
            -94, 8, 17, -28, -19, -17, 18, 10, -5, -12, 1, 1, -28, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -62, -2, 37,
            31, -37, 36, -5, -6, -3, 16, -16, -2, -31, 46, -8, -12, 16, -12, 5, -2, 4, -39, 36, -18, 7, -6, -62, 1, 17,
            -9, 7, -9, 2, -19, -17, 18, 10, -5, -12, 1, 1, -28, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -62, -2, 37, 31,
            -37, 36, -5, -6, -3, 16, -16, -2, -31, 46, -8, -12, 16, -12, 5, -2, 4, -43, 36, -3, -4, 4, -10, -16, 18, -6,
            0, 9, -73, 1, 17, 53, -35, -1, 108, -22, 16, -83, 77, -10, 17, -46, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1,
            -70, 28, -30, 90, 1, -67, 0, 7, -13, 12, -11, -18, 30, -16, -5, -1, -3, -2, -12, -34, 44, 27, 2, -1, -8, 8,
            -1, -6, -9, 10, -44, 34, -25, 28, 9, 0, -16, 8, -10, 12, -5, 2, -1, -8, 8, -1, -6, -9, 10, -1, -1, -24, 108,
            -22, 16, -83, 76, -9, 14, -13, 6, -12, 14, -40, 28, 9, 0, -85, 28, -30, 58, -53, 115, -67, -1, -27, 21, 10,
            -16, -29, 26, -19, -17, 18, 10, -5, -12, 1, 1, -28, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -62, -2, 37, 31,
            -37, 36, -5, -6, -3, 16, -16, -2, -31, 46, -8, -12, 16, -12, 5, -2, 4, -39, 31, -4, 8, -77, 1, 17, -19, -17,
            18, 10, -5, -12, 1, 1, -28, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -62, -2, 37, 31, -37, 36, -5, -6, -3,
            16, -16, -2, -31, 46, -8, -12, 16, -12, 5, -2, 4, -77, 1, 17, -1, -30, 27, -12, 1, 1, 7, -9, 8, 5, -44, 26,
            -1, -1, -24, 109, -15, 4, -11, 10, 7, -29, 14, 8, -43, 36, 5, -16, 12, -13, -6, 1, 1, -24, 18, 11, -9, -9,
            -62, 28, -30, 77, -10, 17, -46, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -43, 106, -3, 6, -90, 90, -19, -17,
            18, 10, -5, -12, 1, 1, -28, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -62, -2, 37, 31, -37, 36, -5, -6, -3,
            16, -16, -2, -31, 46, -8, -12, 16, -12, 5, -2, 4, -30, 10, 17, 0, -78, 1, 17, -5, 2, -4, 2, 25, -27, 41, 8,
            -5, -2, -33, 65, -16, 16, 0, -15, -62, 56, 16, -12, 13, -9, -9, 8, 5, -2, -25, -44, 44, -53, 4, 70, -4, -7,
            -77, 11, -13, 44, -1, -4, 2, -83, 68, 18, -5, -3, -18, 1, 16, -12, 4, -8, -72, 47, 27, -12, 23, -14, -4, 9,
            0, -44, 42, -16, 7, -37, -6, -22, 16, -83, 83, -19, -17, 18, 10, -5, -12, 1, 1, -28, 40, -43, 36, 5, -16,
            12, -13, -6, 1, 1, -70, 28, -30, 69, 14, -8, -12, 16, -12, 5, -2, -71, 65, 8, -43, 36, 5, -16, 12, -13, -6,
            1, 1, -24, 18, 11, -9, -61, -10, 90, 14, -14, -5, 18, -12, 12, -18, 27, 2, -1, -8, 8, -1, -6, -9, 10, -32,
            23, -2, 4, -9, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 72, 9, -84, 72, 4, 5, -16, 12, 0, 0,
            -12, 10, -12, -9, 10, -77, 69, 11, -4, -3, -78, 44, 27, 2, -1, -8, 8, -1, -6, -9, 10, -1, 115, -94, 66, -3,
            18, -18, 4, -73, 7, 60, -61, -10, 90, 1, -3, 7, -58, 48, -47, 45, 7, -58, 48, -47, 16, 28, 7, -59, 3, -5,
            14, -8, -12, 16, -12, 5, -2, -79, 83, -19, -32, 46, -14, -5, 18, -16, -28, 40, -43, 36, 5, -16, 12, -13, -6,
            1, 1, -15, 26, -18, 14, -1, -12, 12, -75, 65, 8, -43, 36, 5, -16, 12, -13, -6, 1, 1, -58, -13, 76, -9, 14,
            -13, 6, -12, 14, -72, -13, 72, -65, -10, 90, -115, 104, -14, 14, 0, -4, -5, -79, 69, 14, -8, -12, 16, -12,
            5, -2, -71, 0, -10, 90, -92, -24, -1, 106, -3, 6, -90, 90, -115, -1, -1, 95, -4, -71, 7, 68, -9, 14, -13, 6,
            -12, 14, -25, 13, -13, -62, 28, -1, -1, -30, 6, 71, 0, -12, 8, -72, -8, 91, -1, -93, 76, -9, 14, -13, 6,
            -12, 14, -25, 13, -13, -62, 28, -1, -1, -30, 6, 71, 0, -12, 8, -38, 36, -45, 47, -4, 7, -5, -15, 12, -76,
            -8, 91, -1, -93, 76, -9, 14, -13, 6, -12, 14, -25, 13, -13, -62, 28, -1, -1, -30, 6, 61, 18, -9, -16, 12,
            -11, -62, 1, -10, 90, -92, -1, -24, -1, -1, -1, 106, -19, -32, 40, -4, -7, 7, -68, 82, -92, 44, -1, -4, 2,
            -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 41, 8, -18, 47, -10, -6, 2, -3, -70, 44, 23, 14, -13, 6, -12, 14,
            -84, 77, -14, 11, -9, 13, -1, -1, -24, 92, 8, 2, -83, 7, 77, -22, 16, -83, 72, -74, 72, 4, -79, 76, -9, 14,
            -13, 6, -12, 14, -40, 28, 9, 0, -76, -10, 90, -1, -1, -24, 115, -1, -1, 115, -1, 108, -22, 16, -83, 73, 8,
            -43, 36, 5, -16, 12, -13, -6, 1, 1, -70, 28, -30, 86, -15, 4, -11, 10, 7, -29, 14, 8, -43, 36, 5, -16, 12,
            -13, -6, 1, 1, -24, 18, 11, -9, -9, -35, -1, -1, -1, 100, -10, 17, -46, 40, -43, 36, 5, -16, 12, -13, -6, 1,
            1, -11, 17, -9, 14, -13, 6, -12, 14, -40, 28, 9, 0, -26, 13, -13, -1, -62, 28, -30, 83, -19, -32, 46, -14,
            -5, 18, -16, -28, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -15, 26, -18, 14, -1, -12, 12, -75, 65, 8, -43,
            36, 5, -16, 12, -13, -6, 1, 1, -58, -13, 76, -9, 14, -13, 6, -12, 14, -40, 28, 9, 0, -73, -13, 72, -65, 17,
            -1, 95, -4, -71, 7, 68, -9, 14, -13, 6, -12, 14, -40, 28, 9, 0, -71, 61, -8, 8, -8, 12, -13, -73, 28, -1,
            -30, 16, -9, -10, 90, -92, 81, -14, 14, 0, -4, -5, -52, -28, 92, 11, -3, -64, 62, -5, 2, -1, -8, 8, -1, -6,
            -9, 10, 0, -9, -2, 4, -9, -52, -5, -12, 23, -14, -4, 9, 0, -44, 26, -67, -9, 5, -7, 1, 4, -6, -1, -1, -1,
            -1, -1, -1, 81, -14, 14, 0, -4, -5, -79, 73, 8, -43, 36, 5, -16, 12, -13, -6, 1, 1, -11, 17, -9, 14, -13, 6,
            -12, 14, -25, 13, -13, -1, -48, 50, 14, -1, -5, 12, -82, 65, 8, -43, 36, 5, -16, 12, -13, -6, 1, 1, -58,
            -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -28, 115, -94, 66, -3, 18, -18, 4, -73, 7, 60, -61, -10,
            90, 1, -1, -1, -1, -1, -1, 22, -1, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 68, 16, -18, 8,
            5, -85, 73, 8, -5, -2, -1, -1, 95, -4, -71, 7, 65, 8, -43, 36, 5, -16, 12, -13, -6, 1, 1, -56, 57, -8, 17,
            -37, 39, -10, -31, 33, -4, 0, -12, 12, 1, 4, -82, 68, -9, 14, -13, 6, -12, 14, -40, 28, 9, 0, -26, 13, -13,
            -53, -1, -10, 90};

    /**
     * Not final, and masked with constants to produce decodeString arguments, so changing it
     * shifts many decoded strings at once; for example 254 & 0x175 is 0xFE & 0x175 = 0x74 = 116.
     */
    private static int keyShift = 254;

    /**
     * Null until initialize runs; replaced on each later initialize call.
     */
    private BannerIntegration bannerIntegration;

    /**
     * Lazily filled by getFullSdkVersion; stays null if the lookup found nothing, so that lookup
     * is retried.
     */
    private String fullSdkVersion;

    private InterstitialIntegration interstitialIntegration;

    @Override
    public void initialize(Context context) {
        // The concatenation order fixes the layout of the resulting string. The join separator is
        // itself decoded, and collectMethodNames does its JSBridge reflection here, once per
        // initialize call.
        String adActionStr = decodeString((short) 640, (byte) encodedData[484], (short) 197) +
                LocalEventConsts.EVENT_KEY_CLICK_URL +
                decodeString((short) 428, (byte) -encodedData[764], (short) encodedData[1264]) +
                decodeString((short) 1204, (byte) (keyShift & 0x175), (short) encodedData[65]) +
                LocalEventConsts.EVENT_KEY_CLICK_SOURCE +
                decodeString((short) encodedData[123], (byte) -encodedData[764], (short) encodedData[24]) +
                decodeString((short) 908, (byte) (keyShift & 0x175), (short) encodedData[642]) +
                decodeString((short) 609, (byte) (keyShift & 0x175), (short) -encodedData[336]) +
                decodeString((short) 1122, (byte) -encodedData[764], (short) encodedData[470]) +
                decodeString((short) 217, (byte) (keyShift & 0x175), (short) encodedData[73]) +
                decodeString((short) 1120, (byte) encodedData[123], (short) encodedData[123]) +
                decodeString((short) 491, (byte) encodedData[65], (short) encodedData[128]) +
                decodeString((short) 372, 116, (short) encodedData[34]) +
                decodeString((short) 911, (byte) (keyShift & 0x175), (short) -encodedData[32]) +
                decodeString((short) (keyShift & 0x3c3), (byte) -encodedData[764], (short) encodedData[484]) +
                TextUtils.join(decodeString((short) 1120, (byte) encodedData[934], (short) encodedData[73]), collectMethodNames()) +
                decodeString((short) (keyShift & 0x17d), (byte) encodedData[934], (short) encodedData[73]) +
                decodeString((short) 1046, (byte) (keyShift & 0x175), (short) encodedData[434]) +
                decodeString((short) (keyShift & 0x17f), (byte) ((keyShift & 0x17f) & 0x1f5), (short) encodedData[4]) +
                decodeString((short) 873, (byte) -encodedData[764], (short) encodedData[44]) +
                decodeString((short) 1235, (byte) (keyShift & 0x175), (short) (encodedData[3] + 1)) +
                decodeString((short) 954, (byte) (keyShift & 0x175), (short) encodedData[17]) +
                decodeString((short) 908, (byte) (keyShift & 0x175), (short) encodedData[642]) +
                decodeString((short) 904, (byte) -encodedData[764], (short) encodedData[61]) +
                decodeString((short) 328, (byte) -encodedData[764], (short) encodedData[169]) +
                decodeString((short) 1190, (byte) (keyShift & 0x175), (short) encodedData[8]) +
                decodeString((short) 1115, (byte) encodedData[123], (short) encodedData[28]) +
                decodeString((short) 273, (byte) encodedData[124], (short) -encodedData[32]) +
                decodeString((short) encodedData[24], (byte) encodedData[124], (short) encodedData[631]) +
                decodeString((short) encodedData[459], (byte) encodedData[124], (short) (keyShift & 0x37)) +
                decodeString((short) (keyShift & 0x3e3), (byte) encodedData[124], (short) encodedData[481]) +
                decodeString((short) 377, (byte) encodedData[124], (short) encodedData[481]);

        // Both integrations get the same string, and they are created only after it is fully
        // built.
        interstitialIntegration = new InterstitialIntegration(adActionStr);
        bannerIntegration = new BannerIntegration(adActionStr);
    }

    /**
     * Does nothing, so both integrations stay referenced after shutdown.
     */
    @Override
    public void shutdown() {

    }

    @Override
    public String getListenerName() {
        // Uses the same argument triple as the integration key written in addAdParams, so the
        // listener name and that event value always match.
        return decodeString((short) 185, (byte) encodedData[50], (short) encodedData[124]);
    }

    @Override
    public String getListenerVersion() {
        // Same arguments as the value addAdParams stores under EVENT_KEY_IV, keeping the reported
        // version consistent.
        return decodeString((short) 424, (byte) -encodedData[678], (short) encodedData[61]);
    }

    private String getFullSdkVersion() {
        // Only a non-null result is effectively cached; a null result means
        // IntegrationUtils.getFirstString runs again on the next call.
        if (fullSdkVersion == null) {
            fullSdkVersion = IntegrationUtils.getFirstString(MMSDK.class, decodeString((short) 624, (byte) encodedData[44], (short) encodedData[50]));
        }

        return fullSdkVersion;
    }

    @Override
    public String getSdkVersion() {
        String fullSdkVersion = getFullSdkVersion();

        if(fullSdkVersion != null) {
            // The decoded separator goes to String.split, which treats it as a regular expression.
            String split = decodeString((short) 1046, (byte) (keyShift & 0x150), (short) encodedData[123]);

            // Keeps only the text before the first match; if the separator never occurs, split
            // returns the whole string as element zero.
            return fullSdkVersion.split(split)[0];
        }

        return null;
    }

    @Override
    public String getMinSdkVersion() {
        // Min and max share seed and length arguments and differ only in start offset; the max
        // offset is itself read from encodedData[616].
        return decodeString((short) 1116, (byte) encodedData[756], (short) encodedData[61]);
    }

    @Override
    public String getMaxSdkVersion() {
        return decodeString((short) encodedData[616], (byte) encodedData[756], (short) encodedData[61]);
    }

    /**
     * Mutates and returns the caller's eventDict. A JSONException from any put skips the remaining
     * puts, and the partly filled dict is still returned. With org.json, putting a null value
     * removes that key, so a missing site ID, ad type or SDK version leaves its key absent.
     */
    protected final JSONObject addAdParams(JSONObject eventDict, Advertising.AdType adType, WebView webView) {
        try {
            JSONObject params = new JSONObject();
            // Null when the WebView holds no reachable AdPlacement; placement keys are then
            // skipped but the site, type and version keys are still written.
            AdPlacement adPlacement = findAdPlacement(webView);

            if (adPlacement != null) {
                params.put(decodeString((short) 316, (byte) encodedData[50], (short) encodedData[36]), adPlacement.placementId);

                // Creative ID and demand source are written only when creative info exists;
                // placementId and the placement name do not depend on it.
                if (adPlacement.getCreativeInfo() != null) {
                    params.put(decodeString((short) 544, (byte) encodedData[229], (short) encodedData[65]), adPlacement.getCreativeInfo().getCreativeId());
                    params.put(decodeString((short) 151, (byte) encodedData[4], (short) encodedData[19]), adPlacement.getCreativeInfo().getDemandSource());
                }

                params.put(decodeString((short) 1106, (byte) encodedData[0], (short) encodedData[124]), getPlacementName(adPlacement));
            }

            // Placement details are gathered in a separate object first and then merged in by
            // IntegrationUtils.copyJSONEntries before the remaining keys are written.
            IntegrationUtils.copyJSONEntries(eventDict, params);

            // MMSDK.getAppInfo may return null, and the conditional then stores null, which
            // removes the key.
            AppInfo appInfo = MMSDK.getAppInfo();
            eventDict.put(decodeString((short) 219, (byte) encodedData[50], (short) encodedData[65]), appInfo != null ? appInfo.getSiteId() : null);
            eventDict.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            eventDict.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString((short) 185, (byte) encodedData[50], (short) encodedData[124]));

            eventDict.put(LocalEventConsts.EVENT_KEY_IV, decodeString((short) 424, (byte) -encodedData[678], (short) encodedData[61]));
            eventDict.put(LocalEventConsts.EVENT_KEY_SIV, getFullSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((short) 159, (byte) encodedData[490], (short) encodedData[229]),
                    decodeString((short) 1211, (byte) encodedData[445], (short) -encodedData[200]),
                    e);
        }

        return eventDict;
    }

    private AdPlacement findAdPlacement(WebView webView) {
        AdPlacement res = null;
        // Searches the WebView's object graph for a field whose declared type is AdPlacement or a
        // subtype. The getter includes fields per IntegrationUtils.getFields(object, true); the
        // single decoded name and the value 6 are passed through to getObjectField unchanged.
        IntegrationUtils.ObjectField objectField = IntegrationUtils.getObjectField(webView, new IntegrationUtils.ObjectFieldChecker() {
            @Override
            public final boolean check(IntegrationUtils.ObjectField objectField) {
                return AdPlacement.class.isAssignableFrom(objectField.getField().getType());
            }
        }, new IntegrationUtils.FieldGetter() {
            @Override
            public final Field[] get(Object object) {
                return IntegrationUtils.getFields(object, true);
            }
        }, Arrays.asList(new String[]{decodeString((short) 1087, (byte) encodedData[229], (short) -encodedData[22])}), 6);

        if (objectField != null) {
            // The cast matches the checker above, which accepts only fields assignable to
            // AdPlacement.
            res = (AdPlacement) objectField.getValue();
        }

        return res;
    }

    private static String getPlacementName(final AdPlacement adPlacement) {
        try {
            // Takes the first PlayList-typed field of AdPlacement. Then, inside the PlayList, it
            // takes the first int field as the position and the first List field as the items.
            PlayList playList = (PlayList) IntegrationUtils.getFirstFieldOfType(AdPlacement.class, PlayList.class).get(adPlacement);

            if (playList != null) {
                int playlistPosition = IntegrationUtils.getFirstFieldOfType(PlayList.class, int.class).getInt(playList);
                List playlistItems = (List) IntegrationUtils.getFirstFieldOfType(PlayList.class, List.class).get(playList);

                // The position is one-based here; for example, position 1 selects
                // playlistItems.get(0).
                int index = playlistPosition - 1;
                Object placementItem = null;

                // When the list is too short, placementItem stays null and the getClass call below
                // throws. That exception, like any other reflection failure here, lands in the
                // catch, which reports it and returns null.
                if (playlistItems.size() > index) {
                    placementItem = playlistItems.get(index);
                }

                // The name is read from a String field declared on the item's superclass, not on
                // its own class, using the 0 and 8 arguments of getFirstFieldOfType.
                return (String) IntegrationUtils.getFirstFieldOfType(placementItem.getClass().getSuperclass(), String.class, 0, 8).get(placementItem);
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 159, (byte) encodedData[490], (short) encodedData[229]),
                    decodeString((short) 461, (byte) encodedData[445], (short) encodedData[161]),
                    decodeString((short) 551, (byte) encodedData[631], (short) encodedData[8]),
                    e);
        }

        // Reached when the AdPlacement has no PlayList or after a reported failure.
        return null;
    }

    /**
     * Returns a raw ArrayList of distinct names in first-seen order, and that order sets the order
     * of the joined text in initialize.
     */
    private static ArrayList collectMethodNames() {
        ArrayList methodNames = new ArrayList();

        try {
            // Class.getMethods returns public methods including inherited ones such as those from
            // Object, so such names appear too. The contains check drops duplicates across the
            // nested classes at linear cost per lookup.
            for (Class<?> clazz : JSBridge.class.getDeclaredClasses())
                for (Method method : clazz.getMethods())
                    if (!methodNames.contains(method.getName()))
                        methodNames.add(method.getName());
        } catch (Exception e) {
            // On failure the names gathered before the exception are still returned, so the list
            // may be partial or empty.
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 159, (byte) encodedData[490], (short) encodedData[229]),
                    decodeString((short) 837, (byte) encodedData[445], (short) encodedData[33]),
                    decodeString((short) 551, (byte) encodedData[631], (short) encodedData[8]),
                    e);
        }

        return methodNames;
    }

    static boolean isBannerWebView(WebView webView) {
        try {
            // Takes the first field of the WebView whose type is MMWebViewOptions.
            MMWebView.MMWebViewOptions mmWebViewOptions = (MMWebView.MMWebViewOptions) IntegrationUtils.getFirstFieldOfType(webView, MMWebView.MMWebViewOptions.class).get(webView);

            if (mmWebViewOptions != null) {
                // true only when the options are present and not flagged as interstitial
                return !mmWebViewOptions.interstitial;
            }
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is caught here; other exceptions from the lookup reach
            // the caller.
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 159, (byte) encodedData[490], (short) encodedData[229]),
                    decodeString((short) 565, (byte) encodedData[445], (short) encodedData[169]),
                    decodeString((short) 551, (byte) encodedData[631], (short) encodedData[8]),
                    e);
        }

        // Missing options and access failures both count as not a banner.
        return false;
    }

    // Builds adder0 + 1 characters: starts at 125 - adder1, then adds each following encoded byte plus one.
    private static String decodeString(short special, int adder1, short adder0) {
        // Requires adder0 >= 0 and that bytes special + 4 through special + 3 + adder0 lie inside
        // the table; it reads exactly adder0 bytes.
        byte[] encode = encodedData;
        byte[] decode = new byte[adder0 + 1];
        // Reading starts four bytes past special, so a call's start argument is not the index of
        // its first delta.
        int position = special + 4;
        // The first character comes only from adder1, not from the table; for example, adder1 = 20
        // gives 105 before any byte is read.
        int adder10 = 125 - adder1;
        int i = 0;

        while (true) {
            // Storing into a byte keeps the low eight bits, so the running int total wraps modulo
            // 256 in effect.
            decode[i] = (byte) adder10;
            // The check comes after the store, so a length of 0 still yields one character.
            if (i == adder0) {
                // The hibyte constructor with 0 maps each byte to the character with its unsigned
                // value. intern() returns the canonical instance, so equal decoded strings are the
                // same object.
                return new String(decode, 0).intern();
            }
            i++;
            // Each step adds the next delta plus one; in a hypothetical case, a current value of
            // 105 followed by a delta of 3 gives 109.
            adder10 = adder10 + encode[position] + 1;
            position++;
        }
    }
}
