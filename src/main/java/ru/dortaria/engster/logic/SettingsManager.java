/*
 * Holds the app's settings as public fields and copies them to and from the Android
 * SharedPreferences assigned to preferences, which must be set before loadSettings or saveSettings
 * is called. Language on/off flags live in a separate map that is seeded with defaults, overlaid
 * from stored keys, and written back only when marked changed.
 */
package ru.dortaria.engster.logic;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SettingsManager {

	
	public SharedPreferences preferences = null;

	
	public String twcBuffer = "";
	public boolean widgetEnabled = true;
	public boolean welcomed = false;
	@Deprecated public String langDirection = "EN";
	public String googlePushID = null;
	

	static final String[] allLangs = {
		"EN",
		"ES",
		"IT",
		"DE",
		"FR"
	};
	
	
	public SettingsManager() {}
	
	
	/**
	 * Each field keeps its in-code default when its key is absent; languages are reset to defaults
	 * first so stored values only override them.
	 */
	public void loadSettings() {
		initLangs();		
		loadLangs();
		
		if (preferences.contains("twcBuffer")) {
			twcBuffer = preferences.getString("twcBuffer", "");
		}
		if (preferences.contains("widgetEnabled")) {
			widgetEnabled = preferences.getBoolean("widgetEnabled", true);
		}
		if (preferences.contains("welcomed")) {
			welcomed = preferences.getBoolean("welcomed", false);
		}
		if (preferences.contains("langDirection")) {
			langDirection = preferences.getString("langDirection", "EN");
		}
		if (preferences.contains("googlePushID")) {
			googlePushID = preferences.getString("googlePushID", null);
		}
	}
	
	public void saveSettings() {
		saveLangs();
		
		SharedPreferences.Editor pEditor = preferences.edit();
		pEditor.putString("twcBuffer", (twcBuffer != null) ? twcBuffer : "");
		pEditor.putBoolean("widgetEnabled", widgetEnabled);
		pEditor.putBoolean("welcomed", welcomed);
		pEditor.putString("langDirection", langDirection);
		
		// An empty or null push id removes the stored key instead of saving an empty string.
		if (googlePushID != null && googlePushID.length() != 0) {
			pEditor.putString("googlePushID", googlePushID);
		} else {
			pEditor.remove("googlePushID");
		}
		
		pEditor.commit();
	}
	
	
	//langs state
	final Map<String, Boolean> langs = new HashMap<String, Boolean>(10);
	
	
	/**
	 * Dirty flag for langs; initLangs and setLangState set it, loadLangs and a successful
	 * saveLangs clear it.
	 */
	boolean langsStateChanged = true;
	
	
	/**
	 * Defaults pair allLangs with the boolean array by index: EN on, ES, IT, DE and FR off.
	 */
	protected void initLangs() {
		String[] arrayStr = allLangs;
		Boolean[] arrayBool = {true, false, false, false, false};
		
		for (int i = 0; i < arrayStr.length && i < arrayBool.length; i++) {
			langs.put(arrayStr[i], arrayBool[i]);
		}
		langsStateChanged = true;
	}
	
	
	public void breakLangs() {
		langs.clear();
		initLangs();
	}
	
	
	public void setLangState(String key, boolean state) {
		langs.put(key, state);
		langsStateChanged = true;
	}
	
	
	@Deprecated public boolean isLangEnabled(String key) {
		Boolean val = langs.get(key);
		if (val != null) {
			return val;
		} else {
			return false;
		}
	}
	
	/**
	 * Stored keys are "LangEnabled" plus the code, e.g. "LangEnabledDE"; only codes already in
	 * langs are read, so unknown stored codes are ignored.
	 */
	public void loadLangs() {
		String prefix = "LangEnabled";
		for (String key : langs.keySet()) {
			if (preferences.contains(prefix+key)) {
				langs.put(key, preferences.getBoolean(prefix+key, false));
			}
		}
		
		langsStateChanged = false;
	}
	
	
	/**
	 * Skips all writes when nothing changed since the last load or save.
	 */
	public void saveLangs() {
		if (langsStateChanged) {
			SharedPreferences.Editor editor = preferences.edit();
			String prefix = "LangEnabled";
			for (String key : langs.keySet()) {
				editor.putBoolean(prefix+key, langs.get(key));
			}
			editor.commit();
			
			langsStateChanged = false;
		}
	}

	
	public String getTwcBuffer() {
		return twcBuffer;
	}
	
	
}
