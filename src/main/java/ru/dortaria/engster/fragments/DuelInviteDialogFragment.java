/*
 * Asks the user whether to accept a duel invitation, showing the inviting user's name, rating and
 * avatar in an alert dialog. newInstance stores the duel id and profile in the arguments. onCreate
 * reads them back and builds the avatar display options before onCreateDialog fills the views from
 * them. Accepting forwards both values to the parent listener, and declining only dismisses the
 * dialog.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseDialogFragment;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.utils.Settings;

public class DuelInviteDialogFragment extends BaseDialogFragment{

    private DuelInviteDialogFragmentListener listener;

    private TextView userName;
    private TextView userRating;
    private ImageView userAvatar;

    private DisplayImageOptions userAvatarDisplayOptions;
    private DuelProfile profile;
    private String duelId;

    /**
     * Read from Settings when the fragment is constructed, it serves as the direct fallback avatar
     * and as the loading, empty and failure image.
     */
    private final int defaultImageRes = Settings.getInstance().getInt("defaultUserAvatar");

    public interface DuelInviteDialogFragmentListener {

        void onAcceptDuel(String duelId, DuelProfile profile);
    }

    /**
     * The id and profile go through the arguments Bundle so they survive fragment recreation, and
     * the keys must match those read in onCreate.
     */
    public static DuelInviteDialogFragment newInstance(String duelId, DuelProfile profile){
        DuelInviteDialogFragment df = new DuelInviteDialogFragment();

        Bundle args = new Bundle();

        args.putString("extra_duel_id", duelId);
        args.putParcelable("extra_opponent_profile", profile);

        df.setArguments(args);

        return df;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getParentAsListener(DuelInviteDialogFragmentListener.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway FrameLayout with attachToRoot false resolves layout params
        // without attaching the view.
        View root = new FrameLayout(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_duel_invite, (FrameLayout) root, false);

        userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        userRating = (TextView) view.findViewById(R.id.user_rating_int_view);
        userName = (TextView) view.findViewById(R.id.user_name);

        // With no profile in the arguments, the views keep their layout defaults, but both buttons
        // still work.
        if (profile != null){

            userName.setText(App.instance.getString(R.string.user_duel_message, profile.getUsername()));
            userRating.setText(profile.getRatingStr());
            // This integer text replaces the string rating set on the line before, so the numeric
            // rating is what the user sees.
            userRating.setText(String.valueOf(profile.getRatingInt()));
            // A non-empty userpic URL is loaded asynchronously; null or an empty string falls
            // through to setImageResource with the default avatar.
            if(!TextUtils.isEmpty(profile.getUserpic()))
                ImageLoader.getInstance().displayImage(profile.getUserpic(), new ImageViewAware(userAvatar, false), userAvatarDisplayOptions);
            else
                userAvatar.setImageResource(defaultImageRes);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.duel_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptDuel();
                    }
                })
                .setNegativeButton(R.string.duel_decline, null);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        return alertDialog;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rounding radius is half the avatar size, for example 96 px gives 48 px, which turns
        // a square image into a circle; memory and disk caching avoid fetching again.
        userAvatarDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes)
                .showImageOnLoading(defaultImageRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_users_own_avatar_size)/2))
                .build();

        // Filling these fields here means they are set before onCreateDialog reads profile.
        profile = getArguments().getParcelable("extra_opponent_profile");
        duelId = getArguments().getString("extra_duel_id");
    }

    private void acceptDuel(){

        listener.onAcceptDuel(duelId, profile);
    }

}// DuelInviteDialogFragment
