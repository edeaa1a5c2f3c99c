/*
 * Posts a phone number with a confirmation code and, on status ok, replaces the stored user with a
 * subscribed one before loading the user's stats and then languages. Each follow-up is queued, and
 * its result is read from getCachedResponse after parseSyncResponse. A missing or non-ok result
 * sets this response to fail, with a description from its own error code. Stats are attached when
 * they are ok, and languages are loaded only after stats succeed.
 */
package ru.dortaria.engster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.network.models.CodeRecover;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.network.models.GetUserStats;
import ru.dortaria.engster.utils.ErrorUtils;
import ru.dortaria.engster.utils.UserController;

/**
 * Confirms the account with a code. On success the stored user is replaced
 * and their stats and languages are loaded.
 */
public class CodeRecoverRequest extends GsonRequest<CodeRecover> {

    private final String code;
    private final String phone;

    public CodeRecoverRequest(String phone, String code, Response.Listener<CodeRecover> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_RECOVER_CODE, CodeRecover.class, true, listener, errorListener);
        this.code = code;
        this.phone = phone;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // Both values are sent as given, with no empty check.
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }

    @Override
    protected void onPostParse(CodeRecover response) {
        super.onPostParse(response);

        // The phone is copied onto the response before the status check, so it is present on
        // failures too; the new user below takes it from here.
        response.setPhone(phone);
        if(!"ok".equals(response.getStatus())){
            response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
        } else {
            // replace the stored user
            User user = UserController.getInstance().getUser();
            User oldUser = user;
            User newUser = new User();
            newUser.remote_id = oldUser.remote_id;
            newUser.phone = response.getPhone();
            // The anonymous id slot receives the response's user id.
            newUser.anonymousId = response.getUserId();
            newUser.isSubscribed = true;
            UserController.getInstance().setUser(newUser);

            RequestFuture<GetUserStats> userStatsFuture = RequestFuture.newFuture();

            GetUserStatsRequest userStatsRequest = new GetUserStatsRequest(userStatsFuture, userStatsFuture);
            VolleyNetworkManager.getInstance().addRequest(userStatsRequest);

            // Its parsed result is read from getCachedResponse right after this call.
            parseSyncResponse(userStatsRequest);

            GetUserStats getUserStats = userStatsRequest.getCachedResponse();
            if (getUserStats == null || !"ok".equals(getUserStats.getStatus())) {
                response.setStatus("fail");
                // The description uses this response's error code, not the stats one.
                response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
            } else {
                response.setGetUserStats(getUserStats);
                //then get langs
                RequestFuture<GetUserLangs> userLangsFuture = RequestFuture.newFuture();
                // Create new request
                GetUserLangsRequest userLangsRequest = new GetUserLangsRequest(userLangsFuture, userLangsFuture);

                VolleyNetworkManager.getInstance().addRequest(userLangsRequest);

                parseSyncResponse(userLangsRequest);

                GetUserLangs getUserLangs = userLangsRequest.getCachedResponse();
                // A failed language load marks the response failed even though the stats are
                // already attached.
                if (getUserLangs == null || !"ok".equals(getUserLangs.getStatus())) {
                    response.setStatus("fail");
                    response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
                } else {
                    GetUserLangs.LangState langsState = getUserLangs.getLangs();
                    response.setLangState(langsState);
                }
            }
        }
    }
}
