/*
 * Checks the low-level rules the request jobs depend on, against a live API. Each request goes
 * through run, which builds a GPClient and registers a failed handler and two result handlers.
 * Each handler appends a tag to one buffer, and run waits until any tag is written. The buffer
 * string is what the tests compare, and the latest successful bean is kept in a field for entity
 * and cookie checks. A tag prefix appears only when a handler runs off the main looper, so a plain
 * tag also proves thread delivery.
 */
package com.calledor.ksmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.SPUtil;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** The rules the jobs rest on: JSONUtil's defaults, GPClient's handler routing and cookies, GJSONDecoder's modes. */
public class RulesTest extends AppTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set only by the result handler, so after a failing run it still holds the previous success.
     */
    private GBean last;

    /** Runs one request; returns which handlers ran: "RH" (GResultHandler, IHttpHandler) or "F" + status. */
    private String run(int mode, String method, String uri, String... params) {
        GPClient c = new GPClient(ctx, 200);
        // Relative paths get the API base, while full URLs pass through unchanged, as the
        // unreachable-port case needs.
        c.setUri(uri.startsWith("http") ? uri : "http://api.server.example/api/v1/" + uri);
        // The HTTP verb travels as a _method parameter, which is how PUT is chosen.
        c.addParameter("_method", method);
        // params must come as name, value pairs.
        for (int i = 0; i < params.length; i += 2) c.addParameter(params[i], params[i + 1]);
        c.setDecoder(new GJSONDecoder(mode));
        StringBuilder ran = new StringBuilder();
        c.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                ran.append(onMain() + "F" + bean.getHttpStatus());
            }
        });
        c.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object entity, int code, String message, JSONObject json) {
                last = bean;
                ran.append(onMain() + "R");
                return null;
            }
        });
        // The cast makes the lambda an IHttpHandler; its H tag follows R when both result handlers
        // run.
        c.addHandler((IHttpHandler) bean -> {
            ran.append(onMain() + "H");
            return null;
        });
        GExecutor.getInstance().execute(c);
        // Stops at the first tag, so a run reads RH only if both result handlers ran before the
        // wait ended.
        waitFor(() -> ran.length() > 0);
        return ran.toString();
    }

    private static String onMain() {
        // Empty on the main looper, so a correct run reads just RH, or F plus the status.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "(not on main)";
    }

    @Test
    public void jsonUtilGivesDefaultsAndJsonText() {
        // null yields null, but an empty string yields an empty object.
        assertNull(JSONUtil.createObject(null));
        assertEquals(0, JSONUtil.createObject("").length());
        JSONObject o = JSONUtil.createObject("{\"id\":7,\"user\":{\"name\":\"Lee\"},\"speakers\":[1,2],\"bookmark\":true}");
        assertEquals("", JSONUtil.getString(o, "missing"));
        assertEquals("", JSONUtil.getString(null, "id"));
        assertEquals("7", JSONUtil.getString(o, "id"));
        // getString returns a nested object as JSON text, which createObject parses back.
        assertEquals("Lee", JSONUtil.getString(JSONUtil.createObject(JSONUtil.getString(o, "user")), "name"));
        assertEquals(2, JSONUtil.createArray(JSONUtil.getString(o, "speakers")).length());
        // Index 1 of a one-element array gives null instead of throwing.
        assertNull(JSONUtil.getJSONObject(new JSONArray().put(o), 1));
        // A missing key gives an empty array.
        assertEquals(0, JSONUtil.getJSONArray(o, "comments").length());
        assertEquals(1, JSONUtil.getInteger(o, "bookmark", 1));
        // An absent key returns the given default.
        assertEquals(-100, JSONUtil.getInteger(o, "absent", -100));
    }

    @Test
    public void failuresGoOnlyToFailedHandler() {
        // A wrong password gets 401 and a bad sign-up 400, each reaching only the failed handler.
        assertEquals("F401", run(1, "POST", "auth/login", "email", "lee@medi-con.example", "password", "wrong"));
        assertEquals("F400", run(1, "POST", "user", "email", "lee@medi-con.example", "password", "x"));
        // No response arrives from this port, so there is no HTTP status and 0 is reported.
        assertEquals("F0", run(1, "GET", "http://127.0.0.1:9/"));
    }

    @Test
    public void decoderModesGiveObjectArrayOrNoEntity() {
        // Mode 1 yields a JSONObject entity, mode 2 a JSONArray, and mode 3 no entity at all.
        assertTrue(run(1, "GET", "app/5").equals("RH") && last.get("entity") instanceof JSONObject);
        assertTrue(run(2, "GET", "event/all").equals("RH") && last.get("entity") instanceof JSONArray);
        assertTrue(run(3, "GET", "event/all").equals("RH") && last.get("entity") == null);
        // Mode 1 on an array body fails despite HTTP 200 and reaches only the failed handler.
        assertEquals("F200", run(1, "GET", "event/all"));
    }

    @Test
    public void signUpCookieIsSentByLaterClients() throws Exception {
        // nanoTime makes the address unique, so repeated runs never hit an existing user.
        String email = "t6-" + System.nanoTime() + "@rules.example";
        assertEquals("RH", run(1, "POST", "user", "email", email, "password", "pw1234", "app_id", "5"));
        int id = ((JSONObject) last.get("entity")).getInt("id");
        // Saved cookies are sent by GPClients created afterwards.
        SPUtil.getInstance().setCookie(ctx, (Cookie[]) last.get("cookies"));
        assertEquals("RH", run(1, "PUT", "user/" + id, "name", "Rules"));
        // With the cookie the request is accepted as signed in, so a bad module_id fails with 500
        // instead of 401.
        assertEquals("F500", run(1, "POST", "document", "module_id", "x"));
        SPUtil.getInstance().removeCookie(ctx);
        // Once the cookie is removed, the same update is unauthorized.
        assertEquals("F401", run(1, "PUT", "user/" + id, "name", "Rules"));
    }
}
