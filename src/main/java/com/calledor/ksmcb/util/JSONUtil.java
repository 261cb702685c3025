package com.calledor.ksmcb.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Null-safe JSON access: missing values give the default, never an exception. */
public class JSONUtil {
    public static JSONObject createObject(String s) {
        // Only null input gives null. Unparseable text gives an empty object.
        if (s == null) return null;
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray createArray(String s) {
        try {
            // Any failure, not just a parse error, gives an empty array.
            return new JSONArray(s);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Strings as they are; numbers, booleans, objects and arrays as JSON text. */
    public static String getString(JSONObject o, String key, String def) {
        // isNull is true both for a missing key and for JSON null, so both give def rather than
        // "null".
        return o == null || o.isNull(key) ? def : o.opt(key).toString();
    }

    public static String getString(JSONObject o, String key) {
        return getString(o, key, "");
    }

    public static String getString(JSONObject o, String key, String def, boolean visible) {
        return getString(o, key, def);
    }

    /** A boolean value gives 1 (true) or 0 (false). */
    public static int getInteger(JSONObject o, String key, int def) {
        if (o == null) return def;
        Object v = o.opt(key);
        // optInt also parses numeric strings and truncates fractions: "12" and 12.9 both give 12.
        // Anything else gives def.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : o.optInt(key, def);
    }

    public static int getInteger(JSONObject o, String key) {
        return getInteger(o, key, 0);
    }

    public static boolean getBoolean(JSONObject o, String key, boolean def) {
        // optBoolean also accepts the strings "true" and "false".
        return o == null ? def : o.optBoolean(key, def);
    }

    public static boolean getBoolean(JSONObject o, String key) {
        return getBoolean(o, key, false);
    }

    /** null when the array is null or the index is out of range. */
    public static JSONObject getJSONObject(JSONArray a, int i) {
        // Also null when the element at i is not an object.
        return a == null ? null : a.optJSONObject(i);
    }

    public static JSONObject getJSONObject(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    /** Never null: an empty array when missing. */
    public static JSONArray getJSONArray(JSONObject o, String key) {
        JSONArray a = o == null ? null : o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    public static void put(JSONObject o, String key, Object value) {
        if (o == null) return;
        try {
            // put throws for NaN or infinite numbers. That is only logged and leaves o unchanged.
            o.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(e.toString());
        }
    }
}
