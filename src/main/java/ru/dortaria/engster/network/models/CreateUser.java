package ru.dortaria.engster.network.models;

/**
 * Reply of the user creation: the server id and the anonymous token of the new user.
 */
public class CreateUser extends BaseModel {

    private int userId;
    private String anonymousId;

    public int getUserId() {
        return userId;
    }

    public String getAnonymousId() {
        return anonymousId;
    }
}
