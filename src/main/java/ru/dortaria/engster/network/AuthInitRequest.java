/*
 * Posts the auth-init request. When the answer names a phone number with status ok, it stores a
 * new subscribed user and then loads the user's stats and languages one after another on the same
 * thread. Each follow-up request is queued and its result is taken from getCachedResponse. A
 * missing or failed result turns the whole auth response into status fail with an error
 * description. Only when both succeed are their own onPostParse steps run, stats first.
 */
package ru.dortaria.engster.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.network.models.AuthInit;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.network.models.GetUserStats;
import ru.dortaria.engster.utils.ErrorUtils;
import ru.dortaria.engster.utils.UserController;

/**
 * Starts authorization. When the response carries a phone number and status "ok",
 * the user is stored and their stats and languages are loaded synchronously.
 */
public class AuthInitRequest extends GsonRequest<AuthInit> {

    private final String anonymousId;

    /**
     * @param anonymousId    user access key
     * @param listener       to handle successful response from server
     * @param errorListener  to handle error response from server
     */
    public AuthInitRequest(String anonymousId,
                           Response.Listener<AuthInit> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_AUTH_INIT, AuthInit.class, true, listener, errorListener);
        this.anonymousId = anonymousId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // The token is sent only when an anonymous id is present; on and off always go out as
        // empty values.
        if (!TextUtils.isEmpty(anonymousId)) {
            params.put("token", anonymousId);
        }
        params.put("on", "");
        params.put("off", "");
        return params;
    }

    @Override
    protected void onPostParse(AuthInit response) {
        super.onPostParse(response);
        //Do UserLangsStatRequest in current thread
        if (!TextUtils.isEmpty(response.getMsisdn())) {
            if (!"ok".equals(response.getStatus())) {
                response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
            } else {
                // save user data locally
                User user = new User();
                user.remote_id = response.getUserId();
                user.phone = response.getMsisdn();
                user.anonymousId = response.getAnonymousId();
                user.isSubscribed = true;
                UserController.getInstance().setUser(user);
                RequestFuture<GetUserStats> userStatsFuture = RequestFuture.newFuture();

                GetUserStatsRequest userStatsRequest = new GetUserStatsRequest(userStatsFuture, userStatsFuture);
                // The request is marked sync, and after parseSyncResponse its parsed result is
                // read from getCachedResponse.
                userStatsRequest.setSync(true);
                VolleyNetworkManager.getInstance().addRequest(userStatsRequest);

                parseSyncResponse(userStatsRequest);

                GetUserStats getUserStats = userStatsRequest.getCachedResponse();
                if (getUserStats == null || !"ok".equals(getUserStats.getStatus())) {
                    response.setStatus("fail");
                    // The description comes from the auth response's own error code, not from the
                    // stats response.
                    response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
                } else {
                    response.setGetUserStats(getUserStats);
                    //then get langs
                    RequestFuture<GetUserLangs> userLangsFuture = RequestFuture.newFuture();
                    // Create new request
                    GetUserLangsRequest userLangsRequest = new GetUserLangsRequest(userLangsFuture, userLangsFuture);
                    userLangsRequest.setSync(true);

                    VolleyNetworkManager.getInstance().addRequest(userLangsRequest);

                    parseSyncResponse(userLangsRequest);

                    GetUserLangs getUserLangs = userLangsRequest.getCachedResponse();
                    if (getUserLangs == null || !"ok".equals(getUserLangs.getStatus())) {
                        response.setStatus("fail");
                        // Same failure handling as for stats: status fail, with a description from
                        // the auth error code.
                        response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
                    } else {
                        GetUserLangs.LangState langsState = getUserLangs.getLangs();
                        response.setLangState(langsState);
                        // The sub-requests' post-parse steps run only here, after both results are
                        // ok, with stats before languages.
                        userStatsRequest.onPostParse(userStatsRequest.getCachedResponse());
                        userLangsRequest.onPostParse(userLangsRequest.getCachedResponse());
                    }
                }
            }
        }
    }
}
