/*
 * Checks filtering of the video list on the client side. After the one video call, the level and
 * category spinners, the search text and taps on a row's level or category label each narrow the
 * rows, and the server is never asked again. Row 0 is the filter header, so lessons start at row
 * 1.
 */
package ru.dortaria.engster.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;

import ru.dortaria.engster.R;

public class VideoListTest extends VideoTestCase {

    /** The lessons from the server, filtered by level, category and search text, and by a tap on a row's level or category. */
    @Test
    public void lessonsFilteredByLevelCategoryAndSearch() throws Exception {
        RecyclerView list = lessons();
        View header = row(list, 0);
        assertTrue(texts(header).containsAll(Arrays.asList("Все уровни", "Все категории")));
        assertEquals(Arrays.asList("Present Simple", "Elementary", "Grammar", "03:05"), texts(row(list, 1)));
        assertEquals(1, server.calls("video").size());

        Spinner level = (Spinner) header.findViewById(R.id.level_spinner);
        Spinner category = (Spinner) header.findViewById(R.id.category_spinner);
        // Level position 3 leaves two lessons, and position 0 then restores all of them before the
        // category filter is tried.
        level.setSelection(3);
        assertTitles(list, "At the airport", "Present Perfect");
        level.setSelection(0);
        category.setSelection(3);
        assertTitles(list, "The sound th", "British accent");
        category.setSelection(0);
        EditText search = (EditText) header.findViewById(R.id.search_edit_text);
        search.setText("present");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTitles(list, "Present Simple", "Present Perfect");

        // Tapping row 2's level label clears the search and sets the level spinner to that level,
        // position 3, which gives the same two lessons as before.
        row(list, 2).findViewById(R.id.video_level).performClick();
        assertTitles(list, "At the airport", "Present Perfect");
        assertEquals("", search.getText().toString());
        assertEquals(3, level.getSelectedItemPosition());
        // A tap on a category label replaces the level filter rather than adding to it, so level
        // returns to position 0.
        row(list, 1).findViewById(R.id.video_type).performClick();
        assertTitles(list, "At the airport", "Job interview");
        assertEquals(0, level.getSelectedItemPosition());
        assertEquals(4, category.getSelectedItemPosition());
        assertEquals(1, server.calls("video").size());
    }
}
