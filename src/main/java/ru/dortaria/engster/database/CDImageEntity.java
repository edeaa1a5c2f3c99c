/*
 * Describes an image attached to a card, stored as a URL in its own table whose rows are deleted
 * along with their card. toCV writes only the fields that are set, and copy makes a detached
 * duplicate that carries only the URL. stringFromLength is a byte-count formatter that
 * CDSoundEntity also uses.
 */
package ru.dortaria.engster.database;

import android.content.ContentValues;
import android.text.TextUtils;

import ru.dortaria.engster.utils.Utils;

public class CDImageEntity {

    public final static String CDIE_TABLE_IMAGES = "CDImageTable";
    public final static String CDIE_KEY_ID = "_cdie_id_pka";
    public final static String CDIE_KEY_URL = "cdie_url";
    public final static String CDIE_KEY_CARD_ID = "_id_card_cdie2cdce";
    /**
     * card_id is NOT NULL and uses ON DELETE CASCADE, so removing a card row removes its image
     * rows.
     */
    public final static String CDIE_ON_CREATE = "CREATE TABLE " + CDIE_TABLE_IMAGES + "(" +
                                                    CDIE_KEY_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                                    CDIE_KEY_URL + " TEXT NOT NULL, " +
                                                    CDIE_KEY_CARD_ID + " INTEGER NOT NULL \n\t\tREFERENCES " + "CDCardTable" + "(" + "_id_cdce_pka" + ")\n\t\t ON DELETE CASCADE ON UPDATE CASCADE" +
                                                ")";
    public final static int CDIE_NO_ID = -1;
    public final static int CDIE_NO_CARD_ID = -1;
    public int _id;
    public int card_id;
    public CDCardEntity card;
    public String url;
    /**
     * Not written by toCV; CoreDataCache uses it as the key for lookups by remote card id.
     */
    public int remote_card_id;

    public CDImageEntity() {
        this._id = CDIE_NO_ID;
        this.card_id = CDIE_NO_CARD_ID;
        this.card = null;
        this.url = null;
        this.remote_card_id = -1;
    }

    public CDImageEntity(String urlStr) {
        this();
        this.url = Utils.fsiUrlFromString(urlStr);
    }

    /**
     * Divides by 1024 while the value is above 1024, moving one unit up each time. Example: 1536
     * becomes 1.5 and "KByte", giving "1.5KByte", while exactly 1024 stays "1024.0byte". An int
     * stays below 2^31, so at most three divisions happen and the index reaches GByte at most.
     * %.1f uses the default locale, so the decimal separator may be a comma.
     */
    public static String stringFromLength(int length) {
        int ord = 0;

        float Length;
        for(Length = length; Length > 1024.0F; ++ord) {
            Length /= 1024.0F;
        }

        String[] metrix = new String[]{"byte", "KByte", "MByte", "GByte", "TByte"};
        return String.format("%.1f%s", Float.valueOf(Length), metrix[ord]);
    }

    public boolean calcDigest() {
        return false;
    }

    public String toString() {
        return String.format("[CDImageEntity[%s:%s] %s]", this._id == CDIE_NO_ID ? "no" : Integer.toString(this._id), this.card_id == CDIE_NO_CARD_ID ? "no" : Integer.toString(this.card_id), TextUtils.isEmpty(this.url) ? "null" : this.url);
    }

    /**
     * Leaves out _id, url and card_id while they are unset, so an update keeps the values already
     * stored in those columns.
     */
    public ContentValues toCV() {
        ContentValues cv = new ContentValues();
        if(this._id != CDIE_NO_ID) {
            cv.put(CDIE_KEY_ID, Integer.valueOf(this._id));
        }

        if(!TextUtils.isEmpty(this.url)) {
            cv.put(CDIE_KEY_URL, this.url.toString());
        }

        if(this.card_id != CDIE_NO_CARD_ID) {
            cv.put(CDIE_KEY_CARD_ID, Integer.valueOf(this.card_id));
        }

        return cv;
    }

    /**
     * Keeps only url and resets every id and link, so the copy can be inserted as a new row for
     * another card.
     */
    public CDImageEntity copy() {
        CDImageEntity cdie = new CDImageEntity();
        cdie._id = CDIE_NO_ID;
        cdie.card = null;
        cdie.card_id = CDIE_NO_CARD_ID;
        cdie.remote_card_id = -1;
        cdie.url = this.url;
        return cdie;
    }
}
