/*
 * Builds a POST to the same "cards/add" endpoint as AddCard, but with its own three codes, and it
 * sends the mutual flag under the "is_mutual" key. The base class calls appendBuilderParams to
 * fill in the fields, and the card and translation stay readable afterwards.
 */
package ru.dortaria.engster.remote.models;

import java.util.Locale;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class AddCardTranslation extends BasePostRequest {

    private static final String METHOD = "cards/add";
    private static final String WORD = "word";
    private static final String TRANSLATION = "translation";
    private static final String LANG = "lang";
    private static final String IS_MUTUAL = "is_mutual";

    private final CDCardEntity card;
    private final CDTranslationEntity trans;

    public AddCardTranslation(CDCardEntity card, CDTranslationEntity trans) {
        // These codes differ from AddCard's, which lets this request be told apart even though the
        // endpoint is the same.
        super(METHOD, 285, 290, 295);
        this.card = card;
        this.trans = trans;
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        // The language is lowercased with the device locale, for example "EN" becomes "en", and
        // is_mutual is sent as 1 or 0.
        builder.putParametr(WORD, card.source)
                .putParametr(TRANSLATION, trans.text)
                .putParametr(LANG, card.lang.toLowerCase(Locale.getDefault()))
                .putParametr(IS_MUTUAL, (card.is_mutual) ? 1 : 0);
    }

    public CDCardEntity getCard() {
        return card;
    }

    public CDTranslationEntity getTrans() {
        return trans;
    }
}
