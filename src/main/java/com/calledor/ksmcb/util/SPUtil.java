/*
 * Stores login, user, cookie and app settings in SharedPreferences through a lazily created
 * singleton. The named getters and setters use the private file FILE, while the public read and
 * write methods take any file name. Writes use apply(), so reads in this process see them at once
 * while the disk write finishes later. Missing strings read as "" and missing ints as 0; the
 * exceptions are language type, which defaults to 2, and auto-login, which defaults to true.
 * DBHelper reads the user number from here to split messages by user.
 */
package com.calledor.ksmcb.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

/** SharedPreferences; the named values live in the "spu.sys" file too. */
public class SPUtil {
    /**
     * Every named setting below lives in this one file.
     */
    private static final String FILE = "spu.sys";
    /**
     * Kept as constants so logOut can remove exactly these keys together.
     */
    private static final String IS_LOGIN = "IS_LOGIN", USER_ID = "USER_ID", USER_PW = "USER_PW", USER_FBID = "USER_FBID",
            COOKIE = "COOKIE", USER_INFO = "USER_INFO";
    /**
     * The instance holds no Context; each call takes one, so the singleton can serve any activity.
     */
    private static SPUtil sInstance;

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized SPUtil getInstance() {
        if (sInstance == null) sInstance = new SPUtil();
        return sInstance;
    }

    /**
     * Private mode: only this app can read the file.
     */
    private SharedPreferences sp(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean readBoolean(Context ctx, String file, String key, boolean def) {
        return sp(ctx, file).getBoolean(key, def);
    }

    public void writeBoolean(Context ctx, String file, String key, boolean value) {
        sp(ctx, file).edit().putBoolean(key, value).apply();
    }

    public int readInt(Context ctx, String file, String key, int def) {
        return sp(ctx, file).getInt(key, def);
    }

    /**
     * Writes only to FILE, while readInt takes any file; named ints must be read back with FILE.
     */
    private void writeInt(Context ctx, String key, int value) {
        sp(ctx, FILE).edit().putInt(key, value).apply();
    }

    public String readString(Context ctx, String file, String key, String def) {
        return sp(ctx, file).getString(key, def);
    }

    public void writeString(Context ctx, String file, String key, String value) {
        sp(ctx, file).edit().putString(key, value).apply();
    }

    private String read(Context ctx, String key) {
        return readString(ctx, FILE, key, "");
    }

    private void write(Context ctx, String key, String value) {
        writeString(ctx, FILE, key, value);
    }

    public int getLanguageType(Context ctx) {
        // 2 until setLanguageType stores another value.
        return readInt(ctx, FILE, "LANGUAGE_TYPE", 2);
    }

    public void setLanguageType(Context ctx, int type) {
        writeInt(ctx, "LANGUAGE_TYPE", type);
    }

    public boolean getIsAutoLogin(Context ctx) {
        // Auto-login counts as on until it is switched off.
        return readBoolean(ctx, FILE, "AUTO_LOGIN", true);
    }

    public void setIsAutoLogin(Context ctx, boolean value) {
        writeBoolean(ctx, FILE, "AUTO_LOGIN", value);
    }

    public boolean getIsLogin(Context ctx) {
        return readBoolean(ctx, FILE, IS_LOGIN, false);
    }

    public void setIsLogin(Context ctx, boolean value) {
        writeBoolean(ctx, FILE, IS_LOGIN, value);
    }

    /**
     * USER_NUMBER, USER_LEVEL, language, auto-login and the selected event survive logout, so
     * DBHelper keeps filing messages under the old user number until setUserNumber is called
     * again.
     */
    public void logOut(Context ctx) {
        sp(ctx, FILE).edit().remove(IS_LOGIN).remove(USER_ID).remove(USER_PW).remove(USER_FBID).remove(COOKIE)
                .remove(USER_INFO).apply();
    }

    public String getUserID(Context ctx) {
        return read(ctx, USER_ID);
    }

    public void setUserID(Context ctx, String value) {
        write(ctx, USER_ID, value);
    }

    public String getUserPW(Context ctx) {
        return read(ctx, USER_PW);
    }

    public void setUserPW(Context ctx, String value) {
        write(ctx, USER_PW, value);
    }

    public String getUserFBID(Context ctx) {
        return read(ctx, USER_FBID);
    }

    public void setUserFBID(Context ctx, String value) {
        write(ctx, USER_FBID, value);
    }

    /** The stored cookies as a Cookie request header value ("a=1; b=2"), "" when none. */
    public String getCookie(Context ctx) {
        return read(ctx, COOKIE);
    }

    /** null or no cookies keeps the stored ones. */
    public void setCookie(Context ctx, Cookie[] cookies) {
        if (cookies == null || cookies.length == 0) return;
        StringBuilder sb = new StringBuilder();
        for (Cookie c : cookies) {
            // The separator goes only between entries: cookies a=1 and b=2 give "a=1; b=2".
            // Attributes such as path or expiry are dropped, and the new text replaces the stored
            // cookies.
            sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
        }
        write(ctx, COOKIE, sb.toString());
    }

    public void removeCookie(Context ctx) {
        sp(ctx, FILE).edit().remove(COOKIE).apply();
    }

    public String getRegistPushKey(Context ctx) {
        return read(ctx, "PUSH_KEY");
    }

    public JSONObject getUserInfo(Context ctx) {
        // read gives "" when unset, which fails to parse and becomes an empty object; a stored
        // "null", written by setUserInfo(null), also comes back as an empty object.
        return JSONUtil.createObject(read(ctx, USER_INFO));
    }

    public void setUserInfo(Context ctx, JSONObject json) {
        write(ctx, USER_INFO, String.valueOf(json));
    }

    public int getUserNumber(Context ctx) {
        // 0 when never set; messages stored by DBHelper before this is set are filed under 0.
        return readInt(ctx, FILE, "USER_NUMBER", 0);
    }

    public void setUserNumber(Context ctx, int value) {
        writeInt(ctx, "USER_NUMBER", value);
    }

    public int getUserLevel(Context ctx) {
        return readInt(ctx, FILE, "USER_LEVEL", 0);
    }

    public void setUserLevel(Context ctx, int value) {
        writeInt(ctx, "USER_LEVEL", value);
    }

    public void setAppAdminNumber(Context ctx, int value) {
        writeInt(ctx, "APP_ADMIN_NUMBER", value);
    }

    public String getAppGuestEmail(Context ctx) {
        return read(ctx, "APP_GUEST_EMAIL");
    }

    public void setAppGuestEmail(Context ctx, String value) {
        write(ctx, "APP_GUEST_EMAIL", value);
    }

    public String getMarketUrl(Context ctx) {
        return read(ctx, "MARKET_URL");
    }

    public void setMarketUrl(Context ctx, String value) {
        write(ctx, "MARKET_URL", value);
    }

    public String getMarketUrlIOS(Context ctx) {
        return read(ctx, "MARKET_URL_IOS");
    }

    public void setMarketUrlIOS(Context ctx, String value) {
        write(ctx, "MARKET_URL_IOS", value);
    }

    public JSONObject getSelectedEventInfo(Context ctx) {
        return JSONUtil.createObject(read(ctx, "SELECTED_EVENT"));
    }

    public void setSelectedEventInfo(Context ctx, JSONObject json) {
        write(ctx, "SELECTED_EVENT", String.valueOf(json));
    }

    public int getEventScheduleID(Context ctx) {
        return readInt(ctx, FILE, "EVENT_SCHEDULE_ID", 0);
    }

    public void setEventScheduleID(Context ctx, int value) {
        writeInt(ctx, "EVENT_SCHEDULE_ID", value);
    }
}
