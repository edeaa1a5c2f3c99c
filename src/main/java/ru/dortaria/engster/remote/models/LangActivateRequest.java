/*
 * POSTs to "lang" to switch languages on or off, sending the codes to enable and the codes to
 * disable as comma-separated lists. When the response arrives, it first records whether
 * LangManager currently has no enabled language, and then applies the server's per-language flags
 * to LangManager. The three constructors differ only in how they build the two code arrays.
 */
package ru.dortaria.engster.remote.models;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class LangActivateRequest extends BasePostRequest {

    private static final String METHOD = "lang";

    private static final String ON = "on";
    private static final String OFF = "off";

    /**
     * Either array may be null when passed to the array constructor; null or empty arrays are left
     * out of the request.
     */
    private String[] langsOn;
    private String[] langsOff;
    private boolean isUserUnsubscribed = false;

    /**
     * Splits the languages by their current enabled flag and trims each array to the length it
     * actually uses. For example, en (on), de (off) and fr (on) give on = {en, fr} and off = {de}.
     */
    @Deprecated
    public LangActivateRequest(List<Lang> langs) {
        super(METHOD, 160, 165, 170);
        String[] langOnTemp = new String[langs.size()];
        String[] langOffTemp = new String[langs.size()];

        int iOn = 0, iOff = 0;
        for (Lang lang : langs) {
            if (lang.isEnabled()) {
                langOnTemp[iOn] = lang.getCode();
                iOn++;
            } else {
                langOffTemp[iOff] = lang.getCode();
                iOff++;
            }
        }
        // The temporary arrays are sized for the case where every language lands on one side, so
        // the copies cut them down to the counts actually filled.
        langsOn = new String[iOn];
        langsOff = new String[iOff];
        System.arraycopy(langOnTemp, 0, langsOn, 0, langsOn.length);
        System.arraycopy(langOffTemp, 0, langsOff, 0, langsOff.length);
    }

    /**
     * The single language goes into the array that matches its flag, and the other array is empty.
     */
    public LangActivateRequest(Lang lang) {
        super(METHOD, 160, 165, 170);
        if (lang.isEnabled()) {
            langsOn = new String[]{lang.getCode()};
            langsOff = new String[0];
        } else {
            langsOff = new String[]{lang.getCode()};
            langsOn = new String[0];
        }
    }

    /**
     * Stores the arrays as given, without copying them.
     */
    public LangActivateRequest(String[] langsOn, String[] langsOff) {
        super(METHOD, 160, 165, 170);
        this.langsOn = langsOn;
        this.langsOff = langsOff;
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        if (langsOn != null && langsOn.length > 0) {
            // For example, on = {en, fr} is sent as on=en,fr.
            builder.putParametr(ON, TextUtils.join(",", langsOn));
        }
        if (langsOff != null && langsOff.length > 0) {
            builder.putParametr(OFF, TextUtils.join(",", langsOff));
        }
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);

        // This check reads LangManager before the response's flags are applied below, so it
        // reflects the state before this update. It is true when no language is enabled, including
        // when the list of languages is empty.
        isUserUnsubscribed = true;
        for (Lang lang : LangManager.getInstance().getLangs()) {
            if (lang.isEnabled()) {
                isUserUnsubscribed = false;
                break;
            }
        }

        // Each key is a language code mapped to its enabled flag, and values that can't be read as
        // a boolean count as false.
        if (json.has("lang")) {
            JSONObject langObject = json.optJSONObject("lang");
            if (langObject != null) {
                Iterator<String> langsIterator = langObject.keys();
                String langCode;
                boolean isEnabled;
                while (langsIterator.hasNext()) {
                    langCode = langsIterator.next();
                    isEnabled = langObject.optBoolean(langCode);
                    LangManager.getInstance().updateLangEnabled(langCode, isEnabled);
                }
            }
        }
    }

    public boolean isUserUnsubscribed() {
        return isUserUnsubscribed;
    }
}
