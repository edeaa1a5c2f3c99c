/*
 * An AddCards batch whose request, response and error codes are 300, 305 and 310.
 */
package ru.dortaria.engster.remote.models;

import java.util.List;

public class AddCardsFromWidget extends AddCards {

    public AddCardsFromWidget(List<AddCard> requests) {
        super(300, 305, 310, requests);
    }
}
