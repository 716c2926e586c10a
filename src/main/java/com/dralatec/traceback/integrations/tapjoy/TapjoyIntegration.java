/*
 * Connects the Tapjoy ad SDK to a local event pipeline. initialize has IntegrationUtils watch the
 * Tapjoy ad unit, content, action and browser activities, and registers listener objects under
 * event names built from the integration event constants plus decoded suffixes. When an ad unit is
 * displayed, handleAdDisplayed uses reflection to read the TJPlacementData held by the activity
 * and parses its URL and raw HTTP response into fields of this instance. The click, custom-event
 * and close handlers later read those fields through buildEventData, so they report whatever the
 * most recent display stored. Every literal the code needs is rebuilt at run time by decodeString
 * from one shared byte table.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.TracebackListener;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJContentActivity;
import com.tapjoy.TJPlacementData;
import com.tapjoy.Tapjoy;
import com.tapjoy.mraid.view.ActionHandler;
import com.tapjoy.mraid.view.Browser;
import com.tapjoy.mraid.view.MraidView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the data of the most recently displayed ad. The static handlers take that
 * instance as their first argument and read or overwrite its fields, so a later display replaces
 * everything an earlier one stored, even if the earlier ad is still open.
 */
class TapjoyIntegration implements TracebackListener {
    /**
     * Source table for decodeString. Each decoded string is a run of byte deltas read from a start
     * position plus four, and many calls read overlapping runs. Changing a single value or
     * shifting the array therefore changes every string whose run covers it, including the
     * fragments joined in the static block when the class loads.
     */
    static final byte[] encodedBytes = {82, 19, -125, 23, -49, -5, 4, -8, 50, -44, -4, 11, 39, -53, 56, -10, 29, -68, 68, -81, 45,
            -44, -4, 11, 39, -53, 56, -10, 29, -72, 72, -81, 45, -44, -4, 11, 39, -53, 56, -10, 29, -72, 72, -81, 45,
            -44, -4, 11, 39, -53, 56, -10, 29, -72, 72, -81, 45, -44, -4, 11, 39, -53, 56, -10, 29, -75, 0, 74, -85, 5,
            -2, -5, -1, -1, -1, -1, 115, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23,
            -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 64, 0, -12, 8, -34, 19, 14, -67, 50,
            14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5,
            -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -1,
            91, 18, -9, -16, 12, -11, -43, -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -11, -42, 46, -1,
            -38, 25, 19, -1, -1, -1, -1, -1, 106, -19, -29, 37, -12, 5, -24, 16, 19, -3, -15, -2, -69, 28, -30, 83, -3,
            2, -17, -43, -2, -5, 18, 0, -4, -14, -2, -1, -1, -1, -1, -1, -1, -1, 115, -67, -1, -1, -1, -1, -1, -1, 95,
            -4, -71, 7, 75, -19, -26, 41, -40, 34, -15, 2, 0, -2, -61, 0, -1, -10, 90, -1, -1, -1, -1, -1, -1, 115, 16,
            -18, 8, 5, -22, 16, -83, 83, -20, 14, -7, 4, 9, -48, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -70, 28, -30,
            86, -15, 4, -11, 10, 7, -74, 18, 44, -11, 13, -4, -7, -6, -27, 22, 20, -22, 17, -17, 14, -10, 6, 3, -44, 36,
            5, -16, 12, -13, -6, 1, 1, -43, -28, 72, -4, -71, 7, 75, 4, -10, -12, 9, -10, -71, 83, -20, 14, -7, 4, 9,
            -48, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -70, 0, 27, -1, -30, 6, 77, -8, -11, 0, 0, 2, 4, -10, -2, -62,
            1, -10, 90, -92, -24, 108, -22, 16, -83, 83, -19, -29, 37, -12, 5, -21, 32, -20, 16, 1, -16, -2, -69, 28,
            -30, 69, -6, 10, 6, -15, -58, -13, 83, -19, -29, 37, -12, 5, -24, 16, 19, -3, -15, -2, -69, 28, -30, 69, -6,
            10, 6, -15, -43, -51, 109, -15, 4, -11, 10, 7, -74, 18, 44, -11, 13, -4, -7, -6, -27, 22, 20, -22, 17, -17,
            14, -10, 6, 3, -44, 36, 5, -16, 12, -13, -6, 1, 1, -70, 28, -30, 90, -92, -24, -1, 90, 4, 9, -4, -16, 18,
            -18, 4, -28, 23, 14, -13, 6, -12, -43, -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -24, -1,
            -1, 106, -3, 6, -90, 90, -92, -1, -1, -1, -1, -1, -1, -24, 22, -1, -1, -1, 85, -22, 16, -83, 64, 16, -12,
            -56, -17, 28, -30, 41, 8, -5, -2, -33, 65, -16, 16, 0, -15, -62, 56, 16, -12, 13, -9, -9, 8, 5, -2, -25,
            -53, 8, -10, 53, -53, 17, -28, -1, -1, -1, -1, -1, -1, -24, 22, -1, -1, -1, 72, -4, -71, 7, 56, 16, -12,
            -56, -17, 5, -1, -7, 64, 16, -12, -56, -3, 53, -4, 18, -20, -57, -10, 90, -115, -1, -1, -1, -1, 95, -4, -71,
            7, 56, 16, -12, -56, -3, 53, -4, 18, -20, -52, 62, -9, 14, -13, 6, -12, -69, 28, -1, -1, -30, 6, 60, 4, 9,
            -4, -5, -12, 23, -37, -4, -7, -38, -8, 91, -1, -93, 64, 16, -12, -56, -3, 53, -4, 18, -20, -52, 62, -9, 14,
            -13, 6, -12, -69, 28, -1, -1, -30, 6, 60, 4, 9, -4, -5, -12, 23, -39, 32, -6, 2, -14, -17, -4, -7, -38, 1,
            -10, 90, -92, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -24, 22, -1, -1, -1, -24, 106, -19, -32, 40, -4, -7,
            7, -68, 82, -115, -1, -1, -1, -1, -1, -1, -1, 25, -27, 64, 16, -12, -56, -3, 53, -4, 18, -20, -52, 70, -4,
            -7, -65, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 92, -94, 66, -3, 18, -18, 4, -73, 7, 60, -61, -10, 90, 2,
            -36, 33, 16, -12, 12, -14, 10, 4, -44, 18, 11, -9, -1, -1, -1, -1, -1, 115, 109, -15, 4, -11, 10, 7, -74,
            30, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2,
            -3, -70, 28, -30, 90, -92, -1, 101, 0, -12, 8, -53, -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90,
            -92, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 69, -20, 14, -7, 4, 9, -76, 52, 11, -3, -63, 67, -11, 10,
            -16, -55, 64, 1, -10, 12, -22, 1, 21, -27, 13, 1, -14, 6, 2, -8, -1, -1, -1, -1, 115, -94, 68, 6, 6, -15,
            -70, 72, -4, -71, 7, 56, 16, -12, -56, -3, 53, -4, 18, -20, -52, 62, -9, 14, -13, 6, -12, -69, 28, -1, -1,
            -30, 6, 72, -5, -12, 23, -36, 18, -6, 0, 9, -73, 1, -10, 90, 25, -27, 6, 66, 8, -71, -7, -8, 10, -12, 64,
            16, -12, -56, -3, 53, -4, 18, -20, -52, 62, -9, 14, -13, 6, -12, -1, 104, -14, 13, -11, 16, -22, -44, -27,
            69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, 9, 11, -1, -5, 2, -53, -6, -12, -1, -2, -5, 48, -46,
            46, 22, -20, 14, -7, 4, 9, -25, 2, 14, -25, -46, 46, 5, 11, -3, -63, 51, 8, -4, -7, 7, -62, -5, -3, -15,
            -15, 13, -4, -13, 18, -5, 17, -53, 40, -4, -5, 8, 5, -1, -1, 115, -1, -4, 2, -1, -4, 2, 12, 14, -7, 4, 9,
            -56, 47, -4, 7, -5, -15, 12, -1, 115, -94, -19, -4, -13, 18, -5, 17, -53, 40, -12, 17, -1, -38, 18, 11, -9,
            -22, 33, -14, 0, 2, 14, 8, 5, -12, 10, 4, -27, 20, 4, -10, -12, -1, -1, -1, 106, -19, -30, 44, -1, -4, 2,
            -75, -2, -10, -1, -2, 12, 4, -23, 10, -1, -4, -71, 7, 75, 4, -10, -12, 9, -10, -71, 83, -20, 14, -7, 4, 9,
            -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2,
            -3, -70, 0, 27, -1, -30, 6, 77, -8, -11, 0, 0, 2, 4, -10, -2, -62, 1, -10, 90, -92, -1, -1, -1, -1, -1, 95,
            -4, -71, 7, 75, -19, -29, 37, -12, 5, -21, 32, -20, 16, 1, -16, -2, -60, -10, 90, -1, -1, 106, -20, 14, -7,
            4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10,
            -6, 2, -3, -56, 57, 0, -6, 0, -56, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1,
            36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16,
            -12, 13, -9, -9, 8, 5, -2, -75, 17, -11, 4, 4, 4, -10, -12, -8, 25, -27, 6, -1, -1, -1, -1, -1, -1, -1, 106,
            -19, -26, 35, 2, -81, 28, -30, 69, 14, -8, -12, 16, -12, 5, -2, -71, 74, 0, -19, 1, 15, -1, -76, -10, 90,
            -1, -1, -1, -1, -1, 115, -67, 115, -67, -28, -1, -1, -1, -1, 115, -94, 68, 6, 6, -15, -70, 72, -4, -71, 7,
            56, 16, -12, -56, -3, 53, -4, 18, -20, -52, 62, -9, 14, -13, 6, -12, -69, 28, -1, -1, -30, 6, 72, -16, 19,
            -3, -15, -16, 18, -6, 0, 9, -73, 1, -10, 90, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9,
            -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 65, -5, -12, 23, -57,
            51, -18, 4, 5, -66, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5,
            -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13, -9, -9,
            8, 5, -2, -75, 17, -11, -42, 46, -1, -28, 28, -7, -1, 89, 8, 2, 3, -15, -44, -27, 69, 14, -8, -12, 16, -12,
            5, -2, -71, 0, -10, 90, -92, -1, -1, -1, -1, -1, -1, 115, -85, 17, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4,
            -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3,
            -56, 52, 8, 2, 3, -15, -56, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9,
            -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13,
            -9, -9, 8, 5, -2, -75, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 115, -1, -1, 106, -20, 14, -7, 4, 9, -45,
            4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3,
            -56, 65, -5, -12, 23, -36, 18, -6, 0, 9, -66, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18,
            7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58,
            -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -8, -4, 2, 0, 7, -10, 11, -1, -5, -55, -12, -1, 57, 4, -9,
            8, -66, 69, -20, 14, -7, 4, 9, -76, 52, 11, -3, -63, 49, 0, 12, 5, -2, -72, 70, -20, 14, -7, 4, 9, -75, 64,
            1, -10, 12, -22, 1, 21, -77, 66, -2, -4, -4, -7, 21, 4, -13, 6, 29, 44, -1, -4, 2, -83, 72, 4, -79, 44, 4,
            -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3,
            -56, 64, 0, -12, 8, -72, 4, -13, 6, 44, 12, 14, -7, 4, 9, -64, -9, -12, 4, -13, 68, -61, 17, 25, -27, 64,
            16, -12, 13, -9, -9, 8, 5, -2, -25, -44, 44, 31, -85, 17, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7,
            -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 70,
            -3, -15, -35, 49, -3, 0, -6, -3, -43, 40, 2, 3, -15, -56, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9,
            -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2,
            -3, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -1, 101, 0, -12, 8, -34, 19, 14, -55, -27, 69, 14,
            -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -11, -10, 18, 4, -10, -12, -1, 94, 0, -6, 0, -44, -27, 69,
            14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -1, -1, -1, -1, -1, -1, 115, -67, -1, -1, -1, -1, -1, -1,
            -1, -1, 106, -19, -16, 17, 8, -11, -15, -4, -15, -30, 0, 17, -5, -1, -3, -2, -12, -34, 51, 29, -18, 1, 1,
            -4, -2, 1, 7, -24, 12, 14, -7, 4, 9, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5,
            -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 68, -12, 6, 7, -74, 50, 14,
            -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3,
            -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -24, 22, -1, -1, -1, 83, -19, -32, 40, -4, -7, 7, -68, 82, 11, -1, -5, -55,
            -12, -1, 68, -20, 14, -7, 4, 9, -76, 52, 11, -3, -63, 64, 1, -10, 12, -22, 1, 21, -20, 14, -7, 4, 9, -1, -1,
            -1, -1, -1, -1, -1, 108, -22, 16, -83, 83, -19, -15, 21, -34, 35, 2, -81, 28, -30, 83, -19, -26, 35, 2, -54,
            9, 11, -1, -5, 2, -53, -6, -12, -1, -2, -5, 48, -46, 46, 22, -20, 14, -7, 4, 9, -25, 2, 14, -25, -46, 46, 5,
            11, -3, -63, 70, -14, -6, 0, 9, 3, -70, -5, 12, 14, -7, 4, 9, -49, 36, 5, -16, 12, 0, 0, -12, 10, -12, -9,
            10, -1, -1, -1, -1, -1, -1, 108, -22, 16, -83, 83, -19, -16, 17, 8, -11, -15, -4, -15, -38, 28, -30, 69, 14,
            -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -1, 115, -82, -13, 12, -14, -1, 105, -12, 6, 7, -62, -27, 69, 14,
            -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, 4, -13, 6, 29, 44, -1, -4, 2, -83, 72, 4, -79, 67, 4, 9, -4,
            -16, 18, -18, 4, -28, 23, 14, -13, 6, -12, -62, 4, -13, 6, 44, 12, 14, -7, 4, 9, -64, -10, -11, 4, -13, 68,
            -61, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -24, 115, -5, 2, -4, 5, -1, -1, 106, -20, 14, -7, 4, 9,
            -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2,
            -3, -56, 64, 0, -12, 8, -65, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9,
            -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13,
            -9, -9, 8, 5, -2, -75, 17, 23, -25, -1, -1, -1, -1, -1, -1, -1, -1, 29, 61, 16, -18, 8, 5, -78, -8, 25, -27,
            6, 8, 5, -12, 10, 4, -27, 19, -5, 5, -4, -16, 1, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36,
            9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 54, 18, -9, -16,
            12, -11, -55, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12,
            23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13, -9, -9, 8,
            5, -2, -75, 17, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2,
            5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 68, -15, 14, -38, 34, -10, -5, 8, 5, -20, 18, -12,
            5, -2, -31, 33, -4, 0, -12, 12, 1, -12, -5, 13, -70, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -45, 4,
            -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3,
            -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, 2, -10, -3, 1, 4, -16, 19, -5, 5, -4, -16, 1, -1, -1,
            -1, -1, -1, -1, -1, 106, -19, -16, 17, 8, -11, -32, 48, -18, 8, 5, -77, 82, 44, -1, -4, 2, -83, 70, -3, 14,
            -1, -12, 4, -8, -72, 79, -5, -12, 1, 1, 7, -9, 8, 5, -85, 67, -4, 18, -20, -40, -27, -67, -1, -1, -1, -1,
            115, -94, 68, 6, 6, -15, -70, 72, -4, -71, 7, 56, 16, -12, -56, -3, 53, -4, 18, -20, -52, 62, -9, 14, -13,
            6, -12, -69, 28, -1, -1, -30, 6, 59, 8, -8, -5, 16, -29, 18, -6, 0, 9, -73, 1, -10, 90, -1, -1, -1, -1, -1,
            106, -19, -29, 37, -12, 5, -24, 16, 19, -3, -15, -2, -69, 28, -30, 69, -6, 10, 6, -15, -43, -1, 102, -5,
            -12, 23, -57, 51, -18, 4, 5, -54, -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -1, 105, -15,
            14, -38, 34, -10, -5, 8, 5, -20, 18, -12, 5, -2, -31, 33, -4, 0, -12, 12, 1, -12, -5, 13, -58, -27, 69, 14,
            -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, 4, 5, -16, 1, 10, -18, 18, -12, 5, -2, -36, 25, 19, -1, -1,
            -1, -1, -1, 95, -4, -71, 7, -8, 82, -19, -29, 37, -12, 5, -21, 32, -20, 16, 1, -16, -2, -60, -10, 90, -3,
            -15, -19, 17, 8, -11, -32, 48, -18, 8, 5, -33, 20, 3, -9, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 83,
            -3, 6, -90, 90, 44, -1, -4, 2, -83, 68, 18, -5, -3, -18, 1, 16, -12, 4, -8, -72, 64, 2, -69, 83, 4, -10,
            -12, -70, 69, 11, -4, -3, -78, 79, -5, -12, 1, 1, 7, -9, 8, 5, -85, 67, -4, 18, -20, -40, -27, -1, -1, 115,
            -94, 66, -3, 18, -18, 4, -73, 7, 60, -61, -10, 90, -4, -7, -29, 33, -14, 0, 2, 14, 4, 8, -14, -3, 16, -22,
            16, -5, -12, 23, 11, -1, -5, 2, -58, -12, -1, 71, -5, -70, 69, -20, 14, -7, 4, 9, -25, 2, 14, -70, 52, 11,
            -3, -63, 67, 1, -6, -1, -2, 2, 1, -22, 18, -14, 11, 3, -17, 13, 0, -2, 2, -10, -3, 1, 4, -16, 20, 4, -10,
            -12, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18, -12, 4, -8, -72, 68, 16, -18, 8, 5, -85, 73, 8, -5, -2, -53,
            -27, 8, -32, 26, -39, 36, -5, -6, -3, 16, -11, -42, 34, -17, 36, -10, -12, 12, 14, -7, 4, 9, -57, 33, 16,
            -12, 12, -14, 10, 4, -1, -1, -1, -1, -1, -1, 115, -94, 68, 6, 6, -15, -70, 90, -1, -1, -1, -1, -1, -1, -1,
            115, -85, 17, -1, -1, -1, -1, -1, -1, 106, -19, -16, 17, 8, -11, -32, 48, -18, 8, 5, -77, 82, -1, -1, 106,
            -20, 14, -7, 4, 9, -48, 40, -43, 36, 5, -16, 12, -13, -6, 1, 1, -56, 53, 4, 9, -4, -16, 18, -18, 4, -28, 23,
            14, -13, 6, -12, -55, 50, 14, -1, -5, 12, -82, 75, -20, 14, -7, 4, 9, -48, 40, -43, 36, 5, -16, 12, -13, -6,
            1, 1, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -1, -1, -1, -1, -1, 106, -19, -29, 37, -12, 5,
            -21, 32, -20, 16, 1, -16, -2, -69, 28, -30, 83, -3, 2, -17, -43, 44, -1, -4, 2, -83, 66, 14, -14, -5, 18,
            -12, 4, -8, -72, 82, -15, 14, 0, -6, -81, 79, -16, 16, -18, 11, 5, -58, -27, -1, 102, -5, -12, 23, -36, 18,
            -6, 0, 9, -54, -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -11, 4, 3, -2, -16, 75, -14, 11,
            -9, -68, 0, -6, 2, -14, -7, 21, -4, -7, -1, 107, -3, -15, -35, 49, -3, 0, -6, -3, -43, 40, 2, 3, -15, -44,
            -27, 69, 14, -8, -12, 16, -12, 5, -2, -71, 0, -10, 90, -92, -1, -1, -1, -1, -1, -1, -1, 29, 61, 16, -18, 8,
            5, -78, -8, 25, -27, 83, -19, -29, 37, -12, 5, -24, 16, 19, -3, -15, -2, -38, -32, 6, -22, 16, -83, 83, -20,
            14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49,
            47, -10, -6, 2, -3, -70, 28, -30, 86, -15, 4, -11, 10, 7, -74, 30, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12,
            23, -55, 43, -2, 5, -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -43, -28, 4, -18, 7, -6, -6, 15, -10,
            -1, -2, 12, -1, -1, 106, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5,
            -3, -4, -4, -1, -8, 12, -49, 47, -10, -6, 2, -3, -56, 67, -14, 13, -11, 16, -22, -56, 50, 14, -1, -5, 12,
            -82, 75, -20, 14, -7, 4, 9, -45, 4, -18, 7, -6, -1, 36, 9, -4, -5, -12, 23, -55, 43, -2, 5, -3, -4, -4, -1,
            -8, 12, -49, 47, -10, -6, 2, -3, -58, -13, 64, 16, -12, 13, -9, -9, 8, 5, -2, -75, 17, -11, -27, 27, -12, 1,
            1, 7, -9, 8, 5, -1, -1, -1, -1, -1, -1, -1, 106, -19, -16, 17, 8, -11, -15, -4, -15, -30, 0, 17, 9, 11, -1,
            -5, 2, -53, -6, -12, -1, -2, -5, 48, -46, 46, 22, -20, 14, -7, 4, 9, -25, 2, 14, -25, -46, 46, 5, 11, -3,
            -63, 53, 8, -11, -6, 3, -3, 16, -15, -54, 50, 18, -2, -1, -6, -2, -16, 16, 1, -14, 13, -1, -70, -5, -1, -1,
            -1, 95, -4, -71, 7, 56, 16, -12, 13, -9, -9, 8, 5, -2, -25, -44, 44, -53, -10, 90, -11, -6, 13, -2, -16, -3,
            8, -10, 12, -10, -7, -5, 15, -10, -1, -2, 12, -1, -1, -1, -1, -1, -1, -1, -1, 106, -19, -15, 21, -34, 35, 2,
            -73, 74, 0, -19, 1, 15, -1, -76, 17, -1, -4, 9, -11, 1, 12, 14, -7, 4, 9, -14, -6, 0, 9, -17, 15, -10, -1,
            -2, 12, 2, -6, 20, 4, -10, -12};
    /**
     * Read in only one place: it is ORed with a constant to form a start position in the
     * rewarded-video name comparison. Changing it makes that comparison read from another part of
     * the table.
     */
    static int keyOffset = 182;
    /**
     * Built once at class load by joining decoded fragments with several LocalEventConsts names,
     * and read only by buildAdUnitParams. Static initialisers run in textual order, so
     * encodedBytes is already filled when the static block calls decodeString.
     */
    private static final String decodedStrings;
    /**
     * Attribution entries parsed from the placement's HTTP response by parseHttpResponse. It stays
     * null when the response has neither marker or the extracted value is empty. Its entries are
     * merged into matched clicks, first unmatched clicks, closes and video-completed events, and a
     * copy is sent with the ad hash as the impression-extra event.
     */
    JSONObject trackingData;
    /**
     * Set only when a click URL fully matches one of the two click patterns in handleAdClicked.
     * After that, other clicks that are not dropped post the click-extra event instead of another
     * ad-clicked event. handleAdDisplayed clears it for each new ad.
     */
    boolean clickHandled;
    /**
     * First capture group of the URL pattern, applied to the placement URL. It stays null when the
     * whole URL does not match.
     */
    String urlId;
    /**
     * Placement name from TJPlacementData. Every event built with ad info carries it.
     */
    String placementName;
    /**
     * Reset to INTERSTITIAL at each display, then refined from the response's ad format or ad type
     * name. REWARDED_VIDEO also makes handleAdClicked drop URLs that match its third pattern.
     */
    Advertising.AdType adType;
    /**
     * Value after the ad type key in the HTTP response. It falls back to a decoded default when
     * the key is present but its value cannot be extracted, and stays null when the key is absent.
     */
    String adTypeName;
    /**
     * Placement URL, re-read from TJPlacementData at each display and attached to events built
     * with ad info.
     */
    String url;
    /**
     * Holds four decoded output keys, each mapped to a value extracted from the HTTP response.
     * buildEventData merges it into events with ad info. It is null whenever the response lacks
     * the ad type key.
     */
    JSONObject responseData;

    static {
        // Assembled from encoded fragments and event names, passed to the ad unit activity listener
        decodedStrings = decodeString(440, 277, encodedBytes[437])
                + LocalEventConsts.EVENT_KEY_CLICK_URL
                + decodeString((short) encodedBytes[165], 717, encodedBytes[3])
                + decodeString((short) encodedBytes[88], 1622, encodedBytes[66])
                + LocalEventConsts.EVENT_KEY_CLICK_SOURCE
                + decodeString((short) encodedBytes[3195], (short) (encodedBytes[3195] | 0x384), encodedBytes[3])
                + decodeString((short) encodedBytes[308], 3232, encodedBytes[66])
                + decodeString((short) encodedBytes[1008], 2823, encodedBytes[66])
                + decodeString((short) encodedBytes[202], 1165, encodedBytes[66])
                + decodeString((short) encodedBytes[1], 3242, encodedBytes[66])
                + decodeString((short) encodedBytes[399], 3459, encodedBytes[66])
                + LocalEventConsts.EVENT_VIDEO_SKIPPED
                + decodeString((short) encodedBytes[6], 1291, encodedBytes[786])
                + LocalEventConsts.EVENT_VIDEO_COMPLETED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x32f), encodedBytes[786])
                + decodeString((short) encodedBytes[84], (short) (encodedBytes[84] | 0x5e4), encodedBytes[66])
                + decodeString((short) encodedBytes[326], 769, encodedBytes[66])
                + decodeString((short) encodedBytes[8], 876, encodedBytes[66])
                + decodeString((short) encodedBytes[3195], 2978, encodedBytes[66])
                + decodeString((short) encodedBytes[260], 2301, encodedBytes[66])
                + decodeString((short) encodedBytes[320], (short) (encodedBytes[320] | 0xac1), encodedBytes[66])
                + decodeString((short) encodedBytes[1], 2518, encodedBytes[66])
                + LocalEventConsts.EVENT_VIDEO_STARTED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x32f), encodedBytes[786])
                + decodeString((short) encodedBytes[308], 3232, encodedBytes[66])
                + decodeString((short) encodedBytes[117], 2022, encodedBytes[66])
                + decodeString((short) encodedBytes[202], 241, encodedBytes[66])
                + decodeString((short) encodedBytes[1], 3685, encodedBytes[66])
                + decodeString((short) encodedBytes[81], 3218, encodedBytes[66])
                + decodeString((short) encodedBytes[369], 2219, encodedBytes[66])
                + decodeString((short) encodedBytes[762], 1295, encodedBytes[66])
                + decodeString((short) -encodedBytes[215], 3796, encodedBytes[66])
                + decodeString((short) encodedBytes[320], 2030, encodedBytes[66])
                + decodeString((short) encodedBytes[84], 232, encodedBytes[66])
                + decodeString((short) encodedBytes[88], 266, encodedBytes[66])
                + decodeString((short) encodedBytes[88], 1328, encodedBytes[66])
                + decodeString((short) encodedBytes[3195], 3332, encodedBytes[66])
                + decodeString((short) encodedBytes[3195], (short) (encodedBytes[3195] | 0xb20), encodedBytes[66])
                + decodeString((short) encodedBytes[1008], 1338, encodedBytes[66])
                + decodeString((short) encodedBytes[202], 200, encodedBytes[66])
                + decodeString((short) encodedBytes[69], (short) encodedBytes[18], encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x659), encodedBytes[66])
                + decodeString((short) encodedBytes[3], 733, encodedBytes[3])
                + decodeString((short) encodedBytes[106], 1081, encodedBytes[66])
                + decodeString((short) encodedBytes[872], 2050, encodedBytes[67])
                + decodeString((short) encodedBytes[312], 2361, encodedBytes[786])
                + decodeString((short) encodedBytes[327], 1026, encodedBytes[66])
                + decodeString((short) encodedBytes[846], 3261, encodedBytes[66])
                + decodeString((short) encodedBytes[327], (short) (encodedBytes[327] | 0x414), encodedBytes[66])
                + decodeString((short) encodedBytes[327], (short) (encodedBytes[327] | 0x534), encodedBytes[66])
                + decodeString((short) encodedBytes[299], 2822, (byte) (encodedBytes[76] + 1))
                + decodeString((short) encodedBytes[373], 3491, encodedBytes[437])
                + decodeString((short) encodedBytes[114], (short) (encodedBytes[114] | 0x40d),
                        (byte) (encodedBytes[251] + 1))
                + decodeString((short) encodedBytes[291], 775, encodedBytes[66])
                + decodeString((short) encodedBytes[872], 1496, encodedBytes[66])
                + decodeString((short) (encodedBytes[251] + 1), (short) ((short) (encodedBytes[251] + 1) | 0x596),
                        encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[319], 171, encodedBytes[66])
                + decodeString(97, 2549, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[320], 2002, encodedBytes[66])
                + decodeString((short) encodedBytes[251], 1190, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[320], 815, encodedBytes[66])
                + decodeString((short) encodedBytes[1327], 3020, encodedBytes[3])
                + decodeString((short) encodedBytes[319], 3757, encodedBytes[66])
                + decodeString((short) -encodedBytes[215], 2166, encodedBytes[3])
                + LocalEventConsts.EVENT_KEY_CLICK_URL
                + decodeString((short) encodedBytes[174], (short) (encodedBytes[174] | 0x72a), encodedBytes[3])
                + decodeString((short) encodedBytes[106], 2405, encodedBytes[3])
                + decodeString((short) encodedBytes[1327], 3080, encodedBytes[66])
                + decodeString((short) encodedBytes[106], 1081, encodedBytes[66])
                + decodeString((short) encodedBytes[872], 2050, encodedBytes[67])
                + decodeString((short) -encodedBytes[860], 1788, encodedBytes[786])
                + decodeString((short) encodedBytes[327], 1026, encodedBytes[66])
                + decodeString((short) encodedBytes[251], 2421, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[3], 1973, encodedBytes[66])
                + decodeString(98, (short) encodedBytes[3187], encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[202], 2900, encodedBytes[66])
                + decodeString((short) (encodedBytes[820] - 1), (short) ((short) (encodedBytes[820] - 1) | 0x509),
                        encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[202], 3386, encodedBytes[66])
                + decodeString((short) (encodedBytes[820] - 1), 1633, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[319], 952, encodedBytes[66])
                + decodeString(97, 3578, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[291], (short) (encodedBytes[291] | 0xb45), encodedBytes[66])
                + decodeString((short) encodedBytes[76], 2646, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[320], 2341, encodedBytes[66])
                + decodeString((short) encodedBytes[251], 2071, encodedBytes[66])
                + decodeString((short) encodedBytes[6], (short) (encodedBytes[6] | 0x91b), encodedBytes[66])
                + decodeString((short) encodedBytes[786], 3429, encodedBytes[66])
                + decodeString((short) encodedBytes[2346], 1868, encodedBytes[66])
                + decodeString((short) encodedBytes[327], (short) (encodedBytes[327] | 0x414), encodedBytes[66])
                + decodeString((short) encodedBytes[327], (short) (encodedBytes[327] | 0x534), encodedBytes[66])
                + decodeString((short) encodedBytes[299], 2822, (byte) (encodedBytes[76] + 1));
    }

    /**
     * Passing false to buildEventData adds only the integration name and the two versions, not the
     * ad fields. The same object is filled in place and then posted.
     */
    static void postBrowserDisplayed(TapjoyIntegration integration, JSONObject object) {
        LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED, integration.buildEventData(object, false));
    }

    /**
     * Runs when an ad unit activity is shown. It returns early and leaves every field untouched if
     * the activity holds no placement data or the data has no name. Otherwise it resets the per-ad
     * state, refills it from the placement URL and response, posts the ad-displayed event, and may
     * post an impression-extra event.
     */
    static void handleAdDisplayed(TapjoyIntegration integration, JSONObject object, Activity activity) {
        TJPlacementData placementData = findPlacementData(activity);
        if (placementData == null || placementData.getPlacementName() == null) {
            return;
        }
        // Clearing the fields here, rather than on close, means each new display starts from empty
        // state. Nothing stored for the previous ad can leak into this one's events.
        integration.clickHandled = false;
        integration.trackingData = null;
        // Reads the placement through reflection a second time. Everything below uses this result,
        // while the check above used the first read.
        TJPlacementData data = findPlacementData(activity);
        integration.placementName = null;
        integration.adTypeName = null;
        integration.responseData = null;
        integration.url = null;
        integration.urlId = null;
        // Kept when the response has no ad type key, or when it has neither an ad format nor a
        // recognised ad type name.
        integration.adType = Advertising.AdType.INTERSTITIAL;
        if (integration.url == null) {
            // The url field was just set to null, so this branch runs on every display that gets
            // past the checks above.
            integration.url = data.getUrl();
            // Pattern.matcher needs a non-null input. The pattern is compiled anew on each
            // display.
            Matcher matcher = Pattern.compile(decodeString((short) encodedBytes[18], (short) encodedBytes[66],
                    encodedBytes[526])).matcher(integration.url);
            // matches() requires the whole URL to fit the pattern, not just a substring. group(1)
            // is read only after such a full match.
            if (matcher.matches()) {
                integration.urlId = matcher.group(1);
            }
        }
        // Stored whatever the response parsing below finds, because the early return has already
        // ruled out a null name.
        integration.placementName = data.getPlacementName();
        try {
            String httpResponse = data.getHttpResponse();
            // The ad type key must appear in the raw response for any response field to be read.
            // Otherwise adTypeName and responseData stay null and adType stays INTERSTITIAL.
            if (httpResponse != null && httpResponse.contains(decodeString((short) encodedBytes[308],
                    (short) (encodedBytes[308] | 0x425), encodedBytes[747]))) {
                // extractParam takes the text from the first occurrence of the key up to the next
                // comma and returns the part after the separator, or null if any of those steps
                // fails.
                integration.adTypeName = extractParam(httpResponse, decodeString((short) encodedBytes[308],
                        (short) (encodedBytes[308] | 0x425), encodedBytes[747]));
                if (integration.adTypeName == null) {
                    // Default name used when the key is present but no value could be cut out
                    // after it.
                    integration.adTypeName = decodeString((short) encodedBytes[326], 1733, encodedBytes[388]);
                }
                integration.responseData = new JSONObject();
                // Kept in a local because it is stored in responseData and also decides the ad
                // type below.
                String adFormat = extractParam(httpResponse, decodeString((short) encodedBytes[106], 2537,
                        encodedBytes[747]));
                // With the org.json JSONObject, put with a null value removes the key. Fields
                // whose extraction failed are therefore absent from responseData rather than
                // stored as null.
                integration.responseData.put(decodeString((short) encodedBytes[69], 3779, encodedBytes[3434]),
                        adFormat);
                // Each of these puts pairs one decoded output key with a different key looked up
                // in the response. The four are independent, so one missing value does not affect
                // the others.
                integration.responseData.put(decodeString((short) encodedBytes[326], 1996, encodedBytes[3434]),
                        extractParam(httpResponse, decodeString((short) encodedBytes[326], 3840,
                                (byte) (encodedBytes[1501] - 1))));
                integration.responseData.put(decodeString((short) encodedBytes[69], 3411, encodedBytes[3434]),
                        extractParam(httpResponse, decodeString((short) encodedBytes[106], 2761,
                                encodedBytes[2905])));
                integration.responseData.put(decodeString((short) encodedBytes[326], 1285, encodedBytes[3434]),
                        extractParam(httpResponse, decodeString((short) encodedBytes[308], 3153,
                                encodedBytes[2905])));

                // The ad type follows the ad format when present, else the ad type name
                if (adFormat != null) {
                    // Compared with case-sensitive equals. The first value gives rewarded video,
                    // the second offer wall, and any other format falls to interstitial.
                    if (adFormat.equals(decodeString((short) encodedBytes[308], (short) (encodedBytes[308] | 0xc15),
                            encodedBytes[176]))) {
                        // This choice also enables the rewarded-video filter in handleAdClicked.
                        integration.adType = Advertising.AdType.REWARDED_VIDEO;
                    } else if (adFormat.equals(decodeString((short) encodedBytes[117], 1093, encodedBytes[2905]))) {
                        // The offer-wall value compared here is the same decoded string used in
                        // the ad type name branch below.
                        integration.adType = Advertising.AdType.OFFER_WALL;
                    } else {
                        // Set explicitly so an unrecognised format still leaves a defined type.
                        integration.adType = Advertising.AdType.INTERSTITIAL;
                    }
                } else if (integration.adTypeName != null) {
                    // Reached only when the response has no ad format. Three distinct names map to
                    // rewarded video. The first name's start position comes from keyOffset.
                    if (integration.adTypeName.equals(decodeString((short) encodedBytes[308],
                            (short) (keyOffset | 0xe40), encodedBytes[437]))
                            || integration.adTypeName.equals(decodeString((short) encodedBytes[308], 3568,
                                    (byte) (encodedBytes[820] - 1)))
                            || integration.adTypeName.equals(decodeString((short) encodedBytes[106], 3784,
                                    encodedBytes[2007]))) {
                        // Same outcome as a rewarded-video ad format above.
                        integration.adType = Advertising.AdType.REWARDED_VIDEO;
                    } else if (integration.adTypeName.equals(decodeString((short) encodedBytes[117], 1093,
                            encodedBytes[2905]))) {
                        // Uses the same offer-wall string as the format branch.
                        integration.adType = Advertising.AdType.OFFER_WALL;
                    } else {
                        // Any other name, including the fallback default, counts as interstitial.
                        integration.adType = Advertising.AdType.INTERSTITIAL;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the response, such as a JSONException from put, is
            // reported through IntegrationUtils with its message appended. Fields set before the
            // failure keep their values, and the displayed event is still posted.
            IntegrationUtils.sendErrorForIntegration(decodeString((short) encodedBytes[872], 2050, encodedBytes[67]),
                    decodeString((short) encodedBytes[20], 3035, encodedBytes[631]) + e.getLocalizedMessage(),
                    decodeString((short) encodedBytes[69], 3825, encodedBytes[128]), e);
        }
        // Runs outside the try above, so a failure there does not stop tracking data from being
        // parsed. trackingData was reset earlier, so it stays null unless one of its markers is
        // found.
        integration.parseHttpResponse(data);
        // includeAdInfo true writes the placement, type, response, URL and integration fields into
        // object itself before it is posted.
        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, integration.buildEventData(object, true));
        // The impression extra is attempted only when parseHttpResponse produced tracking data for
        // this display.
        if (integration.trackingData != null) {
            // The ad hash is added to the result of copyJSONObject, not to trackingData directly.
            // Later click and close events merge trackingData without that hash.
            JSONObject extraData = IntegrationUtils.copyJSONObject(integration.trackingData);
            try {
                // getString throws JSONException when object has no usable ad hash. The catch
                // below then skips only the hash.
                extraData.put(LocalEventConsts.EVENT_KEY_AD_HASH, object.getString(LocalEventConsts.EVENT_KEY_AD_HASH));
            } catch (JSONException e) {
                // the impression extra is posted without the ad hash
            }
            // parseHttpResponse only ever creates trackingData holding a destination URL or an
            // advertiser id. Any non-null trackingData from it therefore passes this check.
            if (extraData.has(LocalEventConsts.EVENT_KEY_FINAL_URL)
                    || extraData.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)
                    || extraData.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                // Built with ad info, so the extra event carries the same placement and type
                // fields as the displayed event.
                LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, integration.buildEventData(extraData, true));
            }
        }
    }

    /**
     * Like the other browser events, this carries no ad fields, only the integration name and
     * versions.
     */
    static void postBrowserClicked(TapjoyIntegration integration, JSONObject object) {
        LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLICKED, integration.buildEventData(object, false));
    }

    /**
     * Posts the browser-closed event with the integration name and versions added to object.
     */
    static void postBrowserClosed(TapjoyIntegration integration, JSONObject object) {
        LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED, integration.buildEventData(object, false));
    }

    /**
     * The close event is posted only when the activity still holds placement data with a name. The
     * per-ad fields are not cleared here; the next display resets them.
     */
    static void handleAdClosed(TapjoyIntegration integration, JSONObject object, Activity activity) {
        TJPlacementData placementData = findPlacementData(activity);
        if (placementData != null && placementData.getPlacementName() != null) {
            if (integration.trackingData != null) {
                // copyJSONEntries takes the event object first and trackingData second. This is
                // the same order buildEventData uses to bring responseData into its extras.
                IntegrationUtils.copyJSONEntries(object, integration.trackingData);
            }
            // Carries the ad info from the last display, so closing reports the same placement and
            // type as the displayed event.
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLOSED, integration.buildEventData(object, true));
        }
    }

    /**
     * Registers three activity watchers, then four ad unit events and three browser events. Each
     * event name is an integration event constant, then a decoded separator, then a decoded group
     * name. The ad unit group name is the same decoded string buildAdUnitParams passes as its
     * group, and the browser group name matches buildBrowserParams, which ties each event name to
     * its activity listener setup.
     */
    @Override
    public void initialize(Context context) {
        // The ad unit watcher receives the params that include decodedStrings and the MraidView
        // class name.
        IntegrationUtils.setupActivityListener(buildAdUnitParams());
        // TJContentActivity and ActionHandler get params from buildActivityParams that differ only
        // in the class name.
        IntegrationUtils.setupActivityListener(buildActivityParams(TJContentActivity.class));
        IntegrationUtils.setupActivityListener(buildActivityParams(ActionHandler.class));

        // Ad Displayed
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[174], 2284, encodedBytes[128]), new AdUnitDisplayedListener(this));

        // Ad Click
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[174], 2284, encodedBytes[128]), new AdUnitClickedListener(this));

        // Custom events
        LocalEventManager.register(LocalEventConsts.EVENT_CUSTOM
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[174], 2284, encodedBytes[128]),
                new AdUnitCustomEventListener(this));

        // Ad Closed
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[174], 2284, encodedBytes[128]), new AdUnitClosedListener(this));

        /* Web View */
        IntegrationUtils.setupActivityListener(buildBrowserParams());

        // Browser Displayed
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[106], 1035, encodedBytes[128]), new BrowserDisplayedListener(this));

        // Browser Click
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[106], 1035, encodedBytes[128]), new BrowserClickedListener(this));

        // Browser Closed
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED
                + decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f), encodedBytes[1765])
                + decodeString((short) encodedBytes[106], 1035, encodedBytes[128]), new BrowserClosedListener(this));
    }

    /**
     * Sent as the integration key on every event by buildEventData.
     */
    @Override
    public String getListenerName() {
        // decodeString returns an interned string, so each call yields the same instance.
        return decodeString((short) encodedBytes[69], 2214, encodedBytes[3434]);
    }

    /**
     * Sent as the listener version key on every event.
     */
    @Override
    public String getListenerVersion() {
        return decodeString((short) encodedBytes[6], 2417, encodedBytes[258]);
    }

    /**
     * Sent as the SDK version key on every event; the value is read from the Tapjoy SDK at each
     * call.
     */
    @Override
    public String getSdkVersion() {
        return Tapjoy.getVersion();
    }

    /**
     * Decoded lower bound of the supported SDK version, reported through the TracebackListener
     * interface.
     */
    @Override
    public String getMinSdkVersion() {
        return decodeString((short) encodedBytes[69], 3820, encodedBytes[291]);
    }

    /**
     * Decoded upper bound of the supported SDK version.
     */
    @Override
    public String getMaxSdkVersion() {
        return decodeString((short) encodedBytes[326], 1029, encodedBytes[291]);
    }

    /**
     * No teardown is done here; the watchers and registrations made in initialize are left as they
     * are.
     */
    @Override
    public void shutdown() {
    }

    /**
     * Describes the Browser activity for IntegrationUtils.setupActivityListener. It holds the
     * class name, the group name used by the browser event registrations, and a true flag and an
     * empty string under two decoded keys that buildAdUnitParams also sets.
     */
    private static JSONObject buildBrowserParams() {
        JSONObject params = new JSONObject();

        try {
            // The class-name key is the same decoded string in all three param builders.
            params.put(decodeString((short) encodedBytes[167], 756, (byte) (encodedBytes[1501] - 1)),
                    Browser.class.getName());
            params.put(decodeString((short) encodedBytes[167], 2965, (byte) (encodedBytes[251] + 1)),
                    decodeString((short) encodedBytes[106], 1035, encodedBytes[128]));
            params.put(decodeString((short) encodedBytes[1327], 1011, encodedBytes[388]), true);
            params.put(decodeString((short) encodedBytes[117], 3095, encodedBytes[388]), "");
        } catch (JSONException e) {
            // Logs the exception and its message. The method then returns whatever was put before
            // the failure.
            LogUtils.LogError(decodeString((short) encodedBytes[872], 2050, encodedBytes[67]),
                    decodeString((short) encodedBytes[222], (short) (encodedBytes[222] | 0xd02), encodedBytes[631])
                    + e
                    + decodeString((short) encodedBytes[111], (short) (encodedBytes[111] | 0x921), encodedBytes[3])
                    + e.getLocalizedMessage());
        }

        // Returned even after a logged failure, possibly with only some keys set.
        return params;
    }

    /**
     * Shared by TJContentActivity and ActionHandler. It sets only the class name and a decoded
     * group name, without the flag, empty-string or extra entries of the other two builders.
     */
    private static JSONObject buildActivityParams(Class activityClass) {
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString((short) encodedBytes[167], 756, (byte) (encodedBytes[1501] - 1)),
                    activityClass.getName());
            params.put(decodeString((short) encodedBytes[167], 2965, (byte) (encodedBytes[251] + 1)),
                    decodeString((short) encodedBytes[167], 3205, encodedBytes[128]));
        } catch (JSONException e) {
            // Same error message format as the other two builders.
            LogUtils.LogError(decodeString((short) encodedBytes[872], 2050, encodedBytes[67]),
                    decodeString((short) encodedBytes[222], (short) (encodedBytes[222] | 0xd02), encodedBytes[631])
                    + e
                    + decodeString((short) encodedBytes[111], (short) (encodedBytes[111] | 0x921), encodedBytes[3])
                    + e.getLocalizedMessage());
        }

        return params;
    }

    /**
     * Richest of the three param sets. Besides the class name and group, it carries
     * decodedStrings, the MraidView class name under its own key, and the same flag and
     * empty-string entries as the browser params plus one more true flag.
     */
    private static JSONObject buildAdUnitParams() {
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString((short) encodedBytes[167], 756, (byte) (encodedBytes[1501] - 1)),
                    TJAdUnitActivity.class.getName());
            params.put(decodeString((short) encodedBytes[167], 2965, (byte) (encodedBytes[251] + 1)),
                    decodeString((short) encodedBytes[174], 2284, encodedBytes[128]));
            // decodedStrings is fully built by class load, so it is never null here.
            params.put(decodeString((short) encodedBytes[84], 3189, (byte) 97), decodedStrings);
            // Passes a second class name, the MRAID view class, under a separate decoded key.
            params.put(decodeString((short) encodedBytes[872], 1050, (byte) (encodedBytes[437] + 1)),
                    MraidView.class.getName());
            params.put(decodeString((short) encodedBytes[1327], 1011, encodedBytes[388]), true);
            params.put(decodeString((short) encodedBytes[117], 3095, encodedBytes[388]), "");
            // This extra true flag is set only for the ad unit activity.
            params.put(decodeString((short) encodedBytes[165], (short) (encodedBytes[165] | 0xbac), encodedBytes[388]),
                    true);
        } catch (JSONException e) {
            // On failure the partly filled params are still returned at the end and passed to
            // setupActivityListener.
            LogUtils.LogError(decodeString((short) encodedBytes[872], 2050, encodedBytes[67]),
                    decodeString((short) encodedBytes[222], (short) (encodedBytes[222] | 0xd02), encodedBytes[631])
                    + e
                    + decodeString((short) encodedBytes[111], (short) (encodedBytes[111] | 0x921), encodedBytes[3])
                    + e.getLocalizedMessage());
        }
        return params;
    }

    /**
     * Finds the first field of the activity whose type is TJPlacementData and reads its value. Any
     * failure, including a null result from getFirstFieldOfType that makes setAccessible throw, is
     * reported and yields null. Every caller treats null as not a placement ad and returns.
     */
    private static TJPlacementData findPlacementData(Activity activity) {
        TJPlacementData placementData = null;

        try {
            Field field = IntegrationUtils.getFirstFieldOfType(activity, TJPlacementData.class);
            // Needed so the read works whatever the field's access modifier.
            field.setAccessible(true);
            // The value can still be null if the field is found but not yet set. The callers' null
            // checks cover this too.
            placementData = (TJPlacementData) field.get(activity);
        } catch (Exception e) {
            // Error text is a decoded prefix followed by the exception message. It is sent with
            // the decoded integration name and a decoded category shared with the other error
            // reports.
            String msg = decodeString((short) encodedBytes[16], 2793, encodedBytes[631])
                    + e.getLocalizedMessage();
            String intgName = decodeString((short) encodedBytes[872], 2050, encodedBytes[67]);
            IntegrationUtils.sendErrorForIntegration(intgName, msg,
                    decodeString((short) encodedBytes[69], 3825, encodedBytes[128]), e);
        }

        // Null whenever the lookup or read failed, or the field held null.
        return placementData;
    }

    /**
     * Looks for two markers in the raw response, in order, and only the first one found is used.
     * In each case it keeps the text from the marker up to the first comma, splits it with a
     * decoded regex, takes the second part, and removes a decoded substring (the same one
     * extractParam removes). The first marker stores the result as a destination URL; the second
     * stores it as an advertiser id of type APP_NAME.
     */
    private void parseHttpResponse(TJPlacementData placementData) {
        try {
            String response = placementData.getHttpResponse();
            // A null response leaves trackingData as handleAdDisplayed reset it.
            if (response != null)
            {
                String[] parts;

                // Checked first, so a response containing both markers yields a destination URL
                // and never an advertiser id.
                if (response.contains(decodeString((short) encodedBytes[117], (short) (encodedBytes[117] | 0xd55),
                        encodedBytes[79]))) {
                    // substring from the marker's first occurrence, so the comma search below
                    // starts at the marker.
                    response = response.substring(response.indexOf(decodeString((short) encodedBytes[117],
                            (short) (encodedBytes[117] | 0xd55), encodedBytes[79])));
                    // If no comma follows the marker, indexOf returns -1 and substring throws. The
                    // catch below reports it and trackingData stays null. String.split treats its
                    // argument as a regular expression.
                    parts = response.substring(0, response.indexOf(','))
                            .split(decodeString((short) encodedBytes[111], 2516, encodedBytes[202]));

                    // For a segment shaped like MARKER, separator, VALUE, parts holds two entries
                    // and parts[1] is VALUE. A marker with no separator gives one part and nothing
                    // is stored.
                    if (parts.length > 1) {
                        String accountId = parts[1].replace(decodeString((short) encodedBytes[66],
                                (short) (encodedBytes[66] | 0x115), encodedBytes[202]), "");
                        // An empty value after removal is skipped, so trackingData is only created
                        // when there is something to send.
                        if (!TextUtils.isEmpty(accountId)) {
                            // A new object is created instead of adding to an older one, so the
                            // display's tracking data only ever holds this entry.
                            trackingData = new JSONObject();
                            trackingData.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, accountId);
                        }
                    }
                } else if (response.contains(decodeString((short) encodedBytes[69], 3416, encodedBytes[202]))) {
                    response = response.substring(response.indexOf(decodeString((short) encodedBytes[69], 3416,
                            encodedBytes[202])));
                    parts = response.substring(0, response.indexOf(','))
                            .split(decodeString((short) encodedBytes[111], 2516, encodedBytes[202]));

                    if (parts.length > 1) {
                        String accountId = parts[1].replace(decodeString((short) encodedBytes[66],
                                (short) (encodedBytes[66] | 0x115), encodedBytes[202]), "");
                        if (!TextUtils.isEmpty(accountId)) {
                            trackingData = new JSONObject();
                            // This branch also records APP_NAME as the id type, which the
                            // destination URL branch does not.
                            trackingData.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, accountId);
                            trackingData.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.APP_NAME.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing failure is reported with the same prefix the response-field parsing in
            // handleAdDisplayed uses, and the method returns normally.
            String msg = decodeString((short) encodedBytes[20], 3035, encodedBytes[631])
                    + e.getLocalizedMessage();
            String intgName = decodeString((short) encodedBytes[872], 2050, encodedBytes[67]);
            IntegrationUtils.sendErrorForIntegration(intgName, msg,
                    decodeString((short) encodedBytes[69], 3825, encodedBytes[128]), e);
        }
    }

    /**
     * Returns the value after a key in a comma-separated response, or null. It takes the text from
     * the first occurrence of param up to the next comma, removes a decoded substring, splits on
     * the same decoded separator that initialize puts inside event names, and returns element 1.
     */
    private static String extractParam(String str, String param) {
        String value = null;

        try {
            // A missing key makes indexOf return -1 and substring(-1) throw, which the catch turns
            // into null. A key that first appears inside an earlier value is matched there.
            String tempStr = str.substring(str.indexOf(param));
            // Text ending without a comma after the key throws on substring(0, -1) and also yields
            // null.
            tempStr = tempStr.substring(0, tempStr.indexOf(','));
            // Removal happens before splitting here, while parseHttpResponse splits first and
            // removes afterwards.
            String[] tempArray = tempStr.replace(decodeString((short) encodedBytes[66],
                    (short) (encodedBytes[66] | 0x115), encodedBytes[202]), "")
                    .split(decodeString((short) encodedBytes[66], (short) (encodedBytes[66] | 0x42f),
                            encodedBytes[1765]));

            // A segment with no separator gives one element, and reading index 1 throws, which
            // also ends as null. If the separator appears more than once, only the text between
            // the first and second separator is returned.
            value = tempArray[1];
        } catch (Exception e) {
            // do nothing
        }

        // Null on any failure. Callers store that null or drop the key when passing it to put.
        return value;
    }

    /**
     * Fills extras in place and returns that same object, so callers post the object they passed
     * in. With ad info, the ad fields go in first, then responseData's entries, then the URL id,
     * URL and ad type, so those last three override any responseData entry with the same key. The
     * integration name and both versions are always added last.
     */
    private JSONObject buildEventData(JSONObject extras, boolean includeAdInfo) {
        try {
            if (includeAdInfo) {
                // put with a null placementName, as after an early return in handleAdDisplayed,
                // removes the key instead of storing null.
                extras.put(decodeString((short) encodedBytes[308], (short) (encodedBytes[308] | 0xe51),
                        encodedBytes[3434]), placementName);
                extras.put(decodeString((short) encodedBytes[88], 3198, encodedBytes[3434]), adTypeName);
                if (responseData != null) {
                    // Merged after the placement and type name, so a responseData entry with the
                    // same key replaces them.
                    IntegrationUtils.copyJSONEntries(extras, responseData);
                }
                extras.put(decodeString((short) encodedBytes[88], 193, encodedBytes[3434]), urlId);
                extras.put(decodeString((short) encodedBytes[88], 1489, encodedBytes[3434]), url);
                // adType is set at each display, but the null check keeps this safe before any
                // display has run. A null value removes the key.
                extras.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            }

            // Added for browser events too, which pass includeAdInfo false.
            extras.put(LocalEventConsts.EVENT_KEY_INTEGRATION, getListenerName());
            extras.put(LocalEventConsts.EVENT_KEY_IV, getListenerVersion());
            extras.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        } catch (JSONException e) {
            // Logs the failure and returns extras with whatever keys were written before it.
            LogUtils.LogError(decodeString((short) encodedBytes[872], 2050, encodedBytes[67]),
                    decodeString((short) encodedBytes[3195], (short) (encodedBytes[3195] | 0xc41), encodedBytes[631])
                    + e.getLocalizedMessage());
        }

        return extras;
    }

    /**
     * There is no placement check, so clicks use whatever state the last display stored. An empty
     * URL, or one starting with any of four decoded prefixes, is ignored. A full match on either
     * click pattern posts ad-clicked and sets clickHandled. A URL matching the third pattern on a
     * rewarded-video ad is dropped. Any other URL posts ad-clicked while clickHandled is false,
     * and click-extra after that. For example, unmatched, unmatched, matched, unmatched gives
     * clicked, clicked, clicked, click-extra.
     */
    static void handleAdClicked(TapjoyIntegration integration, JSONObject object) {
        // optString returns an empty string for a missing key, so a click without a URL stops at
        // the emptiness check.
        String clickUrl = object.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
        // Clicks on these URL prefixes are ignored
        if (TextUtils.isEmpty(clickUrl)
                || clickUrl.startsWith(decodeString((short) encodedBytes[1765], 1739, encodedBytes[251]))
                || clickUrl.startsWith(decodeString((short) encodedBytes[291], (short) (encodedBytes[291] | 0xc01),
                        encodedBytes[251]))
                || clickUrl.startsWith(decodeString((short) -encodedBytes[215], 2190, encodedBytes[251]))
                || clickUrl.startsWith(decodeString((short) encodedBytes[258], 835, encodedBytes[251]))) {
            // Ignored clicks post nothing and leave clickHandled unchanged.
            return;
        }
        // Both patterns are compiled at each click and must match the whole URL.
        Matcher matcher = Pattern.compile(decodeString((short) encodedBytes[212], 974, encodedBytes[526]))
                .matcher(clickUrl);
        Matcher altMatcher = Pattern.compile(decodeString((short) encodedBytes[561], 3704, encodedBytes[526]))
                .matcher(clickUrl);
        // This branch does not check clickHandled, so every matching click posts a new ad-clicked
        // event.
        if (matcher.matches() || altMatcher.matches()) {
            // Only this branch sets the flag. Unmatched clicks that reach the last branch never
            // set it.
            integration.clickHandled = true;
            if (integration.trackingData != null) {
                IntegrationUtils.copyJSONEntries(object, integration.trackingData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, integration.buildEventData(object, true));
            return;
        }
        // The pattern is tested first, but the click is dropped only when the current ad is a
        // rewarded video. On other ad types the URL goes on to the branch below.
        if (Pattern.compile(decodeString((short) -encodedBytes[201], 2246, encodedBytes[526])).matcher(clickUrl)
                .matches() && integration.adType == Advertising.AdType.REWARDED_VIDEO) {
            return;
        }
        // Stays false until a pattern-matched click, so unmatched clicks keep posting ad-clicked
        // until then.
        if (!integration.clickHandled) {
            if (integration.trackingData != null) {
                IntegrationUtils.copyJSONEntries(object, integration.trackingData);
            }
            LocalEventManager.post(LocalEventConsts.EVENT_AD_CLICKED, integration.buildEventData(object, true));
        } else {
            // Click-extra events get the ad info but not trackingData's entries.
            LocalEventManager.post(LocalEventConsts.EVENT_CLICK_EXTRA, integration.buildEventData(object, true));
        }
    }

    /**
     * Posts an event named by the data itself, for activities that hold a named placement. The
     * name is read from a decoded key and removed before posting so it is not sent as a data
     * field. An empty or missing name posts nothing.
     */
    static void handleCustomEvent(TapjoyIntegration integration, JSONObject object, Activity activity) {
        TJPlacementData placementData = findPlacementData(activity);
        if (placementData == null || placementData.getPlacementName() == null) {
            return;
        }
        // The event name travels inside the event data and is taken out before posting
        String eventName = object.optString(decodeString((short) encodedBytes[6], 273, encodedBytes[747]));
        // Removed before the emptiness check, so even an event that is then skipped loses this key
        // from object.
        object.remove(decodeString((short) encodedBytes[6], 273, encodedBytes[747]));
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Only the video-completed event gets the tracking data merged in.
        if (eventName.equals(LocalEventConsts.EVENT_VIDEO_COMPLETED) && integration.trackingData != null) {
            IntegrationUtils.copyJSONEntries(object, integration.trackingData);
        }
        // The name is posted as given, so any name in the data, including ones matching other
        // event constants, is forwarded without checks.
        LocalEventManager.post(eventName, integration.buildEventData(object, true));
    }

    /**
     * Rebuilds a string of len plus one characters. The first byte is iKey plus 9. Each later byte
     * adds the next table value plus one to the running key, starting at index start plus 4. For
     * example, iKey 1 with deltas 3 and -2 gives bytes 10, 14 and 13. len must be zero or more,
     * and start plus 3 plus len must stay inside encodedBytes, or an array exception is thrown;
     * inside the static block that would stop the class from loading.
     */
    static String decodeString(int len, int start, byte iKey) {
        // Kept as an int so sums can leave the byte range. Only the low eight bits are stored by
        // the cast below.
        int key = iKey + 9;
        byte[] decodedBytes = new byte[len + 1];
        // The index starts four past start, so the table positions from start to start plus 3 are
        // never read for this call.
        for (int i = 0, index = start + 4; ; i++) {
            decodedBytes[i] = (byte) key;

            // Breaks before reading a delta after the last byte, so exactly len table entries are
            // read.
            if (i + 1 == decodedBytes.length) break;

            // Table values are signed, so the key can go down as well as up. The plus one means a
            // delta of -1 repeats the previous byte.
            key = key + encodedBytes[index++] + 1;
        }

        // The String(byte[], int) constructor with high byte 0 maps each byte to the character
        // with code 0 to 255 and uses no charset. intern makes equal results share one instance.
        return new String(decodedBytes, 0).intern();
    }
}
