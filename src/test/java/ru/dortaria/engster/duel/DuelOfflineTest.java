/*
 * Checks that two server-bound actions reached from a ratings profile end their waiting state once
 * the test server is stopped: the invite starts no activity, and the ratings list hides its
 * loading bar and shows an unknown-error toast.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;

public class DuelOfflineTest extends DuelTestCase {

    /** With the servers gone: "invite to duel" shows "please wait", which then goes; the ratings' loading bar goes with a message. */
    @Test
    public void inviteAndRatingsEndTheirWaitWhenTheServersAreGone() throws Exception {
        DuelUserRatingsActivity ratings = ratingsProfile();
        server.stop();

        ratings.findViewById(R.id.invite_to_duel_button).performClick();
        waitGoes(ratings);
        // No started activity means the failed invite did not open the duel screen.
        assertNull(shadowOf(ratings).peekNextStartedActivity());

        root.findViewById(R.id.ratings_layout).performClick();
        DuelUserRatingsActivity again = follow(root);
        until(() -> again.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        assertEquals(again.getString(R.string.error_code_unknown), ShadowToast.getTextOfLatestToast());
    }
}
