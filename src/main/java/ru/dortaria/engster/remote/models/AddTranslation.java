/*
 * Builds a POST to "wordTr/edit" that sets a translation's text on the server, for the word named
 * by the parent card's remote id.
 */
package ru.dortaria.engster.remote.models;

import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.remote.RequestBuilder;
import ru.dortaria.engster.remote.models.base.BasePostRequest;

public class AddTranslation extends BasePostRequest {

    private static final String METHOD = "wordTr/edit";
    private static final String WORD_ID = "word_id";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String PK = "pk";
    private static final String TRANSLATION = "translation";

    private final CDTranslationEntity trans;

    public AddTranslation(CDTranslationEntity trans) {
        super(METHOD, 255, 260, 265);
        this.trans = trans;
    }

    @Override
    public void appendBuilderParams(RequestBuilder builder) {
        // trans.card must be set, because its remote id identifies the word. The field being
        // edited is always "translation", and its new text goes in "value".
        builder.putParametr(WORD_ID, trans.card.remote_id)
                .putParametr(NAME, TRANSLATION)
                .putParametr(VALUE, trans.text);

        // pk is sent only when the translation's remote id is not -1; with -1 the request carries
        // no pk.
        if (trans.remote_id != -1) {
            builder.putParametr(PK, trans.remote_id);
        }
    }
}
