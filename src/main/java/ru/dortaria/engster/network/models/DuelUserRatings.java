/*
 * Response model for one page of duel rating entries. Alongside the entries it holds the paging
 * fields limit and offset, a total count and the user's place. Gson builds it through
 * RatingsDeserializer. The start and last helpers read positions from the entries themselves.
 */
package ru.dortaria.engster.network.models;

import java.util.ArrayList;

import ru.dortaria.engster.models.DuelProfileRating;

public class DuelUserRatings extends BaseModel {

    /**
     * Starts empty, so the position helpers return -1 instead of failing before ratings are set.
     */
    private ArrayList<DuelProfileRating> ratings = new ArrayList<>();

    private int limit;
    private int offset;
    private int position;
    private int count;
    private int userPositionInList;

    public ArrayList<DuelProfileRating> getRatings() {
        return ratings;
    }

    public void setRatings(ArrayList<DuelProfileRating> ratings) {
        this.ratings = ratings;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Position of the first entry, or -1 for an empty page; for entries ranked 11 through 20 it
     * returns 11.
     */
    public int getStartPosition(){
        return ratings.size()>0?ratings.get(0).getPosition():-1;
    }

    /**
     * Position of the final entry, or -1 when empty; for the same page ranked 11 through 20 it
     * returns 20.
     */
    public int getLastPosition(){
        return ratings.size()>0?ratings.get(ratings.size()-1).getPosition():-1;
    }

    public int getUserPositionInList() {
        return userPositionInList;
    }

    public void setUserPositionInList(int userPositionInList) {
        this.userPositionInList = userPositionInList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
