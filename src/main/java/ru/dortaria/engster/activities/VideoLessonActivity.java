/*
 * Hosts a single video lesson fragment. Callers build the launch intent with createIntent, which
 * stores the lesson as an extra. onCreate reads that extra back and passes it to
 * VideoLessonFragment.create.
 */
package ru.dortaria.engster.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.fragments.VideoLessonFragment;
import ru.dortaria.engster.models.VideoLesson;

public class VideoLessonActivity extends ToolbarActivity{

    private static final String EXTRA_LESSON = "extra_lesson";

    public static Intent createIntent(Context context, VideoLesson lesson){
        Intent i = new Intent(context, VideoLessonActivity.class);
        i.putExtra(EXTRA_LESSON, lesson);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_lesson);
        setTitle(R.string.app_name);
        setDisplayLogoEnabled(false);

        // The fragment is created only on a fresh start. After re-creation the fragment manager
        // restores the existing one, and another replace here would rebuild it from the intent and
        // lose its saved state.
        if(savedInstanceState == null) {

            Fragment fragment = VideoLessonFragment.create(getIntent().<VideoLesson>getParcelableExtra(EXTRA_LESSON));

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();

        }
    }
}
