/*
 * Base for parsed incoming messages; subclasses fill themselves in createFromJson.
 */
package ru.dortaria.engster.remote.models.base;

import org.json.JSONObject;

public abstract class WsPayloadResponse {

    private final String action;

    public WsPayloadResponse(String action, JSONObject json) {
        this.action = action;
        // createFromJson runs before any subclass field initializers or constructor body.
        createFromJson(json);
    }

    public String getAction(){
        return action;
    }

    protected abstract void createFromJson(JSONObject json);
}
