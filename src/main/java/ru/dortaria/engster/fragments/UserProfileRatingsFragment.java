/*
 * Shows another user's profile from a ratings list and lets the current user invite them to a
 * duel. newInstance packs the profile and an avatar resource into the arguments. onCreate reads
 * the resource back, and onViewCreated adjusts the inherited views and wires the invite button.
 * Tapping invite either opens a WebSocketConnectFragment as a child dialog or, when the
 * subscription check fails, first asks the host activity to log in or subscribe. When the child
 * dialog reports an authenticated socket through socketConnected, the dialog is dismissed and
 * DuelActivity starts with the opponent profile.
 */
package ru.dortaria.engster.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.utils.NeedUserSubscribeListener;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class UserProfileRatingsFragment extends UserProfileFragment implements WebSocketConnectFragment.WebSocketConnectFragmentListener {

    /**
     * Argument key for the avatar drawable resource id; onCreate reads it back into imageResource.
     */
    private static final String EXTRA_USER_IMAGE_RESOURCE = "extra_user_image_res";
    private int imageResource;
    /**
     * Kept so socketConnected can dismiss the connect dialog. It is replaced on each invite and
     * stays null until the first one.
     */
    private WebSocketConnectFragment webSocketConnectFragment;

    public static UserProfileRatingsFragment newInstance(DuelProfileRating duelProfileRating) {
        UserProfileRatingsFragment fragment = new UserProfileRatingsFragment();

        Bundle args = new Bundle();
        // The profile is stored under the literal key extra_user_profile; only the image resource
        // uses the constant above.
        args.putParcelable("extra_user_profile", duelProfileRating.getProfile());
        args.putInt(EXTRA_USER_IMAGE_RESOURCE, duelProfileRating.getImageResource());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getDefaultImageRes() {
        // Returns the value read in onCreate, so before onCreate runs this is the field default 0.
        return imageResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        imageResource = args.getInt(EXTRA_USER_IMAGE_RESOURCE);

        // Also written to the shared Settings under defaultOpponentAvatar, so that key holds the
        // avatar resource of the most recently created profile fragment.
        Settings.getInstance().put("defaultOpponentAvatar", imageResource);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userPhoneTextView.setVisibility(View.GONE);

        // Inviting yourself is blocked by hiding the button. INVISIBLE, unlike GONE, keeps the
        // button's space in the layout.
        if(userProfile.getUserId().equals(UserController.getInstance().getProfile().getUserId())){
            inviteToDuelBtn.setVisibility(View.INVISIBLE);
        }

        inviteToDuelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteToDuel();
            }
        });
    }

    private void inviteToDuel() {
        //start duel
        final Runnable userPlayCallback = new Runnable() {
            @Override
            public void run() {
                webSocketConnectFragment = WebSocketConnectFragment.newInstance(null, userProfile);
                webSocketConnectFragment.show(getChildFragmentManager(), "webSocketConnectFragment");
            }
        };

        final boolean isPlayDuel = Settings.getInstance().getBoolean("userPlayedInDuel", false);
        final boolean isUserLoggedIn = Utils.isUserLoggedIn();
        final boolean isUserHasEnglishLanguage = LangManager.getInstance().isLangEnabled(LangManager.EN);

        // The subscribe prompt appears only for users who have already played a duel and are
        // either logged out or lack English. Example: played true, logged in true, English false
        // gives the prompt, while played false opens the connect dialog at once whatever the other
        // two flags are.
        if (isPlayDuel && (!isUserLoggedIn || !isUserHasEnglishLanguage)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.duel_subscribe_needed,
                            FlavorConfigs.getTrialPeriod(getContext()),
                            FlavorConfigs.getSubscriptionCost(getContext())
                    ))
                    .setPositiveButton(R.string.csDetachYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Если пользователь не вошел в аккаунт - перейти к вхожу
                            NeedUserSubscribeListener needUserSubscribeListener = (NeedUserSubscribeListener) getActivity();
                            // The host activity must implement NeedUserSubscribeListener, or the
                            // cast above throws ClassCastException. On Wi-Fi a logged-out user
                            // goes to onLoginWithWifi, which gets no callback, so the duel does
                            // not start by itself afterwards. With only a mobile network, the
                            // login call gets userPlayCallback. With no network at all, nothing
                            // further happens.
                            if (NetworkUtils.isWifiEnabled()){

                                if (!isUserLoggedIn) {
                                    needUserSubscribeListener.onLoginWithWifi();
                                } else if (!isUserHasEnglishLanguage) {
                                    needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                                }
                            }else if (NetworkUtils.isNetworkEnabled()){
                                if (!isUserLoggedIn) {
                                    needUserSubscribeListener.onLoginWithNetwork(userPlayCallback);
                                } else if (!isUserHasEnglishLanguage) {
                                    needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.csDetachNo, null)
                    .create()
                    .show();
        } else {
            webSocketConnectFragment = WebSocketConnectFragment.newInstance(null, userProfile);
            webSocketConnectFragment.show(getChildFragmentManager(), "webSocketConnectFragment");
        }
    }

    @Override
    public void socketConnected(String duelId, DuelProfile opponentProfile) {

        if (webSocketConnectFragment != null) {
            // dismissAllowingStateLoss is used because this callback can arrive after the
            // fragment's state was saved, where a plain dismiss would throw.
            webSocketConnectFragment.dismissAllowingStateLoss();
        }

        // Only the opponent profile is passed on to DuelActivity.
        final Intent intent = new Intent(getActivity(), DuelActivity.class);
        intent.putExtra("extra_opponent_profile", opponentProfile);
        startActivity(intent);

    }
}
