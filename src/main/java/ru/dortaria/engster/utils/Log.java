/*
 * Forwards each call to android.util.Log at the same level; release builds drop the message, but
 * callers such as L still build the string first.
 */
package ru.dortaria.engster.utils;

import ru.dortaria.engster.BuildConfig;

/**
 * android.util.Log that writes only in debug builds.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.i(tag, msg);
    }
}
