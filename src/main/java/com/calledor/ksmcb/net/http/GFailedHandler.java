/*
 * Lets subclasses write only failedExecute: handle forwards each bean to it and always returns
 * null.
 */
package com.calledor.ksmcb.net.http;

import ra.genius.net.GBean;
import ra.genius.net.http.handler.IHttpHandler;

/** Called only when the request failed. */
public abstract class GFailedHandler implements IHttpHandler {
    public abstract void failedExecute(GBean bean);

    @Override
    public GBean handle(GBean bean) {
        failedExecute(bean);
        return null;
    }
}
