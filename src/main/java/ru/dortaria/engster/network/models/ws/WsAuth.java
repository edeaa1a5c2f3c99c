/*
 * Builds the "auth" payload. It picks an identifier for the current user and draws a random
 * number, then sends both along with a session value derived from the two of them and a fixed
 * suffix.
 */
package ru.dortaria.engster.network.models.ws;

import android.text.TextUtils;

import java.util.Random;

import org.json.JSONException;

import ru.dortaria.engster.remote.models.base.WsPayload;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class WsAuth extends WsPayload{

    public WsAuth() {
        super("auth");
    }

    @Override
    protected void appendParams() throws JSONException{
        // Stays empty when no user is stored. Otherwise the phone is used, falling back to
        // anonymousId when the phone is null or empty.
        String msisdn ="";
        if(UserController.hasUser()){
            String phone = UserController.getInstance().getUser().phone;
            String anonymousId = UserController.getInstance().getUser().anonymousId;
            if(TextUtils.isEmpty(phone)){
                msisdn = anonymousId;
            }else{
                msisdn = phone;
            }
        }
        int rand = new Random().nextInt(Integer.MAX_VALUE);

        getJson().put("msisdn", msisdn);
        getJson().put("rand", rand);
        getJson().put("connection", 200);
        // The hashed string is rand, msisdn and "auth" concatenated in that order. For example,
        // rand 42 with msisdn "u1" passes "42u1auth" to Utils.md5.
        getJson().put("session", Utils.md5(String.valueOf(rand)+msisdn+"auth"));
    }
}
