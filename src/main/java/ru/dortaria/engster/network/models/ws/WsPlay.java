/*
 * Builds the "play" payload, which names either an existing duel or a target opponent. The
 * no-argument constructor sends neither.
 */
package ru.dortaria.engster.network.models.ws;

import android.text.TextUtils;

import org.json.JSONException;

import ru.dortaria.engster.remote.models.base.WsPayload;

public class WsPlay extends WsPayload {

    private final String opponentId;
    private final String duelid;

    public WsPlay() {
        this(null, null);
    }

    public WsPlay(String duelId, String opponentId) {
        super("play");
        this.opponentId = opponentId;
        this.duelid = duelId;
    }

    @Override
    protected void appendParams() throws JSONException {
        // duelId wins when both are set, and both are sent as strings. When both are null or
        // empty, the payload gets no extra keys.
        if(!TextUtils.isEmpty(duelid)){
            getJson().put("duelId", duelid);
        }else if(!TextUtils.isEmpty(opponentId)){
            getJson().put("targetId", opponentId);
        }
    }
}
