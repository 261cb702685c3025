/*
 * Lets subclasses receive the decoded entity, return code and message as arguments, and passes
 * back whatever result returns.
 */
package com.calledor.ksmcb.net.http;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.handler.IHttpHandler;

/** Called only when the request succeeded, with the decoded entity. */
public abstract class GResultHandler implements IHttpHandler {
    public abstract GBean result(GBean bean, Object entity, int resultCode, String message, JSONObject json);

    @Override
    public GBean handle(GBean bean) {
        Object code = bean.get("returnCode");
        // A missing returnCode becomes 0, and the json argument is always null.
        return result(bean, bean.get("entity"), code == null ? 0 : (Integer) code, (String) bean.get("returnMessage"), null);
    }
}
