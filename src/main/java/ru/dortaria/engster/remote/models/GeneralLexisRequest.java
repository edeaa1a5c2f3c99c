/*
 * Builds a POST to "diff" for one language, optionally asking the server to make the level lighter
 * or harder, and parses the word and translation pairs that come back into a list. The type chosen
 * at construction decides the action parameter, and parseFromJson fills the list from the
 * response.
 */
package ru.dortaria.engster.remote.models;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class GeneralLexisRequest extends BasePostRequest {

    public static final String ACTION = "action";
    /**
     * This is the default type. It sends no action, only the language.
     */
    public static final int REQUEST_DIFF = 2;
    public static final int REQUEST_LIGHTER = 1;
    public static final int REQUEST_HARDER = 3;

    private final static String METHOD = "diff";
    private final Lang lang;
    private final int type;
    private ArrayList<NetworkManager.ResponseGenLexis.WtPair> words = new ArrayList<>();

    public GeneralLexisRequest(int type, Lang lang) {
        super(METHOD, 315, 320, 325);
        this.type = type;
        this.lang = lang;
    }

    public GeneralLexisRequest(Lang lang) {
        this(REQUEST_DIFF, lang);
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        // A type that matches no case adds no action, which makes it behave the same as
        // REQUEST_DIFF.
        switch (type) {
            case REQUEST_DIFF:
                //just method
                break;
            case REQUEST_LIGHTER:
                builder.putParametr(ACTION, "decrease");
                break;
            case REQUEST_HARDER:
                builder.putParametr(ACTION, "increase");
                break;
        }
        // The language code is added for every type, after any action.
        builder.putParametr("lang", lang.getCode());
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);

        // Reads only the keys "0" through "8", so at most nine pairs are kept, and absent keys or
        // non-object values are skipped. For example, keys "0", "1" and "5" give three pairs, in
        // that order.
        for (int i = 0; i < 9; i++) {
            JSONObject pairObject = json.optJSONObject(String.valueOf(i));
            if (pairObject != null) {
                NetworkManager.ResponseGenLexis.WtPair wtPair = new NetworkManager.ResponseGenLexis.WtPair();
                wtPair.w = pairObject.optString("word");
                wtPair.t = pairObject.optString("translation");
                // Pairs are appended, so parsing a second response adds to the pairs already held.
                words.add(wtPair);
            }
        }
    }

    public Lang getLang() {
        return lang;
    }

    public ArrayList<NetworkManager.ResponseGenLexis.WtPair> getWords() {
        return words;
    }
}
