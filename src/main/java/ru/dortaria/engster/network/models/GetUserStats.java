/*
 * Response model for a user's profile statistics, stored exactly as received, with a getter and
 * setter for each field. No value is derived or checked, so any relation between the answer counts
 * and the question count is left to the server.
 */
package ru.dortaria.engster.network.models;

public class GetUserStats extends BaseModel {

    private int userId;
    private boolean registered;
    /**
     * Held as an int rather than a boolean, so callers can see values other than 0 and 1.
     */
    private int subscribed;
    /**
     * Kept as the raw string from the response; it is not parsed into a date here.
     */
    private String created;
    private int diff;
    /**
     * Stored separately from the right and wrong answer counts; nothing here keeps their sum equal
     * to it.
     */
    private int countQuestions;
    private int countRightAnswers;
    private int countWrongAnswers;
    private int countLearnedWords;
    private int vocabulary;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }

    public int getCountQuestions() {
        return countQuestions;
    }

    public void setCountQuestions(int countQuestions) {
        this.countQuestions = countQuestions;
    }

    public int getCountRightAnswers() {
        return countRightAnswers;
    }

    public void setCountRightAnswers(int countRightAnswers) {
        this.countRightAnswers = countRightAnswers;
    }

    public int getCountWrongAnswers() {
        return countWrongAnswers;
    }

    public void setCountWrongAnswers(int countWrongAnswers) {
        this.countWrongAnswers = countWrongAnswers;
    }

    public int getCountLearnedWords() {
        return countLearnedWords;
    }

    public void setCountLearnedWords(int countLearnedWords) {
        this.countLearnedWords = countLearnedWords;
    }

    public int getVocabulary() {
        return vocabulary;
    }

    public void setVocabulary(int vocabulary) {
        this.vocabulary = vocabulary;
    }
}
