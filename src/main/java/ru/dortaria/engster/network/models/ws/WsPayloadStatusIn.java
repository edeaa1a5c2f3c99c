/*
 * Parses a duel status message into fields seen from the current user's side. The users object is
 * split first: the entry keyed by the current user's remote_id becomes userProfile, and any other
 * entry becomes opponentProfile. The results, score and answers objects are then read under those
 * two ids. The split has to come first, because every opponent lookup uses
 * opponentProfile.getUserId() and falls back to "" or 0 when no opponent was found.
 */
package ru.dortaria.engster.network.models.ws;

import java.util.Iterator;

import org.json.JSONObject;

import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.DuelQuestion;
import ru.dortaria.engster.remote.models.base.WsPayloadResponse;
import ru.dortaria.engster.utils.UserController;

public class WsPayloadStatusIn extends WsPayloadResponse {

    private String status;
    private DuelProfile userProfile;
    private DuelProfile opponentProfile;
    private int result;
    private String userResult;
    private String opponentResult;
    private int userScore;
    private int opponentScore;
    private int round;
    private DuelQuestion question;
    private int duelId;
    private String userAnswer;
    private String opponentAnswer;
    private String caller;

    public WsPayloadStatusIn(String action, JSONObject json) {
        super(action, json);
    }

    @Override
    protected void createFromJson(JSONObject json) {
        // Requires a stored user, since remote_id is read without a check.
        final User currentUser = UserController.getInstance().getUser();
        final String currentUserId = String.valueOf(currentUser.remote_id);
        status = json.optString("status");
        JSONObject users = json.optJSONObject("users");
        if(users != null){
            Iterator<String> keys = users.keys();
            while(keys.hasNext()){
                String userId = keys.next();
                // When users holds more than two keys, each non-matching key overwrites
                // opponentProfile, so only the last one the iterator returns is kept.
                if(userId.equals(currentUserId)){
                    userProfile = new DuelProfile(userId, users.optJSONObject(userId));
                }else{
                    opponentProfile = new DuelProfile(userId, users.optJSONObject(userId));
                }
            }

        }

        JSONObject results = json.optJSONObject("results");
        if(results != null){
            // optString yields "" when this user has no entry, so a missing result reads as empty.
            // userResult and opponentResult stay null only when results itself is absent.
            userResult = results.optString(currentUserId);
            opponentResult = opponentProfile != null ? results.optString(opponentProfile.getUserId()) : "";
        }

        JSONObject scores = json.optJSONObject("score");
        if(scores != null){
            // Scores are read as ints under each id. For example, {"15":3,"22":5} with current id
            // 15 gives userScore 3, and opponentScore 5 once 22 was found in users.
            userScore = scores.optInt(currentUserId);
            opponentScore = opponentProfile != null ? scores.optInt(opponentProfile.getUserId()) : 0;

        }

        // question stays null when the message carries no question object.
        JSONObject questionObject = json.optJSONObject("question");
        if(questionObject !=null){
            question = new DuelQuestion(questionObject);
        }

        // Same rule as results: "" for a missing entry, null when answers is absent.
        JSONObject answersObject = json.optJSONObject("answers");
        if(answersObject !=null){
            userAnswer = answersObject.optString(currentUserId);
            opponentAnswer = opponentProfile != null ? answersObject.optString(opponentProfile.getUserId()) : "";
        }

        // round, duelId and _caller default to 0, 0 and "" when absent.
        round = json.optInt("round");
        duelId = json.optInt("duelId");
        caller = json.optString("_caller");
    }

    public String getStatus() {
        return status;
    }

    public DuelProfile getUserProfile() {
        return userProfile;
    }

    public DuelProfile getOpponentProfile() {
        return opponentProfile;
    }

    public int getResult() {
        return result;
    }

    public String getUserResult() {
        return userResult;
    }

    public String getOpponentResult() {
        return opponentResult;
    }

    public int getUserScore() {
        return userScore;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public int getRound() {
        return round;
    }

    public DuelQuestion getQuestion() {
        return question;
    }

    public int getDuelId() {
        return duelId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getOpponentAnswer() {
        return opponentAnswer;
    }

    public String getCaller() {
        return caller;
    }
}
