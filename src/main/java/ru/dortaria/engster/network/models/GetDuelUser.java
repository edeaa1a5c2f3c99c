/*
 * Response model that carries one duel profile.
 */
package ru.dortaria.engster.network.models;

import ru.dortaria.engster.models.DuelProfile;

public class GetDuelUser extends BaseModel {

    private DuelProfile duelProfile;

    public DuelProfile getDuelProfile() {
        return duelProfile;
    }

    public void setDuelProfile(DuelProfile duelProfile) {
        this.duelProfile = duelProfile;
    }
}
