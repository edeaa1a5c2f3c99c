package ru.dortaria.engster.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import ru.dortaria.engster.logic.App;

/**
 * Debug log files in the app's private files directory, written only while
 * App.isFileLogEnabled is set. Called from any thread; never throws.
 */
public class FileUtils {

    private static final String DEFAULT_FILE_NAME = "logs.txt";

    public static void write(String line) {
        write(line, DEFAULT_FILE_NAME);
    }

    /**
     * The title, then one line per entry; lines may be null.
     */
    public static void write(String title, List<String> lines) {
        StringBuilder builder = new StringBuilder(String.valueOf(title));
        if (lines != null) {
            for (String line : lines) {
                builder.append('\n').append(line);
            }
        }
        write(builder.toString());
    }

    public static synchronized void write(String line, String fileName) {
        if (!App.isFileLogEnabled) return;
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(App.instance.getFilesDir(), fileName), true);
            writer.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
        } finally {
            IOUtils.silentClose(writer);
        }
    }
}
