/*
 * Turns a response body into a GBean holding the raw text, the cookies, a zero return code, an
 * empty message and, by mode, a parsed entity.
 */
package com.calledor.ksmcb.net.http;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.codec.IHttpDecoder;

/** mode 1: entity is a JSONObject, 2: a JSONArray, 3: no entity. */
public class GJSONDecoder implements IHttpDecoder {
    private final int mode;

    public GJSONDecoder(int mode) {
        this.mode = mode;
    }

    @Override
    public GBean decode(String responseText, Cookie[] cookies) {
        GBean bean = new GBean();
        bean.put("responseText", responseText);
        bean.put("cookies", cookies);
        bean.put("returnCode", 0);
        bean.put("returnMessage", "");
        try {
            if (mode == 1) bean.put("entity", new JSONObject(responseText));
            else if (mode == 2) bean.put("entity", new JSONArray(responseText));
        } catch (JSONException e) {
            // A parse error is stored on the bean and leaves entity unset; any mode other than 1
            // or 2 never parses.
            bean.putException(e);
        }
        return bean;
    }
}
