/*
 * Drives a first launch from the launcher: the welcome tour, its skip button, the root screen's
 * tab strip and its first-translate dialog, then the user that the app creates on the server, and
 * finally checks that a second launch goes straight to the root screen. Every step goes through
 * AppTestCase's start, follow and looper helpers, with the in-process server standing in for the
 * network.
 */
package ru.dortaria.engster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.dortaria.engster.activities.WelcomeActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.view.SlidingTabLayout;
import server.ApiServer;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunShowsTheTourSkipOpensTheRootScreenAndTheNextStartGoesStraightThere() throws Exception {
        // With no stored flag, the first activity that StartActivity starts is the tour.
        Activity welcome = start();
        assertTrue(welcome instanceof WelcomeActivity);

        ViewPager tour = (ViewPager) welcome.findViewById(R.id.wclContentVP);
        assertEquals(7, tour.getAdapter().getCount());
        // Index 6 is the last of the seven pages, where the skip button is pressed.
        tour.setCurrentItem(6);
        // Turns the looper so the page change completes before the button is tapped.
        settle(100);
        welcome.findViewById(R.id.discard_button).performClick();
        // Follows the activity that the skip button started.
        Activity root = follow(welcome);
        assertTrue(root instanceof RootActivity);

        SlidingTabLayout tabs = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        // Every TextView under the tab layout counts as a title, so 7 means one tab per root page.
        collectTitles(tabs, titles);
        assertEquals(7, titles.size());
        assertTrue(dialogTexts().contains(root.getString(R.string.first_translate_banner_text)));

        // a first start with no stored user asks the server for one
        waitFor(() -> UserController.hasUser());
        // The server keeps the user under the anonymous id that the app sent, and the stored
        // user's remote_id has to match the server's id.
        ApiServer.User created = server.find(UserController.getInstance().getUser().anonymousId);
        assertEquals(created.id, UserController.getInstance().getUser().remote_id);
        // The first call to the user endpoint is a POST, that is, a creation and not a lookup.
        assertEquals("POST", server.calls("user").get(0).verb);

        // The same launch now lands on the root screen, so the first run's state was kept.
        assertTrue(start() instanceof RootActivity);
    }

    /**
     * Depth-first walk that records each TextView's text and does not look inside a TextView.
     */
    private static void collectTitles(android.view.View view, List<String> titles) {
        if (view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTitles(((android.view.ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
