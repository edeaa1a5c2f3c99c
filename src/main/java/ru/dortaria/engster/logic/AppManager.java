/*
 * Process-wide holder of the app's managers, created once through double-checked locking on a
 * volatile field. Every manager is built when the holder is constructed. cdCache is taken from
 * cdManager while the holder is being built. Nested classes hold push and notification constants.
 */
package ru.dortaria.engster.logic;

import java.util.Random;

import ru.dortaria.engster.database.CoreDataCache;
import ru.dortaria.engster.database.CoreDataManager;

public class AppManager {

	public class AppState {
		public User user = null;
	}

	public final NetworkManager networkManager = new NetworkManager();

	public final Random sharedRandom = new Random();

	public final CoreDataManager cdManager = new CoreDataManager();

	/**
	 * Field initializers run in declaration order, so cdManager must stay declared above this line
	 * or it would still be null here.
	 */
	public final CoreDataCache cdCache = cdManager.cdCache;

	public final SyncManager syncManager = new SyncManager();

	public final SoundManager soundManager = new SoundManager();

	public final AnalyticsManager analyticsManager = new AnalyticsManager();

	private final AppState state = new AppState();

	protected AppManager() {
	}

	/**
	 * volatile makes the double-checked locking in defaultManager hand other threads a fully
	 * constructed instance.
	 */
	protected static volatile AppManager instance = null;

	public static final AppManager defaultManager() {
		if (instance == null) {
			synchronized (AppManager.class) {
				if (instance == null) {
					instance = new AppManager();
				}
			}
		}
		return instance;
	}

	public static class Push {

		// -----------------------------------
		// --------- Константы
		public static final String googleProjectNumber = "164301764905";

		public static String getGoogleProjectNumber() {
			return googleProjectNumber;
		}
	}

	public static class notification {
		// -----------------------------------
		// --------- Константы
		public static final String KeyCilImageKey = "cdImage";
		public static final String KeyCslSoundKey = "cdSound";

		// -----------------------------------
		// --------- События оповещения
		public static final String MsgCdImageLoaded = "cdImageLoaded";
		public static final String MsgCdSoundLoaded = "cdSoundLoaded";
	}
}
