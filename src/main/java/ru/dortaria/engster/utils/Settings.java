package ru.dortaria.engster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.dortaria.engster.logic.App;

/**
 * The app's key/value store over the default SharedPreferences. Getters without a default give
 * false, 0 or null for a missing key; reading a key stored with another type throws
 * ClassCastException, as SharedPreferences does.
 */
public class Settings {

    private static Settings instance;

    private final SharedPreferences preferences;

    protected Settings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Built from App.instance on first use, so App.onCreate must have run.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings(App.instance);
        }
        return instance;
    }

    public boolean has(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void put(String key, boolean value) {
        save(getEditor().putBoolean(key, value));
    }

    public void put(String key, int value) {
        save(getEditor().putInt(key, value));
    }

    public void put(String key, long value) {
        save(getEditor().putLong(key, value));
    }

    public void put(String key, String value) {
        save(getEditor().putString(key, value));
    }

    /**
     * Removes one key.
     */
    public void clear(String key) {
        save(getEditor().remove(key));
    }

    /**
     * For several changes at once; hand the editor to save when done.
     */
    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
