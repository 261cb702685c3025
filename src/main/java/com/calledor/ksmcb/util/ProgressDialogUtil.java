/*
 * Shows a loading ProgressDialog after closing the caller's previous one, so only the returned
 * dialog stays open. Callers keep the returned dialog and pass it back to dismiss or to the next
 * showCustom; dismiss ignores null and dialogs already closed.
 */
package com.calledor.ksmcb.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calledor.ksmcb.R;

public class ProgressDialogUtil {
    /** Closes previous and shows a new loading dialog. */
    public static Dialog showCustom(Context ctx, Dialog previous) {
        dismiss(previous);
        ProgressDialog d = new ProgressDialog(ctx);
        d.setMessage(ctx.getString(R.string.loading));
        d.show();
        return d;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
