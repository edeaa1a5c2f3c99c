/*
 * Holds one duel question: its type, language, prompt, word and word id, direction, answer
 * variants, correct answer and image. It is built from a server JSON object or rebuilt from a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, including the
 * count written ahead of the variants.
 */
package ru.dortaria.engster.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuelQuestion implements Parcelable {

    private final String type;
    private final String language;
    private final String question;
    private final String word;
    private final int wordId;
    private final String direction;
    private final String[] variants;
    private final String answer;
    private final String image;

    public DuelQuestion(Parcel parcel) {
        this.type = parcel.readString();
        this.language = parcel.readString();
        this.question = parcel.readString();
        this.word = parcel.readString();
        this.wordId = parcel.readInt();
        this.direction = parcel.readString();
        // readStringArray fills a preallocated array whose length must equal the stored one, so
        // the count written just before the array is read first to size it.
        int responseCount = parcel.readInt();
        this.variants = new String[responseCount];
        parcel.readStringArray(this.variants);
        this.answer = parcel.readString();
        this.image = parcel.readString();
    }

    /**
     * Missing keys fall back to org.json defaults: empty strings for the text fields and 0 for
     * wordId.
     */
    public DuelQuestion(JSONObject question) {
        this.type = question.optString("type");
        this.language = question.optString("language");
        this.question = question.optString("question");
        this.word = question.optString("word");
        this.wordId = question.optInt("wordId");
        this.direction = question.optString("direction");
        // A missing or non-array variants key yields an empty array, never null, so callers can
        // always loop over getVariants.
        JSONArray answers = question.optJSONArray("variants");
        if (answers != null) {
            this.variants = new String[answers.length()];
            for (int i = 0; i < this.variants.length; i++) {
                this.variants[i] = answers.optString(i);
            }
        } else {
            this.variants = new String[0];
        }
        this.answer = question.optString("answer");
        // A missing key and a JSON null both give an empty string; the isNull check keeps
        // optString from returning the text null, so {"image": null} gives "".
        this.image = question.has("image") && !question.isNull("image") ? question.optString("image") : "";
    }

    public String getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getQuestion() {
        return question;
    }

    public String getWord() {
        return word;
    }

    public int getWordId() {
        return wordId;
    }

    public String getDirection() {
        return direction;
    }

    public String[] getVariants() {
        return variants;
    }

    public String getAnswer() {
        return answer;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.language);
        dest.writeString(this.question);
        dest.writeString(this.word);
        dest.writeInt(this.wordId);
        dest.writeString(this.direction);
        // Written before the array itself so the reader can allocate it; see the Parcel
        // constructor.
        dest.writeInt(this.variants.length);
        dest.writeStringArray(this.variants);
        dest.writeString(this.answer);
        dest.writeString(this.image);
    }

    public final static Parcelable.Creator<DuelQuestion> CREATOR = new Parcelable.Creator<DuelQuestion>() {
        @Override
        public DuelQuestion createFromParcel(Parcel source) {
            return new DuelQuestion(source);
        }

        @Override
        public DuelQuestion[] newArray(int size) {
            return new DuelQuestion[size];
        }
    };
}
