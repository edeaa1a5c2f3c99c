/*
 * Builds the POST request to "cards/add" that creates a card on the server from a local card and
 * one of its translations. Base-class code sends the request and calls appendBuilderParams to fill
 * in the form fields, and the card and translation are kept so callers can read them back with the
 * response.
 */
package ru.dortaria.engster.remote.models;

import java.util.Locale;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class AddCard extends BasePostRequest {

    private static final String METHOD = "cards/add";
    private static final String WORD = "word";
    private static final String TRANSLATION = "translation";
    private static final String LANG = "lang";
    private static final String IS_MANUAL = "is_manual";

    private final CDCardEntity card;
    private final CDTranslationEntity trans;

    public AddCard(CDCardEntity card, CDTranslationEntity trans) {
        // Passes the endpoint and three integer codes to the base request.
        super(METHOD, 225, 230, 235);
        this.card = card;
        this.trans = trans;
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        // The language is lowercased with the device locale, so "EN" goes out as "en". The card's
        // is_mutual flag is sent as 1 or 0 under the is_manual key.
        builder.putParametr(WORD, card.source)
                .putParametr(TRANSLATION, trans.text)
                .putParametr(LANG, card.lang.toLowerCase(Locale.getDefault()))
                .putParametr(IS_MANUAL, (card.is_mutual) ? 1 : 0);
    }

    public CDCardEntity getCard() {
        return card;
    }

    public CDTranslationEntity getTrans() {
        return trans;
    }
}
