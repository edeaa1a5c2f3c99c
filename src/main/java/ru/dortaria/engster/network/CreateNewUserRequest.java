/*
 * Posts a request to create a user and, when the status is ok, stores a new local user with the
 * returned remote and anonymous ids.
 */
package ru.dortaria.engster.network;

import com.android.volley.Response;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.network.models.CreateUser;
import ru.dortaria.engster.utils.UserController;

public class CreateNewUserRequest extends GsonRequest<CreateUser> {

    /**
     * @param listener      to handle successful response from server
     * @param errorListener to handle error response from server
     */
    public CreateNewUserRequest(Response.Listener<CreateUser> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_CREATE_NEW_USER, CreateUser.class, true, listener, errorListener);
    }

    @Override
    protected void onPostParse(CreateUser response) {
        super.onPostParse(response);
        // On any other status nothing is stored; phone and subscription are not set here.
        if ("ok".equals(response.getStatus())) {
            User user = new User();
            user.remote_id = response.getUserId();
            user.anonymousId = response.getAnonymousId();
            UserController.getInstance().setUser(user);
        }
    }
}
