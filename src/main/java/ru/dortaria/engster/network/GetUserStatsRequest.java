/*
 * Requests the user's statistics with a GET to the user URL, sending only the common session query
 * parameters, and parses the reply into GetUserStats.
 */
package ru.dortaria.engster.network;

import com.android.volley.Response;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.GetUserStats;

public class GetUserStatsRequest extends GsonRequest<GetUserStats> {

    public GetUserStatsRequest(Response.Listener<GetUserStats> listener, Response.ErrorListener errorListener) {
        super(Method.GET, NetworkManager.URL_REQUEST_USER, GetUserStats.class, true, listener, errorListener);

    }

}
