/*
 * Response model that wraps duel profiles; Gson builds it with the DuelProfileListDeserializer
 * registered in VolleyNetworkManager.
 */
package ru.dortaria.engster.network.models;

import java.util.ArrayList;

import ru.dortaria.engster.models.DuelProfile;

public class DuelProfilesList extends BaseModel {


    /**
     * Starts empty, so getProfiles returns null only if null is passed to the setter.
     */
    private ArrayList<DuelProfile> profiles = new ArrayList<>();

    public ArrayList<DuelProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(ArrayList<DuelProfile> profiles) {
        this.profiles = profiles;
    }
}
