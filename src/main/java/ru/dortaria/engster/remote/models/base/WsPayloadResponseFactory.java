/*
 * Turns incoming text into a response object: a payload with a status key becomes
 * WsPayloadStatusIn, one with only an action key is matched by name, and anything else, including
 * text that is not JSON, yields null.
 */
package ru.dortaria.engster.remote.models.base;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dortaria.engster.network.models.ws.WsPayloadResponseAuth;
import ru.dortaria.engster.network.models.ws.WsPayloadStatusIn;
import ru.dortaria.engster.utils.L;

public class WsPayloadResponseFactory {

    public static WsPayloadResponse parseResponse(String payload) {
        WsPayloadResponse response = null;

        try {
            JSONObject json = new JSONObject(payload);

            boolean hasAction = json.has("action");
            boolean hasStatus = json.has("status");

            // Status is checked first, so {"action":"auth","status":"ok"} takes the status branch
            // rather than becoming WsPayloadResponseAuth; action is read with optString here
            // because it may be absent.
            if (hasStatus) {
                String action = json.optString("action");
                String status = json.getString("status");
                response = getResponse(action, status, json);
            } else if (hasAction) {
                String action = json.getString("action");
                response = getResponse(action, json);
            }
        } catch (JSONException e) {
            L.e("Payload is not JSON: " + payload);
        }

        return response;
    }

    private static WsPayloadResponse getResponse(String action, JSONObject json) {
        WsPayloadResponse response = null;
        // Matching ignores case, so "AUTH" and "Play" are accepted; any other action returns null.
        if ("auth".equalsIgnoreCase(action)) {
            response = new WsPayloadResponseAuth(action, json);
        } else if ("play".equalsIgnoreCase(action)) {
            response = new WsPayloadStatusIn(action, json);
        }
        return response;
    }

    private static WsPayloadResponse getResponse(String action, String status, JSONObject json) {
        return new WsPayloadStatusIn(action, json);
    }
}
