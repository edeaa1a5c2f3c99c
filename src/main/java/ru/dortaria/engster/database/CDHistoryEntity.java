/*
 * Holds one answered question of the quiz history: which card, translation and attribute it was
 * about, the direction asked, the result, when it happened, whether the card counts as learned,
 * and its remote sync state. It also defines the SQLite table that stores these records, and toCV
 * turns an instance into ContentValues for an insert or update. The time is kept in two forms, a
 * Date and epoch milliseconds in iDate. dateToInt and intToDate fill whichever form is missing,
 * and toCV writes only iDate. Every id uses -1 to mean "none".
 */
package ru.dortaria.engster.database;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CDHistoryEntity {

    public final static String CDHE_TABLE_NAME = "CDHistoryTable";
    /**
     * Minute precision, with an underscore between the date and the time; the US locale keeps
     * digits and separators the same on every device.
     */
    public final static SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH:mm", Locale.US);
    public final static String CDHE_KEY_ID = "_id_cdhe_pka";
    public final static String CDHE_KEY_RID = "rid_cdhe";
    public final static String CDHE_KEY_SYNCHRONIZED = "sync_cdhe";
    public final static String CDHE_KEY_DATE = "date_cdhe";
    public final static String CDHE_KEY_ANSWER = "answer_cdhe";
    public final static String CDHE_KEY_LANG = "lang_cdhe";
    public final static String CDHE_KEY_DIRECTION = "direction_cdhe";
    public final static String CDHE_KEY_LEARNED = "learned_cdhe";
    public final static String CDHE_KEY_RCARD = "rcard_cdhe";
    public final static String CDHE_KEY_RTRANS = "rtrans_cdhe";
    public final static String CDHE_KEY_RATTR = "rattr_cdhe";
    public final static String CDHE_KEY_CARD_ID = "_id_card_cdhe2cdce";
    public final static String CDHE_KEY_TRANS = "_id_translation_cdhe2cdte";
    public final static String CDHE_KEY_ATTR = "_id_attribute_cdhe2cdae";
    /**
     * Builds a table of 14 columns. date, answer and direction are NOT NULL with no default, and
     * toCV always supplies them. The three foreign keys are set to NULL when the card, translation
     * or attribute row they point at is deleted, so history rows stay after their card is deleted.
     */
    public final static String CDHE_ON_CREATE = String.format("CREATE TABLE %s ( \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s, \n\t %s %s \n);",
            CDHE_TABLE_NAME,
            CDHE_KEY_ID, "INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT",
            CDHE_KEY_RID, "INTEGER NOT NULL DEFAULT -1",
            CDHE_KEY_SYNCHRONIZED, "INTEGER NOT NULL DEFAULT 0",
            CDHE_KEY_DATE, "INTEGER NOT NULL",
            CDHE_KEY_ANSWER, "INTEGER NOT NULL",
            CDHE_KEY_LANG, "TEXT",
            CDHE_KEY_DIRECTION, "INTEGER NOT NULL",
            CDHE_KEY_LEARNED, "INTEGER NOT NULL DEFAULT 0",
            CDHE_KEY_RCARD, "INTEGER NOT NULL DEFAULT -1",
            CDHE_KEY_RTRANS, "INTEGER DEFAULT NULL",
            CDHE_KEY_RATTR, "INTEGER DEFAULT NULL",
            CDHE_KEY_CARD_ID, String.format("INTEGER REFERENCES %s(%s) ON DELETE SET NULL ON UPDATE CASCADE", "CDCardTable", "_id_cdce_pka"),
            CDHE_KEY_TRANS, String.format("INTEGER REFERENCES %s(%s) ON DELETE SET NULL ON UPDATE CASCADE", "CDTranslationTable", "_id_cdte_pka"),
            CDHE_KEY_ATTR, String.format("INTEGER REFERENCES %s(%s) ON DELETE SET NULL ON UPDATE CASCADE", "CDAttributeTable", "_id_cdae_pka"));
    public int _id;
    public int rid;
    public boolean synced;
    /**
     * Holds the same time as iDate, as a Date; each form counts as unset while it is null or -1L.
     */
    public Date date;
    public long iDate;
    /**
     * One of the CDHE_ANSWER_* codes, or -1 until the question is answered.
     */
    public int answer;
    /**
     * These three object links live only in memory; toCV writes only the matching *_id fields.
     */
    public CDCardEntity card;
    public CDTranslationEntity trans;
    public CDAttributeEntity attr;
    public int card_id;
    public int trans_id;
    public int attr_id;
    /**
     * Written to the rcard, rtrans and rattr columns; CDQuestion.answered fills rcard_id and
     * rtrans_id from the card's and translation's remote_id.
     */
    public int rcard_id;
    public int rtrans_id;
    public int rattr_id;
    public int direction;
    public boolean learned;
    public String lang;

    /**
     * Starts with every id and rid at -1, no time, answer -1 and direction unknown. lang starts as
     * upper-case "EN", while CDQuestion.answered stores a lower-cased code.
     */
    public CDHistoryEntity() {
        this._id = CDHistoryEntity.CDHE_NO_ID;
        this.rid = CDHistoryEntity.CDHE_NO_RID;
        this.synced = false;
        this.date = null;
        this.iDate = -1L;
        this.answer = -1;
        this.card = null;
        this.trans = null;
        this.attr = null;
        this.card_id = CDHistoryEntity.CDHE_NO_ID;
        this.trans_id = CDHistoryEntity.CDHE_NO_ID;
        this.attr_id = CDHistoryEntity.CDHE_NO_ID;
        this.rcard_id = CDHistoryEntity.CDHE_NO_RID;
        this.rtrans_id = CDHistoryEntity.CDHE_NO_RID;
        this.rattr_id = CDHistoryEntity.CDHE_NO_RID;
        this.direction = CDHistoryEntity.CDHE_DIRECTION_UNKNOWN;
        this.learned = false;
        this.lang = "EN";
    }

    /**
     * Fills iDate only while it is still -1L, so an existing iDate wins over a date changed later;
     * a null date leaves iDate at -1L. Call this before toCV when only date was set.
     */
    public void dateToInt() {
        if(this.iDate == -1L) {
            this.iDate = this.date != null?this.date.getTime():-1L;
        }

    }

    /**
     * The mirror of dateToInt: date is built from iDate only while date is null, and it stays null
     * when iDate is -1L.
     */
    public void intToDate() {
        if(this.date == null) {
            this.date = this.iDate == -1L?null:new Date(this.iDate);
        }

    }

    /**
     * Needs date or iDate to be set, because it formats whatever date holds after intToDate;
     * toString checks for a null date before calling it.
     */
    public String dateToString() {
        this.intToDate();
        return DEFAULT_DATE_FORMAT.format(this.date);
    }

    /**
     * Any value other than the three direction constants gives "error!!!".
     */
    public String directionToString() {
        String direct;
        switch(this.direction) {
            case CDHE_DIRECTION_UNKNOWN:
                direct = "unknown";
                break;
            case CDHE_DIRECTION_RUS2ENG:
                direct = "rus2eng";
                break;
            case CDHE_DIRECTION_ENG2RUS:
                direct = "eng2rus";
                break;
            default:
                direct = "error!!!";
        }

        return direct;
    }

    /**
     * Maps codes 1, 2 and 3 to R, W and IDN; the -1 set by the constructor gives "unknown".
     */
    public String answerToString() {
        String ret;
        switch(this.answer) {
            case CDHE_ANSWER_RIGHT:
                ret = "R";
                break;
            case CDHE_ANSWER_WRONG:
                ret = "W";
                break;
            case CDHE_ANSWER_IDN:
                ret = "IDN";
                break;
            default:
                ret = "unknown";
        }

        return ret;
    }

    /**
     * Example: with _id 5, rid -1, no time, card_id 3 and trans_id -1, this returns
     * "[CDHistoryEntity:[5:no] ?????[3:no]]". It also fills date from iDate as a side effect.
     */
    public String toString() {
        StringBuilder sBuilder = new StringBuilder(100);
        sBuilder.append("[CDHistoryEntity:[").append(this._id != CDHistoryEntity.CDHE_NO_ID?this._id + ":":"no:").append(this.rid != CDHistoryEntity.CDHE_NO_RID?this.rid + "] ":"no] ");
        this.intToDate();
        sBuilder.append(this.date != null?this.dateToString() + "[" + this.answerToString() + "]":"?????");
        sBuilder.append(String.format("[%s:%s]]", this.card_id != CDHistoryEntity.CDHE_NO_ID?Integer.valueOf(this.card_id):"no", this.trans_id != CDHistoryEntity.CDHE_NO_ID?Integer.valueOf(this.trans_id):"no"));
        return sBuilder.toString();
    }

    /**
     * Leaves out _id when it is -1, so SQLite's AUTOINCREMENT assigns one on insert. Every other
     * column is always written, -1 values included; iDate goes in as it stands, so an entity that
     * has only date set is stored with -1.
     */
    public ContentValues toCV() {
        ContentValues cv = new ContentValues(20);
        if(this._id != CDHistoryEntity.CDHE_NO_ID) {
            cv.put(CDHistoryEntity.CDHE_KEY_ID, Integer.valueOf(this._id));
        }

        cv.put(CDHistoryEntity.CDHE_KEY_RID, Integer.valueOf(this.rid));
        cv.put(CDHistoryEntity.CDHE_KEY_SYNCHRONIZED, Boolean.valueOf(this.synced));
        cv.put(CDHistoryEntity.CDHE_KEY_DATE, Long.valueOf(this.iDate));
        cv.put(CDHistoryEntity.CDHE_KEY_ANSWER, Integer.valueOf(this.answer));
        cv.put(CDHistoryEntity.CDHE_KEY_LANG, this.lang);
        cv.put(CDHistoryEntity.CDHE_KEY_DIRECTION, Integer.valueOf(this.direction));
        cv.put(CDHistoryEntity.CDHE_KEY_LEARNED, Boolean.valueOf(this.learned));
        cv.put(CDHistoryEntity.CDHE_KEY_RCARD, Integer.valueOf(this.rcard_id));
        cv.put(CDHistoryEntity.CDHE_KEY_RTRANS, Integer.valueOf(this.rtrans_id));
        cv.put(CDHistoryEntity.CDHE_KEY_RATTR, Integer.valueOf(this.rattr_id));
        cv.put(CDHistoryEntity.CDHE_KEY_CARD_ID, Integer.valueOf(this.card_id));
        cv.put(CDHistoryEntity.CDHE_KEY_TRANS, Integer.valueOf(this.trans_id));
        cv.put(CDHistoryEntity.CDHE_KEY_ATTR, Integer.valueOf(this.attr_id));
        return cv;
    }

    /**
     * Codes stored in the answer column and read by answerToString.
     */
    public static final int CDHE_ANSWER_RIGHT = 1;
    public static final int CDHE_ANSWER_WRONG = 2;
    public static final int CDHE_ANSWER_IDN = 3;
    /**
     * Values of direction; CDQuestion.toString puts the translation first only for RUS2ENG.
     */
    public static final int CDHE_DIRECTION_UNKNOWN = -1;
    public static final int CDHE_DIRECTION_RUS2ENG = 1;
    public static final int CDHE_DIRECTION_ENG2RUS = 2;
    public final static int CDHE_NO_ID = -1;
    public final static int CDHE_NO_RID = -1;
}
