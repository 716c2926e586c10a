/*
 * Turns local ad lifecycle events (display, click, expand, collapse, close, video and in-app
 * browser) into outgoing named events sent through EventDispatcher. register subscribes each local
 * event name to a handler of the same kind, and each handler edits the payload in place before
 * calling sendEvent. The edits add time displayed, click and impression counts, advertiser id and
 * ad package. sendEvent strips control keys, runs the registered processors, and moves integration
 * and iv into a separate metadata object. Display time, the set of shown ad hashes and the
 * per-hash counters are shared by all handlers. A click on an app that is not installed is kept in
 * storage for seven days, and refreshPackages turns a later install of that app into an
 * app_installed event.
 */
package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the processors set is guarded by the instance lock; the hash set and the three count maps
 * are read and written without it.
 */
public final class AdEventHandler {

    private static char[] encodedChars;
    private static long cipherKey;
    /**
     * Seven days in milliseconds, set in the static block; storeEvent adds it to the click time to
     * get expire_at, and refreshPackages subtracts it again to recover the click time.
     */
    private static final long retentionMillis;

    private AdListener listener;
    /**
     * Baseline for time displayed, computed as the event timestamp (or now) minus this value; with
     * timestamp 10000 and a start of 4000 an event gets 6000 ms.
     */
    private long displayStartTime = System.currentTimeMillis();
    /**
     * Timestamp of the most recent close; onAdClosed skips a synthetic display when a new close
     * comes 2000 ms or less after it. Starting at 0 means the first close is never skipped for
     * real clock times.
     */
    private long lastCloseTime = 0;
    /**
     * Hashes of ads currently shown: added on each reported display and removed after the close is
     * sent. This is what makes a repeated non-banner display count once.
     */
    private HashSet displayedAdHashes = new HashSet();
    /**
     * Hash to Integer count of non-redirect clicks, reset to 0 on every reported display.
     */
    private HashMap clickCounts = new HashMap();
    /**
     * Hash to Integer count of video impressions, reset to 0 only on a non-banner display.
     */
    private HashMap impressionCounts = new HashMap();
    /**
     * Hash to Boolean, true once a video start is seen, so that a following completion does not
     * count a second impression; reset to false on a non-banner display.
     */
    private HashMap expandedFlags = new HashMap();
    /**
     * EventProcessor instances; HashSet gives no fixed order in which they run.
     */
    private HashSet processors = new HashSet();

    static {
        initCipher();
        retentionMillis = TimeUnit.DAYS.toMillis(7L);
    }

    /**
     * Single exit path for every outgoing event. An empty ad hash is dropped so the event carries
     * no blank hash.
     */
    private void sendEvent(String eventId, JSONObject data) {
        if (data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "").equals("")) {
            data.remove(LocalEventConsts.EVENT_KEY_AD_HASH);
        }

        data.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE, false);
        // The safe-mode flag only steers handlers in this class and is stripped before dispatch.
        data.remove(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE);

        // Processors run before integration and iv are moved out, so they still see those keys in
        // the payload.
        applyProcessors(data);

        try {
            JSONObject metaData = new JSONObject();
            // remove returns the value and takes it out of the payload in one step; Android's
            // JSONObject.put with a null value removes the key, so an absent integration or iv is
            // simply missing from the metadata.
            metaData.put(LocalEventConsts.EVENT_KEY_INTEGRATION, data.remove(LocalEventConsts.EVENT_KEY_INTEGRATION));
            metaData.put(LocalEventConsts.EVENT_KEY_IV, data.remove(LocalEventConsts.EVENT_KEY_IV));
            EventDispatcher.getInstance().dispatchEvent(eventId, data, metaData);
        } catch (JSONException e) {
            // When metadata cannot be built, the event is logged and not dispatched at all.
            LogUtils.LogError("AdEventHandler", "Could not build the meta data of event " + eventId);
        }
    }

    /**
     * Synchronized with addProcessor so the set cannot change while it is iterated. Each processor
     * sees the payload already merged with earlier processors' extras; a null result adds nothing.
     */
    private synchronized void applyProcessors(JSONObject data) {
        for (Object obj : processors) {
            EventProcessor processor = (EventProcessor) obj;
            JSONObject extras = processor.process(data);
            if (extras != null) {
                DeviceInfoCollector.mergeJson(data, extras);
            }
        }
    }

    // Decodes an obfuscated string from the shared character table
    private static String decryptString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Binds each local event name to the handler of the same kind. Every callback ignores its
     * extra arguments and hands over only the JSON payload, which the handler then mutates.
     */
    public final void register(Context context) {
        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_START_DISPLAY_TIMER, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                // Only moves the display baseline; nothing is sent for this event.
                resetDisplayTimer();
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_DISPLAYED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdDisplayed(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_DISPLAYED_CANCEL, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdDisplayedCancel(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_IMP_EXTRA, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onImpExtra(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_CREDITED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdCredited(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_REWARDED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdRewarded(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_CLICKED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdClicked(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_COLLAPSED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdCollapsed(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_EXPANDED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdExpanded(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_I_CLICKED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onIClicked(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_CLICK_EXTRA, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onClickExtra(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_AD_CLOSED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onAdClosed(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_VIDEO_STARTED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onVideoStarted(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_VIDEO_SKIPPED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onVideoSkipped(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_VIDEO_COMPLETED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onVideoCompleted(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_BROWSER_DISPLAYED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onBrowserDisplayed(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_BROWSER_CLICKED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onBrowserClicked(jsonObject);
            }
        });

        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_BROWSER_CLOSED, new LocalEvent() {
            @Override
            public final void onEvent(final JSONObject jsonObject, final Object... objects) {
                onBrowserClosed(jsonObject);
            }
        });
    }

    /**
     * A null listener turns the callbacks off; it is called only from onAdDisplayed and
     * onAdClosed.
     */
    public final  void setListener(AdListener listener) {
        this.listener = listener;
    }

    public final synchronized void addProcessor(EventProcessor processor) {
        processors.add(processor);
    }

    public final void resetDisplayTimer() {
        displayStartTime = System.currentTimeMillis();
    }

    /**
     * Banner-like types (BANNER, NATIVE, NATIVE_HTML) are reported on every display. Other types
     * are reported once per hash until closed: an interstitial with hash "a" shown twice before
     * its close sends one ad_displayed, and after onAdClosed removes "a" the next display is sent
     * again. The force and time-displayed keys are removed up front so they never leave this
     * handler.
     */
    public final void onAdDisplayed(JSONObject data) {
        String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        boolean force = data.optBoolean(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT);
        data.remove(LocalEventConsts.EVENT_KEY_FORCE_SEND_EVENT);
        data.remove(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED);

        // A missing ad type reads as 0 through optInt.
        int adType = data.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE);

        Advertising.AdType type = Advertising.AdType.fromInt(adType);
        boolean isBanner = type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE
                || type == Advertising.AdType.NATIVE_HTML;

        // An ad that is already shown is reported again only when forced or when it is banner-like
        if (force || !displayedAdHashes.contains(hash) || isBanner) {
            // Every reported display, banners included, restarts the click count for the hash.
            clickCounts.put(hash, 0);

            if (!isBanner) {
                // Only non-banner displays move the display clock, using the event timestamp when
                // present.
                displayStartTime = data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
                impressionCounts.put(hash, 0);
                expandedFlags.put(hash, false);
            }

            // The hash is recorded even when the do-not-send key is present, so a silent display
            // still blocks later unforced duplicates.
            displayedAdHashes.add(hash);

            // Only the presence of the key matters; its value is never read.
            if (!data.has(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT)) {
                if (listener != null) {
                    listener.adDisplayed(data.optString(LocalEventConsts.EVENT_KEY_INTEGRATION), Advertising.AdType.fromInt(adType));
                }

                resolveAdvertiserId(data);

                sendEvent("ad_displayed", data);
            }
        }
    }

    public final void onAdDisplayedCancel(JSONObject data) {
        sendEvent("ad_displayed_cancel", data);
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * looper and throws otherwise.
     */
    public final void onImpExtra(final JSONObject data) {
        stampDisplayTime(data);
        resolveAdvertiserId(data);
        try {
            if (data.has(LocalEventConsts.EVENT_KEY_TIMESTAMP)) {
                // Shifts the reported time by the same 5 ms by which the send is delayed; a
                // payload without a timestamp stays without one.
                data.put(LocalEventConsts.EVENT_KEY_TIMESTAMP, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP) + 5L);
            }
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not delay the impression", e);
        }
        // The same payload object is sent 5 ms later, so any change made to it in that interval
        // goes out with the event.
        new Handler().postDelayed(new SafeRunnable() {
            private final int[] cipherKeys = {};

            @Override
            public final void safeRun() {
                int[] encoded = {};
                char[] block = new char[4];
                char[] decoded = new char[12];
                int[] keys = (int[]) cipherKeys.clone();
                sendEvent("imp_extra", data);
            }
        }, 5L);
    }

    /**
     * Sent unchanged: no display time or advertiser id is added to credits.
     */
    public final void onAdCredited(JSONObject data) {
        sendEvent("ad_credited", data);
    }

    public final void onAdRewarded(JSONObject data) {
        stampDisplayTime(data);
        sendEvent("ad_rewarded", data);
    }

    /**
     * resolveAdPackage runs first, so a click copy stored for install matching does not include
     * the time displayed added below. A missing ad type makes getInt throw, so the event is sent
     * without a display time.
     */
    public final void onClickExtra(JSONObject data) {
        resolveAdPackage(data);
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            boolean isBanner = type == Advertising.AdType.BANNER || type == Advertising.AdType.NATIVE
                    || type == Advertising.AdType.NATIVE_HTML;

            if (!data.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBanner) {
                data.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not add the display time to a click extra");
        }
        sendEvent("click_extra", data);
    }

    /**
     * The snapshot is taken before any mutation so that a synthetic display sees the payload as it
     * arrived. Redirect clicks are not counted and are sent as click_extra. Three ordinary clicks
     * on hash "b" after its display give counts 1, 2 and 3; the second and third carry n_clicks 2
     * and 3.
     */
    public final void onAdClicked(final JSONObject data) {
        JSONObject snapshot = DeviceInfoCollector.cloneJson(data);
        String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");

        boolean isRedirect = data.optBoolean(LocalEventConsts.EVENT_KEY_IS_REDIRECT);
        if (!isRedirect) {
            Integer count = (Integer) clickCounts.get(hash);
            Integer c = count != null ? count : 0;
            c++;
            clickCounts.put(hash, c);
        }

        resolveAdvertiserId(data);
        resolveAdPackage(data);

        // Starts true, so a payload without an ad type (getInt throws) is handled as banner-like:
        // no display time is added and no display is synthesized.
        boolean isBanner = true;

        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML) {
               isBanner = false;
            }

            if (!data.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBanner) {
                data.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }

            if (!isRedirect) {
                // Safe to unbox, since the count for this hash was set above whenever isRedirect
                // is false.
                if (((Integer) clickCounts.get(hash)) > 1) {
                    data.put("n_clicks", clickCounts.get(hash));
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not add the display time to a click");
        }

        // In safe mode, a click on a non-banner ad with no recorded display first emits
        // ad_displayed from the snapshot, so the display is sent before the click.
        if (data.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE) && !isBanner && !displayedAdHashes.contains(hash)) {
            onAdDisplayed(snapshot);
        }

        sendEvent((isRedirect ? "click_extra" : "ad_clicked"), data);
    }

    /**
     * Adds time displayed only for non-banner types; a missing type is logged and the collapse is
     * still sent.
     */
    public final void onAdCollapsed(JSONObject data) {
        try {
            boolean isBanner = true;

            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML) {
                isBanner = false;
            }

            if (!data.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED) && !isBanner) {
                data.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not add the display time to a collapse");
        }
        sendEvent("ad_collapsed", data);
    }

    /**
     * Follows the same display-time rule as stampDisplayTime, with its own log message.
     */
    public final void onAdExpanded(JSONObject data) {
        boolean isBanner = true;
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML) {
                isBanner = false;
            }

            if (!data.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBanner) {
                    data.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not add the display time to an expand");
        }
        sendEvent("ad_expanded", data);
    }

    /**
     * Follows the same display-time rule as stampDisplayTime, with its own log message.
     */
    public final void onIClicked(JSONObject data) {
        boolean isBanner = true;
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML) {
                isBanner = false;
            }
            if (!data.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                if (!isBanner) {
                    data.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException exception)  {
            LogUtils.LogError("AdEventHandler", "Could not add the display time to an i-click");
        }
        sendEvent("i_clicked", data);
    }

    /**
     * Fills in the package from the click URL when it is not already set. When no package is
     * found, the advertiser id is used only if its type is PACKAGE_NAME. An installed package
     * marks the event installed; otherwise a copy of the click is stored for later install
     * matching.
     */
    private static void resolveAdPackage(JSONObject data) {
        if (data.has(LocalEventConsts.EVENT_KEY_CLICK_URL)) {
            if (!data.has(LocalEventConsts.EVENT_KEY_AD_PACKAGE)) {
                try {
                    data.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE, DeviceInfoCollector.extractStorePackage(data.optString(LocalEventConsts.EVENT_KEY_CLICK_URL)));
                } catch (JSONException e) {
                    LogUtils.LogError("AdEventHandler", "Could not add the ad package: " + e.getLocalizedMessage());
                }
            }
        }

        // With the null fallback, a missing key yields null, which TextUtils.isEmpty treats as
        // empty.
        String adPackage = data.optString(LocalEventConsts.EVENT_KEY_AD_PACKAGE, null);
        if (TextUtils.isEmpty(adPackage)) {
            if (data.optInt(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                adPackage = data.optString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID);
            }
        }

        if (!TextUtils.isEmpty(adPackage)) {
            if (EventDispatcher.getInstance().isPackageInstalled(adPackage)) {
                try {
                    data.put("installed", true);
                } catch (JSONException e) {
                    LogUtils.LogError("AdEventHandler", "Could not mark the ad as installed: " + e.getLocalizedMessage());
                }
            } else {
                storeEvent(adPackage, data);
            }
        }
    }

    /**
     * Leaves an existing advertiser id untouched. The final URL is preferred over the destination
     * URL, and the first non-empty result among store package, Amazon id and domain is written
     * together with its matching id type. When all three are empty, nothing is added.
     */
    private static void resolveAdvertiserId(JSONObject data) {
        if (!data.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
            try {
                String url = !TextUtils.isEmpty(data.optString(LocalEventConsts.EVENT_KEY_FINAL_URL)) ?
                        data.optString(LocalEventConsts.EVENT_KEY_FINAL_URL) : data.optString(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
                String advertiserId = DeviceInfoCollector.extractStorePackage(url);

                if (!TextUtils.isEmpty(advertiserId)) {
                    data.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
                    data.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                } else {
                    advertiserId = DeviceInfoCollector.extractAmazonId(url);
                    if (!TextUtils.isEmpty(advertiserId)) {
                        data.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
                        data.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                    } else {
                        advertiserId = DeviceInfoCollector.getDomain(url);
                        if (!TextUtils.isEmpty(advertiserId)) {
                            data.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, advertiserId);
                            data.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.LogError("AdEventHandler", "Could not resolve the advertiser id", e);
            }
        }
    }

    /**
     * Works on a clone so the outgoing event keeps its timestamp. Because the timestamp is removed
     * just before, both optLong calls fall back to the current time: at now = 1000000, expire_at
     * becomes 1000000 + 604800000 = 605800000, and clicked_at is about 1000000.
     */
    private static void storeEvent(String packageName, JSONObject clickData) {
        JSONObject data = DeviceInfoCollector.cloneJson(clickData);
        data.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
        Long expiry = data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) + retentionMillis;

        try {
            data.put("expire_at", expiry);
            data.put("clicked_at", data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()));
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not store the click: " + e.getLocalizedMessage());
        }

        // One storage key per package name, built by withPrefix.
        EventDispatcher.getInstance().getStorage().put(withPrefix(packageName), data.toString());
    }

    /**
     * In safe mode, a close for a hash with no recorded display first synthesizes ad_displayed,
     * unless the previous close was 2000 ms or less ago. For example, a last close at 50000 and
     * this close at 51500 differ by 1500, so no display is sent. The display works on a clone so
     * its key removals leave this payload intact.
     */
    public final void onAdClosed(final JSONObject data) {
        final String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");

        if (data.optBoolean(LocalEventConsts.EVENT_KEY_USE_SAFE_MODE)) {
            if (!displayedAdHashes.contains(hash)) {
                if (data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - lastCloseTime > 2000) {
                    onAdDisplayed(DeviceInfoCollector.cloneJson(data));
                }
            }
        }

        // When a display was just synthesized for a non-banner ad with timestamp T,
        // displayStartTime is now T, so the time displayed comes out as 0.
        stampDisplayTime(data);
        resolveAdvertiserId(data);

        if (listener != null) {
            listener.adClosed(data.optString(LocalEventConsts.EVENT_KEY_INTEGRATION), Advertising.AdType.fromInt(data.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE)));
        }

        sendEvent("ad_closed", data);
        // The hash is removed only after the close is sent, so the next display of this ad is
        // reported again.
        displayedAdHashes.remove(hash);

        lastCloseTime = data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Marks the video as started and counts an impression. Impressions are attached only from the
     * second one on: a first start gives count 1 and no field, a replay gives impressions 2.
     */
    public final void onVideoStarted(JSONObject data) {
        String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");

        expandedFlags.put(hash, true);

        Integer count = (Integer) impressionCounts.get(hash);
        Integer c = count != null ? count : 0;
        c++;
        impressionCounts.put(hash, c);

        Integer impressionCount = (Integer) impressionCounts.get(hash);
        if ((impressionCount != null ? impressionCount : 0) > 1) {
            addImpressionCount(data);
        }

        stampDisplayTime(data);

        sendEvent("video_started", data);
    }

    /**
     * Reads the count without changing it; a skip is not an impression.
     */
    public final void onVideoSkipped(JSONObject data) {
        String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");

        Integer impressionCount = (Integer) impressionCounts.get(hash);
        if ((impressionCount != null ? impressionCount : 0) > 1) {
            addImpressionCount(data);
        }

        stampDisplayTime(data);

        sendEvent("video_skipped", data);

    }

    /**
     * Counts an impression only when no start was seen since the last non-banner display. After a
     * display, a completion without a start raises the count to 1; a start followed by a
     * completion gives 1 in total, because the start already counted.
     */
    public final void onVideoCompleted(JSONObject data) {
        String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");

        if (expandedFlags.get(hash) == null || !((Boolean) expandedFlags.get(hash))) {
            Integer count_ = (Integer) impressionCounts.get(hash);
            Integer c = count_ != null ? count_ : 0;
            c++;
            impressionCounts.put(hash, c);
        }

        Integer impressionCount = (Integer) impressionCounts.get(hash);
        if ((impressionCount != null ? impressionCount : 0) > 1) {
            addImpressionCount(data);
        }

        stampDisplayTime(data);

        resolveAdvertiserId(data);

        sendEvent("video_completed", data);
    }

    public final void onBrowserDisplayed(JSONObject data) {
        sendEvent("browser_displayed", data);
    }

    public final void onBrowserClicked(JSONObject data) {
        resolveAdPackage(data);
        sendEvent("browser_clicked", data);
    }

    public final void onBrowserClosed(JSONObject data) {
        sendEvent("browser_closed", data);
    }

    /**
     * Writes the current count, or 0 if the hash has none.
     */
    private void addImpressionCount(JSONObject data) {
        String hash = data.optString(LocalEventConsts.EVENT_KEY_AD_HASH, "");
        try {
            Integer impressionCount = (Integer) impressionCounts.get(hash);
            data.put("impressions", impressionCount != null ? impressionCount : 0);
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not add the impressions: " + e.getLocalizedMessage());
        }
    }

    /**
     * For each app in the list that has a stored click, the entry is removed, the click time is
     * recovered as expire_at minus seven days, and app_installed is sent. With expire_at 605800000
     * the click time is 1000000; a known install time of 1060000 gives install_delay 60000. When
     * the install time is 0 or less, time_to_install is measured against now. Expired entries are
     * purged afterwards.
     */
    public final void refreshPackages(List<ApplicationInfo> packages) {
        Map storedPackages = EventDispatcher.getInstance().getStorage().getAllWithPrefix(withPrefix(""));
        Iterator iterator = packages.iterator();
        while (iterator.hasNext()) {
            ApplicationInfo info = (ApplicationInfo) iterator.next();
            if (storedPackages.containsKey(withPrefix(info.packageName))) {
                    String dataSet = (String) storedPackages.get(withPrefix(info.packageName));
                    // The entry is removed before parsing, so a malformed entry is dropped without
                    // an event.
                    EventDispatcher.getInstance().getStorage().remove(withPrefix(info.packageName));

                    long timeDisplayedSince = EventDispatcher.getInstance().getInstallTime(info.packageName);

                    try {
                        JSONObject data = new JSONObject(dataSet);
                        if (timeDisplayedSince > 0) {
                            data.put("install_delay", timeDisplayedSince - (data.getLong("expire_at") - retentionMillis));
                        } else {
                            data.put("time_to_install", System.currentTimeMillis() - (data.getLong("expire_at") - retentionMillis));
                        }
                        data.remove("expire_at");
                        sendEvent("app_installed", data);
                    } catch (JSONException e) {
                        LogUtils.LogError("AdEventHandler", "Could not send an install event: " + e.getLocalizedMessage());
                    }

            }
        }

        purgeExpired();
    }

    /**
     * Reads storage again, after refreshPackages has made its removals, and deletes each entry
     * whose expire_at is in the past. An entry without expire_at reads as 0 and is removed; an
     * entry that cannot be parsed is logged and kept.
     */
    private static void purgeExpired() {
        Map storedPackages = EventDispatcher.getInstance().getStorage().getAllWithPrefix(withPrefix(""));
        Iterator iterator = storedPackages.keySet().iterator();

        while (iterator.hasNext()) {
            String packageName = (String) iterator.next();

            try {
                JSONObject storedEvent = new JSONObject((String) storedPackages.get(packageName));
                if (System.currentTimeMillis() > storedEvent.optLong("expire_at")) {
                    EventDispatcher.getInstance().getStorage().remove(packageName);
                }
            } catch (JSONException e) {
                LogUtils.LogError("AdEventHandler", "Could not read a stored click: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Adds time displayed only when it is absent and the type is not banner-like. A payload
     * without an ad type makes getInt throw, so nothing is added and the error is logged.
     */
    private void stampDisplayTime(JSONObject data) {
        try {
            if (!data.has(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED)) {
                Advertising.AdType type = Advertising.AdType.fromInt(data.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
                if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE && type != Advertising.AdType.NATIVE_HTML) {
                    data.put(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED, data.optLong(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis()) - displayStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError("AdEventHandler", "Could not add " + LocalEventConsts.EVENT_KEY_TIME_DISPLAYED + " to event: " + e.getLocalizedMessage());
        }
    }

    /**
     * Namespaces stored clicks; withPrefix("") yields the bare prefix used to list all of them.
     */
    private static String withPrefix(String packageName) {
        return "install_after_click:"  + packageName;
    }

    private static void initCipher() {
        cipherKey = 6024661223622946018L;
        encodedChars = new char[]{};
    }

    /**
     * Receives the live payload and returns extra keys to merge into it, or null to add nothing.
     */
    public interface EventProcessor {
        JSONObject process(final JSONObject eventData);
    }

}
