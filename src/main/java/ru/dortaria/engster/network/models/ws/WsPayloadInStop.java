/*
 * Incoming response parsed from JSON. createFromJson keeps only duelId, which is 0 when the key is
 * missing or not a number.
 */
package ru.dortaria.engster.network.models.ws;

import org.json.JSONObject;

import ru.dortaria.engster.remote.models.base.WsPayloadResponse;

public class WsPayloadInStop extends WsPayloadResponse {

    private int duelId;
    private String status;

    public WsPayloadInStop(String action, JSONObject json) {
        super(action, json);
    }

    @Override
    protected void createFromJson(JSONObject json) {
        duelId = json.optInt("duelId");
    }

}
