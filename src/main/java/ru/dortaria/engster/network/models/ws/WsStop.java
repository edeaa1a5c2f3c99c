/*
 * Outgoing "stop" payload whose only parameter is the constructor's duelId, written as an int
 * under the key duelId.
 */
package ru.dortaria.engster.network.models.ws;

import org.json.JSONException;

import ru.dortaria.engster.remote.models.base.WsPayload;

public class WsStop extends WsPayload{

    private final int duelId;

    public WsStop(int duelId) {
        super("stop");
        this.duelId = duelId;
    }

    @Override
    protected void appendParams() throws JSONException {
        getJson().put("duelId", duelId);
    }

}
