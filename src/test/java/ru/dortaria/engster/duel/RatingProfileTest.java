package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;
import ru.dortaria.engster.fragments.DuelStartFragment;
import ru.dortaria.engster.fragments.UserProfileRatingsFragment;
import server.ApiServer;

public class RatingProfileTest extends DuelTestCase {

    /**
     * A tap on a ratings row shows that player's profile; "invite to duel" starts a duel with them, and after it
     * the gate; over mobile data with the server gone, the login's "please wait" goes and the screen ends as on Wi-Fi.
     */
    @Test
    public void anotherPlayersProfileInvitesToADuelAndThenIsBehindTheGate() throws Exception {
        fast();
        DuelUserRatingsActivity ratings = ratingsProfile();
        ApiServer.User bot = server.users.get(1);
        assertTrue(shown(ratings) instanceof UserProfileRatingsFragment);
        assertTrue(texts(ratings).containsAll(Arrays.asList(bot.username, "Novice", "Рейтинг: 1000", "Вызвать на дуэль")));
        View profile = shown(ratings).getView();
        assertTrue(!((EditText) profile.findViewById(R.id.user_name_view)).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.edit_profile_btn).getVisibility());

        ratings.findViewById(R.id.invite_to_duel_button).performClick();
        ActivityController<DuelActivity> invite = connect(ratings);
        until(() -> shown(invite.get()) instanceof DuelStartFragment);
        assertEquals(String.valueOf(bot.id), server.calls("play").get(0).params.get("targetId"));
        invite.get().onBackPressed();
        invite.pause().stop().destroy();

        // after the first duel the invitation is behind the gate
        ratings.findViewById(R.id.invite_to_duel_button).performClick();
        assertEquals(ratings.getString(R.string.duel_subscribe_needed, 3, ratings.getString(R.string.subscriptions_cost)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, server.calls("auth").size());

        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitGoes(ratings);
        assertTrue(ratings.isFinishing());
        assertEquals(Integer.MAX_VALUE, shadowOf(ratings).getResultCode());
    }
}
