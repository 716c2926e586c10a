/*
 * Turns MoPub banner web-view displays and taps into advertising events that carry ad metadata,
 * posted on the local event bus. The constructor installs view listeners with the parameters from
 * buildEventParams, then registers a display handler and a tap handler. Each handler takes the
 * WebView from its first event parameter and reaches MoPub's AdResponse by reflection through
 * getAdResponse and getMraidBridge. It then hands the response to resolveAdResponse with a
 * DisplayResultListener or a ClickResultListener, which posts the final event. Those listeners
 * share clickedAds and the integration's cache. All keys and error texts are built at runtime by
 * decodeString from lookupBytes.
 */
package com.dralatec.traceback.integrations.mopub;

import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.AdAlertGestureListener;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.ViewGestureDetector;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** An integration for MoPub banner ads.
  */
final class MoPubBannerIntegration extends MoPubEventBuilder {

    MoPubBannerIntegration(TracebackMoPub traceback) {
        super(traceback);

        // The view-listener setup gets its parameter set before either handler below is
        // registered.
        IntegrationUtils.setupViewListeners(buildEventParams());

        // The handler key is the integration's displayed-event constant with two decoded suffixes
        // appended. The tap handler below builds the same suffixes, so the two keys must change
        // together. The second suffix is the same decodeString call that buildEventParams stores
        // as a value.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((short) (keyBase | 115), lookupBytes[21], (byte) (lookupBytes[21] | 59)) + decodeString((short) 105, lookupBytes[69], lookupBytes[3]), new LocalEvent() {
            // A null AdResponse is passed on to resolveAdResponse unchanged. getAdResponse returns
            // null for an unknown view type or after a reported reflection failure.
            @Override
            public void onEvent(JSONObject eventParams, Object... params) {
                // This callback is invoked when a webview is displayed.
                WebView webView = (WebView) getParam(0, params);

                // From the webView, which is a part of the MoPubView hierarchy,
                // we'll extract ad metadata from MoPub's classes.
                AdResponse response = getAdResponse(webView);

                // We prepare a special ResultListener to finalize the AD.DISPLAYED event.
                resolveAdResponse(response, new DisplayResultListener(MoPubBannerIntegration.this, response, eventParams, webView));
            }
        });

        // This key uses the integration's clicked-event constant with the same two suffixes as the
        // display handler.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((short) (keyBase | 115), lookupBytes[21], (byte) (lookupBytes[21] | 59)) + decodeString((short) 105, lookupBytes[69], lookupBytes[3]), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventParams, Object... params) {
                // This callback is invoked when a MoPubView is tapped.
                WebView webView = (WebView) getParam(0, params);

                // We need to know if the tap represents an ad click, or other
                // webview interaction. Different MoPub components have different
                // methods to tell the user tapped the ad.
                boolean wasClicked = false;
                // Each MoPub view type exposes the clicked state differently. For an MRAID view
                // the bridge may be null if reflection failed, and that null goes to
                // TBMraidBridge.isClicked. For an unrecognised view an error is reported and
                // wasClicked stays false.
                if(webView instanceof MraidBridge.MraidWebView) {
                    // The view that MoPub renders the ad in is an "MraidWebView".
                    MraidBridge bridge = getMraidBridge(webView);
                    wasClicked = TBMraidBridge.isClicked(bridge);
                } else if(webView instanceof HtmlBannerWebView) {
                    // The view that MoPub renders the ad in is an "HtmlBannerWebView".
                    wasClicked = ((HtmlBannerWebView) webView).wasClicked();
                } else {
                    // We couldn't recognise the webView.
                    IntegrationUtils.sendErrorForIntegration(decodeString((short) 287, lookupBytes[253], lookupBytes[269]),
                            decodeString((short) (keyBase | 18), lookupBytes[2], (byte) (lookupBytes[2] & 248)) + String.valueOf(webView.getClass()),
                            decodeString((short) (keyBase | 96), lookupBytes[15], lookupBytes[3]), null);
                }

                // Only a tap that MoPub reports as a click reads the AdResponse and reaches
                // ClickResultListener. Any other interaction ends here with no event posted.
                if(wasClicked) {
                    // If the webview was clicked, we'll be parsing the AdReport.
                    AdResponse response = getAdResponse(webView);

                    // A special ResultListener is prepared because we need to catch
                    // redirect urls from the ad.
                    resolveAdResponse(response, new ClickResultListener(MoPubBannerIntegration.this, eventParams, response, webView));
                }
            }
        });
    }

    /**
     * Builds the fixed parameter set for the view listeners: five entries with decoded keys. The
     * values are the MoPubView class name, a decoded string, the decoded suffix also used in the
     * handler keys, true, and an empty string.
     */
    private static JSONObject buildEventParams() {
        JSONObject eventParams = new JSONObject();

        try {
            eventParams.put(decodeString((short) lookupBytes[34], lookupBytes[10], (byte) -lookupBytes[112]), MoPubView.class.getName());
            eventParams.put(decodeString((short) 49, lookupBytes[77], (byte) -lookupBytes[112]), decodeString((short) 224, lookupBytes[83], lookupBytes[13]));
            eventParams.put(decodeString((short) (keyBase | 102), lookupBytes[150], lookupBytes[77]), decodeString((short) 105, lookupBytes[69], lookupBytes[3]));
            eventParams.put(decodeString((short) 209, (byte) -lookupBytes[19], lookupBytes[21]), true);
            eventParams.put(decodeString((short) 97, lookupBytes[83], lookupBytes[21]), "");
        } catch (JSONException e) {
            // If a put fails, the error is logged and the object is still returned with only the
            // entries added before the failure.
            LogUtils.LogError(decodeString((short) 287, lookupBytes[253], lookupBytes[269]), decodeString((short) lookupBytes[21], lookupBytes[37], (byte) (lookupBytes[138] + 1)) + e + decodeString((short) (keyBase | 100), lookupBytes[7], (byte) -lookupBytes[276]) + e.getLocalizedMessage());
        }

        return eventParams;
    }

    /**
     * Finds an object that holds an AdReport, then reads the first AdReport-typed field from it
     * and the first AdResponse-typed field from that report. For MRAID views the holder is the
     * bridge. For HTML banners it is the AdAlertGestureListener held by the view's
     * ViewGestureDetector.
     */
    private static AdResponse getAdResponse(WebView view) {
        Object ad = null;

        try {
            if (view instanceof MraidBridge.MraidWebView) {

                // MRAID ads render inside MraidBridge.MraidWebView.
                ad = getMraidBridge(view);

            } else if (view instanceof HtmlBannerWebView) {

                // WebView for HTML ads are HtmlBannerWebView.
                Field gdField = IntegrationUtils.getFirstFieldWithPrefix(
                        BaseHtmlWebView.class,
                        ViewGestureDetector.class.getName());
                // The field is opened for reflective reading because MoPub does not expose it
                // through a getter.
                gdField.setAccessible(true);
                ViewGestureDetector gd = (ViewGestureDetector)
                        gdField.get(view);
                Field adAlertGestureListenerField =
                        IntegrationUtils.getFirstFieldOfType(gd, AdAlertGestureListener.class);

                adAlertGestureListenerField.setAccessible(true);
                ad = adAlertGestureListenerField.get(gd);

            } else {
                IntegrationUtils.sendErrorForIntegration(decodeString((short) 287, lookupBytes[253], lookupBytes[269]),
                        decodeString((short) (lookupBytes[231] - 1), lookupBytes[65], lookupBytes[4]) + String.valueOf(view.getClass()),
                        decodeString((short) (keyBase | 96), lookupBytes[15], lookupBytes[3]), null);
            }

            // The holder stays null for an unrecognised view, so the report lookup is skipped and
            // null is returned.
            if (ad != null) {

                // Extracting the AdReport and its AdResponse
                Field adReportField = IntegrationUtils.getFirstFieldOfType(
                        ad, AdReport.class);
                AdReport adReport = (AdReport) adReportField.get(ad);
                Field adResponseField = IntegrationUtils.getFirstFieldOfType(
                        adReport, AdResponse.class);
                adResponseField.setAccessible(true);
                return (AdResponse) adResponseField.get(adReport);
            }
        } catch (Exception exception) {
            // Any exception along the reflection path is reported with its message and the
            // exception itself, and the method falls through to return null.
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 287, lookupBytes[253], lookupBytes[269]),
                    decodeString((short) (keyBase | 115), lookupBytes[65], (byte) (lookupBytes[138] + 1)) + exception.getLocalizedMessage(),
                    decodeString((short) (keyBase | 96), lookupBytes[15], lookupBytes[3]), exception);
        }

        return null;
    }

    /**
     * Reads the controller object from the MraidWebView field that getFirstFieldWithPrefix picks
     * using the MraidBridge class name. It then takes the first MraidBridge-typed field on that
     * controller. On any exception it reports the error and returns null.
     */
    private static MraidBridge getMraidBridge(WebView view) {
        MraidBridge bridge = null;

        try {

            // Extracting the bridge
            Field adViewControllerField = IntegrationUtils.getFirstFieldWithPrefix(
                    MraidBridge.MraidWebView.class,
                    MraidBridge.class.getName());
            adViewControllerField.setAccessible(true);
            Object adViewController = adViewControllerField.get(view);
            Field bridgeField = IntegrationUtils.getFirstFieldOfType(
                    adViewController, MraidBridge.class);
            bridgeField.setAccessible(true);
            bridge = (MraidBridge) bridgeField.get(adViewController);
        } catch (Exception exception) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 287, lookupBytes[253], lookupBytes[269]),
                    decodeString((short) 115, (byte) -lookupBytes[308], (byte) (lookupBytes[138] + 1)) + exception.getLocalizedMessage(),
                    decodeString((short) (keyBase | 96), lookupBytes[15], lookupBytes[3]), exception);
        }

        return bridge;
    }

    // Builds a string from the running sum of the lookup bytes.
    static String decodeString(short start, short length, short base) {
        // The result has length + 1 bytes, so length 0 yields a one-character string.
        byte[] workingBytes = new byte[length + 1];
        int lastIndex = workingBytes.length - 1;
        // Deltas are read from lookupBytes starting at start + 4. A result of n bytes consumes n -
        // 1 entries, indices start + 4 through start + n + 2.
        int byteCounter = start + 4;
        // Each following byte is the previous one plus the next delta plus 1. For example, base 17
        // gives a first byte of 100, and a following delta of 2 makes the next byte 103.
        int value = 117 - base;
        int index = 0;
        while (true) {
            workingBytes[index] = (byte) value;
            if (index == lastIndex) {
                // The String(byte[], int) constructor sets each char's high byte to 0, so each
                // char is its byte read as 0–255. Interning makes equal results share one
                // instance.
                return new String(workingBytes, 0).intern();
            }
            byte delta = lookupBytes[byteCounter];
            index++;
            value = value + delta + 1;
            byteCounter++;
        }
    }

    /**
     * The delta table for decodeString. DisplayResultListener also reads it directly, since it is
     * package-private. Every caller indexes into it by position, so changing any entry or the
     * order changes each string whose index range covers it.
     */
    static final byte[] lookupBytes = {57, 68, 55, 40, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 82, -15, 14, 0,
            -6, -81, 79, -16, 16, -18, 11, 5, -58, -27, 2, -40, 35, 2, -28, 28, -7, 2, -15, 18, -5, 17, -53, 40, -12,
            17, -1, -38, 18, 11, -9, 2, -15, 18, -5, 17, -40, 16, 1, 7, -11, 5, -3, 36, 5, -16, 1, 10, -18, 18, -12, 5,
            -2, -79, 68, 12, -1, -4, 2, -83, 69, 8, 2, -83, 65, -2, 12, -1, -10, 12, -83, 78, -10, -71, 83, 4, -10, -12,
            -70, -4, -7, -29, 33, -14, 0, 2, 14, 33, -32, 36, -20, -33, 30, 12, -1, -10, 12, 44, -1, -4, 2, -83, 70, -3,
            14, -1, -12, 4, -8, -72, 44, 36, -18, 7, -6, -35, 47, -10, -6, 2, -3, -70, 69, 11, -4, -3, -78, 54, 13, -4,
            -13, 18, -5, 17, -62, -27, 44, -1, -4, 2, -83, 66, 4, -4, -3, 7, -3, 4, -8, -72, 72, -4, -71, 65, -2, 12,
            -1, -10, 12, -83, 86, -23, 17, -84, 66, 8, -4, -7, 7, -7, -2, -69, 69, 8, 2, -83, 65, -2, 12, -1, -10, 12,
            -83, 78, -10, -71, 83, 4, -10, -12, -70, -3, -15, -15, 13, -4, -13, 18, -5, 17, -53, 40, -4, -5, 8, 5, 11,
            -3, -64, 62, 1, 0, 4, -20, 33, -32, 36, -20, 12, -14, 4, 5, -16, 1, 10, -18, 18, -12, 5, -2, -36, 25, 19,
            44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 32, 34, -19, 18, 10, -2, 2, 1, -85, 69, 11, -4, -3,
            -78, 54, 13, -4, -13, 18, -5, 17, -62, -27, -5, -1, -3, -2, -12, -34, 44, 33, -32, 36, -20, -33, 30, 12, -1,
            -10, 12, -39, 28, 9, 0, -16, 8, -10, 12};

    /**
     * Is OR-ed into several start arguments. It is a non-final static, so changing it shifts every
     * string built from those calls.
     */
    private static int keyBase = 136;

    /**
     * Raw map from ad hash string to Boolean. DisplayResultListener sets the entry to false on
     * each display. ClickResultListener sets it to true for a matching click URL, then reads it to
     * tell an extra click from a first one.
     */
    HashMap clickedAds = new HashMap();
}
