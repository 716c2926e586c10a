package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class A2Closure5 extends LocalEvent {

        private TracebackIntegrationBase base;

        A2Closure5(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final void onEvent(JSONObject data, Object... args) {
            TracebackIntegrationBase.access$3900(base, data);
        }


    }
