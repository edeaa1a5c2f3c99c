/*
 * Holds a video lesson's data in public mutable fields, which are filled after the no-argument
 * constructor or rebuilt from a Parcel. The nested Level enum maps level names to constants, while
 * the level field itself stays a plain string.
 */
package ru.dortaria.engster.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoLesson implements Parcelable {

    public long id;
    public String title;
    public String description;
    public String descriptionEn;
    public String previewImage;
    public int lessonType;
    public String level;
    public String videoUrl;
    public long duration;

    /**
     * Leaves every field at its default for callers to fill.
     */
    public VideoLesson() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, title, both descriptions, preview, type,
     * level, url, duration.
     */
    public VideoLesson(Parcel parcel) {
        id = parcel.readLong();
        title = parcel.readString();
        description = parcel.readString();
        descriptionEn = parcel.readString();
        previewImage = parcel.readString();
        lessonType = parcel.readInt();
        level = parcel.readString();
        videoUrl = parcel.readString();
        duration = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(descriptionEn);
        parcel.writeString(previewImage);
        parcel.writeInt(lessonType);
        parcel.writeString(level);
        parcel.writeString(videoUrl);
        parcel.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoLesson> CREATOR = new Creator<VideoLesson>() {

        @Override
        public VideoLesson createFromParcel(Parcel parcel) {
            return new VideoLesson(parcel);
        }

        @Override
        public VideoLesson[] newArray(int i) {
            return new VideoLesson[i];
        }
    };

    /**
     * Each constant keeps the lowercase, hyphenated string it is matched against and printed as.
     */
    public enum Level {
        ELEMENTARY("elementary"),
        PRE_INTERMEDIATE("pre-intermediate"),
        INTERMEDIATE("intermediate"),
        UPPER_INTERMEDIATE("upper-intermediate"),
        ADVANCED("advanced"),
        OXFORD("oxford");

        private String value;

        Level(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Compares each constant's string ignoring case, so "Upper-Intermediate" returns
         * UPPER_INTERMEDIATE. Any other input, null included, finishes the loop and throws
         * IllegalArgumentException.
         */
        public static Level value(String str) {
            for (Level item : Level.values()) {
                if (item.value.equalsIgnoreCase(str)) {
                    return item;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
