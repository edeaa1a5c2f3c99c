/*
 * Base for request models sent as GET: it passes the method name and codes to BaseRequest, keeps a
 * needCommon flag that starts true and that only subclasses may change, and leaves each subclass
 * to add its own parameters to a RequestBuilder.
 */
package ru.dortaria.engster.remote.models.base;

import ru.dortaria.engster.remote.RequestBuilder;

public abstract class BaseGetRequest extends BaseRequest{

    private boolean needCommon = true;

    public BaseGetRequest(String method, int requestCode, int responseCode) {
        super(method, requestCode, responseCode);
    }

    public BaseGetRequest(String method, int requestCode, int responseCode, int errorCode) {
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
