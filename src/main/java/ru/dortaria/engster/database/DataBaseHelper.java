/*
 * Opens the app's SQLite database at schema version 4, creating every table when the file is new
 * and migrating older files. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below 4. The upgrade checks are cumulative, so a version 2 file runs both
 * steps in order, while a version 3 file runs only the second.
 */
package ru.dortaria.engster.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.dortaria.engster.utils.Log;

public class DataBaseHelper extends SQLiteOpenHelper{

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, so each increase needs
     * a matching oldVersion check there.
     */
    public static final int DBH_DATA_BASE_VERSION = 4;
    public static final String VACUUM = "VACUUM";
    public static final String PRAGMA_FK_ON = "PRAGMA forign_keys=ON;";
    public static final String PRAGMA_FK_OFF = "PRAGMA forign_keys=OFF;";

    public final String databaseName;

    public DataBaseHelper(Context context, String databaseName){
		super(context, databaseName, null, DBH_DATA_BASE_VERSION);

        this.databaseName = databaseName;

	}// DataBaseHelper

	@Override
	public void onCreate(SQLiteDatabase db) {

        db.beginTransaction();

        Log.i("dbinfo","start");


        Log.i("dbinfo", CDCardEntity.CDCE_ON_CREATE);
        Log.i("dbinfo", CDTranslationEntity.CDTE_ON_CREATE);
        Log.i("dbinfo", CDAttributeEntity.CDAE_ON_CREATE);
        // The image table's SQL is written out here and again where it is executed, so a schema
        // edit must change both copies.
        Log.i("dbinfo",	"CREATE TABLE CDImageTable(_cdie_id_pka INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "cdie_url TEXT NOT NULL, " +
                        "_id_card_cdie2cdce INTEGER NOT NULL \n\t\t" +
                        "REFERENCES CDCardTable(_id_cdce_pka)\n\t\t" +
                        " ON DELETE CASCADE ON UPDATE CASCADE)");

        Log.i("dbinfo",CDSoundEntity.CDSE_ON_CREATE);
        Log.i("dbinfo",CDHistoryEntity.CDHE_ON_CREATE);

        Log.i("dbinfo","end");


        // If any statement throws, setTransactionSuccessful is skipped, so endTransaction rolls
        // back the tables already created and the error is only printed.
        try {
            db.execSQL(PRAGMA_FK_ON);

            db.execSQL(CDCardEntity.CDCE_ON_CREATE);
            db.execSQL(CDTranslationEntity.CDTE_ON_CREATE);
            db.execSQL(CDAttributeEntity.CDAE_ON_CREATE);
            db.execSQL("CREATE TABLE CDImageTable(_cdie_id_pka INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "cdie_url TEXT NOT NULL, " +
                    "_id_card_cdie2cdce INTEGER NOT NULL \n\t\t" +
                    "REFERENCES CDCardTable(_id_cdce_pka)\n\t\t" +
                    " ON DELETE CASCADE ON UPDATE CASCADE)");
            db.execSQL(CDSoundEntity.CDSE_ON_CREATE);
            db.execSQL(CDHistoryEntity.CDHE_ON_CREATE);

            db.setTransactionSuccessful();
        }
        catch(Exception e){ e.printStackTrace();}
        finally {

            db.endTransaction();
        }


	}// onCreate

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Files older than version 3 get the history table in their own transaction; a failure
        // there is swallowed and the version 4 step still runs.
        if(oldVersion < 3){
            db.beginTransaction();
            try {
                db.execSQL(CDHistoryEntity.CDHE_ON_CREATE);
                db.setTransactionSuccessful();
            }catch(Exception e){}
                finally{
                    db.endTransaction();
            }
        }

        // The two 3-to-4 card-table ALTER statements run without an explicit transaction, and an
        // exception from either propagates out of onUpgrade.
        if(oldVersion < 4){
            db.execSQL(CDCardEntity.CDCE_ALTER_TABLE_3to4_BLOCKDATE);
            db.execSQL(CDCardEntity.CDCE_ALTER_TABLE_3to4_ISMUTUAL);
        }

    }

}// DataBaseHelper
