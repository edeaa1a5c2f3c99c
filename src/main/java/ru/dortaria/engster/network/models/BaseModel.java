package ru.dortaria.engster.network.models;

/**
 * Fields every server reply carries: "status" ("ok" or "fail"), "errorCode" and "errorDesc".
 * The success callback is local; GsonRequest hands the request's callback on in it.
 */
public class BaseModel {

    private String status;
    private int errorCode;
    private String errorDesc;
    private transient Runnable modelSuccessCallback;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public Runnable getModelSuccessCallback() {
        return modelSuccessCallback;
    }

    public void setModelSuccessCallback(Runnable modelSuccessCallback) {
        this.modelSuccessCallback = modelSuccessCallback;
    }
}
