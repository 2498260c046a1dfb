/*
 * Thin wrappers over android.util.Log that turn any message into text, plus json, which
 * pretty-prints a JSON object or array with two-space indentation.
 */
package com.calnolor.player.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：日志输出（android.util.Log），json() 按缩进格式输出</p>
 */
public final class FrameWorkLogger {

    private static final String DEFAULT_TAG = "FrameWork";

    private FrameWorkLogger() {
    }

    public static void d(Object message) {
        // Uses the tag "FrameWork".
        d(DEFAULT_TAG, message);
    }

    public static void d(String tag, Object message) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // string.
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void json(String tag, String json) {
        if (json == null) {
            Log.d(tag, "null");
            return;
        }
        final String trimmed = json.trim();
        try {
            // The first non-blank character picks the parser: "{" for an object, "[" for an array;
            // any other start skips parsing.
            if (trimmed.startsWith("{")) {
                Log.d(tag, new JSONObject(trimmed).toString(2));
                return;
            }
            if (trimmed.startsWith("[")) {
                Log.d(tag, new JSONArray(trimmed).toString(2));
                return;
            }
        } catch (JSONException e) {
            //不是合法 JSON，原样输出
        }
        // Reached for text that is neither object nor array, or that fails to parse; the original
        // untrimmed text is logged.
        Log.d(tag, json);
    }
}
