/*
 * Groups two callbacks: a no-argument refresh hook and a click carrying view, position and JSON.
 */
package com.calledor.ksmcb.common;

import android.view.View;

import org.json.JSONObject;

public class InterfaceSet {
    public interface IRefresh {
        void refresh();
    }

    public interface OnClickJsonListener {
        void onClick(View view, int position, JSONObject json);
    }
}
