package ru.dortaria.engster.network.models;

/**
 * Reply of user/recovery: the phone the confirmation code was sent to.
 */
public class RecoverUserPhone extends BaseModel {

    private String phone;

    public String getPhone() {
        return phone;
    }
}
