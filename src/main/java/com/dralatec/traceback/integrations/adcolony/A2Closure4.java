package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class A2Closure4 extends LocalEvent {

        private TracebackIntegrationBase base;

        A2Closure4(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final void onEvent(JSONObject data, Object... args) {
            TracebackIntegrationBase.access$4700(base, data);
        }


    }
