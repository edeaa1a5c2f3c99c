package ru.dortaria.engster.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;

public class ErrorUtils {

    /**
     * The text shown for a server error code. Code 0 is the client's own "no connection"; codes
     * without a text of their own get a general one. Safe on any thread.
     */
    public static String getCodeDescription(int code) {
        int textId;
        switch (code) {
            case 0:
                textId = R.string.error_code_0;
                break;
            case 121:
                textId = R.string.error_code_121;
                break;
            default:
                textId = R.string.error_code_unknown;
        }
        return App.instance.getString(textId);
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
