/*
 * Looks up a string resource through the given Context in its current locale.
 */
package com.calledor.ksmcb.util;

import android.content.Context;

public class LangUtil {
    public static String getStringFromRes(Context ctx, int resId) {
        return ctx.getString(resId);
    }
}
