/*
 * Base for request models sent as POST, shaped like the GET base: the codes go to BaseRequest, a
 * needCommon flag starts true and only subclasses may turn it off, and each subclass adds its own
 * parameters to a RequestBuilder.
 */
package ru.dortaria.engster.remote.models.base;

import ru.dortaria.engster.remote.RequestBuilder;

public abstract class BasePostRequest extends BaseRequest {

    private boolean needCommon = true;

    public BasePostRequest(String method, int requestCode, int responseCode) {
        super(method, requestCode, responseCode);
    }

    public BasePostRequest(String method, int requestCode, int responseCode, int errorCode) {
        super(method, requestCode, responseCode, errorCode);
    }

    public boolean isNeedCommon() {
        return needCommon;
    }

    protected void setNeedCommon(boolean needCommon) {
        this.needCommon = needCommon;
    }

    public abstract void appendBuilderParams(RequestBuilder builder);
}
