/*
 * Sends the push token in a POST to NetworkManager.URL_SET_TOKEN and hands the reply, parsed as
 * SetGcmToken, to the listener.
 */
package ru.dortaria.engster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.SetGcmToken;

/**
 * Registers the push token of this device for the user.
 */
public class SendGcmTokenRequest extends GsonRequest<SetGcmToken> {

    private final String token;

    public SendGcmTokenRequest(String token, Response.Listener<SetGcmToken> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_SET_TOKEN, SetGcmToken.class, true, listener, errorListener);
        this.token = token;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Keeps whatever GsonRequest puts in the map and adds the token under the key "token".
        Map<String, String> params = super.getParams();
        params.put("token", token);
        return params;
    }
}
