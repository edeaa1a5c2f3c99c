/*
 * Carries request, response and error codes for a group of requests, plus an error that can be set
 * later; unlike BaseRequest it has no method name, status or JSON parsing, and the two classes are
 * unrelated by inheritance.
 */
package ru.dortaria.engster.remote.models.base;

import ru.dortaria.engster.remote.models.Error;

public class BaseRequestCollection {
    private final int requestCode;
    private final int responseCode;
    private final int errorCode;
    private Error error;

    public BaseRequestCollection(int requestCode, int responseCode, int errorCode) {
        this.requestCode = requestCode;
        this.responseCode = responseCode;
        this.errorCode = errorCode;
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

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
