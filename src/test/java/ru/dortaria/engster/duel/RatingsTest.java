/*
 * Opens the ratings screen from the Duel tab with 30 players and checks how the list loads in
 * pages around the user. players adds 28 rated players so the user sits at rank 15. pages turns
 * each duel/rating call into "offset limit". firstTexts reads the first text of every row through
 * row, which scrolls the row into view and idles the main looper so its view holder exists. The
 * call log is compared after each step, so the recreated screen must show its rows without calling
 * the server again.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController;

public class RatingsTest extends DuelTestCase {

    /** The ranked list around the user (rank 15 of 30), with "load more" rows above and below; the recreated screen shows it again without loading it once more. */
    @Test
    public void ratingsAroundTheUserWithLoadMoreRows() throws Exception {
        RootActivity root = root();
        // 13 players above 1000 and 15 below, plus the two at 1000, make 30, with the user at rank
        // 15.
        players(13, 15);
        tab(root, BaseTabController.TabFragment.DUEL);
        root.findViewById(R.id.ratings_layout).performClick();
        ActivityController<DuelUserRatingsActivity> screen = launch(shadowOf(root).getNextStartedActivity());
        DuelUserRatingsActivity ratings = screen.get();
        assertTrue(texts(ratings).contains(ratings.getString(R.string.duel_welcome_rating_text)));
        RecyclerView list = (RecyclerView) ratings.findViewById(R.id.users_list_view);
        until(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, ratings.findViewById(R.id.loading_bar).getVisibility());
        // The first page is offset 0 limit 10, then offset 5 limit 20 loads ranks 6 to 25, which
        // leaves 22 rows: "1 - 5", twenty ranks and "26 - 30".
        assertEquals(Arrays.asList("0 10", "5 20"), pages());

        List<String> rows = firstTexts(list);
        assertEquals("1 - 5", rows.get(0));
        assertEquals(ranks(6, 25), rows.subList(1, 21));
        assertEquals("26 - 30", rows.get(21));
        // Position 0 is the upper load-more row, so rank r sits at position r - 5 and rank 15 is
        // at position 10.
        View own = row(list, 10);
        assertTrue(texts(own).containsAll(Arrays.asList("15", "user2", "Novice", "Рейтинг: 1000")));
        assertEquals(View.VISIBLE, own.findViewById(R.id.user_avatar_placeholder_image).getVisibility());
        // The row above, at position 9, keeps its placeholder invisible; only the own row shows
        // it.
        assertEquals(View.INVISIBLE, row(list, 9).findViewById(R.id.user_avatar_placeholder_image).getVisibility());

        // Position 21 is the lower "26 - 30" row; offset 25 limit 10 replaces it with five ranks,
        // so 22 - 1 + 5 = 26 rows.
        row(list, 21).findViewById(R.id.load_more_view).performClick();
        until(() -> list.getAdapter().getItemCount() == 26);
        // The upper row loads offset 0 limit 5 and is replaced by five rows, giving 30 rows for
        // ranks 1 to 30.
        row(list, 0).findViewById(R.id.load_more_view).performClick();
        until(() -> list.getAdapter().getItemCount() == 30);
        assertEquals(Arrays.asList("0 10", "5 20", "25 10", "0 5"), pages());
        assertEquals(ranks(1, 30), firstTexts(list));

        // After the activity is recreated all 30 ranks show again, and the unchanged page list
        // proves that no new duel/rating call was made.
        screen.recreate();
        settle(500);
        assertEquals(ranks(1, 30), firstTexts((RecyclerView) screen.get().findViewById(R.id.users_list_view)));
        assertEquals(Arrays.asList("0 10", "5 20", "25 10", "0 5"), pages());
    }

    /** Adds players ranked above and below the two who start at 1000 (the stand-in opponent and the user). */
    private void players(int above, int below) {
        // Changes the user map while holding the server's monitor.
        synchronized (server) {
            for (int i = 0; i < above + below; i++) {
                server.ApiServer.User u = new server.ApiServer.User();
                // Ids continue after the users already present, so with two there they run from 3
                // to 30.
                u.id = server.users.size() + 1;
                u.username = "player" + u.id;
                // Players above get ratings 1100 to 1112, and players below get 887 down to 873
                // (900 - 13 to 900 - 27).
                u.rating = i < above ? 1100 + i : 900 - i;
                server.users.put(u.id, u);
            }
        }
    }

    private List<String> pages() {
        List<String> out = new ArrayList<>();
        // Entries follow the order in which the calls were logged.
        for (server.ApiServer.Call c : server.calls("duel/rating")) out.add(c.params.get("offset") + " " + c.params.get("limit"));
        return out;
    }

    private static List<String> ranks(int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(String.valueOf(i));
        return out;
    }

    /** The list's row at that adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the row is scrolled to and the looper idled first.
        list.scrollToPosition(position);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first text of every row: the rank, or the range of a "load more" row. */
    private static List<String> firstTexts(RecyclerView list) throws Exception {
        List<String> out = new ArrayList<>();
        // Calls row for every position, so the list is scrolled through its whole length.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(texts(row(list, i)).get(0));
        return out;
    }
}
