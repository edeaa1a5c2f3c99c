/*
 * Application entry point that publishes itself in a static field, then configures the image
 * loader and the shared display options. It starts Crashlytics, creates the main handler, and
 * initializes the analytics and core data managers held by AppManager. It supplies RemoteLayer as
 * the only model layer to the AsyncApplication base. It also keeps registered duel invite
 * receivers and offers static helpers to set and read the locale.
 */
package ru.dortaria.engster.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.hippoapp.asyncmvp.core.AsyncApplication;
import com.hippoapp.asyncmvp.core.Presenter;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.dortaria.engster.remote.RemoteLayer;

public class App extends AsyncApplication
{
	public static App instance;
	public static boolean isFileLogEnabled = false;

	public static DisplayImageOptions options;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first because other classes, such as Lang and AnalyticsManager, read resources
		// through App.instance.
		instance = this;

		initImageLoader();
		Fabric.with(this, new Crashlytics());

		// Creating the handler here, on the main thread, binds it to the main looper, since a
		// Handler built with no arguments uses the creating thread's looper.
		MyHandler.defaultHandler();
		AppManager.defaultManager().analyticsManager.init();

		// The database name must be assigned before init, which runs right after.
		AppManager.defaultManager().cdManager.dbName = "CoreData";
		AppManager.defaultManager().cdManager.init();
	}

	@Override
	protected List<Presenter.ModelLayerInterface> getInterfaces() {
		List<Presenter.ModelLayerInterface> interfaces = new ArrayList<Presenter.ModelLayerInterface>();

		Presenter.ModelLayerInterface mli;
		mli = new RemoteLayer();
		// The layer is initialized with this application before it is handed to the base class.
		mli.init(this);
		interfaces.add(mli);

		return interfaces;
	}
	
	private void initImageLoader() {

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The memory cache gets half the per-app memory class in megabytes, capped at 16; for
		// example 64 halves to 32 and is cut to 16 MB, while 24 gives 12 MB.
		int memoryClass = am.getMemoryClass();
		memoryClass = memoryClass / 2;
		if (memoryClass > 16) {
			memoryClass = 16;
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCache(new LRULimitedMemoryCache(1024 * 1024 * memoryClass))
				.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(getApplicationContext()))).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inInputShareable = true;
		decodeOptions.inPurgeable = true;
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving decoded
		// bitmap size at the cost of alpha.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// The static options are only available after onCreate has run, and callers share this
		// single instance.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(decodeOptions)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true)
				.build();
	}

	private ArrayList<DuelInviteReciever> duelInviteRecievers = new ArrayList<>();

	public void addDuelInviteReciever(DuelInviteReciever reciever) {
		duelInviteRecievers.add(reciever);
	}
	
	public void removeDuelInviteReciever(DuelInviteReciever reciever) {
		duelInviteRecievers.remove(reciever);
	}

	/**
	 * Returns the list itself, so changes made through it affect the registered receivers.
	 */
	public ArrayList<DuelInviteReciever> getDuelInviteRecievers() {
		return duelInviteRecievers;
	}

	public interface DuelInviteReciever {
		void onRecieveDuelInvite(Bundle intent);
	}

	/**
	 * Changes both the JVM default locale and the application resources' configuration, so
	 * getLocale reflects the new language afterwards.
	 */
	public static void setLocale(Context context, String lang) {

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		context.getApplicationContext().getResources().updateConfiguration(config, null);
	}

	public static String getLocale(){
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}
}
