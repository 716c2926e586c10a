/*
 * Routes a display event to TracebackIntegrationBase.onAdDisplayed with the stored integration,
 * the JSON data and the getParam value at index 1 cast to Activity; index 0 is not read here.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class AdDisplayedListener extends LocalEvent {

        private TracebackIntegrationBase base;

        AdDisplayedListener(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public  final void onEvent(JSONObject data, Object... args) {
            TracebackIntegrationBase.onAdDisplayed(base, data, (Activity) getParam(1, args));
        }


    }
