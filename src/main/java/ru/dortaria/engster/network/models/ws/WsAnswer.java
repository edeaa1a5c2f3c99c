/*
 * Outgoing payload with action "answer" that carries one player's answer for one round of a duel.
 * appendParams copies the three constructor values into the payload JSON.
 */
package ru.dortaria.engster.network.models.ws;

import org.json.JSONException;

import ru.dortaria.engster.remote.models.base.WsPayload;

public class WsAnswer extends WsPayload{

    private final int duelId;
    private final int round;
    private final String answer;

    public WsAnswer(int duelId, int round, String answer) {
        super("answer");
        this.duelId = duelId;
        this.round = round;
        this.answer = answer;
    }

    @Override
    protected void appendParams() throws JSONException {
        // The values are written unchanged, under keys that match the field names.
        getJson().put("duelId", duelId);
        getJson().put("round", round);
        getJson().put("answer", answer);
    }

    public int getDuelId() {
        return duelId;
    }

    public int getRound() {
        return round;
    }

    public String getAnswer() {
        return answer;
    }
}
