/*
 * Opens lesson row 1, taps its picture and checks the player activity. The VideoView must get the
 * lesson's mp4 URI, and the progress bar must show until the prepared listener fires, after which
 * playback starts. An error passed to the error listener must raise a dialog with the video_error
 * text, and its positive button must finish the player.
 */
package ru.dortaria.engster.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.VideoLessonActivity;
import ru.dortaria.engster.activities.VideoPlayerActivity;

public class VideoPlayerTest extends VideoTestCase {

    /** A tap on the lesson's picture opens the player on the lesson's video; a playback error shows the error dialog, whose OK closes the player. */
    @Test
    public void watchALessonAndAPlaybackError() throws Exception {
        row(lessons(), 1).performClick();
        VideoLessonActivity lesson = follow(root);
        lesson.findViewById(R.id.video_preview_image).performClick();
        VideoPlayerActivity player = follow(lesson);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("http://www.api-host.example/media/video/1.mp4", video.getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress_bar).getVisibility());

        // Calls the captured listener directly with a null player, so the player's prepared
        // handling must not depend on that argument.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(player.getString(R.string.video_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle gives the work triggered by the click time to run before isFinishing is read.
        settle(50);
        assertTrue(player.isFinishing());
    }
}
