/*
 * Shows the duel entry screen with a play button and an underlined link to the ratings, both
 * handing their action to a listener found on the parent. Pressing play starts the duel at once
 * unless the user has played a duel before and is either not logged in or has no English enabled.
 * In that case a dialog offers the subscription, and its confirm button asks the host activity to
 * log in or subscribe, choosing by the current connection. The tab title comes from the duel menu
 * string.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.NeedUserSubscribeListener;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.Utils;

public class DuelWelcomeFragment extends BaseTabController {

    private RootActivityHandler rootActivityHandler;
    private LeftMenuItemHandler leftMenuItemHandler;
    private ProgressDialog loadingDialog;

    private View playButton;
    private TextView ratingTextView;
    private View ratingsView;

    private DuelWelcomeFragmentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both handlers, like the listener below, are resolved through the inherited
        // getParentAsListener.
        rootActivityHandler = getParentAsListener(RootActivityHandler.class);
        leftMenuItemHandler = getParentAsListener(LeftMenuItemHandler.class);

        listener = getParentAsListener(DuelWelcomeFragmentListener.class);
    }

    /**
     * The empty lifecycle overrides here only delegate to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duel_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playButton = view.findViewById(R.id.play_button);
        playButton.setOnClickListener(playButtonClickListener);

        ratingTextView = (TextView) view.findViewById(R.id.rating_text_view);
        String ratingText = getString(R.string.duel_welcome_rating_text);
        Spannable ratingSpan = new SpannableString(ratingText);
        // The underline covers the whole string, from index 0 to its length.
        ratingSpan.setSpan(new UnderlineSpan(), 0, ratingSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ratingTextView.setText(ratingSpan);

        ratingsView = view.findViewById(R.id.ratings_layout);
        ratingsView.setOnClickListener(gotoRatingsClickListener);

    }

    /**
     * Created as a field initializer, so it already exists when onViewCreated attaches it.
     */
    private View.OnClickListener playButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Handed to the login and subscription calls below; running it starts the duel through
            // the listener.
            final Runnable userPlayCallback = new Runnable() {
                @Override
                public void run() {
                    listener.onStartDuel();
                }
            };

            boolean isPlayDuel = Settings.getInstance().getBoolean("userPlayedInDuel", false);
            final boolean isUserLoggedIn = Utils.isUserLoggedIn();
            final boolean isUserHasEnglishLanguage = LangManager.getInstance().isLangEnabled(LangManager.EN);

            // Example: with userPlayedInDuel true, logged in but English off, the dialog is shown;
            // with userPlayedInDuel false the duel starts even for a logged-out user.
            if (isPlayDuel && (!isUserLoggedIn || !isUserHasEnglishLanguage)) {

                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.duel_subscribe_needed, FlavorConfigs.getTrialPeriod(getContext()), FlavorConfigs.getSubscriptionCost(getContext())))
                        .setPositiveButton(R.string.csDetachYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The host activity must implement NeedUserSubscribeListener,
                                // otherwise this cast throws ClassCastException.
                                NeedUserSubscribeListener needUserSubscribeListener = (NeedUserSubscribeListener) getActivity();

                                // Wi-Fi is checked before other networks; with no connection at
                                // all, confirming does nothing. Login is handled before the
                                // language, so a user lacking both is only sent to log in.
                                if (NetworkUtils.isWifiEnabled()) {

                                    if (!isUserLoggedIn) {
                                        needUserSubscribeListener.onLoginWithWifi();
                                    } else if (!isUserHasEnglishLanguage) {
                                        needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                                    }

                                } else if (NetworkUtils.isNetworkEnabled()) {

                                    if (!isUserLoggedIn) {
                                        // Unlike the Wi-Fi login path, the mobile-network login
                                        // also gets the start callback.
                                        needUserSubscribeListener.onLoginWithNetwork(userPlayCallback);
                                    } else if (!isUserHasEnglishLanguage) {
                                        needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.csDetachNo, null)
                        .create()
                        .show();
            } else {
                listener.onStartDuel();
            }
        }
    };

    //listeners

    private View.OnClickListener gotoRatingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onShowRatings();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public String getTitle() {
        // Read through the application instance rather than the fragment's own context.
        return App.instance.getString(R.string.left_menu_item_duel);
    }

    /**
     * Receives the two actions of this screen: opening the ratings and starting a duel.
     */
    public interface DuelWelcomeFragmentListener {
        void onShowRatings();
        void onStartDuel();
    }
}
