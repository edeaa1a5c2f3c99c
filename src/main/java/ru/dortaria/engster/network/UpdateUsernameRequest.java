/*
 * Saves a new username for the current profile by POST and parses the reply as a DuelProfilesList.
 */
package ru.dortaria.engster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.utils.UserController;

public class UpdateUsernameRequest extends GsonRequest<DuelProfilesList> {

    private final String username;

    public UpdateUsernameRequest(String username, Response.Listener<DuelProfilesList> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_UPDATE_USERNAME, DuelProfilesList.class, true, listener, errorListener);
        this.username = username;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The user id is read from the profile held by UserController when the body is built, not
        // when the request is created. It is sent alongside the common session parameters.
        Map<String, String> params = super.getParams();
        params.put("userId", UserController.getInstance().getProfile().getUserId());
        params.put("username", username);
        return params;
    }
}
