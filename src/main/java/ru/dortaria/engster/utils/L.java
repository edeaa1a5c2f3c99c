package ru.dortaria.engster.utils;

/**
 * Short debug logger: the parts are joined into one message under a fixed tag.
 */
public class L {

    private static final String TAG = "L";
    private static final String WS_LOG_FILE = "ws_logs.txt";

    public static void d(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void e(Object... parts) {
        Log.e(TAG, join(parts));
    }

    public static void logWsToFile(String msg) {
        FileUtils.write(msg, WS_LOG_FILE);
    }

    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
