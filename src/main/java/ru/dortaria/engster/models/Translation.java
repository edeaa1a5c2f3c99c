/*
 * Holds a word translation between two languages: the languages, the source text, its list of
 * translations, and sound and image strings. It is built directly or rebuilt from a Parcel, and
 * both Parcel paths must keep one field order.
 */
package ru.dortaria.engster.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Translation implements Parcelable {

    private final String from, to, source;
    private final String image;
    private final String sound;

    /**
     * Created empty with the object and filled by both constructors; getTranslations hands out
     * this same list, so changes made through it change the object.
     */
    private final List<String> translations = new ArrayList<>();

    public Translation(Parcel in) {
        from = in.readString();
        to = in.readString();
        source = in.readString();
        translations.clear();
        in.readStringList(translations);
        sound = in.readString();
        image = in.readString();
    }

    /**
     * Copies the entries of the given list, which must not be null, into the internal one.
     */
    public Translation(String from, String to, String source, List<String> translations, String sound, String image) {
        this.from = from;
        this.to = to;
        this.source = source;
        this.translations.clear();
        this.translations.addAll(translations);
        this.sound = sound;
        this.image = image;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSource() {
        return source;
    }

    public List<String> getTranslations() {
        return translations;
    }

    public String getSound() {
        return sound;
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
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(source);
        // Order: from, to, source, translations, sound, image, as the Parcel constructor reads
        // them.
        dest.writeStringList(translations);
        dest.writeString(this.sound);
        dest.writeString(this.image);
    }

    @Override
    public String toString() {
        // Shows only the languages and the source text.
        return String.format("From: %1$s, to: %2$s, source: %3$s",from,to,source);
    }

    public static final Creator<Translation> CREATOR = new Creator<Translation>() {
        @Override
        public Translation[] newArray(int size) {
            return new Translation[size];
        }

        @Override
        public Translation createFromParcel(Parcel source) {
            return new Translation(source);
        }
    };
}
