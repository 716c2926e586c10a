/*
 * Reports display and click events for Facebook Audience Network banner ads as local events. The
 * constructor registers view listeners and two handlers. The display handler wraps the enclosing
 * AdView's listener and stores per-view event data. The click handler records click URLs and posts
 * clicks for ad URLs. AdListenerWrapper catches clicks reported by the SDK that no earlier click
 * event covered, and posts one built from the stored display data. The three collections share a
 * key, the hex form of the WebView's hashCode, so a wrapper click relies on data the display
 * handler stored for the same view.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

final class AdViewTracker extends FacebookAdsListener {
    /**
     * Character data read by decodeString. Each string is chosen by a length key, an offset and a
     * starting value, and several call sites compute those arguments from elements of this same
     * array.
     */
    private static final byte[] encodedData = { 2, 101, -58, 90, -3, 14, -19, 4, -18, 52, -41, 11, -18, 0, 37, -19, -12, 8, 4, 0, 2, 1, 11, 33, -38, -27, -2, -2, 3, -13, 0, 4, 41, -31, -13, 0, 9, -13, 38, -29, -10, -1, 15, -9, 9, -13, -27, -2, -2, 3, -13, 0, 4, 42, -13, 12, -31, -13, 0, 9, -13, -9, 31, -27, 38, -37, 4, 5, 2, -17, -13, 13, -45, 0, 3, -3, 82, -67, -15, 13, 4, -19, 11, -5, 7, 71, -83, 14, -15, -1, 5, 80, -80, 15, -17, 17, -12, -6, 57, 26, -45, 0, 3, -3, 82, -82, 13, -11, 4, 11, -2, -6, -5, 7, 71, -66, 1, -13, 0, 9, -13, 82, -65, -3, 68, -76, 3, -10, -1, 15, -9, 9, -13, 56, 26, -13, 0, 3, -3, -27, -2, -2, 3, -13, 0, 4, 2, 14, 14, -14, 3, 12, -19, 4, -18, 52, -41, 3, 4, -9, -6, -5, -6, 15, -2, -11, 17, -19, 11, -6, 1, 35, -26, -20 };
    /**
     * Combined with bit masks at some call sites to produce decodeString starting values.
     */
    private static int mask = 177;

    /**
     * The latest display event for each WebView key, stored without its timestamp; the wrapper
     * builds fallback click events from it.
     */
    private HashMap viewData = new HashMap();
    /**
     * The latest non-empty click URL seen for each WebView key.
     */
    private HashMap clickUrls = new HashMap();
    /**
     * Keys of views whose click the click handler has already posted, so the wrapper's SDK
     * callback does not post a second event for them.
     */
    private HashSet clickedViews = new HashSet();

    AdViewTracker() {
        // Gives IntegrationUtils the AdView class name and event keys so it can attach listeners
        // to matching views.
        IntegrationUtils.setupViewListeners(buildAdDescriptor());

        // Display handler. Its event name is the constant plus two decoded suffixes; the second
        // suffix uses the same arguments as a value in buildAdDescriptor.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED +
                decodeString((byte)encodedData[171], 169, (byte)59) +
                decodeString((byte)(-encodedData[173]), (short)encodedData[32], (byte)((short)encodedData[32] | 6)), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject intgEvent, Object... args) {
                // Precondition: the first argument is the WebView showing the ad, and it must be
                // non-null because its hashCode is taken below.
                WebView webView = (WebView) getParam(0, args);

                try {
                    AdView adView = findAdView(webView);
                    if (adView != null) {
                        // Reads the current listener through the first field of type AdListener so
                        // it can become the wrapper's delegate.
                        Field adListenerField = IntegrationUtils.getFirstFieldOfType(adView, AdListener.class);
                        adListenerField.setAccessible(true);
                        AdListener existingAdListener = (AdListener) adListenerField.get(adView);

                        // Skipping a listener that is already wrapped keeps repeated displays in
                        // one view from nesting wrappers and posting each click more than once.
                        if (!(existingAdListener instanceof AdListenerWrapper)) {
                            adView.setAdListener(new AdListenerWrapper(existingAdListener, webView));
                        }
                    }
                } catch (Exception e) {
                    // A reflection failure is only reported, and the display is still tracked
                    // below.
                    IntegrationUtils.sendErrorForIntegration(decodeString((byte)encodedData[84], (short)encodedData[71], (byte)(encodedData[171] - 1)), decodeString((byte)encodedData[13], (short)((byte)encodedData[13] | 0x5f), (byte)(mask & 0x7c)) + e.getLocalizedMessage(), decodeString((short)28, 134, (byte)47), e);
                }

                String webViewHash = Integer.toHexString(webView.hashCode());

                JSONObject copy = IntegrationUtils.copyJSONObject(intgEvent);
                copy.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);

                // Later fallback click events are built from this timestamp-free copy.
                viewData.put(webViewHash, copy);

                // Reset state left over from a previous ad shown in this view.
                clickUrls.remove(webViewHash);
                clickedViews.remove(webViewHash);

                // Drops any extras stored under this ad hash and refills them only if the event
                // carries a final URL, a destination URL or an advertiser id. optString gives an
                // empty key when no hash is present.
                extras.remove(intgEvent.optString(LocalEventConsts.EVENT_KEY_AD_HASH));

                if (intgEvent.has(LocalEventConsts.EVENT_KEY_FINAL_URL) ||
                        intgEvent.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) ||
                        intgEvent.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                    JSONObject adDataCopy = IntegrationUtils.copyJSONObject(intgEvent);
                    adDataCopy.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
                    extras.put(intgEvent.optString(LocalEventConsts.EVENT_KEY_AD_HASH), adDataCopy);
                }

                if (extras.get(intgEvent.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                    IntegrationUtils.copyJSONEntries(intgEvent, (JSONObject) extras.get(intgEvent.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                }

                // Posted as a banner display, with the placement id taken from the enclosing
                // AdView.
                LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED,
                        populateEvent(intgEvent, Advertising.AdType.BANNER, resolvePlacementId(webView)));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED +
                decodeString((byte)encodedData[171], 169, (byte)59) +
                decodeString((byte)(-encodedData[173]), (short)encodedData[32], (byte)((short)encodedData[32] | 6)), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject intgEvent, Object... args) {
                WebView webView = (WebView) getParam(0, args);
                // optString returns an empty string when the key is absent, and isEmpty filters
                // that out, so an earlier URL stored for this view is kept.
                String clickUrl = intgEvent.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);

                String webViewHash = Integer.toHexString(webView.hashCode());
                if (!TextUtils.isEmpty(clickUrl)) {
                    clickUrls.put(webViewHash, clickUrl);
                }

                // Only URLs that isAdUrl accepts are posted here and marked in clickedViews. Other
                // URLs stay in clickUrls for the wrapper to judge when the SDK reports the click.
                if (isAdUrl(clickUrl)) {
                    if (extras.get(intgEvent.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                        IntegrationUtils.copyJSONEntries(intgEvent, (JSONObject) extras.get(intgEvent.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                    }

                    LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                            populateEvent(intgEvent, Advertising.AdType.BANNER, resolvePlacementId(webView)));
                    clickedViews.add(webViewHash);
                }
            }
        });
    }

    /**
     * Each entry sits under a decoded key. A JSONException is only logged, so a partly filled
     * descriptor is still returned.
     */
    private static JSONObject buildAdDescriptor() {
        JSONObject adDescriptor = new JSONObject();
        try {
            adDescriptor.put(decodeString((short)21, (short)encodedData[41], (byte)(-encodedData[173])), AdView.class.getName());
            adDescriptor.put(decodeString((short)22, 156, (byte)encodedData[55]), decodeString((byte)(-encodedData[173]), (short)encodedData[32], (byte)((short)encodedData[32] | 6)));
            adDescriptor.put(decodeString((byte)encodedData[99], (short)encodedData[133], (byte)encodedData[11]), EVENT_KEYS);
            adDescriptor.put(decodeString((byte)(-encodedData[173]), 141, (byte)encodedData[13]), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte)encodedData[84], (short)encodedData[71], (byte)(encodedData[171] - 1)), decodeString((byte)encodedData[84], (short)-encodedData[77], (byte)(mask & 0x7c)) + e + decodeString((byte)encodedData[23], (short)-encodedData[122], (byte)((short)-encodedData[122] | 0x14)) + e.getLocalizedMessage());
        }

        return adDescriptor;
    }

    /**
     * Climbs the parent chain from the WebView and returns the first AdView found, or null once
     * the chain ends without one.
     */
    private static AdView findAdView(WebView webView) {
        View view = webView;
        while (view != null && !(view instanceof AdView)) {
            view = (View) view.getParent();
        }

        if (view instanceof AdView) {
            return (AdView) view;
        }

        return null;
    }

    /**
     * NoSuchMethodError covers SDK builds that lack getPlacementId; findMatchingString is used
     * instead. With no enclosing AdView, a decoded default is returned.
     */
    private String resolvePlacementId(final WebView webView) {
        final AdView adView = findAdView(webView);

        if (adView != null) {
            try {
                return adView.getPlacementId();
            } catch (NoSuchMethodError e) {
                return findMatchingString(adView);
            }
        } else {
            return decodeString((byte)encodedData[62], 130, (byte)(mask & 0x5c));
        }
    }

    // Decodes an obfuscated string stored in encodedData.
    private static String decodeString(short lengthKey, int offset, byte base) {
        // The output length is 36 minus lengthKey and must be positive. The first character is 117
        // minus base, and each following one is the previous value minus the next array byte,
        // beginning at data[offset + 5].
        byte[] data = encodedData;
        int index = offset + 4;
        int value = 117 - base;
        int length = 36 - lengthKey;
        int pos = -1;
        byte[] result = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The String constructor with hibyte 0 maps each byte to the char with the same
                // unsigned value.
                return new String(result, 0).intern();
            }
            value -= data[index];
        }
    }

    /**
     * Forwards each callback to the listener it replaced, when there was one, and adds click
     * tracking. The WebView is held only weakly, so the wrapper does not keep the view alive.
     */
    private final class AdListenerWrapper implements AdListener {
        private WeakReference<WebView> webViewRef;
        private AdListener delegate;

        public AdListenerWrapper(AdListener delegate, WebView webView) {
            this.delegate = delegate;
            this.webViewRef = new WeakReference<WebView>(webView);
        }

        @Override
        public final void onError(Ad ad, AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override public final void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override public final void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override public final void onAdClicked(Ad ad) {
            // The check is posted to the main looper, and the delegate below is called without
            // waiting for it.
            new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                // A separate table for this runnable's own decodeString; inside the runnable it
                // hides the outer encodedData.
                private final byte[] encodedData = { 50, 90, 43, -16, 4, 0, 2, 1, 11, 33, -38, -27, -2, -2, 3, -13, 0, 4, 41, -31, -13, 0, 9, -13, 38, -29, -10, -1, 15, -9, 9, -13, -45, 0, 3, -3, 82, -83, 14, -9, 10, -5, -5, 7, 71, -67, -9, 3, 6, -8, 75, -70, -12, 3, 2, 77, -33, -35, 24, -29, -10, -1, 15, -9, 9, -13, 56, 26, -27, -2, -2, 3, -13, 0, 4, -11 };
                private int guardIndex = 0;
                private int guardStep = 1;

                // Decodes an obfuscated string stored in this runnable's encodedData.
                private String decodeString(byte lengthKey, byte base, short offset) {
                    byte[] data = this.encodedData;
                    // The length is lengthKey plus 2 and the first character is 97 minus base.
                    // Each following character subtracts data[index], starting at index 75 minus
                    // offset. Callers intern the result themselves.
                    int length = lengthKey + 2;
                    byte[] result = new byte[length];
                    int index = 75 - offset;
                    int value = 97 - base;
                    int pos = 0;
                    while (true) {
                        int next = pos + 1;
                        result[pos] = (byte) value;
                        if (next == length) {
                            return new String(result, 0);
                        }

                        byte delta = data[index];
                        this.guardStep = (this.guardIndex + 27) % 128;
                        value += -delta;
                        index++;
                        pos = next;
                    }
                }

                @Override
                public final void safeRun() {
                    try {
                        WebView webView = webViewRef.get();
                        // The view may already have been collected, and in that case nothing is
                        // reported.
                        if (webView == null) {
                            return;
                        }

                        String webViewHash = Integer.toHexString(webView.hashCode());
                        // A click the click handler already posted for this view is not reported
                        // again.
                        if (!clickedViews.contains(webViewHash)) {
                            final String clickUrl = (String) clickUrls.get(webViewHash);
                            // If the stored URL fails isAdUrlAfterDecoding, a click event is built
                            // from the display data with a decoded click source and that URL.
                            // Otherwise the URL is simply dropped.
                            if (!isAdUrlAfterDecoding(clickUrl)) {

                                JSONObject dataCopy = IntegrationUtils.copyJSONObject((JSONObject) viewData.get(webViewHash));
                                try {
                                    dataCopy.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, decodeString((byte)encodedData[5], (byte)encodedData[5], (byte)encodedData[5]).intern());
                                    dataCopy.put(LocalEventConsts.EVENT_KEY_CLICK_URL, clickUrls.get(webViewHash));
                                } catch (JSONException e) {}

                                if (extras.get(dataCopy.optString(LocalEventConsts.EVENT_KEY_AD_HASH)) != null) {
                                    guardIndex = (guardStep + 31) % 128;
                                    IntegrationUtils.copyJSONEntries(dataCopy, (JSONObject) extras.get(dataCopy.optString(LocalEventConsts.EVENT_KEY_AD_HASH)));
                                    guardStep = (guardIndex + 3) % 128;
                                }

                                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                                        populateEvent(dataCopy, Advertising.AdType.BANNER, resolvePlacementId(webView)));
                            } else {
                                guardIndex = (guardStep + 29) % 128;
                                clickUrls.remove(webViewHash);
                            }
                        }
                    } catch (Exception exception) {
                        // Reported here so that a failure does not escape the posted runnable.
                        IntegrationUtils.sendErrorForIntegration(decodeString((byte)-encodedData[11], (byte)encodedData[38], (byte)encodedData[44]).intern(), decodeString((byte)-encodedData[57], (byte)28, (byte)encodedData[2]).intern() + exception.getLocalizedMessage(), decodeString((byte)encodedData[48], (byte)-encodedData[11], (byte)encodedData[43]).intern(), exception);
                    }
                }
            });

            // The replaced listener still receives every click.
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }
    }
}
