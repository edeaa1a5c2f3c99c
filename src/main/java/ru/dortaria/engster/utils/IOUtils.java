/*
 * Closes streams and writers where a failed close must not escape, as in the finally block of
 * FileUtils.write.
 */
package ru.dortaria.engster.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Null-safe; an IOException on close is ignored.
     */
    public static void silentClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
