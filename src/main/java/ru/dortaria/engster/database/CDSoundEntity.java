/*
 * Describes a sound clip for a card, stored as a BLOB in its own table whose rows are deleted
 * along with their card. The CREATE statement is built in the static block when the class is
 * initialized. toCV writes only the fields that are set, and copy duplicates the clip without its
 * ids.
 */
package ru.dortaria.engster.database;

import android.content.ContentValues;

public class CDSoundEntity {

    public final static String CDSE_TABLE_SOUNDS = "CDSoundTable";
    public final static String CDSE_KEY_ID = "_cdse_id_pka";
    public final static String CDSE_KEY_DATA = "cdse_data";
    public final static String CDSE_KEY_CARD_ID = "_id_card_cdse2cdce";
    public final static String CDSE_ON_CREATE;
    public final static int CDSE_NO_ID = -1;
    public final static int CDSE_NO_CARD_ID = -1;
    public int _id;
    public int card_id;
    public CDCardEntity card;
    public int remote_card_id;
    /**
     * Only data is stored in the table; url has no column and toCV does not write it.
     */
    public byte[] data;
    public String url;

    public CDSoundEntity() {
        this._id = CDSE_NO_ID;
        this.card_id = CDSE_NO_CARD_ID;
        this.card = null;
        this.remote_card_id = -1;
        this.data = null;
        this.url = null;
    }

    public String toString() {
        // Shows the clip size through CDImageEntity.stringFromLength, for example 2048 bytes as
        // "2.0KByte".
        return String.format("[CDSoundEntity[%s:%s] %s]", this._id == CDSE_NO_ID?"no":Integer.toString(this._id), this.card_id == CDSE_NO_CARD_ID?"no":Integer.toString(this.card_id), this.data != null && this.data.length != 0?CDImageEntity.stringFromLength(this.data.length):"null");
    }

    /**
     * Leaves out data when it is null or empty, and leaves out _id and card_id while they are -1.
     */
    public ContentValues toCV() {
        ContentValues cv = new ContentValues();
        if(this._id != CDSE_NO_ID) {
            cv.put(CDSE_KEY_ID, Integer.valueOf(this._id));
        }

        if(this.data != null && this.data.length != 0) {
            cv.put(CDSE_KEY_DATA, this.data);
        }

        if(this.card_id != CDSE_NO_CARD_ID) {
            cv.put(CDSE_KEY_CARD_ID, Integer.valueOf(this.card_id));
        }

        return cv;
    }

    /**
     * The copy shares the same byte array as the original, since only the reference is assigned,
     * so changing the bytes of one changes both.
     */
    public CDSoundEntity copy() {
        CDSoundEntity cdie = new CDSoundEntity();
        cdie.card = null;
        cdie.card_id = CDSE_NO_CARD_ID;
        cdie.remote_card_id = -1;
        cdie._id = CDSE_NO_ID;
        cdie.data = this.data;
        cdie.url = this.url;
        return cdie;
    }

    static {
        // data is BLOB NOT NULL, and card_id cascades on both update and delete of the card row.
        CDSE_ON_CREATE = String.format("CREATE TABLE %s ( \n\t %s %s, \n\t %s %s, \n\t %s %s \n);", CDSE_TABLE_SOUNDS, CDSE_KEY_ID, "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT", CDSE_KEY_DATA, "BLOB NOT NULL", CDSE_KEY_CARD_ID, String.format("INTEGER NOT NULL \n\t\t REFERENCES %s (%s) \n\t\t ON UPDATE CASCADE ON DELETE CASCADE", "CDCardTable", "_id_cdce_pka"));
    }
}
