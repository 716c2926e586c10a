/*
 * Records MoPub ad events (click, video completion and close) and posts them through
 * LocalEventManager, each event built by merging per-ad state into a copy of the event data.
 * Subclasses supply the ad type, how the ad activity is launched with an AdDisplayedTask, and
 * whether an activity still belongs to the ad. For MRAID ads the ad response is reached by
 * reflection from the activity through its controller and ad report; for VAST video ads the
 * impression trackers fill extrasJson, trackersJson and possibly destinationJson, and the script
 * bridge may be called before the display task runs. The fields trackingId, eventData,
 * destinationJson and extrasJson carry the current ad's state between these calls, and
 * handleAdClosed clears part of it. Intent actions, keys and URL prefixes are rebuilt at runtime
 * from the byte tables by the two string helpers.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.common.AdReport;
import com.mopub.mobileads.BaseHtmlWebView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.mraid.MraidBridge;
import com.mopub.mraid.MraidController;
import com.mopub.mraid.TBMraidBridge;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.WebViewClientWrapper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MopubAdTracker extends MoPubEventBuilder {
    /**
     * Taken from a query parameter of an impression tracker URL in setupVideoTracking and only set
     * while it is null, so it must be cleared on close before the next ad can set its own.
     */
    String trackingId;
    /**
     * Base event copied for each click broadcast and video completion, so the stored object itself
     * is not changed by those posts.
     */
    JSONObject eventData;
    /**
     * Merged into every posted event when non-null; reset by startClickTracking at the start of
     * each ad.
     */
    JSONObject destinationJson;
    /**
     * Replaced by a new object on each setupVideoTracking call and passed to fillEventData with
     * every event.
     */
    JSONObject extrasJson;
    JSONObject trackersJson;
    /**
     * The receiver and the activity it was registered with are set together and cleared together
     * in handleAdClosed, which needs that same activity to unregister it.
     */
    private BroadcastReceiver clickReceiver;
    private String clickThroughUrl;
    private Activity activity;

    /**
     * Replaces any destination the tracker already holds with the one built from this tracker URL
     * and click-through URL.
     */
    static void setDestinationFromTracker(MopubAdTracker tracker, String trackerUrl, String clickThroughUrl) {
        tracker.destinationJson = buildAdvertiserIdEvent(trackerUrl, clickThroughUrl);
    }

    // Looks for a marker in the content and returns the first group of the pattern matched around it
    static String extractMatchedValue(String content) {
        String marker = decodeString((short) 100, (byte) encodedBytes[19], (byte) -encodedBytes[103]);
        if (!content.contains(marker)) {
            return null;
        }
        int markerIndex = content.indexOf(marker);
        // The search window runs from 10 characters before the marker to 1000 after it, clamped to
        // the content; with the marker at index 4 in 2000 characters this is substring(0, 1004).
        String snippet = content.substring(Math.max(0, markerIndex - 10), Math.min(content.length(), markerIndex + 1000));
        // Depends on the static seedA at call time, so changing that field changes the pattern
        // that gets compiled.
        short patternSeed = (short) (seedA + 5);
        Matcher matcher = Pattern.compile(decodeString(patternSeed, (byte) (patternSeed & 0x3e),
                (byte) encodedBytes[5])).matcher(snippet);
        // matches() requires the whole window to fit the pattern, not just a part of it, so any
        // extra text in the window yields null.
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1);
    }

    MopubAdTracker(TracebackMoPub sdk) {
        super(sdk);
    }

    // The script bridge that answered (its details go into the error report of a bad answer)
    final TracebackMoPub.ScriptBridge getScriptBridge() {
        return getSdk().getJsContext();
    }

    /**
     * Clearing the destination first keeps one from an earlier ad out of this ad's events; the
     * subclass launches the ad activity and runs the task once it is displayed.
     */
    final void startClickTracking(JSONObject event, Activity activity) {
        destinationJson = null;
        startAdActivity(activity, new AdDisplayedTask(this, event));
    }

    final void registerClickReceiver(Activity activity) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decodeString((short) encodedBytes[13], (byte) encodedBytes[420],
                (byte) encodedBytes[420]));
        // Each broadcast of the filtered action posts one click, so repeated broadcasts give
        // repeated click events.
        clickReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                JSONObject event = IntegrationUtils.copyJSONObject(eventData);
                try {
                    event.put(LocalEventConsts.EVENT_KEY_CLICK_URL,
                            clickThroughUrl);
                } catch (JSONException jE) {
                    LogUtils.LogError(decodeReceiverString((byte) -receiverEncodedBytes[5],
                                    receiverEncodedBytes[44], receiverEncodedBytes[44]).intern(),
                            decodeReceiverString(receiverEncodedBytes[44], (byte) -receiverEncodedBytes[5],
                                    (byte) -receiverEncodedBytes[5]).intern() +
                                    jE.getLocalizedMessage());
                }
                postAdClicked(event);
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(clickReceiver, intentFilter);
    }
    final void handleWebClick(JSONObject event, WebView webView,
                                     WebViewClientWrapper webViewClient) {
        // Only clicks the view itself reports are counted; a URL that is empty still posts, while
        // one starting with any of the four rebuilt prefixes is dropped.
        if (wasViewClicked(webView, webViewClient)) {
            String url = event.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
            if (!TextUtils.isEmpty(url) && (url.startsWith(decodeString((short) 391, (byte) encodedBytes[19],
                    (byte) -encodedBytes[103])) ||
                    url.startsWith(decodeString((short) 291, (byte) encodedBytes[19], (byte) -encodedBytes[64])) ||
                    url.startsWith(decodeString((short) (seedA << 1), (byte) encodedBytes[19],
                            (byte) encodedBytes[10])) ||
                    url.startsWith(decodeString((short) 469, (byte) encodedBytes[19], (byte) encodedBytes[55])))) {
                return;
            }

            postAdClicked(event);
        }
    }

    private void postAdClicked(JSONObject event) {
        // The merge writes into the passed event object, so callers see the destination keys added
        // to it.
        if (destinationJson != null) {
            IntegrationUtils.copyJSONEntries(event, destinationJson);
        }
        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED,
                fillEventData(event, getAdType(), trackingId, extrasJson));
    }

    /**
     * Picks a path by the view's class name: without the marker a BaseHtmlWebView answers
     * directly, with it the MraidBridge is read by reflection from the wrapped client and asked
     * through TBMraidBridge. Any other view, or any exception (which is reported), gives false.
     */
    private static boolean wasViewClicked(WebView view, WebViewClientWrapper webViewClient) {
        try {
            if (!view.getClass().getName()
                    .contains(decodeString((short) 270, (byte) -encodedBytes[103], (byte) -encodedBytes[265]))) {
                if (view instanceof BaseHtmlWebView) {
                    return ((BaseHtmlWebView) view).wasClicked();
                }
            } else {
                WebViewClient wrappedClient = webViewClient.getWrappedWebViewClient();
                MraidBridge bridge = (MraidBridge) IntegrationUtils
                        .getFirstFieldOfType(wrappedClient,
                                MraidBridge.class).get(wrappedClient);
                return TBMraidBridge.isClicked(bridge);
            }
        } catch (Exception aE) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 334, (byte) encodedBytes[271],
                            (byte) encodedBytes[5]),
                    decodeString((short) 181, (byte) -encodedBytes[265], (byte) encodedBytes[34]) +
                            aE.getLocalizedMessage(),
                    decodeString((short) 88, (byte) -encodedBytes[103], (byte) -encodedBytes[265]), aE);
        }
        return false;
    }

    final void postVideoCompleted() {
        try {
            // Built the same way as a click event: copy of eventData, destination merged, then
            // filled with ad type, tracking id and extras; on any exception only a report is sent.
            JSONObject event = IntegrationUtils.copyJSONObject(eventData);
            if (destinationJson != null) {
                IntegrationUtils.copyJSONEntries(event, destinationJson);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED,
                    fillEventData(event, getAdType(), trackingId, extrasJson));
        } catch (Exception aE) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 334, (byte) encodedBytes[271],
                            (byte) encodedBytes[5]),
                    decodeString((short) encodedBytes[577], (byte) -encodedBytes[265], (byte) encodedBytes[420]),
                    decodeString((short) 88, (byte) -encodedBytes[103], (byte) -encodedBytes[265]), aE);
        }
    }

    /**
     * Ignored while the subclass says the activity still belongs to the ad; otherwise posts the
     * close event and clears the tracking id, click-through URL and event data.
     */
    void handleAdClosed(JSONObject event, Activity activity) {
        if (!checkAdActivity(activity)) {
            if (destinationJson != null) {
                IntegrationUtils.copyJSONEntries(event, destinationJson);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED,
                    fillEventData(event, getAdType(), trackingId, extrasJson));
            trackingId = null;
            clickThroughUrl = null;
            eventData = null;
            if (clickReceiver != null) {
                // Unregisters with the activity saved at registration rather than the activity
                // passed in here.
                LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(clickReceiver);
                this.activity = null;
                clickReceiver = null;
            }
        }
    }

    /**
     * Walks by reflection from the activity to its MraidController, then the controller's
     * AdReport, then the report's AdResponse, and hands the response with the task to
     * resolveAdResponse. On any failure the error is reported and the task runs at once, so the
     * display step is not skipped.
     */
    final void hookMraidController(MraidActivity activity, AdDisplayedTask task) {
        Field field;
        try {
            field = IntegrationUtils.getFirstFieldOfType(activity.getClass(), MraidController.class, false);
            field.setAccessible(true);
            MraidController controller = (MraidController) field.get(activity);
            field = IntegrationUtils.getFirstFieldOfType(MraidController.class, AdReport.class);
            field.setAccessible(true);
            AdReport report = (AdReport) field.get(controller);
            field = IntegrationUtils.getFirstFieldOfType(report, AdResponse.class);
            field.setAccessible(true);
            AdResponse adResponse = (AdResponse) field.get(report);
            resolveAdResponse(adResponse, new ImpressionResultListener(this, adResponse, task));
        } catch (Exception aE) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 334, (byte) encodedBytes[271],
                            (byte) encodedBytes[5]),
                    decodeString((short) 266, (byte) -encodedBytes[265], (byte) encodedBytes[22]) +
                            aE.getLocalizedMessage(),
                    decodeString((short) 88, (byte) -encodedBytes[103], (byte) -encodedBytes[265]), aE);
            task.run();
        }
    }
    /**
     * Fills the extras from the intent and, when a VAST config is present, from its impression
     * trackers, then either runs the task or asks the script bridge to handle the tracker list
     * with an AdResponseCallback holding the task. Any exception, including missing intent extras,
     * is reported and the task is run.
     */
    final void setupVideoTracking(MraidVideoPlayerActivity activity, VastVideoConfig config, AdDisplayedTask task) {
        try {
            extrasJson = new JSONObject();
            extrasJson.put(decodeString((short) 107, (byte) encodedBytes[19], (byte) encodedBytes[506]),
                    activity.getIntent().getExtras().
                    getString(decodeString((short) 379, (byte) encodedBytes[13], (byte) encodedBytes[71])));
            if (config != null) {
                trackersJson = new JSONObject();
                JSONArray clickTrackers = new JSONArray();
                for (VastTracker tracker : config.getImpressionTrackers()) {
                    String trackerUrl = null;
                    try {
                        // A tracker whose URL cannot be read is reported and skipped; it adds
                        // nothing to the tracker list.
                        trackerUrl = (String) IntegrationUtils
                                .getFirstFieldOfType(VastTracker.class, String.class).get(tracker);
                    } catch (Exception aE) {
                        IntegrationUtils.sendErrorForIntegration(
                                decodeString((short) 334, (byte) encodedBytes[271], (byte) encodedBytes[5]),
                                decodeString((short) 142, (byte) -encodedBytes[265], (byte) encodedBytes[5]) +
                                        aE.getLocalizedMessage(),
                                decodeString((short) 88, (byte) -encodedBytes[103], (byte) -encodedBytes[265]), aE);
                    }
                    if (trackerUrl == null) {
                        continue;
                    }
                    // Parsing repeats for each tracker until one yields the id, and each pass
                    // rewrites the extra; a missing query value put as null removes that key from
                    // the JSONObject.
                    if (trackingId == null) {
                        Uri trackingUrl = Uri
                                .parse(trackerUrl);
                        String trackingId = trackingUrl.getQueryParameter(
                                decodeString((short) 350, (byte) encodedBytes[231], (byte) -encodedBytes[505]));
                        if (trackingId != null) {
                            this.trackingId = trackingId;
                        }
                        extrasJson.put(decodeString((short) 224, (byte) encodedBytes[19], (byte) -encodedBytes[505]),
                                trackingUrl.getQueryParameter(decodeString((short) 452, (byte) encodedBytes[231],
                                        (byte) (encodedBytes[231] << 1))));
                    }
                    // Every readable tracker URL is listed; when several match the two prefixes,
                    // the last one sets destinationJson.
                    clickTrackers.put(trackerUrl);
                    if (trackerUrl.startsWith(decodeString((short) 441, (byte) encodedBytes[34],
                            (byte) encodedBytes[113])) ||
                            trackerUrl.startsWith(decodeString((short) encodedBytes[439], (byte) encodedBytes[34],
                                    (byte) encodedBytes[71]))) {
                        destinationJson = buildAdvertiserIdEvent(trackerUrl,
                                config.getClickThroughUrl());
                    }
                }
                extrasJson.put(decodeString((short) encodedBytes[40], (byte) encodedBytes[19], (short) 39),
                        config.getDspCreativeId());
                extrasJson.put(decodeString((short) 359, (byte) encodedBytes[19], (byte) encodedBytes[27]),
                        config.getNetworkMediaFileUrl());
                // The stored array is the same object as clickTrackers, so the click-through URL
                // appended below also shows up in trackersJson.
                trackersJson.put(decodeString((short) 299, (byte) encodedBytes[19], (byte) -encodedBytes[505]),
                        clickTrackers);
                clickThroughUrl = config.getClickThroughUrl();
                // Uses the same key as the extra written from the tracker query, so this branch
                // runs when no tracker supplied that value. It then replaces destinationJson with
                // just the click-through URL when there is one, and sends the tracker list as a
                // JSON string to the script bridge.
                if (!extrasJson.has(decodeString((short) 224, (byte) encodedBytes[19], (byte) -encodedBytes[505]))) {
                    if (!TextUtils.isEmpty(clickThroughUrl)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, clickThroughUrl);
                        } catch (JSONException e) {

                        }
                        destinationJson = json;
                    }
                    clickTrackers.put(config.getClickThroughUrl());
                    getSdk().getJsContext().callFunction(new AdResponseCallback(this, task),
                            decodeString((short) 488, (byte) -encodedBytes[59], (byte) encodedBytes[113]),
                            clickTrackers.toString());
                } else {
                    task.run();
                }
            } else {
                // Without a config, the media URL extra is read from a different intent key and
                // the task runs straight away.
                extrasJson.put(decodeString((short) 359, (byte) encodedBytes[19], (byte) encodedBytes[27]),
                        activity.getIntent().
                        getExtras().getString(decodeString((short) 342, (byte) encodedBytes[13],
                                (byte) -encodedBytes[505])));
                task.run();
            }
        } catch (Exception aE) {
            IntegrationUtils.sendErrorForIntegration(decodeString((short) 334, (byte) encodedBytes[271],
                            (byte) encodedBytes[5]),
                    decodeString((short) 541, (byte) -encodedBytes[265], (byte) encodedBytes[13]) +
                            aE.getLocalizedMessage(),
                    decodeString((short) 88, (byte) -encodedBytes[103], (byte) -encodedBytes[265]), aE);
            task.run();
        }
    }

    /**
     * Tries a second extras key when the first holds nothing; a value of any other type gives
     * null, and missing intent extras throw to the caller.
     */
    static VastVideoConfig extractVastConfig(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        Serializable serializable = extras.getSerializable(decodeString((short) encodedBytes[72],
                (byte) encodedBytes[13], (byte) (encodedBytes[13] | 0x25)));
        if (serializable == null) {
            serializable = activity.getIntent().getExtras().getSerializable(decodeString((short) 564,
                    (byte) encodedBytes[160], (byte) encodedBytes[266]));
        }
        if (serializable == null) return null;
        if (!(serializable instanceof VastVideoConfig)) return null;
        return (VastVideoConfig) serializable;
    }
    /**
     * Implementations launch the ad activity and receive the task to run once the ad is displayed.
     */
    abstract void startAdActivity(Activity activity, AdDisplayedTask task);

    abstract Advertising.AdType getAdType();

    /**
     * Returns true while the activity still belongs to the ad, which keeps handleAdClosed from
     * posting.
     */
    abstract boolean checkAdActivity(Activity activity);
    /**
     * Read by decodeString as deltas and also as small seed arguments in its callers; changing or
     * reordering any entry changes every string whose range or seeds touch it.
     */
    static final byte[] encodedBytes = {31, 76, -35, -63, -14, 18, -12, 12, -18, -7, 22, -22, 17, 0, -22, 22, -14, -6, 0, 9, -17,
            3, 11, -2, -9, 2, -3, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 64, 2, -19, 18, 10, -2, 2, 1,
            -85, 69, 11, -4, -3, -78, 44, 36, -18, 7, -6, -15, 18, -6, 0, 9, -32, 27, -12, 23, -21, 12, -50, 33, 16,
            -12, 12, -14, 10, 4, -64, -27, -3, 14, -31, 10, 17, 0, -40, 23, -2, 4, -9, 18, -12, 5, -2, -43, 28, 18, -20,
            1, 0, 4, -20, -41, -12, -1, 54, 2, 4, -6, 9, -12, -29, 34, -15, 2, 2, 2, 10, -4, 5, -6, -18, 20, 4, -10,
            -12, 11, -1, -5, -55, -12, -1, 61, 2, 7, -75, 62, 1, 0, 4, -20, -53, 52, 11, -3, 4, -18, 7, -6, -43, -12,
            -1, 67, -15, 14, -38, 34, -10, -5, 8, 5, -20, 18, -12, 5, -2, -31, 33, -4, 0, -12, 12, 1, -12, -5, 13, 4,
            -18, 7, -6, -43, -12, -1, 51, 8, 2, 3, -15, -14, -6, 0, 9, -17, 22, -14, -5, 17, -25, 3, 8, -12, 17, -1,
            -21, 14, -14, 11, -9, 2, -27, 18, -6, 0, 9, -27, 28, -7, 2, 16, -8, -6, 10, -22, 9, -6, -14, -6, 0, 9, -17,
            21, -4, -7, -5, -1, -3, -2, -12, -34, 44, 33, -32, 36, -20, -26, 36, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10,
            -33, 28, 9, 0, -16, 8, -10, 12, -49, 30, 17, -15, 2, -40, 35, 2, -29, 29, -8, 7, 4, -18, 7, -6, -43, -12,
            -1, 69, -3, -15, -3, 17, -3, 0, -6, -3, -11, 8, 2, 3, -15, 36, -18, 7, -6, 44, -1, -4, 2, -83, 70, -3, 14,
            -1, -12, 4, -8, -72, 64, 2, -19, 18, 10, -2, 2, 1, -85, 69, 11, -4, -3, -78, 44, 36, -18, 7, -6, -36, 33,
            16, -12, 12, -14, 10, 4, -64, -27, 2, -35, 22, 14, 2, -9, 2, -8, -49, -5, -3, 63, 11, -1, -5, 2, -53, -6,
            -12, -1, 61, 2, 7, -75, 62, 1, 0, 4, -20, -53, 52, 11, -3, -63, 43, 2, -61, 4, 53, -51, -3, 4, -5, 44, -1,
            -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 66, 8, -4, -7, 7, -76, 69, 11, -4, -3, -78, 76, 1, 0, 4, -20,
            -67, 86, -19, -4, 19, -14, -5, 17, -62, -27, 44, -1, -4, 2, -83, 70, -3, 14, -1, -12, 4, -8, -72, 84, -4,
            -7, -77, 69, 11, -4, -3, -78, 53, 10, 17, 0, -33, 29, -18, 1, 7, -7, 12, -57, -27, 2, -48, 34, -17, 36, -10,
            -12, 2, 7, -75, 62, 1, 0, 4, -20, -53, 52, 11, -3, 33, -32, 36, -20, 11, -1, -5, 2, -58, -12, -1, 61, 2, 7,
            -75, 62, 1, 0, 4, -20, -53, 52, 11, -3, 2, -45, 46, -4, -46, 46, -14, -5, 18, -12, 12, -18, -29, 26, 44, -1,
            -4, 2, -83, 82, -15, 8, -11, 4, 4, -8, -72, 85, -14, -6, 0, 9, -80, 66, 11, -3, 2, -5, -8, 14, -16, -2, -69,
            68, 16, -18, 8, 5, -22, 17, 0, -22, 22, -14, -6, 0, 9, -17, 3, 11, -2, -9, 2, -3, 11, -3, -64, 62, 1, 0, 4,
            -20, -53, 50, 1, 16, -12, 5, -2, -65, 58, 4, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -63, 52, 8, -4, -7, 7};

    // Encoded string data used by the click receiver
    private static final byte[] receiverEncodedBytes = {48, 71, 116, 22, 44, -1, -4, 2, -83, 82, -15, 14, -1, -12, 4,
            -8, -72, 66, 8, -4, -7, 7, -76, 84, -4, -7, -51, -27, -5, -1, -3, -2, -12, -34, 44, 33, -32, 36, -20, -26,
            36, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -33, 28, 9, 0, -16, 8, -10, 12, -49, 30, 17, -15};

    /**
     * Not final, and read in the pattern seed of extractMatchedValue and in a prefix of
     * handleWebClick, so assigning it changes those rebuilt strings.
     */
    static int seedA = 211;
    static int cursor = 0;
    static int cursorNext = 1;

    // Rebuilds a string from encodedBytes: each character is the previous one plus the next delta + 1
    private static String decodeString(short seedA, short seedB, short length) {
        // The length argument sets the size as 54 minus it, so 10 gives 44 characters; an argument
        // of 54 or more throws before any character is written.
        byte[] buffer = new byte[54 - length];
        // The parameter named seedA hides the static field here; a value of 334 starts reading
        // deltas at index 234.
        int i = 568 - seedA;
        int bufferIndex = 0;
        int offset = 118 - seedB;
        while (true) {
            // The int is cut to a byte for each character, so sums past the byte range wrap
            // around.
            buffer[bufferIndex] = (byte) offset;
            if (bufferIndex == buffer.length - 1) {
                // The hibyte constructor with 0 maps each byte straight to a char from 0 to 255
                // with no charset step, negative bytes becoming 128 to 255.
                return new String(buffer, 0).intern();
            }
            bufferIndex++;
            offset += encodedBytes[i++] + 1;
        }
    }

    // Rebuilds a string from receiverEncodedBytes in the same delta-based way
    private static String decodeReceiverString(byte seed, short lengthSeed, byte offsetSeed) {
        // A lengthSeed of 2 gives 14 characters; values of 4 or more make the size zero or
        // negative and throw.
        byte[] buffer = new byte[36 - lengthSeed * 11];
        int value = seed * 14 + 69;
        // The index is incremented before each read, so the first delta comes from 28 minus
        // offsetSeed times 24, index 4 when offsetSeed is 1.
        int index = 27 - offsetSeed * 24;
        int bufferIndex = 0;
        while (true) {
            buffer[bufferIndex] = (byte) value;
            index++;
            if (bufferIndex == buffer.length - 1) {
                // Unlike decodeString this result is not interned; the click receiver interns it
                // itself.
                return new String(buffer, 0);
            }
            bufferIndex++;
            value += receiverEncodedBytes[index] + 1;
        }
    }

}
