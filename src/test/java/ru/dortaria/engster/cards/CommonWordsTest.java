/*
 * Drives the common-words grid on the Training tab: offline the button shows the no-connection
 * message and sends nothing, and after a retry it loads nine word pairs from the diff endpoint.
 * Harder and Easier ask for new sets with the increase and decrease actions. Learn turns the shown
 * pairs into cards on the server and in the database, then training starts. The request counter
 * taken at the start separates this test's diff calls from any made while opening.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;

public class CommonWordsTest extends CardsTestCase {

    @Test
    public void commonWordsLoadEasierOrHarderSetsAndLearnTurnsThemIntoCards() throws Exception {
        open();
        select(TabFragment.TRAINING);
        View screen = tab(TabFragment.TRAINING);
        // Baseline count of diff requests, so each later check looks only at calls made by this
        // test.
        int asked = server.calls("diff").size();
        // offline: the error and its retry
        ConnectivityManager cm = (ConnectivityManager) root.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so that it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the app is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.telGenWordsBtn).performClick();
        settle(200);
        assertTrue(shown(screen).contains("Нет соединения с интернетом"));
        // Offline, the button shows the message without calling the server.
        assertEquals(asked, server.calls("diff").size());
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.general_lexis_retry).performClick();
        // Nine pairs fill the grid, three rows of three.
        waitFor(() -> server.calls("diff").size() > asked && grid(screen).size() == 9);
        assertEquals("en", server.calls("diff").get(asked).params.get("lang"));
        List<String> first = grid(screen);

        screen.findViewById(R.id.gllHarderBtn).performClick();
        // Waits for a new request and a grid that differs from the first set.
        waitFor(() -> server.calls("diff").size() > asked + 1 && !grid(screen).equals(first));
        assertEquals("increase", server.calls("diff").get(asked + 1).params.get("action"));
        screen.findViewById(R.id.gllEasierBtn).performClick();
        waitFor(() -> server.calls("diff").size() > asked + 2);
        assertEquals("decrease", server.calls("diff").get(asked + 2).params.get("action"));
        settle(200);
        // Snapshot of the grid that Learn will turn into cards.
        List<String> learnt = grid(screen);

        screen.findViewById(R.id.gllLearnBtn).performClick();
        // The success toast marks the end of the learn request.
        waitFor(() -> root.getString(R.string.gllSuccessAlertText).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, user().cards.size());
        assertEquals(9, dbCards().size());
        // The first grid pair, "word translation", is the server's first card, so the order is
        // kept.
        assertEquals(learnt.get(0), user().cards.get(0).word + " " + user().cards.get(0).translations.get(0).src);
        // Cards added from the grid are sent with is_manual "0", unlike hand-added ones.
        assertEquals("0", server.calls("cards/add").get(0).params.get("is_manual"));
        settle(200);
        // A visible check button means the training screen took over from the grid.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.aplCheckBtn).getVisibility());

    }

    /** The word pairs of the grid, "word translation". */
    private static List<String> grid(View screen) {
        // Reads the three grid rows in order and skips any cell whose word is empty, so only
        // filled cells count.
        List<String> pairs = new ArrayList<>();
        for (int row : new int[]{R.id.gllContainerLLH1, R.id.gllContainerLLH2, R.id.gllContainerLLH3}) {
            ViewGroup line = (ViewGroup) screen.findViewById(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                CharSequence word = ((TextView) line.getChildAt(i).findViewById(R.id.gliUpTV)).getText();
                if (word.length() > 0) {
                    pairs.add(word + " " + ((TextView) line.getChildAt(i).findViewById(R.id.gliDownTV)).getText());
                }
            }
        }
        return pairs;
    }
}
