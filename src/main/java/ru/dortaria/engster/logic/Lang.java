/*
 * Parcelable description of a learnable language: flag drawable, code, title and genitive title,
 * plus a mutable enabled flag. The strings are resolved from resources through App.instance, and
 * equality depends only on the code. Only the four fixed fields are parceled, so a Lang rebuilt
 * from a Parcel, like one made by the copy constructor, starts disabled. State pairs a code with
 * an enabled flag for LangManager.syncLangStates.
 */
package ru.dortaria.engster.logic;

import android.os.Parcel;
import android.os.Parcelable;

public class Lang implements Parcelable{

    private final int imageRes;
    private final String code;
    private final String title;
    private final String titleGenitive;
    private boolean isEnabled = false;

    /**
     * The ints are resource ids resolved right away, so App.instance must already be set.
     */
    public Lang(int imageRes, int code, int title, int titleGenitive){
        this.imageRes = imageRes;
        this.code = App.instance.getString(code);
        this.title = App.instance.getString(title);
        this.titleGenitive = App.instance.getString(titleGenitive);
    }

    public Lang(Parcel parcel){
        // Fields are read in the same order writeToParcel writes them; changing one order without
        // the other misassigns values.
        this.imageRes  = parcel.readInt();
        this.code = parcel.readString();
        this.title = parcel.readString();
        this.titleGenitive = parcel.readString();
    }


    public Lang(Lang lang){
        this.imageRes = lang.imageRes;
        this.code = lang.code;
        this.title = lang.title;
        this.titleGenitive = lang.titleGenitive;
        this.isEnabled = false;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleGenitive() {
        return titleGenitive;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)return false;
        if (this == o) return true;
        if (o.getClass() != getClass()) {
            return false;
        }
        // Two Langs with the same code are equal whatever their enabled flags.
        return ((Lang)o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return imageRes + code.hashCode() + title.hashCode();
    }

    @Override
    public String toString() {
        // The string form is just the code.
        return code;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enabled flag is not written, so it is lost across parceling.
        dest.writeInt(imageRes);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(titleGenitive);
    }

    public static final Creator<Lang> CREATOR = new Creator<Lang>() {
        @Override
        public Lang createFromParcel(Parcel source) {
            return new Lang(source);
        }

        @Override
        public Lang[] newArray(int size) {
            return new Lang[size];
        }
    };

    public static class State{
        public final String langCode;
        public final boolean isEnabled;

        public State(String code, boolean enabled){
            this.langCode = code;
            this.isEnabled = enabled;
        }
    }
}
