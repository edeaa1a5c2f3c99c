/*
 * Shows one video lesson: a preview image, title, duration, level badge, lesson category and a
 * description in two languages, and opens the video player when the preview is tapped. The lesson
 * travels as a Parcelable argument set by create and is read in onCreate. onViewCreated then fills
 * the views from it, so it depends on create having set that argument.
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

import com.squareup.picasso.Picasso;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.VideoPlayerActivity;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.LessonCategoriesProvider;
import ru.dortaria.engster.models.LessonCategory;
import ru.dortaria.engster.models.VideoLesson;
import ru.dortaria.engster.utils.Utils;

public class VideoLessonFragment extends BaseController {

    private static final String EXTRA_LESSON = "extra_lesson";

    private VideoLesson mLesson;

    public static VideoLessonFragment create(VideoLesson lesson) {
        VideoLessonFragment videoLessonFragment = new VideoLessonFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_LESSON, lesson);
        videoLessonFragment.setArguments(args);
        return videoLessonFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLesson = getArguments().getParcelable(EXTRA_LESSON);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_video_lesson, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view.findViewById(R.id.video_preview_image);

        TextView titleView = (TextView) view.findViewById(R.id.video_title);
        TextView durationView = (TextView) view.findViewById(R.id.video_duration);
        TextView levelView = (TextView) view.findViewById(R.id.video_level);
        TextView typeView = (TextView) view.findViewById(R.id.video_type);
        TextView descriptionView = (TextView) view.findViewById(R.id.video_description);

        // The whole description view is hidden when the main description is empty, even if
        // descriptionEn has text.
        descriptionView.setVisibility(TextUtils.isEmpty(mLesson.description) ? View.GONE : View.VISIBLE);

        LessonCategory category = LessonCategoriesProvider.getInstance().getLessonCategory(mLesson.lessonType);
        // The level string is mapped to the VideoLesson.Level enum, and that value picks the badge
        // background.
        int backgroundResource = Utils.levelBackground(VideoLesson.Level.value(mLesson.level));

        titleView.setText(mLesson.title);
        levelView.setText(Utils.capitalize(mLesson.level));
        levelView.setBackgroundResource(backgroundResource);
        // Both descriptions share one view, separated by a blank line. For description A and
        // descriptionEn B, the text is A, an empty line, then B.
        descriptionView.setText(String.format("%s\n\n%s", mLesson.description, mLesson.descriptionEn));
        durationView.setText(Utils.formatDuration(mLesson.duration));
        // A lesson type with no known category yields null. The type label is then cleared but
        // kept INVISIBLE, so the layout does not shift.
        typeView.setVisibility(category == null? View.INVISIBLE : View.VISIBLE);
        typeView.setText(category == null? null : category.titleEn);

        // Picasso loads the preview in the background and sets it on the image view when it is
        // ready.
        Picasso.with(view.getContext())
                .load(mLesson.previewImage)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lesson's video URL is handed to VideoPlayerActivity through its intentFor
                // helper.
                startActivity(VideoPlayerActivity.intentFor(getActivity(), mLesson.videoUrl));
            }
        });
    }
}
