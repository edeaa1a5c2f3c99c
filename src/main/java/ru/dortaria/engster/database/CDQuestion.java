/*
 * Pairs a card with one of its translations and the direction to ask it in. Once the user answers,
 * answered() builds the CDHistoryEntity that records the result.
 */
package ru.dortaria.engster.database;

import java.util.Date;
import java.util.Locale;

public class CDQuestion {

    public CDCardEntity card = null;
    public CDTranslationEntity trans = null;
    public CDAttributeEntity attr = null;
    public int direction = CDHistoryEntity.CDHE_DIRECTION_UNKNOWN;
    public CDHistoryEntity answer = null;

    /**
     * card, trans and card.lang must be non-null. attr and attr_id are not copied. date is set to
     * now, so the following intToDate call changes nothing and iDate stays -1L until dateToInt
     * runs.
     */
    public void answered(int result, boolean learnedNow) {
        this.answer = new CDHistoryEntity();
        this.answer.card = this.card;
        this.answer.card_id = this.card._id;
        this.answer.rcard_id = this.card.remote_id;
        this.answer.trans = this.trans;
        this.answer.trans_id = this.trans._id;
        this.answer.rtrans_id = this.trans.remote_id;
        this.answer.answer = result;
        this.answer.lang = this.card.lang.toLowerCase(Locale.US);
        this.answer.direction = this.direction;
        this.answer.synced = false;
        this.answer.rid = CDHistoryEntity.CDHE_NO_RID;
        this.answer.date = new Date();
        this.answer.learned = learnedNow;
        this.answer.intToDate();
    }

    public String toString() {
        String card = this.card != null?"\'" + this.card.source + "\'":null;
        String trans = this.trans != null?"\'" + this.trans.text + "\'":null;
        String lang = this.card != null?this.card.lang.toLowerCase(Locale.US):null;
        // Direction 1 puts the translation first: <'trans'[lang]='card'>.
        boolean rus2eng = this.direction == CDHistoryEntity.CDHE_DIRECTION_RUS2ENG;
        // Example: card "cat", translation "кошка", lang "EN" and direction 2 give
        // <'cat'[en]='кошка'>.
        return String.format("<%s[%s]=%s>", rus2eng?trans:card, lang, rus2eng?card:trans);
    }

    /**
     * Delegates to Object.equals, so two questions are equal only when they are the same instance;
     * hashCode follows the same rule.
     */
    public boolean equals(Object obj) {
        boolean ret = false;
        if(obj != null && this.getClass() == obj.getClass()) {
            ret = super.equals(obj);
        }

        return ret;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
