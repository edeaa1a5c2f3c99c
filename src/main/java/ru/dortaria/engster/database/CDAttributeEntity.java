/*
 * Maps one row of the card attribute table. It holds the column names and the CREATE TABLE
 * statement, and keeps row values in public fields where -1 means no id. It turns those values
 * into ContentValues for writes and merges server data into a local row. The card field is an
 * in-memory link that CDCardEntity.removeAttribute compares by reference, and it is never stored.
 */
package ru.dortaria.engster.database;

import android.content.ContentValues;

/**
 * Класс, хранящий информацию с таблицы атрибутов учебных карт
 */
public class CDAttributeEntity {

  /* Свойства таблицы "атрибуты слова" */
  public static final String CDAE_TABLE_ATTRIBUTES = "CDAttributeTable"; //имя таблицы в бд
  public static final String CDAE_KEY_ID = "_id_cdae_pka"; //уникальный код
  public static final String CDAE_KEY_NAME = "name_cdae";
  public static final String CDAE_KEY_VALUE = "value_cdae";
  public static final String CDAE_KEY_CARD_ID = "_id_card_cdae2cdce";
  public static final String CDAE_KEY_REMOTE_CARD_ID = "remote_card_id_cdae";
  public static final String CDAE_KEY_REMOTE_ID = "remote_id_cdae";
  public static final String CDAE_KEY_SYNCHRONIZED = "syncronized_cdae"; //указывает, синхронизирована ли запись с сервером
  public static final String CDAE_KEY_REMOVED = "removed_cdae"; //указывает, удалена ли запись

  /**
   * The card id is declared last, referencing the card table's primary key, so deleting or
   * renumbering a card deletes or renumbers its attributes when SQLite foreign-key enforcement is
   * on; the remote card id has no column and lives only in memory.
   */
  public static final String CDAE_ON_CREATE = String.format(
      "CREATE TABLE %s ( " + //таблица атрибутов
          "\n\t %s %s, " + //первичный ключ
          "\n\t %s %s, " + //имя атрибута
          "\n\t %s %s, " + //значение свойства
          "\n\t %s %s, " + //идентификатор на сервере
          "\n\t %s %s, " +
          "\n\t %s %s, " + //признак удаленности
          "\n\t %s %s " + //карта, которой принадлежит атрибут
          "\n);",
      CDAE_TABLE_ATTRIBUTES,
      CDAE_KEY_ID, "INTEGER NOT NULL \n\t\t  PRIMARY KEY AUTOINCREMENT",
      CDAE_KEY_NAME, "TEXT NOT NULL",
      CDAE_KEY_VALUE, "TEXT NOT NULL",
      CDAE_KEY_REMOTE_ID, "INTEGER NOT NULL DEFAULT "+CDAttributeEntity.CDAE_NO_REMOTE_ID,
      CDAE_KEY_SYNCHRONIZED, "BOOLEAN NOT NULL DEFAULT 0",
      CDAE_KEY_REMOVED, "BOOLEAN NOT NULL DEFAULT 0",
      CDAE_KEY_CARD_ID, String.format(
          "INTEGER NOT NULL \n\t\t  REFERENCES %s(%s) \n\t\t  ON DELETE CASCADE ON UPDATE CASCADE",
          CDCardEntity.Fields.CDCE_TABLE_CARDS,
          CDCardEntity.Fields.CDCE_KEY_ID
      )
  );

  /* Значения по умолчанию */
  public static final int CDAE_NO_ID = -1;
  /**
   * Every sentinel is -1, and the remote id sentinel is also the column default, so a row written
   * without a remote id reads back as -1.
   */
  public static final int CDAE_NO_REMOTE_ID = -1;
  public static final int CDAE_NO_CARD_ID = -1;
  public static final int CDAE_NO_REMOTE_CARD_ID = -1;

  /* Основные параметры */
  public int _id = CDAE_NO_ID;
  public String name = null;
  public String value = null;
  public int card_id = CDAE_NO_CARD_ID;
  public CDCardEntity card = null;
  /* Параметры для синхронизации */
  public int remote_id = CDAE_NO_REMOTE_ID;
  public boolean isSynchronized = false;
  public boolean isRemoved = false;
  public int remote_card_id = CDAE_NO_REMOTE_CARD_ID;

  public CDAttributeEntity(){}


  @Override
  public String toString() {
    // Each ternary mixes a String and an int, so it yields an Object whose toString prints either
    // the number or "no"; an unsaved attribute with no server id prints as
    // [CDAttributeEntity[no:no] ...].
    return String.format(
        "[CDAttributeEntity[%s:%s] [%s=%s] card:[%s:%s]]",
        (_id == CDAE_NO_ID ? "no" : _id).toString(),
        (remote_id == CDAE_NO_ID ? "no" : remote_id).toString(),
        name == null || name.length() == 0 ? "<null>" : "'"+name+"'",
        value == null || value.length() == 0 ? "<null>" : "'"+value+"'",
        (card_id == CDAE_NO_ID ? "no" : card_id).toString(),
        (remote_card_id == CDAE_NO_ID ? "no" : remote_card_id).toString()
    );

  }

  /**
   * Возвращает представление данных класса в виде параметров для записи в базу данных
   * @return параметры {@link ContentValues}
   */
  public ContentValues toCV(){
    ContentValues cv = new ContentValues(10);
    // Sentinel ids and null texts are left out, so an insert takes the autoincrement id or column
    // default and an update keeps the stored value; the two flags are always written.
    if (_id != CDAE_NO_ID)
      cv.put(CDAE_KEY_ID, _id);
    if (name != null)
      cv.put(CDAE_KEY_NAME, name);
    if (value != null)
      cv.put(CDAE_KEY_VALUE, value);
    if (remote_id != CDAE_NO_REMOTE_ID)
      cv.put(CDAE_KEY_REMOTE_ID, remote_id);
    cv.put(CDAE_KEY_SYNCHRONIZED, isSynchronized);
    cv.put(CDAE_KEY_REMOVED, isRemoved);
    if (card_id != CDAE_NO_CARD_ID)
      cv.put(CDAE_KEY_CARD_ID, card_id);
    return cv;
  }

  public void updateFromServer( CDAttributeEntity src ) {
    if( src == null ) return;
    // Takes only server-side identity and text; the local _id, card_id and the synchronized and
    // removed flags stay as they were, and a null source changes nothing.
    remote_id = src.remote_id;
    remote_card_id = src.remote_card_id;
    name = src.name;
    value = src.value;
  }

}
