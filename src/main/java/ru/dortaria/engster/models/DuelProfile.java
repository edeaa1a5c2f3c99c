/*
 * Holds one duel player's public data: id, avatar, name, rating as a number and as text, and
 * availability. It is built from a JSON object whose id is passed in separately, or rebuilt from a
 * Parcel written by writeToParcel, so the two Parcel methods must keep the same field order.
 */
package ru.dortaria.engster.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.dortaria.engster.network.models.BaseModel;

public class DuelProfile extends BaseModel implements Parcelable {
    private String userpic;
    private String username;
    private int ratingInt;
    private String ratingStr;
    private boolean isAvailable;
    private String userId;

    public DuelProfile(String userId, String userpic, String username, int ratingInt, String ratingStr, boolean isAvailable) {
        this.userId = userId;
        this.userpic = userpic;
        this.username = username;
        this.ratingInt = ratingInt;
        this.ratingStr = ratingStr;
        this.isAvailable = isAvailable;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; availability travels as an int,
     * where 1 means true.
     */
    public DuelProfile(Parcel parcel) {
        this.userId = parcel.readString();
        this.userpic = parcel.readString();
        this.username = parcel.readString();
        this.ratingInt = parcel.readInt();
        this.ratingStr = parcel.readString();
        this.isAvailable = parcel.readInt() == 1 ? true : false;
    }

    /**
     * The id comes from the caller, not from the JSON. Missing keys fall back to org.json
     * defaults: an empty string for the text fields, 0 for rating_int and false for is_available.
     */
    public DuelProfile(String userId, JSONObject profile) {
        this.userId = userId;
        this.userpic = profile.optString("userpic", "");
        this.username = profile.optString("username");
        this.ratingInt = profile.optInt("rating_int");
        this.ratingStr = profile.optString("rating_str");
        this.isAvailable = profile.optBoolean("is_available");
    }

    /**
     * The only mutator; every other field is fixed after construction.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getUsername() {
        return username;
    }

    public int getRatingInt() {
        return ratingInt;
    }

    public String getRatingStr() {
        return ratingStr;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: userId, userpic, username, ratingInt,
        // ratingStr, then availability as 1 or 0.
        dest.writeString(this.userId);
        dest.writeString(this.userpic);
        dest.writeString(this.username);
        dest.writeInt(this.ratingInt);
        dest.writeString(this.ratingStr);
        dest.writeInt(this.isAvailable ? 1 : 0);
    }

    public final static Parcelable.Creator<DuelProfile> CREATOR = new Parcelable.Creator<DuelProfile>() {
        @Override
        public DuelProfile createFromParcel(Parcel source) {
            return new DuelProfile(source);
        }

        @Override
        public DuelProfile[] newArray(int size) {
            return new DuelProfile[size];
        }
    };
}
