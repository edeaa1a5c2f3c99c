/*
 * Response model that holds cards as an ordered list and as a SparseArray keyed by int. Each form
 * has its own setter.
 */
package ru.dortaria.engster.network.models;

import android.util.SparseArray;

import java.util.ArrayList;

import ru.dortaria.engster.database.CDCardEntity;

public class CardList extends BaseModel {

    private ArrayList<CDCardEntity> cards;
    /**
     * Set independently of cards, so anything that reads both must fill both.
     */
    private SparseArray<CDCardEntity> cardsSparceArray;


    public ArrayList<CDCardEntity> getCards() {
        return cards;
    }

    public void setCards(ArrayList<CDCardEntity> cards) {
        this.cards = cards;
    }

    public void setCardsSparceArray(SparseArray<CDCardEntity> cardsSparceArray) {
        this.cardsSparceArray = cardsSparceArray;
    }

    public SparseArray<CDCardEntity> getCardsSparceArray() {
        return cardsSparceArray;
    }
}
