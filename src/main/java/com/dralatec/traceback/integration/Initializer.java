package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;
import com.kochava.android.tracker.Feature;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Starts the Kochava report: the attribution of the app's Kochava tracker (found by its Feature field) is uploaded once
 * it has one; until then it is looked for again every 5 seconds, at most 20 times.
 */
final class Initializer {

    static void initialize() {
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            private int retryCount = 0;

            @Override
            public void safeRun() {
                String attribution = null;
                try {
                    Field trackerField = IntegrationUtils.getFirstFieldOfType(Feature.class, Feature.class);
                    Feature tracker = (Feature) trackerField.get(null);
                    attribution = tracker != null ? tracker.getAttributionData() : null;
                    if (attribution != null) {
                        EventDispatcher.getInstance().dispatch("kochava", SingularIntegration.toHashMap(new JSONObject(attribution)), null);
                    }
                } catch (Throwable e) {
                    IntegrationUtils.sendErrorForIntegration("Initializer", "Could not read the Kochava attribution", "initialize", e);
                    return;
                }
                if (attribution == null && ++retryCount < 20) {
                    new Handler().postDelayed(this, 5000);
                }
            }
        });
    }
}
