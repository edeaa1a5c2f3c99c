package ru.dortaria.engster.utils;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import ru.dortaria.engster.logic.App;

public class TypefaceUtils {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * name is the path of the font in the assets, e.g. "fonts/OfficinaSerifBookC.otf". Each font
     * is loaded once. A null name gives null, so callers keep their default typeface.
     */
    public static synchronized Typeface loadTypeface(String name) {
        if (name == null) return null;
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(App.instance.getAssets(), name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
