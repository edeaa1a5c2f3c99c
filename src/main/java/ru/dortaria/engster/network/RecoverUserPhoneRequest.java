/*
 * Builds a POST to NetworkManager.URL_RECOVER_PHONE that adds the phone to the parameters from
 * GsonRequest and, after parsing, writes an error text into replies whose status is not ok.
 */
package ru.dortaria.engster.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.RecoverUserPhone;
import ru.dortaria.engster.utils.ErrorUtils;

/**
 * Asks the server to send a confirmation code to the phone (digits, country code included).
 */
public class RecoverUserPhoneRequest extends GsonRequest<RecoverUserPhone> {

    private final String phone;

    public RecoverUserPhoneRequest(String phone, Response.Listener<RecoverUserPhone> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_RECOVER_PHONE, RecoverUserPhone.class, true, listener, errorListener);
        this.phone = phone;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Adds to the base parameters instead of replacing them, so whatever GsonRequest supplies
        // is sent along with the phone.
        Map<String, String> params = super.getParams();
        params.put("phone", phone);
        return params;
    }

    @Override
    protected void onPostParse(RecoverUserPhone response) {
        super.onPostParse(response);
        // Any status other than "ok", including a missing one, gets its description from
        // ErrorUtils, looked up by the numeric error code.
        if (!"ok".equals(response.getStatus())) {
            response.setErrorDesc(ErrorUtils.getCodeDescription(response.getErrorCode()));
        }
    }
}
