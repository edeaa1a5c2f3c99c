/*
 * Builds an outgoing JSON message whose subclass fields are written by appendParams when toString
 * is called.
 */
package ru.dortaria.engster.remote.models.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WsPayload {

    private final String action;
    private final JSONObject json;

    public WsPayload(String action) {
        this.action = action;
        json = new JSONObject();
    }

    @Override
    public String toString() {
        // Each call refills the same object, and action overrides any subclass key of that name;
        // if appendParams throws, action and timestamp are left out.
        try {
            appendParams();
            json.put("action", action);
            json.put("timestamp", System.currentTimeMillis());
        } catch (JSONException ignored) {}
        return json.toString();
    }

    protected JSONObject getJson() {
        return json;
    }

    protected abstract void appendParams() throws JSONException;
}
