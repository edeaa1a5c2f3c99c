/*
 * Asks the "translate" endpoint to translate a word from a given language in the "ru" direction,
 * and holds the parsed result: the word id, direction, image and sound links, and a list of
 * cleaned translations. A sound entity and a flag for reporting bad translations are held for
 * callers to set and read; the request itself never changes them.
 */
package ru.dortaria.engster.remote.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;
import ru.dortaria.engster.utils.Utils;

public class TranslateWord extends BasePostRequest {

    private static final String METHOD = "translate";
    private static final String DIRECTION = "direction";
    private static final String TEXT = "text";
    private static final String LANG = "lang";

    /**
     * The source language code as given; it is lowercased only when sent.
     */
    private final String translateDirection;
    private final String word;

    private String wordId;
    private String direction;
    private String image;
    private String sound;
    private CDSoundEntity soundEntity;
    private List<String> translations = new ArrayList<>();

    /**
     * Defaults to true and changes only through its setter.
     */
    private boolean reportBadTranslation = true;

    public TranslateWord(String word, String translateDirection) {
        super(METHOD, 270, 275, 280);
        this.word = word;
        this.translateDirection = translateDirection;
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        // With direction "EN", the request carries lang=en and direction=en2ru along with the
        // text. Lowercasing uses the device locale.
        builder.putParametr(TEXT, word)
                .putParametr(LANG, translateDirection.toLowerCase(Locale.getDefault()))
                .putParametr(DIRECTION, translateDirection.toLowerCase(Locale.getDefault()) + "2ru");
    }

    public String getWord() {
        return word;
    }

    public String getTranslateDirection() {
        return translateDirection;
    }

    @Override
    public void parseFromJson(JSONObject json) {
        super.parseFromJson(json);

        // Missing fields don't throw, because optString substitutes its default.
        direction = json.optString("direction");
        image = json.optString("image");
        sound = json.optString("sound");
        wordId = json.optString("word_id");

        // If "translations" is missing or is not an array, the list stays empty.
        if (json.has("translations")) {
            JSONArray translationsArr = json.optJSONArray("translations");
            if (translationsArr != null) {
                int size = translationsArr.length();
                for (int i = 0; i < size; i++) {
                    // Each entry is read as text and passed through Utils.trimBadSymbols before it
                    // is stored, and parsing again appends to the same list.
                    String translation = translationsArr.optString(i);
                    translations.add(Utils.trimBadSymbols(translation));
                }
            }
        }
    }

    public String getWordId() {
        return wordId;
    }

    public String getDirection() {
        return direction;
    }

    public String getImage() {
        return image;
    }

    public String getSound() {
        return sound;
    }

    public CDSoundEntity getSoundEntity() {
        return soundEntity;
    }

    public void setSoundEntity(CDSoundEntity soundEntity) {
        this.soundEntity = soundEntity;
    }

    public List<String> getTranslations() {
        return translations;
    }

    public boolean isReportBadTranslation() {
        return reportBadTranslation;
    }

    public void setReportBadTranslation(boolean reportBadTranslation) {
        this.reportBadTranslation = reportBadTranslation;
    }
}
