/*
 * Pairs a duel profile with its place in a rating list and an avatar drawable chosen once at
 * construction. The avatar id is parcelled with the profile, so a rebuilt object shows the same
 * picture and does not draw a new random one.
 */
package ru.dortaria.engster.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

import ru.dortaria.engster.utils.Constants;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;

public class DuelProfileRating implements Parcelable {

    /**
     * Shared by every instance to pick avatars.
     */
    private static Random random = new Random();
    private final int position;
    private final int imageResource;
    private final DuelProfile profile;

    public DuelProfileRating(Parcel parcel) {
        this.position = parcel.readInt();
        this.imageResource = parcel.readInt();
        this.profile = parcel.readParcelable(DuelProfile.class.getClassLoader());
    }

    /**
     * The current user gets the avatar id stored under defaultUserAvatar in Settings, and anyone
     * else gets a random entry of DUEL_USERS_AVATARS. The profile's user id must be non-null,
     * since equals is called on it.
     */
    public DuelProfileRating(int position, DuelProfile profile) {
        this.position = position;
        this.profile = profile;
        //check if profile is same as user's profile
        if (profile.getUserId().equals(UserController.getInstance().getProfile().getUserId())) {
            imageResource = Settings.getInstance().getInt("defaultUserAvatar");
        } else {
            imageResource = Constants.DUEL_USERS_AVATARS[random.nextInt(Constants.DUEL_USERS_AVATARS.length)];
        }
    }

    public DuelProfile getProfile() {
        return profile;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads: position, image resource, profile.
        dest.writeInt(this.position);
        dest.writeInt(this.imageResource);
        dest.writeParcelable(this.profile, flags);
    }

    public final static Parcelable.Creator<DuelProfileRating> CREATOR = new Parcelable.Creator<DuelProfileRating>() {
        @Override
        public DuelProfileRating createFromParcel(Parcel source) {
            return new DuelProfileRating(source);
        }

        @Override
        public DuelProfileRating[] newArray(int size) {
            return new DuelProfileRating[size];
        }
    };
}
