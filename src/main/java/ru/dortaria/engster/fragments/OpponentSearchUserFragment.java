/*
 * Shows one duel participant's name, rating text, whole-number rating and avatar, all taken from a
 * parcelable profile and an opponent flag that newInstance puts into the arguments. onViewCreated
 * reads those arguments, picks a fallback avatar resource id from Settings under a key chosen by
 * the flag, and builds image loader options that show that fallback while loading, for an empty
 * URI and on failure. updateUserDuelProfile later refreshes the text views, so it must not be
 * called before onViewCreated has found them.
 */
package ru.dortaria.engster.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.utils.Settings;

/**
 * Фрагмент с профилем участника дуэли (аватар, имя, рейтинг)
 */
public class OpponentSearchUserFragment extends BaseController {

    private static final String PARAM_DUEL_PROFILE = "duel_profile";
    private static final String PARAM_IS_OPPONENT = "is_opponent";

    private TextView userName, userRating, userRatingInt;
    private ImageView userAvatar;

    private DisplayImageOptions userAvatarDisplayOptions;

    private DuelProfile profile;

    /**
     * Values go through the arguments bundle rather than fields so the framework can hand them
     * back when it recreates the fragment.
     */
    public static OpponentSearchUserFragment newInstance(DuelProfile duelUser, boolean isOpponent) {
        OpponentSearchUserFragment fragment = new OpponentSearchUserFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_DUEL_PROFILE, duelUser);
        args.putBoolean(PARAM_IS_OPPONENT, isOpponent);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stays false when there are no arguments, so the user's own fallback avatar is used then.
     */
    private boolean isOpponent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opponent_search_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments the profile stays null and the views keep their layout defaults, but
        // the avatar options below are still built.
        if (getArguments() != null) {
            profile = getArguments().getParcelable(PARAM_DUEL_PROFILE);
            isOpponent = getArguments().getBoolean(PARAM_IS_OPPONENT);
        }

        // The search screen writes the avatar it is showing under "defaultOpponentAvatar" on each
        // scroll tick, so an opponent's fallback is the last avatar shown in that animation.
        int defaultAvatarId = Settings.getInstance().getInt((isOpponent ? "defaultOpponentAvatar" : "defaultUserAvatar"));
        userAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultAvatarId)
                .showImageForEmptyUri(defaultAvatarId)
                .showImageOnFail(defaultAvatarId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_users_own_avatar_size) / 2))
                .build();

        userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        userName = (TextView) view.findViewById(R.id.user_name);
        userRating = (TextView) view.findViewById(R.id.user_rating);
        userRatingInt = (TextView) view.findViewById(R.id.user_rating_int_view);//целое значение рейтинга

        if (profile != null) {
            userName.setText(profile.getUsername());
            userRating.setText(profile.getRatingStr());
            userRatingInt.setText(String.valueOf(profile.getRatingInt()));

            // A null or empty userpic skips the loader and sets the fallback resource directly.
            if (!TextUtils.isEmpty(profile.getUserpic())) {
                ImageLoader.getInstance().displayImage(profile.getUserpic(), new ImageViewAware(userAvatar, false), userAvatarDisplayOptions);
            } else {
                userAvatar.setImageResource(defaultAvatarId);
            }
        }
    }

    /**
     * Only the name and rating string change; the whole-number rating and the avatar keep what
     * onViewCreated set.
     */
    public void updateUserDuelProfile(DuelProfile profile) {
        userName.setText(profile.getUsername());
        userRating.setText(profile.getRatingStr());
    }
}
