/*
 * Sends a GET to "user" with no extra parameters and applies the language on/off map from the
 * response to the shared LangManager.
 */
package ru.dortaria.engster.remote.models;

import java.util.Iterator;

import org.json.JSONObject;

import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BaseGetRequest;

public class GetUser extends BaseGetRequest {

    private static final String METHOD = "user";

    public GetUser() {
        super(METHOD, 195, 200, 205);
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);

        // Each key in the "lang" object is a language code mapped to its enabled flag. For
        // example, {"en": true, "de": false} enables en and disables de, and a value that can't be
        // read as a boolean counts as false.
        if (json.has("lang")) {
            JSONObject langObject = json.optJSONObject("lang");
            if (langObject != null) {
                Iterator<String> langsIterator = langObject.keys();
                String lang;
                boolean isEnabled;
                while (langsIterator.hasNext()) {
                    lang = langsIterator.next();
                    isEnabled = langObject.optBoolean(lang);
                    LangManager.getInstance().updateLangEnabled(lang, isEnabled);
                }
            }
        }
    }
}
