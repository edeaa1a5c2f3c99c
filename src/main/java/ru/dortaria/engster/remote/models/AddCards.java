/*
 * Groups several AddCard requests into one collection request and holds what comes back: the
 * resulting card list, a count of cards added, and an optional Error. Subclasses fix the request,
 * response and error codes.
 */
package ru.dortaria.engster.remote.models;

import java.util.List;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.remote.models.base.CollectionPostRequest;

public class AddCards extends CollectionPostRequest<AddCard> {

    private List<CDCardEntity> cardsList;
    /**
     * Stays 0 until a caller sets it.
     */
    private int addedCardsCount = 0;
    private Error error;

    public AddCards(int requestCode, int responseCode, int errorCode, List<AddCard> requests) {
        super(requests, requestCode, responseCode, errorCode);
    }

    public List<CDCardEntity> getCardsList() {
        return cardsList;
    }

    public void setCardsList(List<CDCardEntity> cardsList) {
        this.cardsList = cardsList;
    }

    public void setAddedCardsCount(int addedCardsCount) {
        this.addedCardsCount = addedCardsCount;
    }

    public int getAddedCardsCount() {
        return addedCardsCount;
    }

    /**
     * Null until setError is called.
     */
    @Override
    public Error getError() {
        return error;
    }

    @Override
    public void setError(Error error) {
        this.error = error;
    }
}
