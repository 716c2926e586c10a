/*
 * Connects a tracking framework to the com.facebook.ads SDK: it reports a name, version and
 * supported SDK range, reads the SDK's version by reflection, fills event JSON with placement, ad
 * type and integration fields, and sorts destination URLs with two prefix tests.
 * findMatchingString walks an object's fields through IntegrationUtils and uses
 * extractMatchingString to accept either a DisplayAdController or a String that fully matches a
 * pattern. The strings it needs, apart from the LocalEventConsts keys, are rebuilt at run time by
 * decodeString from the shared STRING_TABLE, so the table bytes and each call's three arguments
 * must stay in step.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.internal.AdSdkVersion;
import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private; each instance owns its own extras map, and its three trackers exist only after
 * initialize has run.
 */
class FacebookAdsListener implements TracebackListener {
    /**
     * Built once at class load by the static block below, joining decoded pieces with three
     * LocalEventConsts keys in a fixed order.
     */
    static final String EVENT_KEYS;
    /**
     * Delta bytes read by decodeString; a string of n bytes reads n-1 entries starting at
     * position+4, so editing one byte changes every string whose run covers it.
     */
    private static final byte[] STRING_TABLE = {35, -58, -38, 5, -4, -1, 3, -42, -11, 0, 64, 1, -11, 9, -15, 13, -3, 5, -3, -44,
            45, -3, 5, -3, -46, 43, 12, 0, -4, 3, -57, -11, 0, 62, -63, 56, -5, 2, 2, -3, 13, 0, -4, -61, 53, 12, -2,
            -62, 50, 3, 15, -68, 50, 3, -5, 4, 5, 7, -6, -6, 2, 14, -4, -1, 3, -42, -11, 0, 64, 1, -11, 9, -15, 13, -3,
            5, -3, 0, 0, 0, 0, 107, -18, -25, 36, 3, -44, 29, 19, -19, -6, -52, -4, -1, 3, -42, -11, 0, 64, 1, -11, 9,
            -15, 13, -3, 5, -3, -44, 45, -3, 5, -3, -46, 43, 12, 0, -4, -54, -11, 0, 62, -63, 56, -5, 2, 2, -3, 13, 0,
            -4, -61, 53, 12, -2, -62, 50, 3, 15, -68, 50, 3, -5, 4, 5, 7, -6, -6, 2, 14, 0, 116, -93, 67, -2, 19, -17,
            5, -72, 8, 76, -75, -9, 91, 2, -54, 52, 8, -57, 52, -3, 8, -57, -2, 5, -4, 0, 0, 0, 96, -3, -70, 8, 76, 5,
            -9, -11, 10, -9, -62, 76, -18, -28, 35, 5, -13, 11, -23, 29, -6, -67, -9, 1, 28, 0, -29, 7, 78, -7, -10, 1,
            1, 3, 5, -9, -1, -61, 2, -9, 91, 45, 0, -3, 3, -82, 67, 15, -13, -4, 19, -11, 5, -7, -71, 69, 17, -17, 9, 6,
            -84, 74, 9, -4, -1, -52, -26, 0, 0, 106, 1, -18, 2, 16, 0, -84, 29, -29, 7, -1, 1, -7, 11, -11, 69, 9, -11,
            12, -11, 1, -16, -3, -9, -6, 44, -2, 3, -1, -1, -9, 9, 6, -76, 34, 9, -4, -1, -32, 69, 1, -2, -9, 5, -7, 2,
            -3, 19, -81, 76, -18, -25, 36, 3, -44, 29, 19, -19, -56, 0, 18, 116, -66, -5, 2, 2, -3, 13, 0, -4, -4, 3,
            -3, 7, -14, 5, -10, 11, 8, -73, 69, -14, 15, -32, 21, 4, -8, 10, 6, -1, -76, 62, 15, -7, -11, 17, -11, 6,
            -1, -70, 1, -9, 91, -114, 109, -21, 17, -82, 84, -18, -28, 28, -25, 36, 3, -80, 29, -29, 84, -18, -25, 36,
            3, -53, -50, 107, -18, -25, 36, 3, -80, 29, -29, 70, 15, -7, -11, 17, -11, 6, -1, -70, 75, 1, -18, 2, 16, 0,
            -75, -9, 91, -114, 0, 107, -2, 7, -89, 91, -114, 0, 0, 109, -21, 17, -82, 84, -18, -28, 28, -15, 33, -5, 3,
            -13, -69, 29, -29, 15, 55, -4, -1, 3, -42, 33, -44, 46, -2, -44, 46, 22, 1, -5, 3, -13, -10, -28, 30, -2, 3,
            -2, -58, 5, 54, -50, 4, 56, -44, -50, 0, 0, 109, -21, 17, -82, 84, -18, -28, 28, -19, 33, -11, 9, -34, 29,
            5, -3, -75, 29, -29, 15, 55, -4, -1, 3, -42, 33, -44, 46, -2, -44, 46, 18, 1, -11, 9, -15, 13, -3, 5, -3,
            -16, -28, 30, -2, 3, -2, -58, 5, 54, -50, 4, 56, -44, -50, 0, 0, 109, -21, 17, -82, 84, -18, -21, 20, 19,
            -17, 5, -3, 14, -83, 29, -29, 68, 11, -12, 18, -8, -8, 9, 6, -70, 57, -2, 15, -47, 39, -7, 8, -8, 9, 6, -1,
            -49, 55, -37, 13, 6, -25, 19, 12, -8, -61, -1, 65, 12, -7, -1, -69, 2, 50, -43, 45, -47, 59, 5, 0, -9, 13,
            -42, 12, -7, -1, -30, 63, -12, 19, -17, 5, -64, 76, -18, -28, 28, -15, 33, -5, 3, -13, -60, 18, -50, 0, 0,
            96, -3, -70, 8, -7, 83, -18, -21, 20, 19, -17, 5, -3, 14, -74, -9, 91, -114, 0, 0, 0, 107, -18, -21, 20, 19,
            -17, 5, -3, 14, -83, 29, -29, 68, 11, -12, 18, -8, -8, 9, 6, -70, 57, -2, 15, -47, 39, -7, 8, -8, 9, 6, -1,
            -49, 55, -37, 13, 6, -25, 19, 12, -8, -61, -1, 65, 12, -7, -1, -69, 2, 50, -43, 45, -47, 59, 5, 0, -9, 13,
            -42, 12, -7, -1, -30, 63, -12, 19, -17, 5, -64, 76, -18, -28, 28, -19, 33, -11, 9, -34, 29, 5, -3, -66, 18,
            -50, 0, 0, 0, 96, -3, -70, 8, 76, -18, -21, 20, 19, -17, 5, -3, 14, -74, -9, 91, -114, 0, 0, 0, 0, 109, -21,
            17, -82, 84, -18, -28, 35, 5, -13, 11, -23, 29, -6, -76, 29, -29, 68, 1, -2, 12, -11, 1, -16, -3, -9, -6,
            44, -2, 3, -1, -1, -9, 9, 6, -76, 76, -18, -21, 20, 19, -17, 5, -3, 14, -24, -43, 45, -47, 69, 2, -19, 17,
            1, -2, -9, 5, -7, -63, 76, -18, -21, 20, 19, -17, 5, -3, 14, -24, -43, 45, -47, 59, 5, -10, 1, 19, -41, 23,
            -62, -1, 69, -3, 5, -3, -46, -22, 2, -9, 11, -11, 21, -12, 0, 18, -50, 0, 0, 0, 116, -116, 0, 0, 116, -116,
            0, 0, 96, -3, -70, 8, 76, -18, -21, 20, 19, -17, 5, -3, 14, -74, -9, 91, -114, 0, 0, 0, 107, -18, -25, 36,
            3, -44, 29, 19, -19, -6, -52, -1, -14, -25, 11, -4, -1, 3, -42, -11, 0, 68, 1, -5, 3, -13, 12, -2, -63, 56,
            -5, 2, 2, -3, 13, 0, -4, -61, -4, 0, -2, -1, -11, -33, 38, 27, 2, 2, -3, 13, 0, -4, -42, 35, -24, 29, 10, 1,
            -15, 9, -9, 13, -4, -11, 2, 2, 8, -8, 9, 6, -43, 27, -6, 4, 4, -8, 3, 0, 0, 0, 116, 0, 0, 116, -6, 4, 0, -4,
            2, 0, 0, 0, 107, -18, -25, 36, 3, -44, 29, 19, -19, -6, -52, 0, 107, -18, -28, 28, -25, 36, 3, -72, 75, 1,
            -18, 2, 16, 0, -75, 18, 54, -61, 29, -29, 7, 67, 9, -76, 20, 54, -61, 29, -29, 84, -18, -21, 20, 19, -17, 5,
            -3, 14, -24, -43, 45, -34, -81, -12, 16, -7, 18, 54, -61, 29, -29, 84, -18, -28, 35, 5, -13, 11, -23, 29,
            -6, -49};
    // Guard counters; their values never change any result.
    private static int guardIndex = 0;
    private static int guardStep = 1;

    static {
        // This block must stay below STRING_TABLE, because static initializers run in textual
        // order and decodeString would otherwise read a null table; it also runs before DECODE_KEY
        // is assigned, so it must not read DECODE_KEY, which would still be 0.
        EVENT_KEYS = decodeString((byte) STRING_TABLE[237], 317, (short) STRING_TABLE[9])
                + LocalEventConsts.EVENT_KEY_DESTINATION_URL
                + decodeString((short) 86, 981, 529)
                + decodeString((byte) STRING_TABLE[150], 171, 502)
                + decodeString((byte) STRING_TABLE[150], (short) -STRING_TABLE[326], 531)
                + LocalEventConsts.EVENT_KEY_FINAL_URL
                + decodeString((short) 86, 1003, 531)
                + decodeString((byte) STRING_TABLE[150], 929, 542)
                + decodeString((byte) STRING_TABLE[150], 941, 532)
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE
                + decodeString((short) 86, 972, 537)
                + decodeString((byte) STRING_TABLE[150], 933, 543)
                + decodeString((byte) STRING_TABLE[150], 241, 483)
                + decodeString((byte) STRING_TABLE[150], 145, 531)
                + decodeString((byte) STRING_TABLE[150], 955, 529)
                + decodeString((byte) STRING_TABLE[150], 304, 544)
                + decodeString((byte) STRING_TABLE[9], (short) ((byte) STRING_TABLE[9] | 0x3e6), 541);
    }

    /**
     * Returns null for any object it rejects; when the ad SDK classes load, a plain String is
     * rejected by the instance check below and never reaches the regex test.
     */
    private static String extractMatchingString(final Object object) {
        // With DECODE_KEY at 231, DECODE_KEY & 0x3b8 is 0xE7 & 0x3B8 = 0xA0, so the pattern is
        // read from position 160.
        final String pattern = decodeString((byte) (STRING_TABLE[443] + 1), (short) (DECODE_KEY & 0x3b8), 535);
        try {
            // Referencing DisplayAdController.class makes the JVM resolve the class, which throws
            // NoClassDefFoundError when the SDK is absent at run time.
            if (!(DisplayAdController.class.isInstance(object))) {
                return null;
            }

            guardIndex = (guardStep + 43) % 128;
            return IntegrationUtils.getFirstString(object, pattern);
        } catch (final NoClassDefFoundError e) {
            // Falls back to matching the object itself when the ad classes are unavailable.
        }

        // Reached only when the ad class could not be loaded.
        if (String.class.isInstance(object)) {
            final String candidate = (String) object;

            // matches() requires the whole candidate to match, not a substring; the pattern is
            // compiled again on every call.
            if (Pattern.compile(pattern).matcher(candidate).matches()) {
                guardIndex = (guardStep + 125) % 128;
                return candidate;
            }
        }
        return null;
    }

    /**
     * Not final, and read in position arithmetic by extractMatchingString and getMaxSdkVersion;
     * any other value moves those two strings (231 << 2 = 924, 231 & 0x3b8 = 160).
     */
    private static int DECODE_KEY = 231;

    // Rebuilds an encoded string: each byte is the previous one plus the next delta from STRING_TABLE.
    private static String decodeString(final short seed, final int position, final int lengthOffset) {
        // Starts at -1 so the first increment writes slot 0.
        int index = -1;
        // lengthOffset must be at most 546: 547 gives an empty array that fails on the first
        // write, and larger values give a negative array size.
        final int length = 547 - lengthOffset;
        // Callers pass byte values that widen to short with their sign kept, so a negative table
        // byte raises the first value above 125.
        int value = 125 - seed;
        // Example: lengthOffset 541 yields 6 bytes, built from 5 deltas at table[position+4]
        // through table[position+8].
        int cursor = position + 4;
        final byte[] table = STRING_TABLE;
        final byte[] decoded = new byte[length];
        final int last = length - 1;
        while (true) {
            index++;
            // The cast keeps only the low 8 bits, so value may run outside the byte range and
            // wraps.
            decoded[index] = (byte) value;
            // Exits before reading a delta, so the last byte consumes none.
            if (index == last) {
                break;
            }

            final byte delta = table[cursor];
            guardIndex = (guardStep + 89) % 128;
            value += delta;
            cursor++;
            guardIndex = (guardStep + 83) % 128;
        }

        // The int-hibyte String constructor maps each byte b to char (0 << 8) | (b & 0xff), so
        // every char lies in 0–255; intern() makes repeated calls return the same instance.
        return new String(decoded, 0).intern();
    }

    @SuppressWarnings("unused")
    private FacebookInterstitialTracker interstitialTracker;

    @SuppressWarnings("unused")
    private AdViewTracker adViewTracker;


    @SuppressWarnings("unused")
    private FacebookNativeIntegration nativeIntegration;

    /**
     * Raw map, created empty for each instance and package-private so other classes in the package
     * can reach it.
     */
    HashMap extras;

    FacebookAdsListener() {
        this.extras = new HashMap();
    }

    @Override
    public String getListenerName() {
        // Uses the same arguments that populateEvent writes under EVENT_KEY_INTEGRATION, so the
        // two values stay equal only while the arguments match.
        return decodeString((byte) STRING_TABLE[807], 306, 539);
    }

    @Override
    public String getListenerVersion() {
        // Matches the value populateEvent writes under EVENT_KEY_IV.
        return decodeString((byte) STRING_TABLE[389], 313, 542);
    }

    @Override
    public void initialize(final Context context) {
        // The context is not used; each call replaces all three trackers with fresh instances.
        this.interstitialTracker = new FacebookInterstitialTracker();
        this.adViewTracker = new AdViewTracker();
        this.nativeIntegration = new FacebookNativeIntegration();
    }

    @Override
    public String getSdkVersion() {
        String sdkVersion = null;
        Field versionField;
        try {
            // Takes the first String-typed field of AdSdkVersion; get(null) reads it as a static
            // field.
            versionField = IntegrationUtils.getFirstFieldOfType(AdSdkVersion.class, String.class);
            sdkVersion = (String) versionField.get(null);
        } catch (final Throwable ignored) {
        }

        // Null when the class, the field or the read fails, since every Throwable is caught.
        return sdkVersion;
    }

    @Override
    public String getMinSdkVersion() {
        // Both this and getMaxSdkVersion decode 6 bytes (547 - 541) with the same seed and differ
        // only in start position, 936 here and 924 there.
        return decodeString((byte) -STRING_TABLE[326], 936, 541);
    }

    @Override
    public String getMaxSdkVersion() {
        return decodeString((byte) -STRING_TABLE[326], (short) (DECODE_KEY << 2), 541);
    }

    @Override
    public void shutdown() {
    }

    /**
     * Mutates and returns the same event object; org.json's put with a null value removes the key,
     * so a null adType or an unreadable SDK version leaves that key out.
     */
    final JSONObject populateEvent(final JSONObject event, final Advertising.AdType adType, final String placementId) {
        try {
            event.put(decodeString((byte) STRING_TABLE[15], 914, 536), placementId);
            Integer adTypeValue;
            if (adType != null) {
                adTypeValue = adType.getValue();
                guardIndex = (guardStep + 97) % 128;
            } else {
                adTypeValue = null;
                guardIndex = (guardStep + 55) % 128;
            }
            event.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adTypeValue);
            event.put(LocalEventConsts.EVENT_KEY_INTEGRATION, decodeString((byte) STRING_TABLE[807], 306, 539));
            event.put(LocalEventConsts.EVENT_KEY_IV, decodeString((byte) STRING_TABLE[389], 313, 542));
            event.put(LocalEventConsts.EVENT_KEY_SIV, this.getSdkVersion());
        }
        catch(JSONException e) {
            // The tag's position and length offset are both derived from this one table byte, so
            // changing it moves all three arguments together.
            byte tagSeed = (byte) -STRING_TABLE[7];
            short tagPosition = (short) (tagSeed | 0x350);
            // A JSONException stops the remaining puts, so the event is returned with only the
            // keys written before the failure.
            LogUtils.LogError(decodeString(tagSeed, tagPosition, (short) (tagPosition & 0xe8f)),
                    decodeString((byte) STRING_TABLE[35], 215, 520) + e.getLocalizedMessage());
        }

        return event;
    }

    /**
     * Null or empty input returns false before any string is decoded.
     */
    static boolean isAdUrl(final String destinationUrl) {
        boolean retValue = false;
        if (TextUtils.isEmpty(destinationUrl)) {
            return retValue;
        }

        guardStep = (guardIndex + 91) % 128;
        // True only when the raw URL starts with one of two prefixes and the URL-decoded form
        // matches neither of the prefixes tested in isAdUrlAfterDecoding.
        if ((destinationUrl.startsWith(decodeString((byte) STRING_TABLE[807], 867, 535))
                || destinationUrl.startsWith(decodeString((byte) STRING_TABLE[807], (short) -STRING_TABLE[1], 531)))
                && !FacebookAdsListener.isAdUrlAfterDecoding(destinationUrl)) {
            retValue = true;
        }

        return retValue;
    }

    static boolean isAdUrlAfterDecoding(String destinationUrl) {
        try {
            // The charset name is decoded as well; a malformed escape or an unsupported charset
            // throws, and the URL is then kept undecoded.
            destinationUrl = URLDecoder.decode(destinationUrl, decodeString((byte) (STRING_TABLE[542] + 1), 863, 542));
            guardIndex = (guardStep + 41) % 128;
        }
        catch(Exception e) {
            // Keeps the undecoded URL.
        }

        // URL decoding can yield an empty string, which returns false here.
        if (TextUtils.isEmpty(destinationUrl)) {
            return false;
        }

        if (destinationUrl.startsWith(decodeString((byte) STRING_TABLE[807], 88, 489))) {
            return true;
        }

        byte prefixSeed = (byte) STRING_TABLE[807];
        short prefixPosition = (short) STRING_TABLE[9];
        // The length offset is prefixPosition | 488, so this prefix's length depends on the same
        // table byte as its start position.
        return destinationUrl.startsWith(decodeString(prefixSeed, prefixPosition, (short) (prefixPosition | 488)));
    }

    /**
     * Returns null when no field passes the checker; otherwise returns the string
     * extractMatchingString gives for the value found.
     */
    final String findMatchingString(final Object objectChain) {
        String testString = null;
        IntegrationUtils.ObjectField matchingField = IntegrationUtils.getObjectField(objectChain, new IntegrationUtils.ObjectFieldChecker() {
            @Override
            public final boolean check(final IntegrationUtils.ObjectField field) {
                // Null field values are skipped before extractMatchingString runs, so only live
                // objects are tested.
                return field.getValue() != null && extractMatchingString(field.getValue()) != null;
            }
        }, new IntegrationUtils.FieldGetter() {
            @Override
            public final Field[] get(final Object object) {
                // getDeclaredFields returns only the fields declared by that exact runtime class;
                // inherited fields are not listed.
                return object.getClass().getDeclaredFields();
            }
        }, Arrays.asList(decodeString((byte) -STRING_TABLE[244], 878, 534)), 4);
        if(matchingField == null) {
            return testString;
        }

        guardStep = (guardIndex + 5) % 128;
        // Runs extractMatchingString again on the accepted value to get the string itself, since
        // the checker returns only a boolean.
        testString = FacebookAdsListener.extractMatchingString(matchingField.getValue());
        return testString;
    }
}
