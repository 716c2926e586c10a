package com.dralatec.traceback.integrations.adcolony;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class A2Closure extends LocalEvent {

        private TracebackIntegrationBase base;

        A2Closure(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public  final void onEvent(JSONObject data, Object... args) {
            TracebackIntegrationBase.access$4600(base, data, (Activity) getParam(1, args));
        }


    }
