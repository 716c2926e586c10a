/*
 * Forwards each close event's JSON payload, with the integration instance captured at
 * construction, to the static TracebackIntegrationBase.onAdClosed handler; extra arguments are
 * ignored.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class AdClosedListener extends LocalEvent {

        private TracebackIntegrationBase base;

        AdClosedListener(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final void onEvent(JSONObject data, Object... args) {
            TracebackIntegrationBase.onAdClosed(base, data);
        }


    }
