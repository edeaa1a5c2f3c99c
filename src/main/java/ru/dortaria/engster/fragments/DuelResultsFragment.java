/*
 * Shows the outcome of a finished duel: the result text, the rays image, and both players'
 * avatars, names and ratings, with buttons to play the same opponent again or to search for a new
 * one. newInstance packs both profiles and both scores into the fragment arguments. onCreate
 * builds the avatar display options from the default avatar resources in Settings. onViewCreated
 * reads the arguments and fills the views, turning the loser's avatar grey. Both buttons forward
 * to the DuelResultsFragmentListener that onAttach resolves from the parent.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import ru.dortaria.engster.utils.FontSpan;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.TypefaceUtils;

public class DuelResultsFragment extends BaseController {

    public static final String PARAM_USER_PROFILE = "user_profile";
    public static final String PARAM_OPPONENT_PROFILE = "opponent_profile";
    public static final String PARAM_USER_SCORE = "user_score";
    public static final String PARAM_OPPONENT_SCORE = "opponent_score";

    /**
     * Colours are read from the App resources when the fragment is constructed; a draw is coloured
     * with COLOR_WIN because of the >= test in onViewCreated.
     */
    private final int COLOR_WIN = App.instance.getResources().getColor(R.color.duel_results_win_text_color);
    private final int COLOR_FAIL = App.instance.getResources().getColor(R.color.duel_results_fail_text_color);

    private DuelResultsFragmentListener listener;

    private ImageView raysImageView;
    private TextView resultTextView;
    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userRatingStrTextView;
    private TextView userRatingIntTextView;
    private ImageView opponentImageView;
    private TextView opponentNameTextView;
    private TextView opponentRatingStrTextView;
    private TextView opponentRatingIntTextView;
    private Button playAgainButton;
    private Button searchOpponentButton;
    private DisplayImageOptions userAvatarDisplayOptions;
    private DisplayImageOptions opponentAvatarDisplayOptions;

    private DuelProfile userProfile;
    private DuelProfile opponentProfile;
    private int userScore;
    private int opponentScore;

    /**
     * Everything is passed through the arguments Bundle, which the framework keeps across
     * recreation; onViewCreated reads it back.
     */
    public static DuelResultsFragment newInstance(DuelProfile userProfile, DuelProfile opponentProfile, int userScore, int opponentScore) {
        DuelResultsFragment fragment = new DuelResultsFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(PARAM_USER_PROFILE, userProfile);
        extras.putParcelable(PARAM_OPPONENT_PROFILE, opponentProfile);
        extras.putInt(PARAM_USER_SCORE, userScore);
        extras.putInt(PARAM_OPPONENT_SCORE, opponentScore);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(DuelResultsFragment.DuelResultsFragmentListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default avatar resource ids come from Settings under these keys. They serve as the image
        // for an empty URI, during loading and on failure, so the slot is never blank.
        int userDefaultImageRes = Settings.getInstance().getInt("defaultUserAvatar");
        int opponentDefaultImageRes = Settings.getInstance().getInt("defaultOpponentAvatar");

        // The corner radius is half the avatar size, which makes the avatar round; for example, a
        // 96px size gives a radius of 48. The result is cached in memory and on disk.
        userAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(userDefaultImageRes)
                .showImageOnLoading(userDefaultImageRes)
                .showImageOnFail(userDefaultImageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_results_avatar_size) / 2))
                .build();

        opponentAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(opponentDefaultImageRes)
                .showImageOnLoading(opponentDefaultImageRes)
                .showImageOnFail(opponentDefaultImageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_results_avatar_size) / 2))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duel_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read on every view creation, so the listeners and views always use the profiles and
        // scores from newInstance.
        userProfile = getArguments().getParcelable(PARAM_USER_PROFILE);
        opponentProfile = getArguments().getParcelable(PARAM_OPPONENT_PROFILE);
        userScore = getArguments().getInt(PARAM_USER_SCORE);
        opponentScore = getArguments().getInt(PARAM_OPPONENT_SCORE);

        raysImageView = (ImageView) view.findViewById(R.id.rays_view);
        resultTextView = (TextView) view.findViewById(R.id.duel_result_text_view);
        // Example: 3 vs 3 gives the win colour with the draw text; 2 vs 5 gives the fail colour
        // with the lose text.
        resultTextView.setTextColor(userScore >= opponentScore ? COLOR_WIN : COLOR_FAIL);
        resultTextView.setText(userScore > opponentScore ? R.string.duel_win :
                userScore < opponentScore ? R.string.duel_lose :
                        R.string.duel_draw);

        userImageView = (ImageView) view.findViewById(R.id.user_avatar_image_view);
        userNameTextView = (TextView) view.findViewById(R.id.user_name_view);
        userRatingStrTextView = (TextView) view.findViewById(R.id.user_rating_str_view);
        userRatingIntTextView = (TextView) view.findViewById(R.id.user_rating_int_view);

        opponentImageView = (ImageView) view.findViewById(R.id.opponent_avatar_image_view);
        opponentNameTextView = (TextView) view.findViewById(R.id.opponent_name_view);
        opponentRatingStrTextView = (TextView) view.findViewById(R.id.opponent_rating_str_view);
        opponentRatingIntTextView = (TextView) view.findViewById(R.id.opponent_rating_int_view);


        // Each of the red, green and blue outputs becomes 0.33 times the sum of R, G and B, while
        // alpha passes unchanged, so the avatar turns grey.
        float data[] = {
                0.33f, 0.33f, 0.33f, 0, 0,
                0.33f, 0.33f, 0.33f, 0, 0,
                0.33f, 0.33f, 0.33f, 0, 0,
                0, 0, 0, 1.0f, 0};
        ColorFilter bwFilter = new ColorMatrixColorFilter(data);
        // If the user wins, the opponent turns grey; on a draw no one does but the win rays are
        // shown; if the user loses, the fail rays are shown and the user turns grey.
        if(userScore >= opponentScore){
            raysImageView.setImageResource(R.drawable.duel_results_win_center_rays);
            if(userScore != opponentScore) {
                opponentImageView.setColorFilter(bwFilter);
            }
        }else{
            raysImageView.setImageResource(R.drawable.duel_results_fail_center_rays);
            userImageView.setColorFilter(bwFilter);
        }

        // TextUtils.isEmpty also returns true for null, so a missing userpic skips the loader and
        // sets the default resource directly.
        if(!TextUtils.isEmpty(userProfile.getUserpic())) {
            ImageLoader.getInstance().displayImage(userProfile.getUserpic(),
                    new ImageViewAware(userImageView, false), userAvatarDisplayOptions);
        } else {
            int defaultImageRes = Settings.getInstance().getInt("defaultUserAvatar");
            userImageView.setImageResource(defaultImageRes);
        }
        if(!TextUtils.isEmpty(opponentProfile.getUserpic())) {
            ImageLoader.getInstance().displayImage(opponentProfile.getUserpic(),
                    new ImageViewAware(opponentImageView, false), opponentAvatarDisplayOptions);
        } else {
            int defaultImageRes = Settings.getInstance().getInt("defaultOpponentAvatar");
            opponentImageView.setImageResource(defaultImageRes);
        }

        playAgainButton = (Button) view.findViewById(R.id.play_again_btn);
        searchOpponentButton = (Button) view.findViewById(R.id.search_opponent_button);

        playAgainButton.setOnClickListener(playAgainClickListener);
        searchOpponentButton.setOnClickListener(searchOpponentClickListener);

        userNameTextView.setText(userProfile.getUsername());
        userRatingStrTextView.setText(userProfile.getRatingStr());
        String ratingIntStr = String.valueOf(userProfile.getRatingInt());

        // Same layout as the rating list: the label is followed by the number, and the span styles
        // only the number's characters. Example: 1520 styles the final four.
        Spannable rating = new SpannableString(
                getString(R.string.rating) + userProfile.getRatingInt());
        rating.setSpan(new FontSpan(
                        TypefaceUtils.loadTypeface(
                                getString(R.string.font_officina_serif_bold_c))),
                rating.length() - ratingIntStr.length(),
                rating.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        userRatingIntTextView.setText(rating);

        opponentNameTextView.setText(opponentProfile.getUsername());
        opponentRatingStrTextView.setText(opponentProfile.getRatingStr());
        // ratingIntStr is recomputed for the opponent before its span offsets are derived from it.
        ratingIntStr = String.valueOf(opponentProfile.getRatingInt());

        Spannable rating1 = new SpannableString(
                getString(R.string.rating) + opponentProfile.getRatingInt());
        rating1.setSpan(new FontSpan(
                        TypefaceUtils.loadTypeface(
                                getString(R.string.font_officina_serif_bold_c))),
                rating1.length() - ratingIntStr.length(),
                rating1.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        opponentRatingIntTextView.setText(rating1);
    }

    /**
     * Passes the opponent's profile, so the parent can start a new duel against the same player.
     */
    private View.OnClickListener playAgainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onPlayAgain(opponentProfile);
        }
    };

    private View.OnClickListener searchOpponentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onSearchOpponent();
        }
    };

    /**
     * Implemented by the parent that getParentAsListener resolves in onAttach; the two buttons are
     * its only callers here.
     */
    public interface DuelResultsFragmentListener {
        void onPlayAgain(DuelProfile profile);

        void onSearchOpponent();
    }
}
