/*
 * Sends Google Analytics screen-view hits through one lazily created tracker. trackWelcomeScreen
 * and the resource-id overload of trackScreen only build a screen name and pass it to
 * trackScreen(String). That method attaches the current user's remote id to the tracker whenever
 * the id changes.
 */
package ru.dortaria.engster.logic;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.UserController;

public class AnalyticsManager {

	public void init(){

	}

	private Tracker mGATracker;
	private int userId = User.NO_ID;

	public static final String ACTION_ADD_TO_CARDS = "add_to_cards";
	public static final String ACTION_TRANSLATE = "translate";

	public static final String ACTION_TAP = "click";
	public static final String ACTION_VIEW = "view";
	public static final String ACTION_SUBSCRIBED = "subscribed";
	
	public static final String CATEGORY_ACTIVATION = "activation";
	public static final String CATEGORY_SUBSCRIPTION = "subscription";

	public void onStart() {
		try {
			String versionName = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStop() {
	}

	public void trackWelcomeScreen(int screenNumber){
		// Screen number 2 gives the name "Welcome2".
		String scrName = "Welcome" + screenNumber;
		trackScreen(scrName);
	}

	public void trackScreen(int screenNameRes){
		String screenName = App.instance.getString(screenNameRes);
		trackScreen(screenName);
	}

	public void trackScreen(String screenName){
		int remoteId = User.NO_ID;
		if(UserController.hasUser()){
			remoteId = UserController.getInstance().getUser().remote_id;
		}
		final Tracker tracker = getTracker();
		tracker.setScreenName(screenName);
		// Only positive ids are sent, and userId remembers the last one set, so "&uid" is set once
		// per change and the tracker keeps it for later hits.
		if(remoteId > 0 && remoteId != this.userId){
			this.userId = remoteId;
			tracker.set("&uid", String.valueOf(this.userId));
		}
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Synchronized so that concurrent first calls create a single tracker; the tracking id comes
	 * from a string resource.
	 */
	synchronized Tracker getTracker() {
		if (mGATracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(App.instance.getApplicationContext());
			mGATracker = analytics.newTracker(App.instance.getString(R.string.ga_trackingId));
		}
		return mGATracker;
	}
}
