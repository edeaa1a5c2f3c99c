/*
 * Each getter joins its prefix with the language code into a resource name, looks that string up
 * by name in the app's package at runtime, and returns its text.
 */
package ru.dortaria.engster.utils;

import android.content.Context;

import ru.dortaria.engster.logic.Lang;

/**
 * Texts of the paid SMS service of each language, from the strings named
 * service_name_<code>, service_number_<code> and service_stop_number_<code>.
 */
public class LangUtils {

    public static String serviceName(Context context, Lang lang) {
        return langString(context, "service_name_", lang);
    }

    public static String serviceNumber(Context context, Lang lang) {
        return langString(context, "service_number_", lang);
    }

    public static String serviceStopNumber(Context context, Lang lang) {
        return langString(context, "service_stop_number_", lang);
    }

    private static String langString(Context context, String prefix, Lang lang) {
        // Example: a language with code "en" looks up service_name_en. A missing string gives id 0
        // here, and getString then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(prefix + lang.getCode(), "string", context.getPackageName());
        return context.getString(id);
    }
}
