/*
 * Thin wrappers over android.util.Log. Messages use the tag "ksmcb" unless a tag is passed. Every
 * message goes through String.valueOf, so a null prints as "null".
 */
package com.calledor.ksmcb.util;

import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class LogUtil {
    private static final String TAG = "ksmcb";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void json(JSONObject json) {
        d(json);
    }

    public static void json(String tag, JSONObject json) {
        d(tag, String.valueOf(json));
    }

    public static void intent(Intent intent) {
        intent(TAG, intent);
    }

    public static void intent(String tag, Intent intent) {
        // Logs the intent and its extras bundle; a null intent logs "null null".
        d(tag, intent + " " + (intent == null ? null : intent.getExtras()));
    }
}
