/*
 * Mutable pair of an integer id and a JSON object, set and read through plain accessors with no
 * checks or copying.
 */
package com.calledor.ksmcb.atv.module.talk;

import org.json.JSONObject;

public class DocumentDTO {
    private int id;
    private JSONObject json;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
