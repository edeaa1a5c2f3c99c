/*
 * Models a study card both as a row of the cards table and as a Gson-mapped server object, with
 * the table's schema and upgrade statements kept beside it. Loaded translations, attributes and
 * answer history hang off the card. removeTranslation and removeAttribute move children into
 * removal lists and mark them unsynchronized. generateQuestions turns translations and history
 * into questions in two directions once the block date has passed. calcBlockDate sets that date
 * from the mutual flag, and toCV writes the row, storing the date as milliseconds.
 */
package ru.dortaria.engster.database;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import ru.dortaria.engster.logic.LangManager;

/**
 * Класс для хранения информации об учебной карте
 */

public class CDCardEntity implements Parcelable {

	public static class Defaults {
		/**
		 * Used both as the field default and, quoted as an SQL string, as the default of the lang
		 * column.
		 */
		public static final String CDCE_DEFAULT_LANG = LangManager.EN;
		public static final int CDCE_NO_ID = -1;
		public static final int CDCE_NO_REMOTE_ID = -1;
	}

	/** Представление свойств таблицы "карты" */
	public static class Fields {
		/** Имя таблицы */
		public static final String CDCE_TABLE_CARDS = "CDCardTable";
		/** Уникальный код карты */
		public static final String CDCE_KEY_ID = "_id_cdce_pka";
		/** Иностранное слово на карте */
		public static final String CDCE_KEY_SOURCE = "source_cdce";
		/** Двухбуквенные код языка, на котором написано слово */
		public static final String CDCE_KEY_LANG = "lang_cdce";
		/** Путь к изображению */
		public static final String CDCE_KEY_IMAGE = "image_cdce";
		/** Путь к звуку */
		public static final String CDCE_KEY_SOUND = "sound_cdce";
		/** Идентификатор карты на сервере */
		public static final String CDCE_KEY_REMOTE_ID = "remote_id_cdce";
		/** Определяет, было ли выполнено изменение записи на удаленном сервере */
		public static final String CDCE_KEY_SYNCHRONIZED = "synchronized_cdce";
		/** Определяет, была ли карта удалена */
		public static final String CDCE_KEY_REMOVED = "removed_cdce";

		/** Время, до которого карта заблокирована */
		public static final String CDCE_KEY_BLOCKDATE = "blockdate_cdce";
		/** Признак взаимной карты */
		public static final String CDCE_KEY_ISMUTUAL = "ismutual_cdce";
	}
	/* Свойства таблицы "карта" */
	public static final String CDCE_ON_CREATE_v3 = String.format(
			"CREATE TABLE %s ( " +
					"\n\t %s %s, " + //первичный ключ
					"\n\t %s %s, " + //слово на иностранном языке
					"\n\t %s %s, " + //языковой код
					"\n\t %s %s, " + //ссылка на изображение
					"\n\t %s %s, " + //ссылка на аудио
					"\n\t %s %s, " + //идентификатор на сервере
					"\n\t %s %s," +
					"\n\t %s %s \n" + //признак удаленности
					");",
			Fields.CDCE_TABLE_CARDS,
			Fields.CDCE_KEY_ID, "INTEGER NOT NULL \n\t\t  PRIMARY KEY AUTOINCREMENT",
			Fields.CDCE_KEY_SOURCE, "TEXT NOT NULL",
			Fields.CDCE_KEY_LANG, "TEXT NOT NULL DEFAULT "+"'"+ Defaults.CDCE_DEFAULT_LANG+"'",
			Fields.CDCE_KEY_IMAGE, "TEXT DEFAULT NULL",
			Fields.CDCE_KEY_SOUND, "TEXT DEFAULT NULL",
			Fields.CDCE_KEY_REMOTE_ID, "INTEGER NOT NULL DEFAULT " + Defaults.CDCE_NO_REMOTE_ID,
			Fields.CDCE_KEY_SYNCHRONIZED, "BOOLEAN NOT NULL DEFAULT 0",
			Fields.CDCE_KEY_REMOVED, "BOOLEAN NOT NULL DEFAULT 0"
	);
	/**
	 * Same columns as the older card table plus a block date and a mutual flag, both integers
	 * defaulting to 0, so rows inserted without them hold an epoch block time and a false flag.
	 */
	public static final String CDCE_ON_CREATEv4 = String.format(
			"CREATE TABLE %s ( " +
					"\n\t %s %s, " + //первичный ключ
					"\n\t %s %s, " + //слово на иностранном языке
					"\n\t %s %s, " + //языковой код
					"\n\t %s %s, " + //ссылка на изображение
					"\n\t %s %s, " + //ссылка на аудио
					"\n\t %s %s, " + //идентификатор на сервере
					"\n\t %s %s, " +
					"\n\t %s %s, " + //признак удаленности
					"\n\t %s %s, " + //время, до которого карта заблокирована
					"\n\t %s %s \n" + //признак взаимной карты
					");",
			Fields.CDCE_TABLE_CARDS,
			Fields.CDCE_KEY_ID, "INTEGER NOT NULL \n\t\t  PRIMARY KEY AUTOINCREMENT",
			Fields.CDCE_KEY_SOURCE, "TEXT NOT NULL",
			Fields.CDCE_KEY_LANG, "TEXT NOT NULL DEFAULT "+"'"+Defaults.CDCE_DEFAULT_LANG+"'",
			Fields.CDCE_KEY_IMAGE, "TEXT DEFAULT NULL",
			Fields.CDCE_KEY_SOUND, "TEXT DEFAULT NULL",
			Fields.CDCE_KEY_REMOTE_ID, "INTEGER NOT NULL DEFAULT " + Defaults.CDCE_NO_REMOTE_ID,
			Fields.CDCE_KEY_SYNCHRONIZED, "BOOLEAN NOT NULL DEFAULT 0",
			Fields.CDCE_KEY_REMOVED, "BOOLEAN NOT NULL DEFAULT 0",
			Fields.CDCE_KEY_BLOCKDATE, "INTEGER NOT NULL DEFAULT 0",
			Fields.CDCE_KEY_ISMUTUAL, "INTEGER NOT NULL DEFAULT 0"
	);

	/* Последняя версия таблицы карт */
	public static final String CDCE_ON_CREATE = CDCE_ON_CREATEv4;
	/**
	 * These two ALTER statements add the same column definitions as the newer CREATE, so an
	 * upgraded table matches a fresh one; there are two because SQLite's ALTER TABLE adds one
	 * column per statement.
	 */
	public static final String CDCE_ALTER_TABLE_3to4_BLOCKDATE = String.format(
			"ALTER TABLE %s ADD COLUMN %s %s", Fields.CDCE_TABLE_CARDS, Fields.CDCE_KEY_BLOCKDATE, "INTEGER NOT NULL DEFAULT 0"
	);
	public static final String CDCE_ALTER_TABLE_3to4_ISMUTUAL = String.format(
			"ALTER TABLE %s ADD COLUMN %s %s", Fields.CDCE_TABLE_CARDS, Fields.CDCE_KEY_ISMUTUAL, "INTEGER NOT NULL DEFAULT 0"
	);

	/**
	 * Gson fills these fields from the server's JSON keys word_id, word, lang, image and sound.
	 */
	@SerializedName("word_id")
	public int remote_id = Defaults.CDCE_NO_REMOTE_ID;

	@SerializedName("word")
	public String source;

	@SerializedName("lang")
	public String lang = Defaults.CDCE_DEFAULT_LANG;

	@SerializedName("image")
	public String image;

	@SerializedName("sound")
	public String sound;

	/* Локальные параметры карты */
	public int _id = Defaults.CDCE_NO_ID;
	public boolean isAnswered = false;
	public boolean is_mutual = false;
	/**
	 * Null means the card was never blocked, and toCV stores null as 0.
	 */
	public Date blockUntilDate = null;//время, до какого блокировать карту
	/* Переменные для организации синхронизации */
	public boolean isSynchronized = false;
	public boolean isRemoved = false;

	//параметры для хранения связанных элементов
	public CDSoundEntity cdSound = null;
	public ArrayList<CDTranslationEntity> translations = null;
	public ArrayList<CDAttributeEntity> attributes = null;
	/**
	 * Hold the children taken out by removeTranslation and removeAttribute so callers can still
	 * reach them after they leave translations or attributes; both stay null until the first
	 * removal.
	 */
	public ArrayList<CDTranslationEntity> removedTrs = null;
	public ArrayList<CDAttributeEntity> removedAttrs = null;
	/**
	 * Starts empty rather than null because generateQuestions iterates it without a null check.
	 */
	public List<CDHistoryEntity> answers = new LinkedList<>();
	public List<CDQuestion> questions = null;

	public CDCardEntity() {
	}

	public void calcBlockDate(){
		final Date now = new Date();
		// 1000*60*60*24 is 86,400,000 ms, one day, and it fits in an int. A mutual card is blocked
		// for a day from now, while any other card gets a date one second in the past, so
		// isBlocked and generateQuestions treat it as free at once.
		if (is_mutual){
			//заблокировать на 24 часа
			blockUntilDate = new Date( now.getTime() + 1000*60*60*24 ); //сутки
		} else {
			//не блокировать
			blockUntilDate = new Date( now.getTime() - 1000 ); //секунду назад
		}
	}

	public void removeTranslation(CDTranslationEntity trans) {
		// Only a translation linked to this very card object is accepted; it leaves translations,
		// joins removedTrs and is marked removed and unsynchronized. Calling again with the same
		// object adds it to removedTrs a second time.
		if( trans == null || trans.card != this ) return;

		if( translations != null ) {
			translations.remove( trans );
		}
		if( removedTrs == null ) {
			removedTrs = new ArrayList<>(10);
		}
		removedTrs.add( trans );
		trans.isRemoved = true;
		trans.isSynchronized = false;
	}

	public void removeAttribute(CDAttributeEntity attr) {
		// Follows the same steps as removeTranslation for attributes, keyed on attr.card being
		// this object.
		if( attr == null || attr.card != this ) return;

		if( attributes != null ) {
			attributes.remove( attr );
		}
		if( removedAttrs == null ) {
			removedAttrs = new ArrayList<>(10);
		}
		removedAttrs.add( attr );
		attr.isRemoved = true;
		attr.isSynchronized = false;
	}

	@Override
	public String toString() {
		// Only the last path segment of image and sound is printed, and an empty or null path
		// prints as none.
		String image_src[] = image == null || image.length() == 0 ? new String[] { "none" } : image.split( "/" );
		String sound_src[] = sound == null || sound.length() == 0 ? new String[] { "none" } : sound.split( "/" );
		return String.format(
				"[CDCardEntity[%s:%s] %s[%s](%s) block=%s image=%s sound=%s sync=%s rm=%s [t=%s:a=%s]]",
				(_id == Defaults.CDCE_NO_ID ? "no" : _id).toString(),
				(remote_id == Defaults.CDCE_NO_REMOTE_ID ? "no" : remote_id).toString(),
				source == null || source.length() == 0 ? "<null>" : "'" + source + "'",
				lang == null || lang.length() == 0 ? "<null>" : lang,
				is_mutual ? "M" : "I",
				blockUntilDate == null ? "null" : new SimpleDateFormat( "yy-MM-DD HH:mm:ss", Locale.US ).format( blockUntilDate ),
				"'"+image_src[image_src.length-1]+"'",
				"'"+sound_src[sound_src.length-1]+"'",
				isSynchronized ? "yes" : "no",
				isRemoved ? "yes" : "no",
				((translations == null || translations.size() == 0) ? "no" : translations
						.size()),
				((attributes == null || attributes.size() == 0) ? "no" : attributes
						.size())
		);
	}

	/**
	 * Возвращает представление данных класса в виде параметров для записи в базу данных
	 * 
	 * @return параметры {@link ContentValues}
	 */
	public ContentValues toCV() {

		ContentValues cv = new ContentValues( 10 );
		// Sentinel ids and null texts are omitted, so an insert falls back to autoincrement or the
		// column default and an update leaves them untouched; the flags, the mutual flag and the
		// block date are always written.
		if( _id != Defaults.CDCE_NO_ID )
			cv.put( Fields.CDCE_KEY_ID, _id );
		if( source != null )
			cv.put( Fields.CDCE_KEY_SOURCE, source );
		if( lang != null )
			cv.put( Fields.CDCE_KEY_LANG, lang );

		if( sound != null )
			cv.put( Fields.CDCE_KEY_SOUND, sound );

		if( image != null )
			cv.put( Fields.CDCE_KEY_IMAGE, image );

		if( remote_id != Defaults.CDCE_NO_REMOTE_ID )
			cv.put( Fields.CDCE_KEY_REMOTE_ID, remote_id );

		cv.put( Fields.CDCE_KEY_SYNCHRONIZED, isSynchronized );

		cv.put( Fields.CDCE_KEY_REMOVED, isRemoved );

		// Written as 1 or 0 to match the INTEGER column.
		cv.put( Fields.CDCE_KEY_ISMUTUAL, is_mutual ? 1 : 0 );

		// A null date becomes 0, the column default; otherwise the absolute time in milliseconds
		// is stored.
		long time = blockUntilDate == null ? 0 : blockUntilDate.getTime();
		cv.put( Fields.CDCE_KEY_BLOCKDATE, time );

		return cv;
	}
	
	/**
	 * Copies the stored columns except is_mutual and the block date, and none of the linked lists;
	 * a null card throws NullPointerException on the first read.
	 */
	public void copyFrom( CDCardEntity card ) {
		_id = card._id;
		source = card.source;
		lang = card.lang;
		image = card.image;
		sound = card.sound;
		remote_id = card.remote_id;
		isSynchronized = card.isSynchronized;
		isRemoved = card.isRemoved;
	}
	
	/**
	 * Only the remote id, word and language come from the server copy; the local id, media paths,
	 * flags and children are kept, and a null source is ignored.
	 */
	public void updateFromServer( CDCardEntity src ) {
		if( src == null ) return;
		remote_id = src.remote_id;
		source = src.source;
		lang = src.lang;
	}

	public void generateQuestions() {
		// questions is replaced before the block check, so a blocked card ends with an empty list
		// rather than its previous questions.
		questions = new ArrayList<>();
		final long currentDate = new Date().getTime();
		final long answerInterval = 1000*60*60*24;
		boolean isHasQuestion;
		//блокируем, если нужно
		if( blockUntilDate != null && blockUntilDate.getTime() > currentDate ) return ;
		//генерируем вопросы по переводам
		if (translations != null) {
			for (CDTranslationEntity trans : translations) {
				isHasQuestion = true;
				boolean isHasQuestion2 = true;
				// History items are matched to a translation by reference, with isHasQuestion
				// tracking CDHE_DIRECTION_ENG2RUS and isHasQuestion2 tracking
				// CDHE_DIRECTION_RUS2ENG. A right answer, or any answer less than 24 hours old,
				// drops that direction; for example, a wrong ENG2RUS answer 30 hours old keeps the
				// question, while the same answer 2 hours old removes it.
				for (CDHistoryEntity item : answers) {
					if (item.trans == trans) {
						switch (item.direction) {
						case CDHistoryEntity.CDHE_DIRECTION_RUS2ENG:

							//если ответ положителен или прошло менее 24ч. - пропускаем вопрос
							if( item.answer == CDHistoryEntity.CDHE_ANSWER_RIGHT ||
									currentDate - item.iDate < answerInterval )
							{
								isHasQuestion2 = false; //не добавляем вопрос
							}
							break;
						case CDHistoryEntity.CDHE_DIRECTION_ENG2RUS:

							//если ответ положителен или прошло менее 24ч. - пропускаем вопрос
							if( item.answer == CDHistoryEntity.CDHE_ANSWER_RIGHT ||
									currentDate - item.iDate < answerInterval )
							{
								isHasQuestion = false; //не добавляем вопрос
							}
							break;
						}
					}
				}
				// Each translation yields at most two questions, ENG2RUS first and then RUS2ENG.
				if (isHasQuestion) {
					CDQuestion q = new CDQuestion();
					q.card = this;
					q.trans = trans;
					q.direction = CDHistoryEntity.CDHE_DIRECTION_ENG2RUS;
					questions.add(q);
				}
				if (isHasQuestion2) {
					CDQuestion q = new CDQuestion();
					q.card = this;
					q.trans = trans;
					q.direction = CDHistoryEntity.CDHE_DIRECTION_RUS2ENG;
					questions.add(q);
				}
			}
		}
	}

	/*
	 * Сравнивает на тождественность две карты.
	 * Сравнение выполняется по основным полям source, lang, sound, remote_id, _id
	 */
	@Override
	public boolean equals( Object obj ) {
		if( obj == null || obj.getClass() != getClass() ) return false;
		CDCardEntity card = (CDCardEntity)obj;
		if( this == card ) return true;
		// A null sound, source or lang on either card counts as a match, while remote_id and _id
		// must be equal; two unsaved cards with the same word and lang are equal even if only one
		// of them has a sound.
		return ( sound == null || card.sound == null || sound.equals( card.sound ) ) &&
				( source == null || card.source == null || source.equals( card.source ) ) &&
				( lang == null || card.lang == null || lang.equals( card.lang ) ) &&
				remote_id == card.remote_id &&
				_id == card._id;
	}

	/*
	 * Определяет hashCode карты, чтобы правильно использовать какие-то коллекции
	 */
	@Override
	public int hashCode() {
		// StringBuffer appends a null source or lang as the text null, and the sum of both ids and
		// the string hash is multiplied by 32, wrapping on int overflow.
		StringBuffer hashBuf = new StringBuffer();
		hashBuf.append( source );
		hashBuf.append( lang );
		int hash = hashBuf.toString().hashCode();
		return ( remote_id + _id + hash ) * 32;
	}

	public boolean isBlocked(){
		// The card counts as blocked only while the date is strictly in the future.
		return blockUntilDate != null && blockUntilDate.after( new Date() );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}


	public static final Parcelable.Creator<CDCardEntity> CREATOR = new Parcelable.Creator<CDCardEntity>() {
		@Override
		public CDCardEntity createFromParcel(Parcel source) {
			return new CDCardEntity(source);
		}

		@Override
		public CDCardEntity[] newArray(int size) {
			// Negative sizes are clamped, giving an empty array instead of an exception.
			return new CDCardEntity[Math.max(size, 0)];
		}
	};

	public CDCardEntity(Parcel in){

	}
}
