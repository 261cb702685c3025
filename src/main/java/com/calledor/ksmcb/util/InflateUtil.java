/*
 * Inflates a layout resource; with a non-null root the view is attached to it and the root is
 * returned.
 */
package com.calledor.ksmcb.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InflateUtil {
    public static View inflate(Context ctx, int layoutResId, ViewGroup root) {
        return LayoutInflater.from(ctx).inflate(layoutResId, root);
    }
}
