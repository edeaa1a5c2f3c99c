/*
 * Holds one translation text of a card, with its local id, its server id and the synchronized and
 * removed flags. The table rows cascade with their card. toCV persists an instance,
 * updateFromServer merges a copy received from the server, and copy detaches the text for reuse.
 * equals and hashCode look only at the text and ignore case, so hash-based collections treat "Cat"
 * and "cat" as one translation.
 */
package ru.dortaria.engster.database;

import android.content.ContentValues;
import android.text.TextUtils;

public class CDTranslationEntity {

    public final static String CDTE_TABLE_TRANSLATIONS = "CDTranslationTable";
    public final static String CDTE_KEY_ID = "_id_cdte_pka";
    public final static String CDTE_KEY_TEXT = "text_cdte";
    public final static String CDTE_KEY_REMOTE_ID = "remote_id_cdte";
    public final static String CDTE_KEY_REMOTE_CARD_ID = "remote_card_id_cdte";
    public final static String CDTE_KEY_CARD_ID = "_id_card_cdte2cdce";
    public final static String CDTE_KEY_SYNCHRONIZED = "synchronized_cdte";
    public final static String CDTE_KEY_REMOVED = "removed_cdte";
    public final static int CDTE_NO_ID = -1;
    public final static int CDTE_NO_CARD_ID = -1;
    public final static int CDTE_NO_REMOTE_ID = -1;
    public final static int CDTE_NO_REMOTE_CARD_ID = -1;
    /**
     * The flags are stored as BOOLEAN with default 0. remote_card_id has a key constant but no
     * column in this statement, and toCV never writes it.
     */
    public final static String CDTE_ON_CREATE = String.format("CREATE TABLE %s ( \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s \n);",
            CDTE_TABLE_TRANSLATIONS,
            CDTE_KEY_ID, "INTEGER NOT NULL \n\t\t  PRIMARY KEY AUTOINCREMENT",
            CDTE_KEY_TEXT, "TEXT NOT NULL",
            CDTE_KEY_REMOTE_ID, "INTEGER NOT NULL DEFAULT -1",
            CDTE_KEY_SYNCHRONIZED, "BOOLEAN NOT NULL DEFAULT 0",
            CDTE_KEY_REMOVED, "BOOLEAN NOT NULL DEFAULT 0",
            CDTE_KEY_CARD_ID, String.format("INTEGER NOT NULL \n\t\t  REFERENCES %s(%s) \n\t\t  ON DELETE CASCADE ON UPDATE CASCADE", "CDCardTable", "_id_cdce_pka"));
    public int _id;
    public String text;
    public int remote_id;
    public int card_id;
    public CDCardEntity card;
    public boolean isSynchronized;
    public boolean isRemoved;
    public int remote_card_id;

    public CDTranslationEntity() {
        this._id = CDTE_NO_ID;
        this.text = null;
        this.remote_id = CDTE_NO_REMOTE_ID;
        this.card_id = CDTE_NO_CARD_ID;
        this.card = null;
        this.isSynchronized = false;
        this.isRemoved = false;
        this.remote_card_id = CDTE_NO_REMOTE_CARD_ID;
    }

    public String toString() {
        return String.format("[CDTranslationEntity:%s[%s:%s] card:[%s:%s] sync=%s rm=%s]", this.text != null && this.text.length() != 0?"\'" + this.text + "\'":"<null>", this._id == CDTE_NO_ID?"no":Integer.toString(this._id), this.remote_id == CDTE_NO_REMOTE_ID?"no":Integer.toString(this.remote_id), this.card_id == CDTE_NO_CARD_ID?"no":Integer.toString(this.card_id), this.remote_card_id == CDTE_NO_REMOTE_CARD_ID?"no":Integer.toString(this.remote_card_id), this.isSynchronized?"yes":"no", this.isRemoved?"yes":"no");
    }

    /**
     * _id, text, remote_id and card_id are left out while unset, so an update keeps their stored
     * values; the two flags are always written.
     */
    public ContentValues toCV() {
        ContentValues cv = new ContentValues(10);
        if(this._id != CDTE_NO_ID) {
            cv.put(CDTE_KEY_ID, Integer.valueOf(this._id));
        }

        if(this.text != null) {
            cv.put(CDTE_KEY_TEXT, this.text);
        }

        if(this.remote_id != CDTE_NO_REMOTE_ID) {
            cv.put(CDTE_KEY_REMOTE_ID, Integer.valueOf(this.remote_id));
        }

        cv.put(CDTE_KEY_SYNCHRONIZED, Boolean.valueOf(this.isSynchronized));
        cv.put(CDTE_KEY_REMOVED, Boolean.valueOf(this.isRemoved));
        if(this.card_id != CDTE_NO_CARD_ID) {
            cv.put(CDTE_KEY_CARD_ID, Integer.valueOf(this.card_id));
        }

        return cv;
    }

    /**
     * A null argument is ignored. _id, card_id and card are never touched. Only the remote ids and
     * the text are taken from the argument; the translation becomes synchronized and not removed.
     */
    public void updateFromServer(CDTranslationEntity that) {
        if(that != null) {
            this.remote_id = that.remote_id;
            this.remote_card_id = that.remote_card_id;
            this.text = that.text;
            this.isSynchronized = true;
            this.isRemoved = false;
        }

    }

    /**
     * Only text is carried over; the flags start false from the constructor, so the copy counts as
     * unsynchronized and not removed.
     */
    public CDTranslationEntity copy() {
        CDTranslationEntity cdte = new CDTranslationEntity();
        cdte._id = CDTE_NO_ID;
        cdte.remote_id = CDTE_NO_REMOTE_ID;
        cdte.remote_card_id = CDTE_NO_REMOTE_CARD_ID;
        cdte.card = null;
        cdte.card_id = CDTE_NO_CARD_ID;
        cdte.text = this.text;
        return cdte;
    }

    /**
     * Two translations are equal when they are the same object, hold the same String reference
     * (both null included), or have non-empty text equal ignoring case. Ids are never compared. If
     * this.text is null and the other text is not, the result is false.
     */
    public boolean equals(Object obj) {
        if(obj != null && obj.getClass() == this.getClass()) {
            CDTranslationEntity that = (CDTranslationEntity)obj;
            return that == this || that.text == this.text || !TextUtils.isEmpty(this.text) && this.text.equalsIgnoreCase(that.text);
        } else {
            return false;
        }
    }

    /**
     * text must be non-null, or this throws NullPointerException. Ids are left out and each letter
     * is taken in one case, as equals compares them.
     */
    public int hashCode() {
        int hash = 0;
        for (char c : this.text.toCharArray()) {
            // equalsIgnoreCase matches characters whose upper-case or lower-case forms agree, so
            // folding through both cases gives texts that compare equal the same hash; for example
            // 'A' and 'a' both fold to 'a'.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        }
        return hash;
    }
}
