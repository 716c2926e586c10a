/*
 * Tracks MoPub interstitial ads. The constructor attaches activity listeners to three MoPub
 * activity classes. It also subscribes to displayed, clicked and closed local events, whose names
 * carry a built suffix, and forwards them to the MopubAdTracker base. When an ad activity starts,
 * startAdActivity picks a strategy by activity type. For MoPubActivity it reads the latest
 * AdResponse out of private fields by reflection. For MraidActivity it hooks the MRAID controller.
 * For the video player it sets up tracking. Any other activity runs the display task at once.
 * Rewarded VAST playback is skipped here and is the only case where checkAdActivity returns true.
 */
package com.dralatec.traceback.integrations.mopub;

import android.app.Activity;
import android.webkit.WebView;

import com.mopub.common.AdReport;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.reflect.Field;

import org.json.JSONObject;

final class MoPubInterstitialIntegration extends MopubAdTracker {

    MoPubInterstitialIntegration(final TracebackMoPub sdk) {
        super(sdk);
        // MoPubActivity and MraidVideoPlayerActivity use buildBaseEvent, while MraidActivity uses
        // buildTrackedEvent. All three share the same built suffix.
        IntegrationUtils.setupActivityListener(buildBaseEvent(MoPubActivity.class.getName(), decodeString((byte) encodedStrings[5], (byte) -encodedStrings[96], (byte) -encodedStrings[27])));

        IntegrationUtils.setupActivityListener(buildTrackedEvent(MraidActivity.class.getName(), decodeString((byte) encodedStrings[5], (byte) -encodedStrings[96], (byte) -encodedStrings[27])));

        IntegrationUtils.setupActivityListener(buildBaseEvent(MraidVideoPlayerActivity.class.getName(), decodeString((byte) encodedStrings[5], (byte) -encodedStrings[96], (byte) -encodedStrings[27])));

        // The event name is a constant followed by two built parts. The clicked and closed
        // registrations repeat the same concatenation, so the arguments must change together or
        // the names will diverge.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((byte) encodedStrings[71], (byte) (encodedStrings[66] + 1), (byte) toggle2) + decodeString((byte) encodedStrings[5], (byte) -encodedStrings[96], (byte) -encodedStrings[27]), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                // The displayed and closed handlers take the Activity from param index 1. The
                // clicked handler takes the WebView from index 0 and the wrapper from index 1. A
                // param of another type fails the cast with ClassCastException.
                MoPubInterstitialIntegration.this.startClickTracking(data, (Activity) getParam(1, params));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((byte) encodedStrings[71], (byte) (encodedStrings[66] + 1), (byte) toggle2) + decodeString((byte) encodedStrings[5], (byte) -encodedStrings[96], (byte) -encodedStrings[27]), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                MoPubInterstitialIntegration.this.handleWebClick(data, (WebView) getParam(0, params), (WebViewClientWrapper) getParam(1, params));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString((byte) encodedStrings[71], (byte) (encodedStrings[66] + 1), (byte) toggle2) + decodeString((byte) encodedStrings[5], (byte) -encodedStrings[96], (byte) -encodedStrings[27]), new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                MoPubInterstitialIntegration.this.handleAdClosed(data, (Activity) getParam(1, params));
            }
        });
    }

    @Override
    final Advertising.AdType getAdType() {
        return Advertising.AdType.INTERSTITIAL;
    }

    @Override
    final void startAdActivity(Activity activity, AdDisplayedTask adDisplayedTask) {
        if (activity instanceof MoPubActivity) {
            final MoPubActivity mopubActivity = (MoPubActivity) activity;

            try {
                // The AdReport field is found on the activity's superclass by a type-name prefix.
                // The AdResponse is then the first field of that type inside the report. Any
                // exception in this chain is caught below.
                Field interstitialAdReportField = IntegrationUtils.getFirstFieldWithPrefix(mopubActivity.getClass().getSuperclass(), AdReport.class.getName());
                interstitialAdReportField.setAccessible(true);
                AdReport report = (AdReport) interstitialAdReportField.get(mopubActivity);

                Field latestAdResponseField = IntegrationUtils.getFirstFieldOfType(report, AdResponse.class);
                latestAdResponseField.setAccessible(true);
                AdResponse latestAdResponse = (AdResponse) latestAdResponseField.get(report);

                // On success the listener runs the task after storing response data. Only the
                // catch branch runs it directly.
                resolveAdResponse(latestAdResponse, new ImpressionResultListener(this, latestAdResponse, adDisplayedTask));
            } catch (Exception ex) {
                IntegrationUtils.sendErrorForIntegration(decodeString((byte) (encodedStrings[66] + 1), (byte) encodedStrings[10], (byte) encodedStrings[65]), decodeString((byte) (encodedStrings[32] - 1), (byte) (encodedStrings[66] + 1), (byte) (encodedStrings[66] + 1)) + ex.getLocalizedMessage(), decodeString((byte) encodedStrings[5], (byte) encodedStrings[6], (byte) (encodedStrings[6] | 0x22)), ex);
                // Runs the task despite the failure, so the displayed event is still posted
                // without response data.
                adDisplayedTask.run();
            }
        } else if (activity instanceof MraidActivity) {
            final MraidActivity mraidActivity = (MraidActivity) activity;
            // The task is handed to hookMraidController rather than run here.
            hookMraidController(mraidActivity, adDisplayedTask);
        } else if (activity instanceof MraidVideoPlayerActivity) {
            VastVideoConfig config = extractVastConfig(activity);

            // Rewarded VAST video returns here without running the task or registering the click
            // receiver.
            if (config != null && config.isRewardedVideo()) {
                return;
            }

            // A null config, when extraction fails, is still passed on to setupVideoTracking.
            setupVideoTracking((MraidVideoPlayerActivity) activity, config, adDisplayedTask);

            registerClickReceiver(activity);
        } else {
            adDisplayedTask.run();
        }
    }

    @Override
    final boolean checkAdActivity(Activity activity) {
        if (activity instanceof MraidVideoPlayerActivity) {
            VastVideoConfig config = extractVastConfig(activity);
            if (config != null && config.isRewardedVideo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delta table for decodeString. Its entries at several indexes also serve as call arguments.
     */
    private static final byte[] encodedStrings = {127, -101, 73, 35, 2, 6, 4, 5, -5, -27, 51, 40, -25, 43, -13, -19, 43, 12, -9, 19, 7, 7, -5, 17, -5, -2, 17, -26, 35, 16, 7, -9, 15, -3, 19, 40, -25, 43, -13, -19, 43, 12, -9, 19, 7, 7, -5, 17, -5, -2, 17, 40, -25, 43, -13, 51, 6, 3, 9, -76, 77, 4, 21, 6, -5, 11, -1, -65, 71, 9, -12, 25, 17, 5, 9, 8, -78, 76, 18, 3, 4, -71, 51, 40, -25, 43, -13, -27, 40, 23, -5, 19, -7, 17, 11, -57, -20};

    /**
     * toggle2 is only read. Passed as lengthOffset, it yields a string of 43 - 42 = 1 byte.
     */
    private static int toggle2 = 42;

    // Decodes an obfuscated string stored in encodedStrings.
    private static String decodeString(byte valueOffset, short posOffset, byte lengthOffset) {
        // Zero length (lengthOffset 43) throws ArrayIndexOutOfBoundsException on the first store.
        byte[] chars = new byte[43 - lengthOffset];
        byte[] data = encodedStrings;
        int last = chars.length - 1;
        // The first byte is 83 - valueOffset. pos is advanced before each read, so entries start
        // at 55 - posOffset, and each adds its value minus 6.
        int value = 83 - valueOffset;
        int pos = 54 - posOffset;
        int index = 0;
        while (true) {
            chars[index] = (byte) value;
            if (index == last) {
                return new String(chars, 0).intern();
            }
            pos++;
            index++;
            value = (value + data[pos]) - 6;
        }
    }
}
