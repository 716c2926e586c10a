package com.dralatec.traceback;

import org.json.JSONObject;

public interface JsonResultListener {
    void onResult(JSONObject result);
}
