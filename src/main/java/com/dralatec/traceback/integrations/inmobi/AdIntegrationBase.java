/*
 * Builds the shared InMobi ad-event parameters and finds the SDK's ad unit by reflection for the
 * concrete integrations. addAdParams fills a caller's JSONObject with the account id, unit id, ad
 * type, integration name and versions, then returns that same object. findAdUnit and unitIdOf
 * chain to turn an ad view into a unit id: view to AdContainer field, container to AdUnit, then
 * AdUnit to its first long field as text. Failed lookups are reported through IntegrationUtils and
 * give null rather than throwing. The lookupBytes table is shared by every decodeString call, and
 * the static counters are shared by all instances.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.view.KeyEvent;

import com.inmobi.ads.AdContainer;
import com.inmobi.ads.AdUnit;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AdIntegrationBase {
    private static final byte[] lookupBytes = {114, -42, -114, -101, 14, 0, -61, 61, 7, 1, 4, -11, 9, -57, 47, 2, -1,
            5, -80, 69, 17, -11, -2, 21, -9, 7, -5, -69, 71, 19, -15, 11, 8, -82, 76, 11, -2, 1, -50, -24, 4, 2, 14, 8,
            -5, 8, -41, 29, -2, 2, 0, 1, -9, -31, 43, 39, -31, 36, -11, 9, -38, 37, -22, 31, 12, 3, -13, 11, -7, 15, -1,
            4, 0, 4, 39, -31, 36, -11, 9, -2, -9, 4, 4, 10, -6, 11, 8, -41, 29, 47, 2, -1, 5, -80, 73, 0, 17, 2, -9, 7,
            -5, -69, 82, -2, -9, 4, 4, 10, -6, 11, 8, -41, 29, 47, 2, -1, 5, -80, 73, 0, 17, 2, -9, 7, -5, -69, 67, 5,
            -13, 27, -3, 13, 7, 1, 4, -11, 9};
    private static int sequenceIndex = 0;
    private static int sequenceState = 1;
    /**
     * Filled lazily by the first addAdParams call and kept for this instance.
     */
    private String accountId;
    /**
     * Receives the values passed to reportAd and supplies the SDK version and web-view script.
     */
    private InMobiTracebackListener integration;

    AdIntegrationBase(InMobiTracebackListener integration) {
        this.integration = integration;
    }

    final InMobiTracebackListener getIntegration() {
        return integration;
    }

    /**
     * The same parameters object is changed and returned, so callers may pass event data straight
     * through.
     */
    final JSONObject addAdParams(JSONObject parameters, Advertising.AdType adType, String unitId) {
        // A null result from the SDK call leaves accountId null, so the next call asks again.
        if (accountId == null) {
            sequenceState = (sequenceIndex + 93) % 128;
            accountId = com.inmobi.commons.a.a_2.d();
            sequenceState = (sequenceIndex + 9) % 128;
        }

        try {
            parameters.put(decodeString(lookupBytes[69], (byte) (lookupBytes[69] + 3), (byte) (lookupBytes[57] - 1)), accountId);
            parameters.put(decodeString(lookupBytes[5], (byte) (lookupBytes[5] | 16), (byte) (lookupBytes[94] + 1)), unitId);
            // A null adType puts a null value, which org.json treats as removing the key.
            parameters.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType == null ? null : adType.getValue());
            parameters.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString(lookupBytes[8], lookupBytes[23], (byte) (lookupBytes[23] | 106)));
            parameters.put(LocalEventConsts.EVENT_KEY_IV, decodeString((short) 63, (byte) (-lookupBytes[62]), 65));
            parameters.put(LocalEventConsts.EVENT_KEY_SIV, integration.getSdkVersion());
        } catch (JSONException jex) {
            LogUtils.LogError(decodeString(lookupBytes[47], lookupBytes[10], lookupBytes[54]),
                    decodeString(lookupBytes[54], lookupBytes[5], lookupBytes[12]) + jex.getLocalizedMessage());
            return parameters;
        }

        sequenceState = (sequenceIndex + 121) % 128;

        return parameters;
    }

    abstract void setupListeners();

    /**
     * Returns null when no AdContainer field, no matching AdUnit, or any reflection step fails;
     * failures are also reported.
     */
    final AdUnit findAdUnit(KeyEvent.Callback adView) {
        AdUnit adUnit = null;

        try {
            AdContainer container = (AdContainer) IntegrationUtils.getFirstFieldOfType(adView, AdContainer.class).get(adView);
            String adUnitName = decodeString(lookupBytes[131], (byte) (lookupBytes[131] + 3), lookupBytes[16]);
            // The checker accepts only a non-null field whose type is AdUnit or a subtype, and the
            // provider lists each object's fields for the search.
            IntegrationUtils.ObjectField adUnitField =
                    IntegrationUtils.getObjectField(container, new AdUnitFieldChecker(this), new FieldsProvider(this), Arrays.asList(adUnitName), 3, false);
            if (adUnitField != null) {
                adUnit = (AdUnit) adUnitField.getValue();
            }
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(decodeString(lookupBytes[47], lookupBytes[10], lookupBytes[54]),
                    decodeString(lookupBytes[54], lookupBytes[8], 108),
                    decodeString(lookupBytes[55], lookupBytes[23], lookupBytes[19]), ex);
            adUnit = null;
        }

        return adUnit;
    }

    /**
     * The final flag goes to setReady, and config may be null when no parameters were kept for the
     * view.
     */
    final void reportAd(String placementId, Advertising.AdType adType, String unitId, JSONObject config, boolean keepOnHiding) {
        integration.setPlacementId(placementId);
        integration.setAdType(adType);
        integration.setRequestId(unitId);
        integration.setAdConfig(config);
        integration.setReady(keepOnHiding);
    }

    /**
     * A null unit returns null without an error report; otherwise the first long field of AdUnit
     * is read and written as decimal text.
     */
    static String unitIdOf(AdUnit adUnit) {
        String adUnitId = null;

        if (adUnit == null) {
            sequenceIndex = (sequenceState + 81) % 128;
            return null;
        }

        try {
            Field idField = IntegrationUtils.getFirstFieldOfType(AdUnit.class, Long.TYPE, 0, 6);
            adUnitId = Long.toString(idField.getLong(adUnit));
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(decodeString(lookupBytes[47], lookupBytes[10], lookupBytes[54]),
                    decodeString(lookupBytes[54], lookupBytes[15], 84),
                    decodeString(lookupBytes[55], lookupBytes[23], lookupBytes[19]), ex);
        }

        return adUnitId;
    }

    // Rebuilds an encoded string from the lookup table.
    private static String decodeString(short param1, int param2, int param3) {
        int position = param3 + 4;
        int value = 112 - param1;
        byte[] lookup = lookupBytes;
        int index = -1;
        byte[] decoded = new byte[27 - param2];
        int last = decoded.length - 1;
        while (true) {
            index++;
            decoded[index] = (byte) value;
            if (index == last) {
                return new String(decoded, 0).intern();
            }
            position++;
            value = value + lookup[position] - 2;
            int next = sequenceIndex + 19;
            sequenceState = next % 128;
        }
    }
}
