/*
 * An AddCards batch whose request, response and error codes are 240, 245 and 250.
 */
package ru.dortaria.engster.remote.models;

import java.util.List;

public class AddCardsGeneralLexis extends AddCards {

    public AddCardsGeneralLexis(List<AddCard> requests) {
        super(240, 245, 250, requests);
    }
}
