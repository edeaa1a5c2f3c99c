package ru.dortaria.engster.network.models;

/**
 * Reply of auth/init. An empty msisdn means the phone was not detected; the request is then
 * repeated with anonymousId. The stats and languages are filled locally by AuthInitRequest.
 */
public class AuthInit extends BaseModel {

    private String msisdn;
    private int userId;
    private String anonymousId;
    private transient GetUserStats getUserStats;
    private transient GetUserLangs.LangState langState;

    public String getMsisdn() {
        return msisdn;
    }

    public int getUserId() {
        return userId;
    }

    public String getAnonymousId() {
        return anonymousId;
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
