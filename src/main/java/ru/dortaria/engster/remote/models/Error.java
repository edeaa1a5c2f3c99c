/*
 * Holds an error's code, name and description, built either from a server JSON error object or
 * from a local exception.
 */
package ru.dortaria.engster.remote.models;

import org.json.JSONObject;

import ru.dortaria.engster.utils.ErrorUtils;

public class Error {

    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_NAME = "errorName";
    public static final String ERROR_DESC = "errorDesc";

    private final int code;
    private final String desc;
    private final String name;

    /**
     * Keys that are missing fall back to the org.json opt defaults: 0 for the code and empty text
     * for the strings.
     */
    public Error(JSONObject object) {
        code = object.optInt(ERROR_CODE);
        desc = object.optString(ERROR_DESC);
        name = object.optString(ERROR_NAME);
    }

    /**
     * Code -1 marks an error that came from an exception. The name is the exception message, which
     * can be null, and desc is the stack trace text.
     */
    public Error(Exception exc) {
        code = -1;
        desc = ErrorUtils.stackTraceToString(exc);
        name = exc.getMessage();
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }
}
