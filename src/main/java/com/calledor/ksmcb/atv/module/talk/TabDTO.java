/*
 * Holds one tab's JSON, fixed at construction, together with a checked flag that starts false and
 * can be toggled.
 */
package com.calledor.ksmcb.atv.module.talk;

import org.json.JSONObject;

public class TabDTO {
    private JSONObject json;
    private boolean checked = false;

    public TabDTO(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
