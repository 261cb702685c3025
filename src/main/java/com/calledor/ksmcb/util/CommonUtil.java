package com.calledor.ksmcb.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommonUtil {
    /** versionName, "1.0" when there is none. */
    public static String getCurrentVersion(Context ctx) {
        try {
            // versionName is null when the manifest sets none. A missing package lands in the
            // catch and gives "1.0" as well.
            String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return v == null ? "1.0" : v;
        } catch (Exception e) {
            return "1.0";
        }
    }

    /** hide true hides the soft keyboard; false focuses the field and shows it. */
    public static void hideKeyPad(EditText edit, boolean hide) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        } else {
            // showSoftInput acts on the focused view, so focus is requested first.
            edit.requestFocus();
            imm.showSoftInput(edit, 0);
        }
    }
}
