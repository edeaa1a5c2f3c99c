/*
 * Runs the app's main tabbed screen: seven tab controllers sit in a pager that cannot be swiped,
 * and tabs are switched by TabFragment ordinal. On creation it either creates a new user or starts
 * syncing stats, cards, languages, lesson categories and the push token. Network responses are
 * stored through singletons and then passed on to the tab controllers that are attached. Push
 * intents (duel invite, duel screen, translation task, info) are routed to a tab or a dialog.
 * Login and subscription run through auth init requests, and duels start from a websocket connect
 * dialog. Page index, enum ordinal and adapter order must always agree.
 */
package ru.dortaria.engster.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;
import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.adapters.MainFragmentsAdapter;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.fragments.DuelInviteDialogFragment;
import ru.dortaria.engster.fragments.DuelWelcomeFragment;
import ru.dortaria.engster.fragments.MenuFragment;
import ru.dortaria.engster.fragments.SubscribeWelcomeFragment;
import ru.dortaria.engster.fragments.UserProfileFragment;
import ru.dortaria.engster.fragments.WebSocketConnectFragment;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.LessonCategoriesProvider;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.logic.WebSocketManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.LeftMenuItem;
import ru.dortaria.engster.network.AuthInitRequest;
import ru.dortaria.engster.network.CreateNewUserRequest;
import ru.dortaria.engster.network.GetCardsRequest;
import ru.dortaria.engster.network.GetUserLangsRequest;
import ru.dortaria.engster.network.GetUserStatsRequest;
import ru.dortaria.engster.network.SendGcmTokenRequest;
import ru.dortaria.engster.network.VideoLessonTypesRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.AuthInit;
import ru.dortaria.engster.network.models.CardList;
import ru.dortaria.engster.network.models.CreateUser;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.network.models.GetUserStats;
import ru.dortaria.engster.network.models.LessonCategories;
import ru.dortaria.engster.network.models.SetGcmToken;
import ru.dortaria.engster.pushnotification.PushManager;
import ru.dortaria.engster.service.ClipboardMonitorService;
import ru.dortaria.engster.utils.ActionBarUpdateListener;
import ru.dortaria.engster.utils.CardsPeriodicUpdateReceiver;
import ru.dortaria.engster.utils.ErrorUtils;
import ru.dortaria.engster.utils.FontSpan;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.NeedUserSubscribeListener;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.PushUtils;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.TrainingManager;
import ru.dortaria.engster.utils.TypefaceUtils;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;
import ru.dortaria.engster.view.NoSwipeViewPager;
import ru.dortaria.engster.view.SlidingTabLayout;

/**
 * Главный экран приложения со вкладками
 */
public class RootActivity extends ToolbarActivity implements Handler.Callback, MenuFragment.MenuFragmentItemListener,	TranslateTabController.TranslateTabControllerListener, ActionBarUpdateListener,
        LeftMenuItemHandler,  TrainingTabController.TrainingTabControllerListener,  RootActivityHandler, DuelWelcomeFragment.DuelWelcomeFragmentListener,
        WebSocketConnectFragment.WebSocketConnectFragmentListener, DuelInviteDialogFragment.DuelInviteDialogFragmentListener, NeedUserSubscribeListener,
		SubscribeWelcomeFragment.SubscribeWelcomeFragmentListener, BaseTabController.SubscribeBarListener, SubscribtionController.SubscribtionControllerListener,
		WelcomeController.WelcomeControllerListener, FragmentManager.OnBackStackChangedListener,
		LearnSreenLockerController.LearnSreenLockerControllerListener {

	/**
	 * Request codes for startActivityForResult; the four values are distinct, and onActivityResult
	 * here reacts to REQUEST_START_DUEL and REQUEST_SHOW_RATINGS by refreshing duel profiles in
	 * the attached tabs.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 1;
	public static final int REQUEST_SHOW_RATINGS = 5;
	public static final int REQUEST_IMAGE_PICK = 3;
	public static final int REQUEST_START_DUEL = 4;
	/**
	 * Bundle key read in onCreate as an int that indexes TabFragment.values(), so the stored value
	 * must be a valid ordinal or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final String STATE_CURRENT_TAB_FRAGMENT = "state_current_tab_fragment";

    //Root element
	private ViewGroup root;

	//fragments adapter and view pager
	private MainFragmentsAdapter fragmentsAdapter;
	/**
	 * Swiping is switched off in onCreate, so pages change only through setCurrentItem calls and
	 * the tab strip.
	 */
	private NoSwipeViewPager fragmentsViewPager;
	private SlidingTabLayout tabsLayout;

	//all fragments controllers
	private TranslateTabController translateController;
	private VideoLessonsTabController videoLessonsController;
	private TrainingTabController trainingController;
	private UserCardsTabController cardsController;
	private SettingsTabController settingsController;
	/**
	 * getFragment returns this and profileController as BaseTabController, and the adapter holds
	 * them beside the other controllers, so both classes are BaseTabController subtypes.
	 */
	private DuelWelcomeFragment duelController;
	private UserProfileFragment profileController;
	/**
	 * A new instance is made on every subscribe bar tap; authInitListener checks isVisible on it
	 * to decide whether to pop it off the back stack.
	 */
	private SubscribtionController subscribtionController;
	private WelcomeController welcomeController;

	//currently selected  fragment
	private BaseTabController.TabFragment selectedTabFragment;

	//Input method manager for hiding keyboard
	private InputMethodManager inputMethodManager; 
	/**
	 * One reference shared by the auth init, logout and user creation flows; each handler
	 * dismisses whatever dialog is stored here, and every new show replaces the reference.
	 */
	private ProgressDialog loadingDialog;
    /**
     * Kept so socketConnected and the websocket close listener can dismiss the connecting dialog.
     */
    private WebSocketConnectFragment webSocketConnectFragment;
	//periodically update word cards
	private CardsPeriodicUpdateReceiver cardsPeriodicUpdateReceiver;

    /**
     * Аргументы для открываемой вкладки
     */
	private Bundle currentExtras;

    //On subscriibe bar selected open subscribe controller
    private View.OnClickListener subscribeBarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //show dialog subscribe
            subscribtionController = new SubscribtionController();
            // Adds the subscription controller over content_layout with a back stack entry, so
            // Back pops it and onBackStackChanged shows the up arrow while it is open; the two
            // zero arguments give no animation for exit and pop-enter.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.subscribe_bottom_in, 0, 0, R.anim.subscribe_bottom_out);
            transaction.addToBackStack("subscriptionController");
            transaction.add(R.id.content_layout, subscribtionController);
            transaction.commit();
        }
    };

	/**
	 * Order matters here: data requests go out first, the tab controllers are created before
	 * setCurrentTab because getFragment returns the fields filled by initTabFragments, and
	 * handleActivityExtras runs after the default tab is picked so that an intent can override it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_root);
		setTitle(R.string.app_name);

        // Requests go out before the tabs exist; their responses notify only controllers that are
        // added at that moment. Without a stored user, the new user's listener syncs.
        if(UserController.hasUser()) {
            syncAppData();
        } else {
            createNewUser();
        }

        // Registered before any fragment is pushed, so the up arrow follows every back stack
        // change from the start.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        //find views on layout
		root = (ViewGroup)findViewById(R.id.root_layout);
		tabsLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
		tabsLayout.setDividerColors(App.instance.getResources().getColor(R.color.divider_color));
		tabsLayout.setSelectedIndicatorColors(App.instance.getResources().getColor(R.color.colorAccent));
		tabsLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Closes the soft keyboard on each page change, for example after typing on the
				// translate tab and then tapping another tab.
				Utils.closeKeyboard(tabsLayout.getWindowToken());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		fragmentsViewPager = (NoSwipeViewPager)findViewById(R.id.fragments_view_pager);
		fragmentsViewPager.setScrollingEnabled(false);
		// With seven tabs this keeps every tab controller attached, so the isAdded() checks in the
		// update callbacks reach all of them once created.
		fragmentsViewPager.setOffscreenPageLimit(6);
		fragmentsAdapter = new MainFragmentsAdapter(getSupportFragmentManager());
		fragmentsViewPager.setAdapter(fragmentsAdapter);

		// Default tab, kept when the saved state lacks the key.
		selectedTabFragment = BaseTabController.TabFragment.TRANSLATE;

		// On recreation the saved ordinal wins and the first-launch logic is skipped. On a fresh
		// start, the flag is read with default true and then written false, so only the very first
		// creation shows TRANSLATE and every later one shows TRAINING.
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey(STATE_CURRENT_TAB_FRAGMENT)) {
				selectedTabFragment = BaseTabController.TabFragment.values()[savedInstanceState.getInt(STATE_CURRENT_TAB_FRAGMENT)];
			}
		} else {

			//if first entry show welcome on translate
			if(Settings.getInstance().getBoolean("is_first_launch", true)) {
				selectedTabFragment = BaseTabController.TabFragment.TRANSLATE;
			} else {
				selectedTabFragment = BaseTabController.TabFragment.TRAINING;
			}
			Settings.getInstance().put("is_first_launch", false);
		}
		// Push types or extra_root_tab in the launching intent may replace selectedTabFragment
		// here and may fill currentExtras.
		handleActivityExtras(getIntent());

		// Cached for hideKeyboard and showKeybord.
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		setDisplayHomeAsUpEnabled(false);

        //init all tab fragments
		initTabFragments();

		cardsPeriodicUpdateReceiver = new CardsPeriodicUpdateReceiver();
		String subscribeTitle = getString(R.string.non_authorized_bar_title);
		String subscribeText = getString(R.string.non_authorized_bar_text);
		// Builds "title\ntext". The span starts at the title's length, which is the index of the
		// newline, so it covers the newline and the body. Example: a 5-char title and a 10-char
		// text give length 16 and a span from 5 to 16. EXCLUSIVE_INCLUSIVE lets the span grow with
		// text added at its end.
		Spannable spannableSubscribeText = new SpannableStringBuilder(subscribeTitle + "\n" + subscribeText);

		int subTextSize = getResources().getDimensionPixelSize(R.dimen.subscribe_view_subtext_size);
		spannableSubscribeText.setSpan(new FontSpan(TypefaceUtils.loadTypeface(getString(R.string.font_officina_serif_book_c)), subTextSize), subscribeTitle.length(), spannableSubscribeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// Started on every creation of this activity.
		startService(new Intent(this, ClipboardMonitorService.class));
		// Applies the chosen tab; currentExtras is non-null only when the welcome path of
		// handleActivityExtras set it.
		setCurrentTab(selectedTabFragment, currentExtras);
		// Paired with unregisterReceiver and unschedulePeriodicCardsUpdate in onDestroy; the
		// receiver's action string comes from resources.
		registerReceiver(cardsPeriodicUpdateReceiver, new IntentFilter(getString(R.string.cards_periodic_update_receiver)));
		Utils.schedulePeriodicCardsUpdate();

		// Starts with the logo shown and no up arrow; onBackStackChanged switches this later.
		onUpdateActionBarBackButton(false);

		PushUtils.showUpdateDialogIfNeeded(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The home arrow behaves like Back; super is still called and its result returned.
			case android.R.id.home: {
				onBackPressed();
			} break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Saves the current user before teardown, then undoes the receiver registration and the
		// periodic schedule set up in onCreate.
		UserController.getInstance().saveCurrentUser();
		unregisterReceiver(cardsPeriodicUpdateReceiver);
		Utils.unschedulePeriodicCardsUpdate();
		super.onDestroy();
	}

	private void initTabFragments() {
		// The addItem order below fixes the page indices. setCurrentTab, onBackPressed and
		// getSelectedFragment convert between page index and TabFragment by ordinal, so this order
		// must match the enum's declaration order.
		translateController = new TranslateTabController();
		videoLessonsController = new VideoLessonsTabController();
		trainingController = new TrainingTabController();
		cardsController = new UserCardsTabController();
		settingsController = new SettingsTabController();
		duelController = new DuelWelcomeFragment();
		profileController = new UserProfileFragment();

		fragmentsAdapter.addItem(translateController);
		fragmentsAdapter.addItem(videoLessonsController);
		fragmentsAdapter.addItem(trainingController);
		fragmentsAdapter.addItem(cardsController);
		fragmentsAdapter.addItem(settingsController);
		fragmentsAdapter.addItem(duelController);
		fragmentsAdapter.addItem(profileController);

		fragmentsAdapter.notifyDataSetChanged();

		// Bound after the adapter is filled and notified, so the strip is built from all seven
		// pages.
		tabsLayout.setViewPager(fragmentsViewPager);
	}

	/**
	 * With true, the screen lock on trainingController.apController is lifted. Only if training
	 * was in state 9 is training moved to state 4 and apController to state 1, and then both
	 * redraw. With false, the translate direction and word are reset. Called by onUserLoggedIn and
	 * onUserLogout.
	 */
	public void subscribed(boolean subscribed) {
		if(subscribed) {
			boolean wasWaiting = trainingController.controllerState == 9;
			trainingController.apController.isScreenLocked = false;
			if(wasWaiting) {
				trainingController.controllerState = 4;
				trainingController.apController.controllerState = 1;
				trainingController.updateState();
				trainingController.apController.updateState();
			}
		} else {
			translateController.translateWordController.breakTranslateDirection();
			translateController.translateWordController.resetWord();
		}
	}

	public void hideKeyboard() {
		// Uses the root view's window token, so it hides the keyboard whichever view has focus.
		inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
	}

	public void showKeybord(EditText editText) {
		editText.requestFocus();
		// Focus first, so the forced soft input opens for this field.
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Training moves to TTC_STATE_EMPTY only when the cache is empty and training is in
	 * TTC_STATE_PANSWER; in every other case nothing changes.
	 */
	public void cardRemoved(CDCardEntity cdCard) {
		//reset training state if no cards are left
		if(TrainingManager.getInstance().getCacheSize() == 0 && trainingController.controllerState == TrainingTabController.TTC_STATE_PANSWER) {
			trainingController.controllerState = TrainingTabController.TTC_STATE_EMPTY;
			trainingController.updateState();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Added here and removed in onStop, so socket close and error toasts appear only while the
		// activity is started.
		WebSocketManager.getInstance().addListener(webSocketListener);
		AppManager.defaultManager().analyticsManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WebSocketManager.getInstance().removeListener(webSocketListener);
		AppManager.defaultManager().analyticsManager.onStop();
	}

	/**
	 * Get fragment by type
	 * @param tabFragment type of fragment
	 * @return fragment
	 */
	public BaseTabController getFragment(BaseTabController.TabFragment tabFragment) {
		// Any constant without a branch throws RuntimeException; a new tab needs a field, an
		// addItem call and a branch here.
		if(tabFragment.equals(BaseTabController.TabFragment.TRANSLATE)) {
			return translateController;
		} else if(tabFragment.equals(BaseTabController.TabFragment.VIDEO)) {
			return videoLessonsController;
		} else if(tabFragment.equals(BaseTabController.TabFragment.TRAINING)) {
			return trainingController;
		} else if(tabFragment.equals(BaseTabController.TabFragment.CARDS)) {
			return cardsController;
		} else if(tabFragment.equals(BaseTabController.TabFragment.SETTINGS)) {
			return settingsController;
		} else if(tabFragment.equals(BaseTabController.TabFragment.DUEL)) {
			return duelController;
		} else if(tabFragment.equals(BaseTabController.TabFragment.PROFILE)) {
			return profileController;
		} else {
			throw new RuntimeException("Unknown fragment type");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The field starts from the shown tab, so an intent that asks for no tab leaves it shown.
		selectedTabFragment = getSelectedFragment();
		handleActivityExtras(intent);
		setCurrentTab(selectedTabFragment);
	}

	private void setCurrentTab(BaseTabController.TabFragment tab, Bundle extras) {
        // Extras are handed to the controller first; then the page index is set from the enum
        // ordinal.
        BaseTabController tabFragment = getFragment(tab);
		tabFragment.setExtras(extras);
		int tabFragmentIndex = tab.ordinal();
		fragmentsViewPager.setCurrentItem(tabFragmentIndex);
	}

	private void setCurrentTab(BaseTabController.TabFragment tab) {
		// Null extras, so the controller receives no arguments for this switch.
		setCurrentTab(tab, null);
	}

	//Set selected menu item and start new fragment
	@Override
	public void itemSelected(LeftMenuItem item) {
		// The keyboard is hidden before switching tabs from the side menu.
		hideKeyboard();
        BaseTabController.TabFragment tab = item.tabFragment;
        setCurrentTab(tab);
	}

    //show hide back button on root activitys
	@Override
	public void onUpdateActionBarBackButton(boolean display) {
		// The up arrow and the logo are never shown together.
		setDisplayHomeAsUpEnabled(display);
		setDisplayLogoEnabled(!display);
	}

	@Override
	public void onBackPressed() {
		// The current page is converted back to TabFragment by ordinal. If that controller's
		// onBackPressed returns true it has consumed Back; otherwise the default handling pops the
		// back stack or finishes.
		BaseTabController.TabFragment selectedTabFragment = BaseTabController.TabFragment.values()[fragmentsViewPager.getCurrentItem()];
		BaseTabController tabFragment = getFragment(selectedTabFragment);

		if(!tabFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false marks no message as handled.
		return false;
	}

	//switch tab on request from tab fragment
	@Override
	public void tabFragmentChanged(BaseTabController.TabFragment tabFragment) {
		setCurrentTab(tabFragment);
	}

    //on translate words pressed(from onboard)
	@Override
	public void onTranslateWordsPressed() {
	}

	/**
	 * Создаём нового юзера, и получаем его remote_id для работы под этим профилем
	 *
	 */
	private void createNewUser() {
		// No loading dialog is shown on this startup path, so the error listener needs its null
		// check.
		CreateNewUserRequest createNewUserRequest = new CreateNewUserRequest(createNewUserListener, createNewUserErrorListener);
		VolleyNetworkManager.getInstance().addRequest(createNewUserRequest);
	}

	private void syncAppData() {
		// Push registration and four requests run at once, and responses may arrive in any order;
		// each success listener updates only its own data, and no error listeners are given.
		PushManager.getInstance().registerAsync(onPushRegisterSuccess, null);
		VolleyNetworkManager.getInstance().addRequest(new GetUserStatsRequest(getUserStatsListener, null));
		VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(getCardsListener, null));
		VolleyNetworkManager.getInstance().addRequest(new GetUserLangsRequest(getUserLangsListener, null));
		VolleyNetworkManager.getInstance().addRequest(new VideoLessonTypesRequest(lessonCategoriesListener, null));
	}

	private Response.ErrorListener createNewUserErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only closes a dialog if one is stored; no retry is made.
			if(loadingDialog != null) loadingDialog.dismiss();
		}
	};


	private Response.Listener<CreateUser> createNewUserListener = new Response.Listener<CreateUser>() {
		@Override
		public void onResponse(CreateUser createUser) {
			// Dismisses a dialog left by another flow, if there is one.
			if(loadingDialog != null) loadingDialog.dismiss();

			User user = new User();
			// The new user gets both server ids and becomes current before syncAppData, so the
			// sync requests are issued with it in place.
			user.remote_id = createUser.getUserId();
			user.anonymousId = createUser.getAnonymousId();
			UserController.getInstance().setUser(user);

			syncAppData();
		}
	};

	private Response.Listener<GetUserStats> getUserStatsListener = new Response.Listener<GetUserStats>() {
		@Override
		public void onResponse(GetUserStats userStats) {
			//Сохраняем данные юзера
			onUserUpdated(userStats);
		}
	};


	private Runnable onPushRegisterSuccess = new Runnable() {
		@Override
		public void run() {
			// Sends the token stored in Settings under googlePushID once registration succeeds;
			// setGcmTokenListener ignores the reply.
			VolleyNetworkManager.getInstance().addRequest(new SendGcmTokenRequest(Settings.getInstance()
					.getString("googlePushID"), setGcmTokenListener, null));
		}
	};

	private Response.Listener<SetGcmToken> setGcmTokenListener = new Response.Listener<SetGcmToken>() {
		@Override
		public void onResponse(SetGcmToken setToken) {

		}
	};
	private Response.Listener<CardList> getCardsListener = new Response.Listener<CardList>() {
		@Override
		public void onResponse(CardList cardList) {
			// The card list itself is not read here; attached tabs are told to reload their cards.
			RootActivity.this.onUserCardsUpdated();
		}
	};

	private Response.Listener<GetUserLangs> getUserLangsListener = new Response.Listener<GetUserLangs>() {
		@Override
		public void onResponse(GetUserLangs langs) {
			// Only status "ok" triggers the broadcast; any other status is ignored without a
			// message.
			if("ok".equals(langs.getStatus())) {
				RootActivity.this.onUserLangsSynchronized();
			}
		}
	};

    private Response.Listener<GetUserLangs> subscribeUserLangsListener = new Response.Listener<GetUserLangs>() {
        @Override
        public void onResponse(GetUserLangs langs) {
			// Dismissed before the status check, so the dialog closes on both ok and failed
			// statuses.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
            if("ok".equals(langs.getStatus())) {
                RootActivity.this.onUserLangsUpdated();
            }

			// The optional callback runs whatever the status was.
			if(langs.getModelSuccessCallback() != null) {
				langs.getModelSuccessCallback().run();
			}
        }
    };

	private Response.ErrorListener subscribeUserLangsErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Shows the description for code 0.
			Toast.makeText(RootActivity.this, ErrorUtils.getCodeDescription(0), Toast.LENGTH_SHORT).show();
		}
	};

	private Response.Listener<LessonCategories> lessonCategoriesListener = new Response.Listener<LessonCategories>() {
		@Override
		public void onResponse(LessonCategories response) {
			// Categories are stored first, then view message 350 is sent through the Presenter
			// singleton.
			LessonCategoriesProvider.getInstance().storeLessonCategories(response.getCategories());
			Presenter.getInst().sendViewMessage(350);
		}
	};

	//#Listeners
	@Override
	public void onUserUpdated(GetUserStats getUserStats) {
		// Stats are stored before the broadcast, so the controllers read the new values.
		UserController.getInstance().updateUserStats(getUserStats);

		for(BaseTabController tabController : fragmentsAdapter.getItems()) {
			if(tabController.isAdded()) {
				tabController.onUserStatsUpdated();
			}
		}
	}

	@Override
	public void onUserDuelProfileUpdate(DuelProfilesList userDuelProfile) {
		// Uses the first profile in the list; an empty list throws IndexOutOfBoundsException.
		DuelProfile profile = userDuelProfile.getProfiles().get(0);
		UserController.getInstance().setProfile(profile);

		for(BaseTabController tabController : fragmentsAdapter.getItems()) {
			if(tabController.isAdded()) {
				tabController.onUserDuelProfileUpdated();
			}
		}
	}

	@Override
	public void onUserLangsUpdated() {
		// A language change refetches cards; that response reaches getCardsListener and so
		// onUserCardsUpdated.
		VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(getCardsListener, null));

		for(BaseTabController tabController : fragmentsAdapter.getItems()) {
			if(tabController.isAdded()) {
				tabController.onUserLangsUpdated();
			}
		}
	}

	@Override
	public void onUserLangsSynchronized() {
		// No isAdded() filter here, unlike the other broadcasts, so controllers that are not
		// attached get this call too.
		for(BaseTabController tabController : fragmentsAdapter.getItems()) {
			tabController.onUserLangsSynchronized();
		}
	}

	@Override
	public void onUserCardsUpdated() {
		for(BaseTabController tabController : fragmentsAdapter.getItems()) {
			if(tabController.isAdded()) {
				tabController.onUserCardsUpdated();
			}
		}
	}

    @Override
    public void onUserLoggedIn() {
		// The training unlock in subscribed(true) happens before the tabs are notified; the
		// analytics screen is tracked last.
		subscribed(true);

		for(BaseTabController tabController : fragmentsAdapter.getItems()) {
			if(tabController.isAdded()) {
				tabController.onUserLoggedIn();
			}
		}

	    AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_activation_subscribe);
    }

	@Override
	public void onUserLogout() {
		// Resets the translate word, drops the user and clears training before the languages go
		// back to English only.
		subscribed(false);
		UserController.getInstance().dropUser();
		TrainingManager.getInstance().reset();

		// English becomes the last used language, and the four other languages are disabled.
		LangManager.getInstance().setLastUsedLang(LangManager.EN);
		LangManager.getInstance().updateLangEnabled(LangManager.DE, false);
		LangManager.getInstance().updateLangEnabled(LangManager.ES, false);
		LangManager.getInstance().updateLangEnabled(LangManager.FR, false);
		LangManager.getInstance().updateLangEnabled(LangManager.IT, false);


		// The progress dialog stays up until a replacement user is created. On success the sync
		// restarts and attached tabs get onUserLogout; on error only the dialog closes.
		loadingDialog = ProgressDialog.show(RootActivity.this, null, getString(R.string.please_wait));
		CreateNewUserRequest createNewUserRequest = new CreateNewUserRequest(new Response.Listener<CreateUser>() {
			@Override
			public void onResponse(CreateUser response) {
				loadingDialog.dismiss();
				syncAppData();

				for(BaseTabController tabController : fragmentsAdapter.getItems()) {
					if(tabController.isAdded()) {
						tabController.onUserLogout();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		});
		VolleyNetworkManager.getInstance().addRequest(createNewUserRequest);
	}
	//#endregion

	private void handleActivityExtras(Intent intent) {
		//handle push extras data
		final Bundle extras = intent.getExtras();
		// A push-type key takes precedence: intents carrying it never reach the extra_root_tab or
		// welcome handling below.
		if(extras != null && extras.containsKey("push-type")) {
			//handle extras bundle and open fragments
			String pushType = extras.getString("push-type");
            // Unknown push types are ignored; "task" is acted on only when its type is
            // "translation".
            if("duelinvite".equals(pushType)) {
                onRecieveDuelInvite(intent, extras);
            } else if("duelscreen".equals(pushType)) {
                onReciveDuelScreen();
            } else if("task".equals(pushType)) {
				String type = extras.getString("type");
				if("translation".equals(type)) {
					AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_push_pressed);
                    onRecieveTranslateTask(extras);
                }
			} else if("info".equals(pushType)) {
				onShowInfoDialog(extras);
			}
		} else if(extras != null) {
			//retrieve tab to open from extras
			selectedTabFragment = extras.containsKey("extra_root_tab") ? BaseTabController.TabFragment.values()[extras.getInt("extra_root_tab")] : selectedTabFragment;

			boolean skipWelcome = extras.getBoolean("extra_skip_welcome");
			boolean isLoggedIn = Utils.isUserLoggedIn();
			boolean fromWelcome = extras.getBoolean("extra_from_welcome");

			// The dialog shows when skipWelcome is set, or when a logged-in user comes from the
			// welcome screen. Example: skip false, logged in, fromWelcome true gives the dialog;
			// skip false, not logged in gives none.
			if(skipWelcome || (isLoggedIn && fromWelcome)) {
				//show info dialog
				new MaterialDialog.Builder(this)
						.content(R.string.first_translate_banner_text)
						.positiveText(android.R.string.ok)
						.build()
						.show();
			}

			// A logged-in user gets both subscribe flags set. Otherwise currentExtras becomes an
			// empty Bundle, the tab falls back to TRANSLATE, and only the settings flag is set.
			if(fromWelcome) {
				if(isLoggedIn) {
					Settings.getInstance().put("subscribe_settings_showed", true);
					Settings.getInstance().put("subscribe_trainig_showed", true);
				} else {
					currentExtras = new Bundle();
					selectedTabFragment = extras.containsKey("extra_root_tab") ? BaseTabController.TabFragment.values()[extras.getInt("extra_root_tab")] : BaseTabController.TabFragment.TRANSLATE;
					Settings.getInstance().put("subscribe_settings_showed", true);
				}
			}
		}
	}

	public void onShowInfoDialog(Bundle extras) {
		// The dialog appears only when dialog-required is explicitly true; if it is missing,
		// nothing is shown.
		boolean showDialog = extras.getBoolean("dialog-required", false);
		if(showDialog) {
			new MaterialDialog.Builder(this)
							.title(extras.getString("push-title"))
							.content(extras.getString("push-message"))
							.positiveText(android.R.string.ok)
							.build()
							.show();
		}
	}

	public void onRecieveTranslateTask(Bundle extras) {
		AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_push_tap));

		// Only sets the field; the caller's setCurrentTab performs the switch.
		selectedTabFragment = BaseTabController.TabFragment.TRAINING;
		// word_id defaults to 0 when absent; the string extras may be null.
		int wordId = extras.getInt("word_id", 0);
		String word = extras.getString("word");
		String lang = extras.getString("language");
		String translation = extras.getString("translation");
		String sound = extras.getString("sound");
		String image = extras.getString("image");
		CDCardEntity cardEntity = new CDCardEntity();
		cardEntity.remote_id = wordId;
		cardEntity.source = word;
		cardEntity.lang = lang;
		cardEntity.sound = sound;
		cardEntity.image = image;
		CDTranslationEntity translationEntity = new CDTranslationEntity();
		translationEntity.text = translation;
		cardEntity.translations = new ArrayList<>();
		cardEntity.translations.add(translationEntity);
		// The translation links back to its card before questions are generated from the card.
		translationEntity.card = cardEntity;
		cardEntity.generateQuestions();
		List<CDQuestion> questions = cardEntity.questions;

		// The first generated question becomes the push question; an empty question list would
		// throw here.
		TrainingManager.getInstance().setPushQuestion(questions.get(0));
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The duel screens store the own duel profile; the tabs show it again.
		if(requestCode == REQUEST_START_DUEL || requestCode == REQUEST_SHOW_RATINGS) {
			for(BaseTabController tabController : fragmentsAdapter.getItems()) {
				if(tabController.isAdded()) tabController.onUserDuelProfileUpdated();
			}
		}
		// Example: resultCode Integer.MAX_VALUE opens the settings tab. MAX_VALUE - 1 syncs and
		// marks the user logged in, but only when Utils reports a logged-in user. Other codes do
		// nothing more.
		if(resultCode == Integer.MAX_VALUE) {
			tabFragmentChanged(BaseTabController.TabFragment.SETTINGS);
		} else if(resultCode == Integer.MAX_VALUE - 1) {
			if(Utils.isUserLoggedIn()) {
				syncAppData();
				onUserLoggedIn();
			}
		}
	}

    //#region Duild handling
	@Override
    public void onStartDuel() {
        // Opens the connect dialog with no duel id or opponent; onAcceptDuel, by contrast, passes
        // both from the invite.
        webSocketConnectFragment = WebSocketConnectFragment.newInstance(null, null);
        webSocketConnectFragment.show(getSupportFragmentManager(), "webSocketConnectDialog");
    }

    @Override
    public void onShowRatings() {
        // Started for result so onActivityResult refreshes the duel profiles afterwards.
        startActivityForResult(new Intent(RootActivity.this, DuelUserRatingsActivity.class), REQUEST_SHOW_RATINGS);
    }
    public void onReciveDuelScreen() {
        // Only sets the field; the page switches when the caller applies selectedTabFragment.
        selectedTabFragment = BaseTabController.TabFragment.DUEL;
    }

    public void onRecieveDuelInvite(Intent intent, Bundle extras) {
        // Invites are shown only when newer than the last one shown. Example: stored 1000 and
        // invite 1500 shows the dialog and stores 1500; redelivering 1500 shows nothing. A missing
        // timestamp reads as 0 and is never shown, since 0 < 0 is false.
        long inviteTimeStamp = extras.getLong("push_duel_invite_timestamp");
        String extrasInviteDuelId = extras.getString("push_duel_id");
        DuelProfile extrasInvitedDuelProfile = extras.getParcelable("push_duel_profile");
        long timestamp = Settings.getInstance().getLong("lastDuelTimestamp", 0);
        if(timestamp < inviteTimeStamp) {
            //Open invite dialog
            DuelInviteDialogFragment dialog = DuelInviteDialogFragment.newInstance(extrasInviteDuelId, extrasInvitedDuelProfile);
            dialog.show(getSupportFragmentManager(), "duelinviteDialogFragment");
            Settings.getInstance().put("lastDuelTimestamp", inviteTimeStamp);
        }
    }

    @Override
    public void onAcceptDuel(String duelId, DuelProfile profile) {
        webSocketConnectFragment = WebSocketConnectFragment.newInstance(duelId, profile);
        webSocketConnectFragment.show(getSupportFragmentManager(), "webSocketConnectDialog");
    }

    @Override
    public void socketConnected(String duelId, DuelProfile opponentProfile) {
        //Open duel activity via intent
        if(webSocketConnectFragment != null)
            webSocketConnectFragment.dismiss();

        Intent intent = new Intent(this, DuelActivity.class);
        // Extras are added only when present, so DuelActivity can tell absent values from empty
        // ones.
        if(!TextUtils.isEmpty(duelId)) {
            intent.putExtra("extra_duel_id", duelId);
        }

        if(opponentProfile != null) {
            intent.putExtra("extra_opponent_profile", opponentProfile);
        }
        // REQUEST_START_DUEL lets onActivityResult refresh the duel profile when the duel ends.
        startActivityForResult(intent, REQUEST_START_DUEL);
    }
    //#endregion

    @Override
    public void onLoginWithMobileNetwork() {
	    AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_auth_init_request);
        //do auth init
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        // A null anonymous id starts the auth flow; authInitListener may repeat the request with
        // an id from the response.
        VolleyNetworkManager.getInstance().addRequest(new AuthInitRequest(null, authInitListener, authInitErrorListener));
    }

	@Override
	public void onLoginWithWifi() {
		setCurrentTab(BaseTabController.TabFragment.SETTINGS);
	}

    @Override
    public void onLoginWithNetwork(Runnable onLoginCallback) {
	    loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
	    // The callback rides on the request; authInitListener runs the model's success callback
	    // when login completes.
	    AuthInitRequest request = new AuthInitRequest(null, authInitListener, authInitErrorListener);
	    request.setOnCompleteCallback(onLoginCallback);
	    VolleyNetworkManager.getInstance().addRequest(request);
    }

	@Override
	public void onSubscribeLanguage(String langCode, Runnable onLoginCallback) {
		// Only switches to the settings tab; the arguments are not passed on.
		setCurrentTab(BaseTabController.TabFragment.SETTINGS, null);
	}

	@Override
	public void onSubscribePressed() {
		setCurrentTab(BaseTabController.TabFragment.SETTINGS, null);
	}

	@Override
	public void onSkipPressed() {

	}

	@Override
	public void onSubscribeBarSelected() {
		//show dialog subscribe
		subscribtionController = new SubscribtionController();
		// Adds the same transaction as the subscribe bar click listener.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.subscribe_bottom_in, 0, 0, R.anim.subscribe_bottom_out);
		transaction.addToBackStack("subscriptionController");
		transaction.add(R.id.content_layout, subscribtionController);
		transaction.commit();
	}

	@Override
	public void onSubscribe(boolean closeCurrentFragment) {
		AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_landing_subscribeClick));

		// Over Wi-Fi the user is sent to settings with English preselected; otherwise the auth
		// init request runs on the mobile network.
		if(NetworkUtils.isWifiEnabled()) {
			//set default lang and go to settings
			Bundle extras = new Bundle();
			// A copy of the English Lang, marked enabled, forms a one-element list under
			// extra_langs_for_subscribe.
			Lang lang = new Lang(LangManager.getInstance().getLang(LangManager.EN));
			lang.setEnabled(true);
			ArrayList<Lang> subscribedLangs = new ArrayList<Lang>();
			subscribedLangs.add(lang);
			extras.putParcelableArrayList("extra_langs_for_subscribe", subscribedLangs);
			setCurrentTab(BaseTabController.TabFragment.SETTINGS, extras);

			// The pager already points at SETTINGS, so the settings controller's onBackPressed
			// gets the first chance; only if it declines is the back stack popped.
			if(closeCurrentFragment) {
				//close current fragment
				onBackPressed();
			}
		} else {
			//do auth init request
			onLoginWithMobileNetwork();
		}
	}

	@Override
	public void onStartLearn() {
		AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_pushSubscribeStartButton));

		if(NetworkUtils.isWifiEnabled()) {
			// The welcomed flag is set before removal and the tab switch; the non-Wi-Fi branch
			// leaves it unset.
			Settings.getInstance().put("welcomed", true);
			if(welcomeController != null && welcomeController.isAdded()) {
				getSupportFragmentManager().beginTransaction().remove(welcomeController).commit();
			}
			setCurrentTab(BaseTabController.TabFragment.SETTINGS, null);
		} else {
			onLoginWithMobileNetwork();
		}
	}

	@Override
	public void onSkipWelcome() {
		//remove welcome controller
		if(welcomeController != null && welcomeController.isAdded()) {
			// The info dialog shows only when a welcome controller was actually removed.
			getSupportFragmentManager().beginTransaction().remove(welcomeController).commit();
			new AlertDialog.Builder(this)
					.setMessage(R.string.first_translate_banner_text)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
		}
	}

	@Override
	public void onBackStackChanged() {
		// Example: adding the subscription controller makes the count 1 and shows the up arrow;
		// popping it brings the count to 0 and brings back the logo.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		onUpdateActionBarBackButton(count >= 1);
	}

	@Override
	public BaseTabController.TabFragment getSelectedFragment() {
		// Reads the page index back as a TabFragment by ordinal; it must match the adapter order.
		return BaseTabController.TabFragment.values()[fragmentsViewPager.getCurrentItem()];
	}

	private Response.Listener<AuthInit> authInitListener = new Response.Listener<AuthInit>() {
        @Override
        public void onResponse(AuthInit authInit) {
            // Status ok with an msisdn completes login, and status ok with only an anonymous id
            // repeats the request; with neither, nothing further is done. Any other status shows
            // the error.
            if("ok".equals(authInit.getStatus())) {
                if(!TextUtils.isEmpty(authInit.getMsisdn())) {
	                AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_auth_init_response);
	                if(loadingDialog != null) loadingDialog.dismiss();

                    //if renewed, we need to update user langs
                    onUserLangsSynchronized();

	                //take user stats from authInit response
	                GetUserStats getUserStats = authInit.getGetUserStats();
	                // Stats come from the auth response itself, so no separate stats request is
	                // made.
	                onUserUpdated(getUserStats);

                    //Set user login state
                    onUserLoggedIn();

					//close welcome fragment if exists
					if(welcomeController != null && welcomeController.isAdded()) {
						getSupportFragmentManager().beginTransaction().remove(welcomeController).commit();
					}

					// Popped only while visible; onBackPressed asks the current tab first.
					if(subscribtionController != null && subscribtionController.isVisible()) {
						onBackPressed();
					}

					if(authInit.getModelSuccessCallback() != null) {
						authInit.getModelSuccessCallback().run();
					}
                } else if(!TextUtils.isEmpty(authInit.getAnonymousId())) {
                    //repeat auth init with anonymous id, keeping the caller's callback
                    AuthInitRequest request = new AuthInitRequest(authInit.getAnonymousId(), authInitListener, authInitErrorListener);
                    // The repeat keeps the same listeners, so its reply comes back through this
                    // method.
                    request.setOnCompleteCallback(authInit.getModelSuccessCallback());
                    VolleyNetworkManager.getInstance().addRequest(request);
                }
            } else {
                //display message
	            if(loadingDialog != null) loadingDialog.dismiss();
                // The message comes from the response's error code.
                Toast.makeText(RootActivity.this, ErrorUtils.getCodeDescription(authInit.getErrorCode()), Toast.LENGTH_LONG).show();

				// Only code 121 also opens settings, removes any welcome controller and pops a
				// visible subscription controller.
				if(authInit.getErrorCode() == 121) {
					//open settings tab
					setCurrentTab(BaseTabController.TabFragment.SETTINGS);
					//close welcome
					if(welcomeController != null) {
						getSupportFragmentManager().beginTransaction().remove(welcomeController).commit();
					}

					if(subscribtionController != null && subscribtionController.isVisible()) {
						onBackPressed();
					}
				}
            }
        }
    };

    private Response.ErrorListener authInitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
	        // Network failure: the dialog closes and the code 0 description is shown.
	        if(loadingDialog != null) loadingDialog.dismiss();
            Toast.makeText(RootActivity.this, ErrorUtils.getCodeDescription(0), Toast.LENGTH_LONG).show();
        }
    };

	private WebSocketManager.WebSocketListenerAdapter webSocketListener = new WebSocketManager.WebSocketListenerAdapter() {
		@Override
		public void onClose(int code, String reason) {
			// Both dialogs are dismissed before the close code is checked.
			super.onClose(code, reason);
			if(webSocketConnectFragment != null)
				webSocketConnectFragment.dismiss();

			if(loadingDialog != null) loadingDialog.dismiss();
			// Codes 1006 and -1 show different toasts; any other code closes silently.
			if(code == 1006) {
				Utils.toastUI(RootActivity.this, R.string.socket_connect_error, Toast.LENGTH_SHORT);
			} else if(code == -1) {
				Utils.toastUI(RootActivity.this, R.string.socket_connection_not_estabilished, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Exception exc) {
			super.onError(exc);
			// Every socket error dismisses the loading dialog and shows the connect-error toast.
			if(loadingDialog != null) loadingDialog.dismiss();
			Utils.toastUI(RootActivity.this, R.string.socket_connect_error, Toast.LENGTH_SHORT);
		}
	};
}
