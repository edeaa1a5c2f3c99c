/*
 * Plays a first duel as a paid user, then taps "play again", which logs in over mobile data and
 * invites the same opponent into a second duel. Finally it taps "new opponent", which searches
 * without a target.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.fragments.DuelResultsFragment;
import ru.dortaria.engster.fragments.DuelStartFragment;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;
import server.ApiServer;
import server.DuelServer;

public class DuelPaidTest extends DuelTestCase {

    /** The paid path: after the first duel "play again" logs in over mobile data and invites the same opponent; "new opponent" then passes the gate. */
    @Test
    public void paidUserPlaysAgainAndThenSearchesANewOpponent() throws Exception {
        fast();
        server.setPaid(true);
        DuelActivity duel = play().get();
        playRounds(duel, 1);
        until(() -> shown(duel) instanceof DuelResultsFragment);
        DuelServer.Duel first = lastDuel();
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);

        duel.findViewById(R.id.play_again_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the login and the second play call.
        until(() -> Utils.isUserLoggedIn() && server.calls("play").size() == 2);
        // The login fills in the phone on the server's record of this user.
        assertNotNull(me.phone);
        // users[1] is the first duel's opponent, so "play again" targets that same player.
        assertEquals(String.valueOf(first.users[1]), server.calls("play").get(1).params.get("targetId"));
        // On this path the duel screen sets result code MAX_VALUE - 1, while the failed login in
        // DuelLoginFailTest leaves MAX_VALUE.
        assertEquals(Integer.MAX_VALUE - 1, shadowOf(duel).getResultCode());
        until(() -> shown(duel) instanceof DuelStartFragment);
        // A different Duel object shows the server opened a second duel.
        assertTrue(lastDuel() != first);
        playRounds(duel, 1);
        until(() -> shown(duel) instanceof DuelResultsFragment);

        duel.findViewById(R.id.search_opponent_button).performClick();
        until(() -> server.calls("play").size() == 3);
        // The third play call has no targetId, so it is a random search.
        assertEquals("", server.calls("play").get(2).params.getOrDefault("targetId", ""));
    }
}
