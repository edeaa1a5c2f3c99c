/*
 * Row holder for one entry in the duel rating list. The constructor looks up the row's views and
 * attaches the caller's click listener to the whole row. bind fills in position, name, rating text
 * and a rating line whose number is drawn in a separate font. It loads the avatar through
 * Universal Image Loader. A static table of image options, built once per class, gives each
 * built-in avatar drawable its own placeholder for an empty or failed load. The bound
 * DuelProfileRating is stored as the row's tag, so the shared click listener can tell which entry
 * was tapped.
 */
package ru.dortaria.engster.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.utils.Constants;
import ru.dortaria.engster.utils.FontSpan;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.TypefaceUtils;

public class DuelRatingViewHolder extends RecyclerView.ViewHolder {

    public TextView userPositionView;
    public ImageView userAvatarImage, userAvatarOverlayImage;
    public TextView userNameView;
    public TextView userRatingStrView, userRatingIntView;
    /**
     * Image options keyed by avatar drawable resource id. Each entry shows that drawable when the
     * URI is empty or the load fails.
     */
    private static SparseArray<DisplayImageOptions> optionsMapForAvatars = new SparseArray<>();
    /**
     * Base options shared by all avatar loads: the view is reset before loading, results are
     * cached in memory and on disk, and images are rounded with a radius of half the avatar size,
     * which makes a circle.
     */
    private static DisplayImageOptions userProfileImageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(App.instance.getResources().getDimensionPixelSize(R.dimen.duel_ratings_row_user_pic_size) / 2))
            .build();
    private final View.OnClickListener clickListener;
    static {
        // Builds one cloned option set per entry in Constants.DUEL_USERS_AVATARS, so bind can look
        // them up by resource id without building options again for each row.
        int[] avatars = Constants.DUEL_USERS_AVATARS;
        for (int res : avatars) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cloneFrom(userProfileImageOptions)
                    .showImageForEmptyUri(res)
                    .showImageOnFail(res)
                    .build();
            optionsMapForAvatars.put(res, options);
        }
    }

    public DuelRatingViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        userPositionView = (TextView)itemView.findViewById(R.id.user_position_view);
        userAvatarImage = (ImageView)itemView.findViewById(R.id.user_avatar_image);
        userAvatarOverlayImage = (ImageView)itemView.findViewById(R.id.user_avatar_placeholder_image);
        userNameView = (TextView)itemView.findViewById(R.id.user_name_view);
        userRatingStrView = (TextView)itemView.findViewById(R.id.user_rating_str_view);
        userRatingIntView = (TextView)itemView.findViewById(R.id.user_rating_int_view);
        this.clickListener = clickListener;
        // The same listener instance serves every row; it can find the tapped entry through the
        // tag set in bind.
        itemView.setOnClickListener(clickListener);
    }

    public void bind(DuelProfileRating profileRating) {
        bind(profileRating, false);
    }
    /**
     * Pass isCurrent as true for the signed-in user's own row: it shows the overlay image and
     * takes its fallback avatar from the "defaultUserAvatar" setting instead of the entry's own
     * image resource.
     */
    public void bind(DuelProfileRating profileRating, boolean isCurrent) {
        DuelProfile profile = profileRating.getProfile();
        userPositionView.setText(String.valueOf(profileRating.getPosition()));
        userAvatarOverlayImage.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
        // Clears the previous bitmap, because the holder is recycled and would otherwise briefly
        // show another user's avatar.
        userAvatarImage.setImageBitmap(null);
        if (!TextUtils.isEmpty(profile.getUserpic())) {
            // ImageViewAware is created with its second argument false, which in Universal Image
            // Loader means it does not treat the view's size as a cache key. The fallback image
            // comes from optionsMapForAvatars, so it only appears if that resource id was in
            // DUEL_USERS_AVATARS.
            ImageLoader.getInstance().displayImage(profile.getUserpic(), new ImageViewAware(userAvatarImage, false), isCurrent ? optionsMapForAvatars.get(Settings.getInstance().getInt("defaultUserAvatar")) : optionsMapForAvatars.get(profileRating.getImageResource()));
        }else {
            // With no userpic URL, the entry's own drawable is shown directly and no load is
            // started.
            userAvatarImage.setImageResource(profileRating.getImageResource());
        }
        userNameView.setText(profile.getUsername());
        userRatingStrView.setText(profile.getRatingStr());

        String ratingIntStr = String.valueOf(profile.getRatingInt());
        // The label string and the integer rating are joined into one span, so the number always
        // sits at the end.
        Spannable rating = new SpannableString(App.instance.getString(R.string.rating) + profile.getRatingInt());
        // The span covers just the trailing digits. For example, a label of "Rating: " with a
        // rating of 1500 gives a 12-character string, and the span runs from 12 - 4 = 8 to 12, so
        // only "1500" is drawn in the bold font.
        rating.setSpan(new FontSpan(TypefaceUtils.loadTypeface(App.instance.getString(R.string.font_officina_serif_bold_c))), rating.length() - ratingIntStr.length(), rating.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        userRatingIntView.setText(rating);
        itemView.setTag(profileRating);
    }
}
