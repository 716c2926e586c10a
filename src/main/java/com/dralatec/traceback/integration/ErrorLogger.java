package com.dralatec.traceback.integration;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class ErrorLogger {

    public static void logError(String tag, String message, Throwable throwable, boolean shouldShowToast) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        int lineNumber = stackTraceElements[4].getLineNumber();
        switch (shouldShowToast ? 1 : 0) {
            case 0:
                LogUtils.ExtLogError("Error at line " + lineNumber);
                LogUtils.LogError(tag, message, throwable);
                break;
            default:
                LogUtils.ExtLogError(message);
                switch (throwable != null ? 0 : 1) {
                    case 0:
                        LogUtils.LogError(tag, "Exception", throwable);
                    default:
                        break;
                }
        }
        reportError(tag, message, "line " + lineNumber, lineNumber, throwable, null, false);
    }

    public static void logErrorWithDetails(String tag, String message, String custom, Throwable e, JSONObject params) {
        reportError(tag, message, custom, Thread.currentThread().getStackTrace()[5].getLineNumber(), e, params, true);
    }

    public static void logErrorAt(String tag, String message, String custom, Throwable e) {
        reportError(tag, message, custom, Thread.currentThread().getStackTrace()[4].getLineNumber(), e, null, false);
    }

    private static void reportError(String tag, String message, String custom, int lineNumber, Throwable e, JSONObject params, boolean detailsFlag) {
        String cls;
        switch (detailsFlag ? '1' : '8') {
            case '8':
                cls = custom;
                break;
            default:
                cls = custom + ":" + lineNumber;
                LogUtils.ExtLogError("Error in " + cls + ", see the log");
                LogUtils.LogError(tag, message, e);
                break;
        }
        EventDispatcher.getInstance().dispatchError(tag, message, cls, Log.getStackTraceString(e), params);
    }

    public static void logMessage(String tag, String message, String custom, String details) {
        String cls = "";
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        int lineNumber = stackTraceElements[4].getLineNumber();
        if (!TextUtils.isEmpty(custom)) {
            cls = custom + ":" + lineNumber;
            LogUtils.ExtLogError("Error in " + cls + ", see the log");
            LogUtils.LogError(tag, message + (details != null ? " details: " + details : ""));
            EventDispatcher.getInstance().dispatchError(tag, message, cls, details, null);
        }
    }

    // Rebuilds a string from a slice of the character table: optional bit unmasking,
    // rotation, reversal and a constant shift, each driven by the key values.
    private static String decode(boolean pad, int[] keys, String bits) {
        try {
            byte[] pad2 = bits != null ? bits.getBytes("") : null;
            int offset = keys[0];
            int length = keys[1];
            int modifier1 = keys[2];
            int modifier2 = keys[3];
            char[] bytesToChars = table;
            char[] data = new char[length];
            System.arraycopy(bytesToChars, offset, data, 0, length);
            switch (pad2 != null ? ',' : '0') {
                case ',':
                    char[] src2 = data;
                    data = new char[length];
                    char prevValue = 0;
                    int i = 0;
                    unmask:
                    while (true) {
                        switch (i < length ? '\f' : '\'') {
                            case '\'':
                                break unmask;
                            default:
                                switch (pad2[i] == 1 ? ',' : 'w') {
                                    case 'w':
                                        data[i] = (char) ((src2[i] << 1) - prevValue);
                                        break;
                                    default:
                                        data[i] = (char) ((src2[i] << 1) + 1 - prevValue);
                                        break;
                                }
                                prevValue = data[i];
                                ++i;
                        }
                    }
            }
            switch (modifier2 > 0 ? 0 : '\u0001') {
                case 0:
                    char[] src = data;
                    data = new char[length];
                    System.arraycopy(src, 0, data, 0, length);
                    System.arraycopy(src, 0, data, length - modifier2, modifier2);
                    System.arraycopy(src, modifier2, data, 0, length - modifier2);
            }
            switch (pad ? 0 : 'N') {
                case 0:
                    char[] src = data;
                    data = new char[length];
                    int i = 0;
                    reverse:
                    while (true) {
                        switch (i < length ? '\u0001' : '\u0000') {
                            case '\u0001':
                                data[i] = src[(length - i) - 1];
                                ++i;
                                break;
                            default:
                                break reverse;
                        }
                    }
            }
            switch (modifier1 > 0 ? '4' : '\u001d') {
                case '\u001d':
                    break;
                default:
                    int i = 0;
                    shift:
                    while (true) {
                        switch (i < length ? 0 : '\u0001') {
                            case 0:
                                data[i] -= (char) modifier1;
                                ++i;
                                break;
                            case '\u0001':
                                break shift;
                        }
                    }
            }
            return new String(data);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static char[] table = {};
}
