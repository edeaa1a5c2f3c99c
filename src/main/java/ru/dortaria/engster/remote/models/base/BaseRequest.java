/*
 * Common state of request models: a method name and three codes fixed at construction, plus a
 * status and an error filled in when a JSON reply is parsed.
 */
package ru.dortaria.engster.remote.models.base;

import org.json.JSONObject;

import ru.dortaria.engster.remote.models.Error;

public class BaseRequest {

    private final int requestCode;
    private final int responseCode;
    private final String method;
    private final int errorCode;
    private Error error;
    private String status;

    public BaseRequest(String method, int requestCode, int responseCode, int errorCode) {
        this.requestCode = requestCode;
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.method = method;
    }

    public BaseRequest(String method, int requestCode, int responseCode) {
        this(method, requestCode, responseCode, 50);
    }


    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * optString gives a string, not null, for a missing key, so the equals check cannot throw;
     * only an exact, case-sensitive "fail" builds an Error from the whole reply, and otherwise any
     * earlier error stays as it was.
     */
    public void parseFromJson(JSONObject json){
        status = json.optString("status");
        if(status.equals("fail")){
            error = new Error(json);
        }
    }

    /**
     * Null until parseFromJson has run.
     */
    public String getStatus() {
        return status;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMethod() {
        return method;
    }
}
