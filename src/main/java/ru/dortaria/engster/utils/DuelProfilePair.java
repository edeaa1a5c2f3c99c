package ru.dortaria.engster.utils;

import java.util.ArrayList;

import ru.dortaria.engster.models.DuelProfile;

/**
 * The duel profiles of a duel invite push, filled by DuelProfilesPairDeserializer.
 */
public class DuelProfilePair {

    private ArrayList<DuelProfile> profiles;

    public ArrayList<DuelProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(ArrayList<DuelProfile> profiles) {
        this.profiles = profiles;
    }
}
