/*
 * Forwards each click event's JSON payload, with the integration instance captured at
 * construction, to the static TracebackIntegrationBase.onAdClicked handler; extra arguments are
 * ignored.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class AdClickedListener extends LocalEvent {

        private TracebackIntegrationBase base;

        AdClickedListener(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final void onEvent(JSONObject data, Object... args) {
            TracebackIntegrationBase.onAdClicked(base, data);
        }


    }
