/*
 * POSTs to "subs" with a single action field whose value is passed in, such as the SUBSCRIBE or
 * UNSUBSCRIBE constants. The action is kept so it can be read back after the call.
 */
package ru.dortaria.engster.remote.models;

import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class SubscribeUser extends BasePostRequest {

    private static final String METHOD = "subs";

    public static final String ACTION = "action";
    public static final String SUBSCRIBE = "subscribe";
    public static final String UNSUBSCRIBE = "unsubscribe";
    private final String action;

    public SubscribeUser(String action) {
        super(METHOD, 330, 335, 340);
        this.action = action;
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        // The action is sent exactly as given and is not checked against the two constants.
        builder.putParametr(ACTION, action);
    }

    public String getAction() {
        return action;
    }
}
