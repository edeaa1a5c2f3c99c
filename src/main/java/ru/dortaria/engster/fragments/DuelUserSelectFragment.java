/*
 * Shows the duel pairing screen: the current user's card on top and, below it, either a live
 * opponent search or a card for an opponent fixed in advance. newInstance stores the optional
 * opponent in the arguments, onCreate reads it back, and onViewCreated picks the mode from whether
 * it is null. In search mode the search fragment is kept so its animation can be paused and
 * resumed, and updateOpponentFound later swaps in the found profile. Stop requests from the button
 * or the child search go out through the listener.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.view.VsView;

public class DuelUserSelectFragment extends BaseController implements OpponentSearchFragment.OpponentSearchFragmentListener {

    /**
     * Argument key; it is left out when newInstance gets null, so opponentProfile stays null and
     * the screen opens in search mode.
     */
    private static final String EXTRA_OPPONENT_PROFILE = "extra_opponent_profile";
    private DuelSearchOpponentListener listener;
    private DuelProfile opponentProfile;
    private VsView vsCenterView;

    private ImageView raysImageView;
    private OpponentSearchFragment opponentSearchFragment;
    private RelativeLayout searchOverlay;
    private Button stopOpponentWaitButton;
    private OpponentSearchUserFragment userFragment;

    public static DuelUserSelectFragment newInstance(DuelProfile opponent) {
        DuelUserSelectFragment fragment = new DuelUserSelectFragment();
        Bundle extras = new Bundle();
        if (opponent != null) {
            extras.putParcelable(EXTRA_OPPONENT_PROFILE, opponent);
        }
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Set before super.onAttach so the inherited flag is already false while the superclass
        // attaches.
        needSubscribe = false;
        super.onAttach(activity);
        listener = getParentAsListener(DuelSearchOpponentListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(EXTRA_OPPONENT_PROFILE)) {
            opponentProfile = getArguments().getParcelable(EXTRA_OPPONENT_PROFILE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duel_user_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vsCenterView = (VsView) view.findViewById(R.id.center_layout);

        raysImageView = (ImageView) view.findViewById(R.id.rays_image_view);

        searchOverlay = (RelativeLayout) view.findViewById(R.id.searching_overlay);

        stopOpponentWaitButton = (Button) view.findViewById(R.id.stop_search);
        stopOpponentWaitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearchOpponent();
            }
        });

        // An activity implementing the listener takes precedence over the one resolved in
        // onAttach.
        if (getActivity() instanceof DuelSearchOpponentListener)
            listener = (DuelSearchOpponentListener) getActivity();

        // The user's own card is built from the profile held by UserController, with the false
        // flag where opponent cards pass true.
        userFragment = OpponentSearchUserFragment.newInstance(UserController.getInstance().getProfile(), false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.top_fragment_container, userFragment);

        // A null opponent means search mode: the search fragment goes below and the overlay is
        // hidden. A preset opponent is shown at once with the overlay visible, which
        // updateOpponentFound later fades.
        if (opponentProfile == null) {
            opponentSearchFragment = OpponentSearchFragment.newInstance(true);
            transaction.replace(R.id.bottom_fragment_container, opponentSearchFragment);
            searchOverlay.setVisibility(View.GONE);
        } else {
            transaction.replace(R.id.bottom_fragment_container, OpponentSearchUserFragment.newInstance(opponentProfile, true));
            searchOverlay.setVisibility(View.VISIBLE);
        }

        transaction.commit();

        // The rays start at scale 0 so updateOpponentFound can grow them to full size over 700 ms.
        ViewHelper.setScaleX(raysImageView, 0f);
        ViewHelper.setScaleY(raysImageView, 0f);
    }

    /**
     * Only acts in search mode, since opponentSearchFragment is set only when no opponent was
     * preset.
     */
    public void resumeSearchAnimation() {
        if (opponentSearchFragment != null)
            opponentSearchFragment.resumeSearchAnimation();
    }

    public void pauseSearchAnimation() {
        if (opponentSearchFragment != null)
            opponentSearchFragment.pauseSearchAnimation();
    }

    @Override
    public void stopSearchOpponent() {
        // Reached from the stop button and, through the implemented interface, from the child
        // search fragment; both go to the same listener.
        listener.stopSearchOpponent();
    }

    /**
     * May be called off the UI thread, so all view work is posted to it. With a preset opponent
     * the card is already in place and only the overlay fades out over 300 ms. Otherwise the found
     * profile slides in and replaces the search fragment, also while the screen is in the
     * background. Nothing happens once the fragment has left its activity.
     */
    public void updateOpponentFound(final DuelProfile profile) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, because the activity check above happens
                // before the post and the fragment can be removed before it runs.
                if (!isAdded())
                    return;
                if (opponentSearchFragment != null)
                    opponentSearchFragment.pauseSearchAnimation();
                vsCenterView.startAnimate();

                ViewPropertyAnimator.animate(raysImageView).scaleX(1f).scaleY(1f).setDuration(700).start();

                if (opponentProfile != null) {
                    ViewPropertyAnimator.animate(searchOverlay).alpha(0f).setDuration(300).start();
                } else {
                    //animate bottom fragment
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.duel_user_found_bottom_in, R.anim.duel_user_found_bottom_out);
                    transaction.replace(R.id.bottom_fragment_container, OpponentSearchUserFragment.newInstance(profile, true));
                    // Plain commit throws once the host state is saved; this variant skips that
                    // check, so the swap may be lost if the state is restored later.
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Receives the request to stop the opponent search.
     */
    public interface DuelSearchOpponentListener {
        void stopSearchOpponent();
    }
}
