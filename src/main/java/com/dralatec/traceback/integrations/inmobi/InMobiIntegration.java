/*
 * Hooks InMobi's full-screen ad activity into the local event system and turns what it sees into
 * ad-displayed, clicked, closed, collapsed, video-completed and browser events. The constructor
 * sets up an activity listener and registers five LocalEvent handlers. Each handler's key is a
 * shared event constant followed by the same two decoded suffixes. The display handler wraps click
 * listeners under a tagged view and swaps the video player's completion listener by reflection. It
 * then either posts a browser event or calls onAdDisplayed, which saves a copy of the event data
 * in lastEventData. The click and completion wrappers build their later events from that copy, so
 * they depend on onAdDisplayed having run first.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.inmobi.ads.AdUnit;
import com.inmobi.ads.NativeAsset;
import com.inmobi.ads.NativeVideoView;
import com.inmobi.rendering.InMobiAdActivity;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class InMobiIntegration extends AdIntegrationBase {

    /**
     * Byte table read by the static decodeString. Each string is a run of deltas from a start
     * value, so a string depends on every byte in its range plus its offset. Changing or inserting
     * an entry alters every string that spans it. Several entries are also read directly as keys
     * and lengths.
     */
    private static final byte[] encodedStrings = {58, 34, -106, -122, -10, 4, 65, -57, -3, 3, 0, 15, -5, 61, -43, 2, 5, -1, 84, -65,
            -13, 15, 6, -17, 13, -3, 9, 73, -81, 16, -13, 1, 7, 82, -78, 17, -15, 19, -10, -4, 59, 28, -10, 4, 65, -57,
            -3, 3, 0, 15, -5, 61, -66, 15, -7, 12, 1, -11, 11, -3, 9, 59, -25, -35, 35, -32, 15, -5, 42, -33, 37, -32,
            -15, 13, -11, 15, -9, -3, 77, -25, -3, -15, 32, -13, 2, -13, 31, -14, 5, -6, 6, 16, -11, -11, 12, 5, 8, -1,
            37, -32, -15, 13, -11, 15, -9, -3, 45, -17, -10, 10, 15, -16, 24, -15, 16, -13, 6, 2, 4, 3, 13, 35, -39,
            -35, 35, -32, 15, -5, 34, -35, -4, 17, -11, 1, 1, 13, -9, 13, 10, -9, 34, -27, -8, 1, 17, -7, 11, -11, -8,
            35, -17, -16, 24, -15, 16, 1, 3, -10, 4, 65, -57, -3, 3, 0, 15, -5, 61, -66, 15, -7, 12, 1, -11, 11, -3, 9,
            59, -25, -35, 35, -32, 15, -5, 42, -33, 37, -32, -15, 13, -11, 15, -9, -3, 77, -21, -17, 6, 4, 19, -28, 32,
            -1, -25, 32, 0, -15, 13, -11, 15, -9, -3, -4, 13, -3, 11, 13, -43, 2, 5, -1, 84, -69, 4, -13, 2, 13, -3, 9,
            73, -63, -1, 25, -18, -15, 9, -8, 7, 30, -35, 11, 13, -43, 2, 5, -1, 84, -80, 15, -9, 6, 13, 0, -4, -3, 9,
            73, -84, 15, 7, 1, -8, 81, -74, 5, -8, 1, 17, -7, 11, -11, 1, -3, 13, 0, -7, -4, 51, -42, 4, -1, 6, 9, -13,
            17, 3, -10, 4, 65, -57, -3, 3, 0, 15, -5, 61, -66, 15, -7, 12, 1, -11, 11, -3, 9, 59, -25, -35, 35, -32, 15,
            -5, 42, -33, 37, -32, -15, 13, -11, 15, -9, -3, 77, -21, -17, 6, 4, 19, -28, 32, -1, -25, 30, -10, 3, -4,
            21, -6, -3, 11, -11, -11, 24, -3, 12, 1, -17, -43, 2, 5, -1, 84, -69, 4, -13, 2, 13, -3, 9, 73, -63, -1, 18,
            -35, 11, 13, -7, 33, -25, 40, -35, 6, 7, 4, -15, -23, 11, -17, 10, 13, 4, -15, 17, 3, 70, -82, -3, 11, 13,
            71, -11, 15, -35, 35, -32, 15, -5, 34, -35, -4, 17, -11, 1, 1, 13, -9, 13, 10, -9, -35, 35, -32, 15, -5, -3,
            -4, 17, 0, -9, 19, -17, 13, -4, 3, 37, -24, -18, 10, -13, 14, -5, 13, -43, 2, 5, -1, 84, -69, 4, -13, 2, 13,
            -3, 9, 73, -71, -2, -1, 45, -49, 6, 4, 19, -35, 35, -32, 15, -5, 42, -33, 16, -17, 6, -16};

    /**
     * Only read, never written here. It is masked to derive lengths: 178 & 0x7f = 50 and 178 &
     * 0x7c = 48.
     */
    private static int stringKey = 178;

    /**
     * Copy of the data from the most recent onAdDisplayed call. It stays null until that call, and
     * both wrapper classes copy it when they post their events.
     */
    private JSONObject lastEventData;

    /**
     * Registers every handler at construction, so events posted before this runs are not seen. All
     * five keys share the same decoded suffix pair.
     */
    InMobiIntegration(InMobiTracebackListener integrationObject) {
        super(integrationObject);

        // Same setup as setupListeners: the activity's class name and a decoded string are packed
        // by createAdData.
        String activityName = InMobiAdActivity.class.getName();
        byte providerKey = (byte) (encodedStrings[68] - 1);
        IntegrationUtils.setupActivityListener(createAdData(activityName, decodeString(providerKey, (byte) (providerKey + 3), 386)));

        byte displayedKey = (byte) (encodedStrings[68] - 1);
        // Handles the display of any activity. Args are positional: index 0 is a WebView, which
        // may be null, and index 1 is the Activity.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED
                + decodeString((byte) (encodedStrings[231] + 1), (byte) encodedStrings[13], 421)
                + decodeString(displayedKey, (byte) (displayedKey + 3), 386), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject data, Object... args) {
                WebView wv = (WebView) getParam(0, args);
                final Activity activity = (Activity) getParam(1, args);

                // activity is used without a null check, so a missing second argument throws here,
                // outside the try below.
                View content = activity.findViewById(android.R.id.content);

                if (content != null) {
                    byte tagKey = (byte) (encodedStrings[68] - 1);
                    // With stringKey 178 the lookup tag is 62 − 50 = 12 characters long, read from
                    // offset 50 | 0x18d = 447.
                    byte tagLength = (byte) (stringKey & 0x7f);
                    final View frame = content.findViewWithTag(decodeString(tagKey, tagLength, (short) (tagLength | 0x18d)));

                    if (frame instanceof ViewGroup) {
                        // Views added after this pass would carry unwrapped listeners, so every
                        // layout change walks the tree again. wrapClickListeners skips listeners
                        // that are already wrapped, so repeated passes do not stack wrappers.
                        frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                wrapClickListeners(frame);
                            }
                        });

                        // Covers the children that already exist before any layout change fires.
                        wrapClickListeners(frame);
                    }
                }

                // Here we are looking for the video player.
                // Once found the video player we'll override the OnCompletionListener in order to be notified once the user watched the full video

                try {
                    // Reads InMobiAdActivity's first NativeVideoView field from this activity. A
                    // reflection failure lands in the catch below and does not stop the routing
                    // further down.
                    Field videoPlayerField = IntegrationUtils.getFirstFieldOfType(InMobiAdActivity.class, NativeVideoView.class);

                    NativeVideoView videoPlayerView = (NativeVideoView) videoPlayerField.get(activity);

                    if (videoPlayerView != null) {
                        MediaPlayer videoMediaPlayer = (MediaPlayer) IntegrationUtils.getFirstFieldOfType(NativeVideoView.class, MediaPlayer.class, false).get(videoPlayerView);

                        if (videoMediaPlayer != null) {
                            Field completionField = IntegrationUtils.getFirstFieldOfType(NativeVideoView.class, MediaPlayer.OnCompletionListener.class, 0, 16);
                            if (completionField != null) {
                                MediaPlayer.OnCompletionListener originalCompletionListener = (MediaPlayer.OnCompletionListener) completionField.get(videoPlayerView);
                                if (originalCompletionListener != null) {
                                    // The wrapper is stored both in the view's own field and on
                                    // the MediaPlayer, so both paths reach it. It then forwards to
                                    // the original listener.
                                    VideoCompletionListener newOnCompletionListener = new VideoCompletionListener(originalCompletionListener);
                                    completionField.set(videoPlayerView, newOnCompletionListener);
                                    videoMediaPlayer.setOnCompletionListener(newOnCompletionListener);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Errors are reported instead of rethrown, so the display routing below still
                    // runs when the video lookup fails.
                    IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[276], (byte) (encodedStrings[237] - 1), 111),
                            decodeString((byte) encodedStrings[70], (byte) encodedStrings[86], 236),
                            decodeString((byte) (encodedStrings[68] - 1), (byte) 56, 403), e);
                }

                // Routing: an ad activity reaches onAdDisplayed, a browser activity posts
                // EVENT_BROWSER_DISPLAYED with the intent's URL, and any other activity is
                // ignored.
                if (!isAdActivity(activity)) {
                    if (isBrowserActivity(activity)) {
                        String url = activity.getIntent().getStringExtra(
                                decodeString((short) 67, (byte) encodedStrings[22], (short) encodedStrings[70]));
                        try {
                            // A JSONException only drops the URL; the browser event is still
                            // posted.
                            data.put(LocalEventConsts.EVENT_KEY_CLICK_URL, url);
                        } catch (JSONException ignored) { }

                        LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED, addAdParams(data, null, null));
                    }
                } else {
                    Intent intent = activity.getIntent();
                    byte extraKey = (byte) encodedStrings[10];

                    // The display is reported only when the intent carries this extra and no
                    // WebView came with the event. Otherwise the extra event below is expected to
                    // report it.
                    if (intent.hasExtra(decodeString((short) 67, extraKey, (short) (extraKey | 0x118))) && wv == null) {
                        onAdDisplayed(data, activity);
                    }
                }
            }
        });

        byte displayedExtraKey = (byte) (encodedStrings[68] - 1);
        // Unlike the handler above, this one reports the display unconditionally, with no
        // activity-type or intent check.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA
                + decodeString((byte) (encodedStrings[231] + 1), (byte) encodedStrings[13], 421)
                + decodeString(displayedExtraKey, (byte) (displayedExtraKey + 3), 386), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                final Activity activity = (Activity) getParam(1, args);
                onAdDisplayed(data, activity);
            }
        });

        byte clickedKey = (byte) (encodedStrings[68] - 1);
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED
                + decodeString((byte) (encodedStrings[231] + 1), (byte) encodedStrings[13], 421)
                + decodeString(clickedKey, (byte) (clickedKey + 3), 386), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                try {
                    // Tags the click with the integration's placement id. A JSONException is
                    // ignored so the click is still posted.
                    data.put(LocalEventConsts.EVENT_KEY_AD_HASH, getIntegration().getPlacementId());
                } catch (JSONException e) {}

                if (getIntegration().getAdConfig() != null) {
                    // Ad config entries are merged into data before posting, so they ride along
                    // with the click.
                    IntegrationUtils.copyJSONEntries(data, getIntegration().getAdConfig());
                }

                LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, addAdParams(data, getIntegration().getAdType(), getIntegration().getRequestId()));
            }
        });

        byte customKey = (byte) (encodedStrings[68] - 1);
        LocalEventManager.register(LocalEventConsts.EVENT_CUSTOM
                + decodeString((byte) (encodedStrings[231] + 1), (byte) encodedStrings[13], 421)
                + decodeString(customKey, (byte) (customKey + 3), 386), new LocalEvent() {
            @Override
            public void onEvent(final JSONObject data, Object... args) {
                // The event name is removed from data so it is not forwarded. Calling equals on
                // the decoded string means a missing name yields false, not an exception.
                String event = (String) data.remove(decodeString((byte) encodedStrings[78], (byte) 56, 421));

                if (decodeString((byte) encodedStrings[27], (byte) 47, 266).equals(event)) {
                    onVideoCompleted(data);
                }
            }
        });

        byte closedKey = (byte) (encodedStrings[68] - 1);
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED
                + decodeString((byte) (encodedStrings[231] + 1), (byte) encodedStrings[13], 421)
                + decodeString(closedKey, (byte) (closedKey + 3), 386), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                // Closing an ad activity while the integration is ready posts EVENT_AD_COLLAPSED
                // and clears ready. A close while not ready posts EVENT_AD_CLOSED with the ad
                // config merged in.
                Activity activity = (Activity) getParam(1, args);
                if (isAdActivity(activity)) {
                    if (getIntegration().isReady()) {
                        try {
                            data.put(LocalEventConsts.EVENT_KEY_AD_HASH, getIntegration().getPlacementId());
                        } catch (JSONException ignored) { }
                        LocalEventManager.post(LocalEventConsts.EVENT_AD_COLLAPSED, addAdParams(data, getIntegration().getAdType(), getIntegration().getRequestId()));
                        // Clearing ready means the next close of an ad activity posts
                        // EVENT_AD_CLOSED instead of another collapse.
                        getIntegration().setReady(false);
                    } else {
                        if (getIntegration().getAdConfig() != null) {
                            IntegrationUtils.copyJSONEntries(data, getIntegration().getAdConfig());
                        }
                        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, addAdParams(data, getIntegration().getAdType(), getIntegration().getRequestId()));
                    }
                } else if (isBrowserActivity(activity)) {
                    // A browser activity closing posts only a browser event, with no ad type or
                    // request id.
                    LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED, addAdParams(data, null, null));
                }
            }
        });

    }

    /**
     * Sets up the activity listener for InMobiAdActivity.
     */
    @Override
    final void setupListeners() {
        String activityName = InMobiAdActivity.class.getName();
        byte providerKey = (byte) (encodedStrings[68] - 1);
        IntegrationUtils.setupActivityListener(createAdData(activityName, decodeString(providerKey, (byte) (providerKey + 3), 386)));
    }

    /**
     * Builds the payload for setupActivityListener with three entries: the first argument (the
     * caller passes the activity class name), the second argument, and the integration's web view
     * script.
     */
    private JSONObject createAdData(String webViewContent, String baseUrl) {
        JSONObject additionalData = new JSONObject();
        try {
            additionalData.put(decodeString((byte) encodedStrings[6], (byte) (stringKey & 0x7c), 92), webViewContent);
            additionalData.put(decodeString((byte) encodedStrings[27], (byte) (stringKey & 0x7c), 408), baseUrl);
            additionalData.put(decodeString((byte) -encodedStrings[262], (byte) (encodedStrings[276] + 1), 360), getIntegration().getWebViewScript());
        } catch (JSONException e) {
            // On a JSONException the error is logged and the partly filled object is still
            // returned.
            LogUtils.LogError(decodeString((byte) encodedStrings[276], (byte) (encodedStrings[237] - 1), 111),
                    decodeString((byte) encodedStrings[70], (byte) encodedStrings[366], (short) encodedStrings[26])
                    + e + decodeString((byte) encodedStrings[10], (byte) encodedStrings[40], 384) + e.getLocalizedMessage());
        }
        return additionalData;
    }

    /**
     * The intent extra defaults to 102, so an activity with no such extra counts as an ad
     * activity. For example, absent gives 102 and true; 100 gives false, and 100 makes
     * isBrowserActivity true.
     */
    private static boolean isAdActivity(Activity activity) {
        Intent intent = activity.getIntent();
        int extra = intent.getIntExtra(decodeString((short) 67, (byte) encodedStrings[15], 152), 102);

        return extra == 102;
    }

    /**
     * Reads the same extra as isAdActivity. Only 100 matches here, so values other than 100 and
     * 102 are neither kind.
     */
    private static boolean isBrowserActivity(Activity activity) {
        Intent intent = activity.getIntent();
        int extra = intent.getIntExtra(decodeString((short) 67, (byte) encodedStrings[15], 152), 102);

        return extra == 100;
    }

    /**
     * Depth-first walk that replaces each view's listener with a ClickListenerWrapper. Views
     * without a listener, and listeners that are already wrapped, are left as they are.
     */
    private void wrapClickListeners(View onClickView) {
        View.OnClickListener listener = IntegrationUtils.getOnClickListener(onClickView);
        if (listener != null && !(listener instanceof ClickListenerWrapper)) {
            onClickView.setOnClickListener(new ClickListenerWrapper(listener));
        }
        if (onClickView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) onClickView;
            for (int i = 0; i < group.getChildCount(); i++) {
                wrapClickListeners(group.getChildAt(i));
            }
        }
    }

    private void onAdDisplayed(JSONObject data, final Activity activity) {
        // The copy is taken before extractClickData removes keys from data, so lastEventData keeps
        // any destination and advertiser entries.
        lastEventData = IntegrationUtils.copyJSONObject(data, true);

        // Activity implements KeyEvent.Callback, so this cast always succeeds.
        KeyEvent.Callback content = (KeyEvent.Callback) activity;
        AdUnit adUnit = findAdUnit(content);

        Advertising.AdType type;
        // An explicit boolean in data decides the type: true gives REWARDED_VIDEO and false gives
        // INTERSTITIAL. When the key is absent, the type is read from the ad unit instead.
        if (!data.has(decodeString((byte) encodedStrings[27], (byte) (encodedStrings[276] + 1), 143))) {
            type = getAdType(adUnit);
        } else {
            type = data.optBoolean(decodeString((byte) encodedStrings[27], (byte) (encodedStrings[276] + 1), 143))
                    ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.INTERSTITIAL;
        }

        String name = unitIdOf(adUnit);

        JSONObject extra = extractClickData(adUnit, data);

        // Reported before the displayed event is posted. The hash comes from data and is an empty
        // string if absent.
        reportAd(data.optString(LocalEventConsts.EVENT_KEY_AD_HASH), type, name, extra, false);

        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, addAdParams(data, type, name));

        // The second, extra-impression event is posted only when click data was found. Its payload
        // is data with those entries copied back in.
        if (extra != null) {
            IntegrationUtils.copyJSONEntries(data, extra);
            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, addAdParams(data, type, name));
        }
    }

    /**
     * Gets click data from one of two sources. First, if data already holds a destination URL,
     * final URL or advertiser id, five keys are moved out of data. Otherwise, for JSON-markup ad
     * units, a matching String field of the ad unit is used. Any other case, or any exception,
     * returns null.
     */
    private JSONObject extractClickData(AdUnit adUnit, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            if (data.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL) || data.has
                    (LocalEventConsts.EVENT_KEY_FINAL_URL) || data.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {

                // remove returns null for an absent key, and org.json's put with a null value
                // stores nothing, so only keys that are present end up in json.
                json.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, data.remove(LocalEventConsts.EVENT_KEY_DESTINATION_URL));
                json.put(LocalEventConsts.EVENT_KEY_FINAL_URL, data.remove(LocalEventConsts.EVENT_KEY_FINAL_URL));
                json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, data.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID));
                json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE, data.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_SOURCE));
                json.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, data.remove(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE));

            } else if (getMarkupType(adUnit) == AdUnit.AdMarkupType.AD_MARKUP_TYPE_INM_JSON) {
                final IntegrationUtils.ObjectField adMarkUp = IntegrationUtils.getObjectField(adUnit,
                        new IntegrationUtils.ObjectFieldChecker() {
                            // This local table shadows the outer encodedStrings, so the
                            // decodeString below reads only these 17 bytes.
                            private final byte[] encodedStrings = {79, -64, -10, -40, -34, -22, -18, -25, 35, -11, -22, -34, -22, -18, 32, -11, -22};

                            @Override
                            public boolean check(IntegrationUtils.ObjectField objectField) {
                                // A field matches only if it is a non-null String starting with
                                // one of two decoded prefixes. Its declaring class must also have
                                // a List field.
                                if (!objectField.getField().getType().equals(String.class)) {
                                    return false;
                                }

                                if (objectField.getValue() == null) {
                                    return false;
                                }

                                String value = (String) objectField.getValue();

                                // decodeString(0, 1) gives 7 characters from index 11;
                                // decodeString(1, 0) gives 8 characters from index 4. Both stay
                                // within the 17-byte table.
                                if (!value.startsWith(decodeString(0, 1).intern()) &&
                                        !value.startsWith(decodeString(1, 0).intern())) {
                                    return false;
                                }

                                return IntegrationUtils.getFirstFieldOfType(objectField.getField().getDeclaringClass(), List.class) != null;
                            }

                            // Each character after the first adds the negated delta and −22 to the
                            // previous value. A call consumes length − 1 bytes starting at 11 −
                            // offset × 7.
                            private String decodeString(int offset, int lengthDelta) {
                                byte[] source = encodedStrings;
                                int length = 8 - lengthDelta;
                                byte[] result = new byte[length];
                                int index = 11 - offset * 7;
                                int value = 104;
                                int position = 0;
                                while (true) {
                                    result[position] = (byte) value;
                                    if (++position == length) {
                                        return new String(result, 0);
                                    }
                                    byte delta = source[index];
                                    index++;
                                    value = value + -delta - 22;
                                }
                            }
                        }, new IntegrationUtils.FieldGetter() {
                            @Override
                            public Field[] get(Object obj) {
                                return IntegrationUtils.getFields(obj, true);
                            }
                        }, Arrays.asList(decodeString((short) 67, (byte) encodedStrings[276], (short) encodedStrings[17])), 2);

                // No matching field means no click data, so onAdDisplayed skips the
                // extra-impression event.
                if (adMarkUp == null) {
                    return null;
                }

                json.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, adMarkUp.getValue());
            } else {
                return null;
            }
            return json;
        } catch (Exception e) {
            // Errors are reported and the method falls through to return null.
            IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[276], (byte) (encodedStrings[237] - 1), 111),
                    decodeString((byte) encodedStrings[70], (byte) encodedStrings[368], (short) (encodedStrings[368] | 0x182)),
                    decodeString((byte) (encodedStrings[68] - 1), (byte) 56, 403), e);
        }
        return null;
    }

    /**
     * Scans AdUnit's String fields by index until one starts with either decoded prefix. That
     * field's JSON is parsed, and only the presence of one decoded key makes it REWARDED_VIDEO.
     * Every other path, including exceptions, returns INTERSTITIAL.
     */
    private static Advertising.AdType getAdType(final AdUnit adUnit) {
        try {
            final AdUnit.AdMarkupType adMarkupType = getMarkupType(adUnit);

            Field f = IntegrationUtils.getFirstFieldOfType(AdUnit.class, String.class, 0);
            int nextFieldIndex = 1;

            // Scan the String fields of the ad unit until one holds the markup
            String markup = null;
            while (f != null) {
                markup = (String) f.get(adUnit);
                if (markup != null
                        && (markup.startsWith(decodeString((byte) encodedStrings[41], (byte) encodedStrings[13], (short) (encodedStrings[13] | 0x182)))
                        || markup.startsWith(decodeString((short) 91, (byte) encodedStrings[13], 426)))) {
                    break;
                }
                markup = null;
                // The loop ends when no String field exists at the next index.
                f = IntegrationUtils.getFirstFieldOfType(AdUnit.class, String.class, nextFieldIndex++);
            }

            if (markup != null) {
                // Markup found on a non-JSON ad unit is reported as an error, with the markup type
                // appended, and the type stays INTERSTITIAL.
                if (adMarkupType != AdUnit.AdMarkupType.AD_MARKUP_TYPE_INM_JSON) {
                    IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[276], (byte) (encodedStrings[237] - 1), 111),
                            decodeString((short) 53, (byte) (encodedStrings[106] + 1), 369) + adMarkupType,
                            decodeString((byte) (encodedStrings[68] - 1), (byte) 56, 403), null);
                } else {
                    // Markup that is not valid JSON throws here and is caught below.
                    JSONObject object = new JSONObject(markup);
                    if (object.has(decodeString((byte) encodedStrings[33], (byte) 55, 105))) {
                        return Advertising.AdType.REWARDED_VIDEO;
                    }
                }
            }
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[276], (byte) (encodedStrings[237] - 1), 111),
                    decodeString((byte) encodedStrings[70], (byte) encodedStrings[68], 341),
                    decodeString((byte) (encodedStrings[68] - 1), (byte) 56, 403), e);
        }
        return Advertising.AdType.INTERSTITIAL;
    }

    /**
     * Returns null when the reflective read fails. Callers compare the result with ==, so null
     * simply matches no markup type.
     */
    private static AdUnit.AdMarkupType getMarkupType(AdUnit adUnit) {
        AdUnit.AdMarkupType markupType = null;
        try {
            markupType = (AdUnit.AdMarkupType) IntegrationUtils.getFirstFieldOfType(AdUnit.class, AdUnit.AdMarkupType.class).get(adUnit);
        } catch (Exception e) {
            IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[276], (byte) (encodedStrings[237] - 1), 111),
                    decodeString((byte) encodedStrings[70], (byte) (encodedStrings[70] - 1), 211),
                    decodeString((byte) (encodedStrings[68] - 1), (byte) 56, 403), e);
        }
        return markupType;
    }

    /**
     * Posts EVENT_VIDEO_COMPLETED from the given data with the ad config merged in.
     */
    private void onVideoCompleted(JSONObject data) {
        if (getIntegration().getAdConfig() != null) {
            IntegrationUtils.copyJSONEntries(data, getIntegration().getAdConfig());
        }

        LocalEventManager.post(LocalEventConsts.EVENT_VIDEO_COMPLETED, addAdParams(data, getIntegration().getAdType(), getIntegration().getRequestId()));
    }

    /**
     * The first character is start + 32. Each next one is the previous value minus the next table
     * byte plus 2, reading bytes from offset + 5 onward. A lengthKey of 50 gives 12 characters
     * from bytes offset + 5 through offset + 15. Values are truncated to bytes and turned into
     * chars 0–255. Results are interned, so equal strings share one instance.
     */
    private static String decodeString(short start, byte lengthKey, int offset) {
        int length = 62 - lengthKey;
        int index = offset + 4;
        int value = start + 32;
        int position = -1;
        byte[] source = encodedStrings;
        byte[] result = new byte[length];
        int last = length - 1;
        while (true) {
            position++;
            index++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0).intern();
            }
            value = value - source[index] + 2;
        }
    }

    /**
     * Placed between the video view and its original completion listener. It posts the completion
     * event first, and the original listener still runs even if posting fails.
     */
    private final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * Shadows the outer table, so this class's decryptString reads only these bytes.
         */
        private final byte[] encodedStrings = {24, 44, -87, -116, 43, -2, -5, 1, -84, 81, -16, 7, -12, 3, 3, -9, -73, 84, -15, -7, -1, 8, -18, 2, 10, -4, 1, -6, -9, 13, -17, -3, -6, -2, -4, -3, -13, -35, 39, 35, -35, 32, -15, 5, -34, 35, 4, -17, 11, -1, -1, -13, 9, -13, -10, 9, -34, 27, 8, -1, -17, 7, -11, 11, 35, -35, 32, -15, 5};

        private MediaPlayer.OnCompletionListener delegate;

        VideoCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
            this.delegate = onCompletionListener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // Works on a copy so the shared lastEventData is not changed. Anything thrown
                // here, including for a null lastEventData, is reported and not rethrown.
                onVideoCompleted(IntegrationUtils.copyJSONObject(lastEventData));
            } catch (Exception e) {
                IntegrationUtils.sendErrorForIntegration(decryptString((byte) encodedStrings[21], (byte) (encodedStrings[7] - 1), (byte) (encodedStrings[7] - 1)).intern(), decryptString((byte) -encodedStrings[18], encodedStrings[11], encodedStrings[46]).intern(), decryptString((byte) (encodedStrings[7] - 1), encodedStrings[43], encodedStrings[57]).intern(), e);
            }

            if (delegate != null) {
                delegate.onCompletion(mp);
            }
        }

        /**
         * Length is 33 − lengthKey. The first value is 83 − 2 × valueKey, and reading starts after
         * index 63 − 4 × start. Each next value is the previous plus the next byte plus 2.
         */
        private String decryptString(short start, int valueKey, int lengthKey) {
            int length = 33 - lengthKey;
            int index = 63 - start * 4;
            int position = -1;
            int value = 83 - valueKey * 2;
            byte[] source = encodedStrings;
            byte[] result = new byte[length];
            int last = length - 1;
            while (true) {
                position++;
                result[position] = (byte) value;
                if (position == last) {
                    return new String(result, 0);
                }
                index++;
                value = value + source[index] + 2;
            }
        }

    }

    /**
     * Placed between a view and its original click listener. It reads the delegate's NativeAsset
     * field and that asset's JSONObject, then checks one action value. When it matches, it posts
     * EVENT_AD_CLICKED built from lastEventData. The original listener always runs afterwards.
     */
    private final class ClickListenerWrapper implements View.OnClickListener {

        private final byte[] encodedStrings = {67, 52, -27, -126, -4, 0, -2, -1, -11, -33, 41, 37, -33, 34, -13, 7, -32, 37, 6, -15, 13, 1, 1, -11, 11, -11, -8, 11, -32, 29, 10, 1, -15, 9, -9, 13, 45, 0, -3, 3, -82, 83, -14, 9, -10, 5, 5, -7, -71, 67, 9, -3, -6, 8, -75, 70, 12, -3, -2, -77, 47, 31, -43, 41, -3, -6, 8, -31, 29, 10, 1, -15, 9, -9, 13, 9, -3, -6, 8, 32, 18, 0, -14, 15, -37, 31, -11, 9, -3, -6, 8, 37, -33, 34, -13, 7, 2, 17, -11, 6, -1, 11, -15, 8, -24, 29, -6};

        /**
         * Masked in the error path: 237 & 0x173 = 97, 237 & 0x153 = 65 and 237 & 0x36 = 36.
         */
        private int stringKey = 237;

        private View.OnClickListener delegate;

        ClickListenerWrapper(View.OnClickListener onClickListener) {
            this.delegate = onClickListener;
        }

        @Override
        public void onClick(View v) {
            try {
                NativeAsset asset = (NativeAsset) IntegrationUtils.getFirstFieldOfType(delegate.getClass(), NativeAsset.class, 0, false, 0, 0, true, 2).get(delegate);
                JSONObject payload = (JSONObject) IntegrationUtils.getFirstFieldOfType(NativeAsset.class, JSONObject.class).get(asset);

                JSONObject action = payload.optJSONObject(decryptString((short) 21, encodedStrings[53], (byte) (encodedStrings[53] | 0x14)));

                if (action != null) {
                    // The URL comes from one decoded key, falling back to a second. It is an empty
                    // string if both are missing.
                    String url = action.optString(decryptString(encodedStrings[5], encodedStrings[5], (byte) -encodedStrings[9]), action
                            .optString(decryptString(encodedStrings[45], encodedStrings[53], encodedStrings[13])));

                    String[] parts = url.split(decryptString((short) 22, encodedStrings[20], (byte) (encodedStrings[11] + 1)));
                    // Uses the text after the first separator, or the whole URL when splitting
                    // yields one part. For example, an empty URL compares as "".
                    String type = parts.length > 1 ? parts[1] : url;

                    if (type.equals(decryptString((short) 26, encodedStrings[18], (byte) (encodedStrings[13] + 1)))) {
                        // Copies lastEventData so the placement id and ad config added here do not
                        // leak into the shared data.
                        JSONObject tempLastEventData = IntegrationUtils.copyJSONObject(lastEventData);
                        try {
                            tempLastEventData.put(LocalEventConsts.EVENT_KEY_AD_HASH, getIntegration().getPlacementId());
                        } catch (JSONException e) {}

                        if (getIntegration().getAdConfig() != null) {
                            IntegrationUtils.copyJSONEntries(tempLastEventData, getIntegration().getAdConfig());
                        }
                        LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, addAdParams(tempLastEventData, getIntegration().getAdType(), getIntegration().getRequestId()));
                    }
                }
            } catch (Exception e) {
                // Reflection or cast failures are reported, and the delegate below is still
                // called.
                IntegrationUtils.sendErrorForIntegration(decryptString((byte) (stringKey & 0x173), 22, encodedStrings[15]), decryptString((byte) (stringKey & 0x153), (byte) (stringKey & 0x36), encodedStrings[5]), decryptString(encodedStrings[30], encodedStrings[79], encodedStrings[13]), e);
            }

            if (delegate != null) {
                delegate.onClick(v);
            }
        }

        /**
         * Length is 40 − lengthKey, the first value is 105 − valueKey, and bytes are read from
         * index 101 − start. Each byte is added to the previous value, and the result is interned.
         */
        private String decryptString(short start, int valueKey, int lengthKey) {
            byte[] source = encodedStrings;
            int length = 40 - lengthKey;
            byte[] result = new byte[length];
            int last = length - 1;
            int index = 101 - start;
            int value = 105 - valueKey;
            int position = 0;
            while (true) {
                result[position] = (byte) value;
                if (position == last) {
                    return new String(result, 0).intern();
                }
                byte delta = source[index];
                position++;
                value += delta;
                index++;
            }
        }
    }
}
