/*
 * Extends GHttpRequest so each request starts with the cookie stored through SPUtil and can show a
 * progress dialog from onStart until onEnd.
 */
package com.calledor.ksmcb.net.http;

import android.app.Dialog;
import android.content.Context;

import com.calledor.ksmcb.util.ProgressDialogUtil;
import com.calledor.ksmcb.util.SPUtil;

import ra.genius.net.GBean;
import ra.genius.net.GHttpRequest;
import ra.genius.net.http.handler.IHttpHandler;

/** A request carrying the stored cookies; GFailedHandlers run only on failure, other handlers only on success. */
public class GPClient extends GHttpRequest {
    private final Context context;
    private boolean progress;
    private Dialog dialog;

    public GPClient(Context context) {
        this(context, 200);
    }

    public GPClient(Context context, int expected) {
        super(expected);
        this.context = context;
        cookie = SPUtil.getInstance().getCookie(context);
    }

    public void addParameter(String name, Object value) {
        addParameter(name, String.valueOf(value));
    }

    public void addProgress() {
        progress = true;
    }

    @Override
    protected void onStart() {
        if (progress) dialog = ProgressDialogUtil.showCustom(context, null);
    }

    @Override
    protected void onEnd(GBean bean, boolean ok) {
        ProgressDialogUtil.dismiss(dialog);
        if (bean == null) return;
        for (IHttpHandler h : handlers) {
            // Only handlers whose kind matches the outcome run: ok true runs the handlers that are
            // not GFailedHandlers, and ok false runs only GFailedHandlers; a null bean runs none,
            // though the dialog is still dismissed.
            if (h instanceof GFailedHandler != ok) h.handle(bean);
        }
    }
}
