/*
 * Holds the user/code reply; Gson fills the status fields and userId from the JSON, skips the
 * transient stats and languages, and the setters fill them in after parsing.
 */
package ru.dortaria.engster.network.models;

/**
 * Reply of user/code. The phone, the stats and the languages are filled locally by
 * CodeRecoverRequest.
 */
public class CodeRecover extends BaseModel {

    private String phone;
    /**
     * userId is read as a String here, while AuthInit and CreateUser read it as an int.
     */
    private String userId;
    private transient GetUserStats getUserStats;
    private transient GetUserLangs.LangState langState;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public GetUserStats getGetUserStats() {
        return getUserStats;
    }

    public void setGetUserStats(GetUserStats getUserStats) {
        this.getUserStats = getUserStats;
    }

    public void setLangState(GetUserLangs.LangState langState) {
        this.langState = langState;
    }
}
