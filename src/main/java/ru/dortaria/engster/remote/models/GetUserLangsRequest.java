/*
 * Sends a GET to "lang" and copies each language's enabled flag from the response into
 * LangManager, in the same way GetUser does with its response.
 */
package ru.dortaria.engster.remote.models;

import java.util.Iterator;

import org.json.JSONObject;

import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BaseGetRequest;

public class GetUserLangsRequest extends BaseGetRequest {

    private static final String METHOD = "lang";

    public GetUserLangsRequest() {
        super(METHOD, 180, 185, 190);
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);
        // If "lang" is missing or is not an object, LangManager is left unchanged.
        if (json.has("lang")) {
            final JSONObject langObject = json.optJSONObject("lang");
            if (langObject != null) {
                Iterator<String> langsIterator = langObject.keys();
                String lang;
                boolean isEnabled;
                while (langsIterator.hasNext()) {
                    lang = langsIterator.next();
                    // Keys are language codes, and a value that can't be read as a boolean counts
                    // as disabled.
                    isEnabled = langObject.optBoolean(lang);
                    LangManager.getInstance().updateLangEnabled(lang, isEnabled);
                }
            }
        }
    }
}
