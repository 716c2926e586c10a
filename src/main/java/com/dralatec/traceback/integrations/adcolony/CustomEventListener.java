/*
 * Handles custom events the same way AdDisplayedExtraListener handles extra display events: it
 * passes the JSON data and the getParam value at index 0, cast to WebView, to processWebView.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

    final class CustomEventListener extends LocalEvent {

        private TracebackIntegrationBase base;

        CustomEventListener(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final void onEvent(JSONObject data, Object... args) {
            base.processWebView(data, (WebView) getParam(0, args));
        }


    }
