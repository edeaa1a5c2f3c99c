/*
 * Opens lesson row 5 from the video list and checks its lesson page. The page must show the title,
 * level, category, duration and two-language description from the server data, and the preview
 * picture must load. No second video request may be made.
 */
package ru.dortaria.engster.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.VideoLessonActivity;

public class VideoLessonTest extends VideoTestCase {

    /** A tap on a lesson opens its page: picture, title, level, duration, category, description. */
    @Test
    public void lessonPage() throws Exception {
        row(lessons(), 5).performClick();
        VideoLessonActivity lesson = follow(root);
        assertTrue(texts(lesson).containsAll(Arrays.asList("At the airport", "Intermediate", "Conversation", "07:00",
                "Диалоги в аэропорту: регистрация, багаж, посадка.\n\nDialogues at the airport: check-in, luggage, boarding.")));
        ImageView picture = (ImageView) lesson.findViewById(R.id.video_preview_image);
        waitFor(() -> picture.getDrawable() != null);
        // The list's single video call must serve the lesson page as well.
        assertEquals(1, server.calls("video").size());
    }
}
