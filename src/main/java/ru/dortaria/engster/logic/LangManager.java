/*
 * Singleton that owns the five learnable languages, restores each one's enabled flag from Settings
 * when constructed, and writes every change back. Lookups use a TreeMap keyed by code, so getLangs
 * and the fallback search in getLastUsedLang walk languages in sorted code order, not insertion
 * order. Enabling a language on the user's action stores a timestamp. syncLangStates uses that
 * timestamp to keep such a language enabled for two hours even when the server reports it
 * disabled. The code constants and the instance are built during class initialization, which needs
 * App.instance.
 */
package ru.dortaria.engster.logic;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.L;
import ru.dortaria.engster.utils.Settings;

public class LangManager {

    /**
     * These resolve at class load, so the class must not be touched before App.onCreate sets
     * App.instance; RU is not among the managed languages.
     */
    public static final String RU = App.instance.getString(R.string.langCodeRU);
    public static final String EN = App.instance.getString(R.string.langCodeEN);
    public static final String ES = App.instance.getString(R.string.langCodeES);
    public static final String IT = App.instance.getString(R.string.langCodeIT);
    public static final String DE = App.instance.getString(R.string.langCodeDE);
    public static final String FR = App.instance.getString(R.string.langCodeFR);

    private static final LangManager instance = new LangManager();
    /**
     * 7,200,000 ms is two hours.
     */
    private static final long LANG_ENABLE_TIMEOUT = 7200000;

    /**
     * Format patterns take a language code, so code c gives the key lang_enabled_c.
     */
    private static final String PREF_LANG_ENABLED = "lang_enabled_%s";
    private static final String PREF_LANG_ENABLED_TIME = "lang_enabled_time_%s";
    private static final String PREF_LAST_USED = "last_used_lang";

    private List<Lang> langs = new ArrayList<>();
    private Map<String, Lang> langCodeMap = new TreeMap<>();

    protected LangManager(){
        langs.add(new Lang(R.drawable.ltc_flag_en, R.string.langCodeEN, R.string.langEN, R.string.lang_en_genitive));
        langs.add(new Lang(R.drawable.ltc_flag_es, R.string.langCodeES, R.string.langES, R.string.lang_es_genitive));
        langs.add(new Lang(R.drawable.ltc_flag_it, R.string.langCodeIT, R.string.langIT, R.string.lang_it_genitive));
        langs.add(new Lang(R.drawable.ltc_flag_de, R.string.langCodeDE, R.string.langDE, R.string.lang_de_genitive));
        langs.add(new Lang(R.drawable.ltc_flag_fr, R.string.langCodeFR, R.string.langFR, R.string.lang_fr_genitive));

        for (Lang lang : langs){

            String pref = String.format(PREF_LANG_ENABLED, lang.getCode());
            boolean isEnabled = Settings.getInstance().getBoolean(pref);
            lang.setEnabled(isEnabled);

            langCodeMap.put(lang.getCode(), lang);
        }
    }

    public static LangManager getInstance(){
        return instance;
    }

    public boolean hasEnabledLangs(){
        for (Lang lang : langs){
            if(lang.isEnabled()){
                return true;
            }
        }
        return false;
    }

    public boolean hasNotEnabledLangs(){
        for (Lang lang : langs){
            if(!lang.isEnabled()){
                return true;
            }
        }
        return false;
    }

    public Lang getLang(String code){
        // Only this method and isLangEnabled lowercase the code; the others look up the code
        // exactly as given.
        return langCodeMap.get(code.toLowerCase(Locale.getDefault()));
    }

    public Lang[] getLangs(){
        // The array holds every mapped language in sorted code order.
        Lang[] list = new Lang[langCodeMap.size()];
        Iterator<Lang> iterator = langCodeMap.values().iterator();
        int i = 0;
        while (iterator.hasNext()){
            list[i] = iterator.next();
            i++;
        }
        return list;
    }

    public void setLastUsedLang(String code){
        Settings.getInstance().put(PREF_LAST_USED, code);
    }

    /**
     * Falls back in steps: the stored code if it names an enabled language, otherwise the first
     * enabled one in sorted code order, otherwise English even if English is disabled.
     */
    public Lang getLastUsedLang(){
        String code = Settings.getInstance().getString(PREF_LAST_USED);
        Lang lang = null;
        if(!TextUtils.isEmpty(code)){
            lang = langCodeMap.get(code);
        }
        if(lang == null || !lang.isEnabled()){
            lang = null;
            for (Lang item : langCodeMap.values()){
                if(item.isEnabled()){
                    lang = item;
                    break;
                }
            }
            if(lang == null){
                // no enabled language, fall back to English
                lang = langCodeMap.get(EN);
            }
        }
        return lang;
    }

    public Lang toggleLangEnabled(String code){
        Lang lang = langCodeMap.get(code);
        if(lang != null){
            boolean prevState = lang.isEnabled();
            // Passing true marks this as the user's action, so enabling through a toggle starts
            // the two-hour timer; an unknown code changes nothing and returns null.
            updateLangEnabled(code, !prevState, true);
        }
        return lang;
    }

    public void updateLangEnabled(String code, boolean isEnabled){
        updateLangEnabled(code, isEnabled, false);
    }

    /**
     * Only a user-driven enable stores a timestamp; enabling from sync and every disable clear it.
     * The enabled flag is persisted in each case.
     */
    public void updateLangEnabled(String code, boolean isEnabled, boolean isUserLangEnabled){
        Lang lang = langCodeMap.get(code);
        if(lang != null){
            lang.setEnabled(isEnabled);
            if(isEnabled){
                // start measure enable time
                if(isUserLangEnabled){
                    Settings.getInstance().put(String.format(PREF_LANG_ENABLED_TIME, lang.getCode()), System.currentTimeMillis());
                }else {
                    // clear timer
                    Settings.getInstance().clear(String.format(PREF_LANG_ENABLED_TIME, lang.getCode()));
                }
            }else {
                // clear timer
                Settings.getInstance().clear(String.format(PREF_LANG_ENABLED_TIME, lang.getCode()));
            }
            Settings.getInstance().put(String.format(PREF_LANG_ENABLED, lang.getCode()), isEnabled);
        }
    }

    public boolean isLangEnabled(String code){
        Lang lang = langCodeMap.get(code.toLowerCase());
        if(lang != null){
            return lang.isEnabled();
        }
        return false;
    }

    private long getLangEnableTime(String code){
        return Settings.getInstance().getLong(String.format(PREF_LANG_ENABLED_TIME, code));
    }

    /**
     * Server-reported states are applied per language, and binarySearch requires freeCodes sorted
     * ascending. A disabled free language is switched off at once. A disabled non-free language
     * that is enabled locally stays on until more than two hours have passed since the user
     * enabled it: enabled at time T, a sync at T+1h keeps it and one at T+3h turns it off. An
     * enabled state goes through updateLangEnabled without the user flag, which clears any timer.
     */
    public void syncLangStates(List<Lang.State> langs, String[] paidCodes, String[] freeCodes){
        for (Lang.State state : langs){
            String langCode = state.langCode;
            boolean isEnabled = state.isEnabled;

            Lang lang = getLang(langCode);

            int position = Arrays.binarySearch(freeCodes, langCode);

            if(!isEnabled && position >= 0){
                if(lang.isEnabled()){
                    // disable lang
                    updateLangEnabled(langCode, false);
                }
            }else if(!isEnabled && position < 0){
                if(lang.isEnabled()){
                    // check time is over
                    long timeValue = getLangEnableTime(langCode);
                    if(System.currentTimeMillis() - timeValue > LANG_ENABLE_TIMEOUT){
                        // disable lang
                        updateLangEnabled(langCode, false);
                    }else {
                        L.d(String.format("Can't update %s subscribe state - timeout not exceed", langCode));
                    }
                }
            }else {
                updateLangEnabled(langCode, isEnabled);
            }
        }
    }
}
