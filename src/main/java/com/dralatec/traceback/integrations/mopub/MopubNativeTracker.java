/*
 * Follows MoPub native ads by reflection. wrapListener finds the NativeAd behind a BaseNativeAd
 * through that base ad's own event listener, then puts a TrackingListener in front of that
 * listener unless one is already there. On each impression or click, the TrackingListener checks
 * that the ad is still reachable and has trackers, builds ad info, reads the ad's tracking URL
 * sets and posts an ad-displayed or ad-clicked event through LocalEventManager before calling the
 * original listener. Reflected fields are looked up once, cached in static fields and resolved
 * under the class lock, and reflective failures are caught and reported through
 * IntegrationUtils.sendErrorForIntegration rather than thrown.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.ImpressionInterface;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks {@link com.mopub.nativeads.BaseNativeAd}'s impressions
 * and clicks on the Mopub SDK.
 */
class MopubNativeTracker extends MoPubEventBuilder {

    /**
     * The reflected fields below are cached on first use and shared by all instances; each is
     * resolved under the MopubNativeTracker.class lock, so concurrent callers resolve it only
     * once.
     */
    private static Field nativeAdField;

    private static Field trackerSetField;

    private static Field urlSetField;

    private static Field secondaryUrlSetField;

    /**
     * Byte table read by decodeString; some entries are also used as small numeric arguments at
     * its call sites, so changing any entry changes the strings those calls produce.
     */
    private static final byte[] encodedBytes = {112, 126, -99, -40, -44, 1, 4, -2, 83, -82, 15, -14, 1, 12, -4, 8,
            72, -71, 8, -17, 12, 73, -72, -4, 79, -73, -8, 5, 2, 79, -69, -8, -2, 83, -77, 14, -18, 12, -12, 18, 70,
            -64, -2, -3, -2, -2, -2, -10, 4, -5, 6, 18, -20, -4, 10, 12, -11, 1, 5, 55, 12, 1, -61, -2, -7, 75, -62,
            -1, 0, -4, 20, 53, -52, -11, 3, -44, 1, 4, -2, 83, -81, 14, -10, 5, 12, -1, -5, -4, 8, 72, -77, 14, -18,
            12, -12, 18, 70, -64, -2, 69, -75, 4, -9, 0, 16, -8, 10, -12, -2, 40, -35, -2, 29, -29, 8, -7, -2, 35,
            -22, -14, -2, 9, -2, 8, -44, 1, 4, -2, 83, -70, 3, -14, 1, 12, -4, 8, 72, -45, -18, -18, 12, -12, 18, 33,
            -48, 18, -8, -5, 41, -28, -9, 0, 16, -8, 10, -12, 83, -69, -11, 4, 3, 78, -33, -30, -17, 15, 24, -18, -18,
            12, -12, 18, 37, -34, -44, 1, 4, -2, 83, -70, 3, -14, 1, 12, -4, 8, 72, -77, 14, -18, 12, -12, 18, 70,
            -64, -2, -8, 2, -44, 1, 4, -2, 83, -66, -4, 4, 3, -7, 3, -4, 8, 72, -76, -1, 0, -4, 20, 67, -64, -2, -2,
            48, -34, 34, -40, 12, -17, 1, -44, 1, 4, -2, 83, -70, 3, -14, 1, 12, -4, 8, 72, -72, -3, -2, -1, 14, -13,
            1, 11, -5, 2, 79, -84, 4, 7, 77, -83, 3, 18, -1, -7, 7, -12, 0, 84, -69, -11, 4, 3, 78, -77, 14, -18, 12,
            -12, 18, 70, -64, -2, -44, 1, 4, -2, 83, -82, 15, -14, 1, 12, -4, 8, 72, -72, -3, -2, -1, 14, -13, 1, 11,
            -5, 2, 79, -83, 12, -3, 9, -13, 0, 20, -11, -2, -14, 14, 5, -18, 12, -12, 18, 7, -9, 6, -11, 1, 5, -2, 58,
            12, 1, -61, -2, -7, 75, -62, -1, 0, -4, 20, 53, -52, -11, 3, -33, 32, -36, 20, 5, 1, 3, 2, 12, 34, -44,
            -33, 32, -36, 20, 21, -18, -18, 12, -12, 18, 36, -30, -17, 15, 26, -28, -9, 0, 16, -8, 10, -12, -2, 45,
            -46, 4, 46, -46, 14, 5, -18, 12, -12, 18, 29, -26, -44, 1, 4, -2, 83, -70, 3, -14, 1, 12, -4, 8, 72, -72,
            -4, 9, -8, 80, -69, -11, 4, 3, 78, -77, 14, -18, 12, -12, 18, 70, -64, -2};

    MopubNativeTracker(TracebackMoPub sdk) {
        super(sdk);
    }

    /** Whether the container a MoPub listener callback gives is a native ad this tracker can report: one with trackers. */
    static boolean isNativeAdContainer(Object container) {
        // Gives false when the tracker set can't be read, because hasTrackers reports that error
        // and falls back to false.
        return container instanceof NativeAd && hasTrackers((NativeAd) container);
    }

    final void wrapListener(BaseNativeAd baseAd) {
        // If getNativeAd returns null, calling getBaseNativeAd on it throws and the catch reports
        // it, so no listener is wrapped.
        NativeAd ad = getNativeAd(baseAd);
        try {
            BaseNativeAd.NativeEventListener listener = getNativeEventListener(ad.getBaseNativeAd());
            // Skipping an existing TrackingListener keeps repeated puts of the same ad from
            // stacking wrappers that would each post the same event.
            if (!(listener instanceof TrackingListener)) {
                ad.getBaseNativeAd().setNativeEventListener(new TrackingListener(listener, ad));
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) 314, (byte) encodedBytes[50], (byte) encodedBytes[143]),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    e);
        }
    }

    /**
     * Gets the NativeAd held by MoPub's listener on baseAd by reading the first NativeAd-typed
     * field of that listener; returns null when any step fails.
     */
    static NativeAd getNativeAd(BaseNativeAd baseAd) {
        NativeAd ad = null;
        try {
            BaseNativeAd.NativeEventListener listener = getNativeEventListener(baseAd);
            // TrackingListener keeps the ad only through a WeakReference, so the field has to be
            // read from the listener it wraps.
            if (listener instanceof TrackingListener) {
                listener = ((TrackingListener)listener).getDelegate();
            }
            synchronized (MopubNativeTracker.class) {
                // The field is resolved from the first listener's class and then reused, so later
                // listeners must have that same field; otherwise get throws and null is returned.
                if (nativeAdField == null) {
                    nativeAdField = IntegrationUtils.getFirstFieldOfType(listener, NativeAd.class);
                    nativeAdField.setAccessible(true);
                }
            }
            ad = (NativeAd)nativeAdField.get(listener);
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) 215, (byte) encodedBytes[50], (byte) -encodedBytes[118]),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    e);
        }
        return ad;
    }

    // Checks whether any trackers are installed on this ad.
    private static boolean hasTrackers(NativeAd ad) {
        // Reads the first Set-typed field of BaseNativeAd from the ad's base ad and is true only
        // for a non-empty set. A missing field or a null set is reported and yields false.
        boolean hasTrackers = false;
        try {
            synchronized (MopubNativeTracker.class) {
                if (trackerSetField == null) {
                    trackerSetField = IntegrationUtils.getFirstFieldOfType(BaseNativeAd.class, Set.class);
                    trackerSetField.setAccessible(true);
                }
                Set set = (Set)trackerSetField.get(ad.getBaseNativeAd());
                hasTrackers = set.size() > 0;
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) 191, (byte) encodedBytes[50], (byte) -encodedBytes[118]),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    e);
        }
        return hasTrackers;
    }

    /**
     * Fills the three caller-owned JSON objects. segmentation gets every impression URL as an
     * array, while URLs that start with either of two prefixes also add an advertiser event to
     * campaignInfo and two query-parameter values to advertiserDevInfo. On failure the error is
     * reported, and whatever was put before it stays in place.
     */
    private static void collectTrackingData(NativeAd ad, JSONObject segmentation,
                                            JSONObject advertiserDevInfo, JSONObject campaignInfo) {
        try {
            Set<String> urlSet = getTrackingUrls(ad, true);
            JSONArray trackingUrls = new JSONArray();
            if (urlSet != null) {
                for (String url : urlSet) {
                    trackingUrls.put(url);
                    if (url.startsWith(decodeString((short) 333, (byte) encodedBytes[148],
                            (byte) (encodedBytes[70] - 1)))
                            || url.startsWith(decodeString((short) encodedBytes[217], (byte) encodedBytes[148],
                            (byte) encodedBytes[70]))) {
                        // When several URLs match, each later one overwrites the two
                        // advertiserDevInfo keys, because JSONObject.put replaces existing values.
                        JSONObject ids = buildAdvertiserIdEvent(url, findAdUrl(ad));
                        IntegrationUtils.copyJSONEntries(campaignInfo, ids);
                        advertiserDevInfo.put(decodeString((short) 273, (byte) encodedBytes[379],
                                (byte) encodedBytes[15]), IntegrationUtils.getQueryParameter
                                (url, decodeString((short) 344, (byte) encodedBytes[223], (byte) encodedBytes[248])));
                        advertiserDevInfo.put(decodeString((short) encodedBytes[35], (byte) encodedBytes[379],
                                (byte) encodedBytes[35]), IntegrationUtils.getQueryParameter
                                (url, decodeString((short) encodedBytes[255], (byte) encodedBytes[363],
                                        (byte) encodedBytes[54])));
                    }
                }
            }
            // The array is put even when urlSet is null, so segmentation then holds an empty
            // array.
            segmentation.put(decodeString((short) 281, (byte) encodedBytes[379], (byte) encodedBytes[15]),
                    trackingUrls);
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) encodedBytes[68], (byte) encodedBytes[50], (byte) encodedBytes[343]),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    ex);
        }
    }

    /**
     * Scans the other, non-impression URL set for the first URL whose prefix check passes; returns
     * null when the set can't be read or nothing matches.
     */
    private static String findAdUrl(NativeAd ad) {
        Set<String> urlSet = getTrackingUrls(ad, false);
        if (urlSet != null) {
            for (String s : urlSet) {
                if (matchesUrlPrefix(s, decodeString((short) 193, (byte) encodedBytes[363],
                        (byte) encodedBytes[28]))) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Returns the impression URLs when isImpression is true and the other set otherwise, choosing
     * between the first and second Set-typed fields of NativeAd; returns null on any failure.
     */
    private static Set<String> getTrackingUrls(NativeAd ad, boolean isImpression) {
        Set<String> urlSet = null;
        try {
            synchronized (MopubNativeTracker.class) {
                if (urlSetField == null) {
                    urlSetField = IntegrationUtils.getFirstFieldOfType(NativeAd.class, Set.class, 0);
                    urlSetField.setAccessible(true);
                }
            }
            urlSet = (Set<String>)urlSetField.get(ad);
            boolean isSecondary = false;
            // A URL that passes this prefix check marks the first set as the impression set; if no
            // URL passes, the first set is taken to be the other kind.
            for (String s : urlSet) {
                if (matchesUrlPrefix(s, decodeString((short) 346, (byte) 42, (byte) encodedBytes[28]))) {
                    isSecondary = true;
                    break;
                }
            }
            // Switches to the second set when the first set's kind differs from the requested one.
            // Example: isImpression true with no marked URL gives the second set, and isImpression
            // false with a marked URL also gives the second set; the other two cases keep the
            // first.
            if ((isSecondary && !isImpression) || (!isSecondary && isImpression)) {
                synchronized (MopubNativeTracker.class) {
                    if (secondaryUrlSetField == null) {
                        secondaryUrlSetField = IntegrationUtils.getFirstFieldOfType(NativeAd.class,
                                Set.class, 1);
                        secondaryUrlSetField.setAccessible(true);
                    }
                }
                urlSet = (Set<String>) secondaryUrlSetField.get(ad);
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) 161, (byte) encodedBytes[50], (short) 51),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    e);
            // Callers treat null as no URLs: collectTrackingData then adds none and findAdUrl
            // returns null.
            return null;
        }
        return urlSet;
    }

    /**
     * True when the text that starts three characters before the first occurrence of a fixed
     * separator begins with prefix followed by that separator. Example: with the separator first
     * found at index 10, the comparison starts at index 7, so a three-character prefix just before
     * the separator matches.
     */
    private static boolean matchesUrlPrefix(String url, String prefix) {
        if (url.contains(decodeString((short) encodedBytes[68], (byte) encodedBytes[68], (byte) encodedBytes[68]))) {
            String suffix = url.substring(url.indexOf(decodeString((short) encodedBytes[68],
                    (byte) encodedBytes[68], (byte) encodedBytes[68])) - 3);
            if (suffix.startsWith(prefix + decodeString((short) encodedBytes[68], (byte) encodedBytes[68],
                    (byte) encodedBytes[68]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sits in front of MoPub's own listener. It reports the event first, when the ad is still
     * reachable and has trackers, and then forwards the call to the delegate if there is one.
     */
    private final class TrackingListener implements BaseNativeAd.NativeEventListener {

        private BaseNativeAd.NativeEventListener delegate;

        /**
         * Held weakly so that this listener, which the base ad keeps, doesn't keep the NativeAd
         * alive; once the ad is collected, events are only forwarded.
         */
        private WeakReference<NativeAd> adRef;

        public TrackingListener(BaseNativeAd.NativeEventListener delegate, NativeAd ad) {
            this.delegate = delegate;
            adRef = new WeakReference<NativeAd>(ad);
        }

        @Override
        public final void onAdImpressed() {
            NativeAd ad = adRef.get();
            if (ad != null && hasTrackers(ad)) {
                JSONObject adInfo = buildAdInfo(ad.getBaseNativeAd());
                BaseNativeAd impressionInt = ad.getBaseNativeAd();
                if (impressionInt instanceof ImpressionInterface) {
                    try {
                        // Backdates the timestamp by the minimum viewing time, so the event
                        // carries roughly the time viewing began. Example: now = 10,000 ms and a
                        // minimum of 1,000 ms give 9,000.
                        adInfo.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, (IntegrationUtils.currentTimeInMilis() -
                                ((ImpressionInterface) impressionInt).getImpressionMinTimeViewed()));
                    } catch (JSONException e) {
                        LogUtils.LogError(decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                                decodeString((short) 110, (byte) encodedBytes[50], (byte) encodedBytes[143]), e);
                    }
                }

                JSONObject segmentation = new JSONObject();
                JSONObject advertiserDevInfo = new JSONObject();
                JSONObject campaignInfo = new JSONObject();
                collectTrackingData(ad, segmentation, advertiserDevInfo, campaignInfo);
                // Impression events carry the segmentation and campaign data merged into adInfo,
                // with advertiserDevInfo passed separately to fillEventData.
                IntegrationUtils.copyJSONEntries(adInfo, segmentation);
                IntegrationUtils.copyJSONEntries(adInfo, campaignInfo);
                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, fillEventData(adInfo,
                        Advertising.AdType.NATIVE, ad.getAdUnitId(), advertiserDevInfo));
            }
            if (delegate != null) {
                delegate.onAdImpressed();
            }
        }

        @Override
        public final void onAdClicked() {
            NativeAd ad = adRef.get();
            if (ad != null && hasTrackers(ad)) {
                JSONObject adInfo = buildAdInfo(ad.getBaseNativeAd());
                JSONObject segmentation = new JSONObject();
                JSONObject advertiserDevInfo = new JSONObject();
                JSONObject campaignInfo = new JSONObject();
                collectTrackingData(ad, segmentation, advertiserDevInfo, campaignInfo);
                // Click events merge only the campaign data into adInfo.
                IntegrationUtils.copyJSONEntries(adInfo, campaignInfo);
                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, fillEventData(adInfo,
                        Advertising.AdType.NATIVE, ad.getAdUnitId(), advertiserDevInfo));
            }
            if (delegate != null) {
                delegate.onAdClicked();
            }
        }

        /**
         * Lets getNativeAd reach MoPub's listener behind this wrapper.
         */
        public final BaseNativeAd.NativeEventListener getDelegate() {
            return delegate;
        }
    }

    private static Field listenerField;

    /**
     * Reads the listener a BaseNativeAd holds through its first NativeEventListener-typed field;
     * the result is null when the read fails, so callers must allow for null.
     */
    private static BaseNativeAd.NativeEventListener getNativeEventListener(BaseNativeAd baseAd) {
        BaseNativeAd.NativeEventListener listener = null;
        try {
            synchronized (MopubNativeTracker.class) {
                if (listenerField == null) {
                    listenerField = IntegrationUtils.getFirstFieldOfType(BaseNativeAd.class, BaseNativeAd.NativeEventListener.class);
                    listenerField.setAccessible(true);
                }
            }
            listener = (BaseNativeAd.NativeEventListener)listenerField.get(baseAd);
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) 265, (byte) encodedBytes[50], (short) 50),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    e);
        }
        return listener;
    }

    private static JSONObject buildAdInfo(BaseNativeAd baseAd) {
        JSONObject adInfo = new JSONObject();
        try {
            // The hex hash identifies this base ad instance; the class name is stored under a
            // second key.
            adInfo.put(LocalEventConsts.EVENT_KEY_AD_HASH, Integer.toHexString(baseAd.hashCode()));
            adInfo.put(decodeString((short) 169, (byte) encodedBytes[379], (byte) encodedBytes[15]),
                    baseAd.getClass().getName());
        } catch (Exception e) {
            byte seed = (byte) encodedBytes[50];
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((short) 43, (byte) encodedBytes[70], (byte) encodedBytes[112]),
                    decodeString((short) 385, seed, (byte) (seed | 0x21)),
                    decodeString((short) (encodedBytes[221] - 1), (byte) encodedBytes[35], (byte) encodedBytes[6]),
                    e);
        }
        return adInfo;
    }

    // Decodes a string stored in encodedBytes; the result has partSize + 1 characters.
    private static String decodeString(short keyId, int decodeSeed, short partSize) {
        // Builds the bytes one at a time: the first is decodeSeed + 63, and each next one is the
        // previous one minus encodedBytes[index] plus one, with index starting at 389 - keyId.
        // Example: a previous byte of 100 and an entry of 5 give 96.
        byte[] part = new byte[partSize + 1];
        int index = 389 - keyId;
        int value = decodeSeed + 63;
        int j = 0;
        while (true) {
            part[j] = (byte) value;
            if (j == partSize) {
                break;
            }
            j++;
            value = value - encodedBytes[index] + 1;
            index++;
        }
        // new String(bytes, 0) maps each byte to the character with the same low eight bits;
        // interning lets repeated calls share one instance.
        return new String(part, 0).intern();
    }
}
