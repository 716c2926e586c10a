/*
 * Callbacks that receive a single Record and a JSON data result.
 */
package com.dralatec.traceback.integration;

import org.json.JSONObject;

public interface EventHandler {
    void handleEvent(Record record);

    void handleData(JSONObject result);
}
