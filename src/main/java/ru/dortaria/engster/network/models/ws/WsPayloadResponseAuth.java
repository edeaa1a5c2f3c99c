/*
 * Parses an incoming response by scanning its users object for the entry whose key equals the
 * current user's remote_id as a string. That entry is wrapped in a DuelProfile, which
 * getUserProfile returns.
 */
package ru.dortaria.engster.network.models.ws;

import java.util.Iterator;

import org.json.JSONObject;

import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.remote.models.base.WsPayloadResponse;
import ru.dortaria.engster.utils.UserController;

public class WsPayloadResponseAuth extends WsPayloadResponse {

    private DuelProfile userProfile;

    public WsPayloadResponseAuth(String action, JSONObject json) {
        super(action, json);
    }

    @Override
    protected void createFromJson(JSONObject json) {
        // A user must already be stored in UserController, because remote_id is read from it
        // directly.
        final User currentUser = UserController.getInstance().getUser();
        final String currentUserId = String.valueOf(currentUser.remote_id);
        JSONObject users = json.optJSONObject("users");
        if(users != null){
            Iterator<String> keys = users.keys();
            while(keys.hasNext()){
                String userId = keys.next();
                // Keys are compared as strings, so remote_id 15 matches key "15". Other users are
                // skipped, and if no key matches, userProfile stays null.
                if(userId.equals(currentUserId)){
                    userProfile = new DuelProfile(userId, users.optJSONObject(userId));
                }
            }

        }
    }

    public DuelProfile getUserProfile() {
        return userProfile;
    }
}
