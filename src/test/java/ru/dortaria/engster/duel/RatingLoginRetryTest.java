package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;
import ru.dortaria.engster.fragments.DuelStartFragment;

public class RatingLoginRetryTest extends DuelTestCase {

    /** Job 6, the gate over mobile data: the first login answer names only the anonymous id, the repeated request logs in, and the invitation goes on. */
    @Test
    public void loginRepeatedWithTheAnonymousIdGoesOnToTheInvitation() throws Exception {
        fast();
        DuelUserRatingsActivity ratings = ratingsProfile();
        ratings.findViewById(R.id.invite_to_duel_button).performClick();
        ActivityController<DuelActivity> invite = connect(ratings);
        until(() -> shown(invite.get()) instanceof DuelStartFragment);
        invite.get().onBackPressed();
        invite.pause().stop().destroy();

        ratings.findViewById(R.id.invite_to_duel_button).performClick();
        int logins = server.calls("auth/init").size();
        // the first answer is the unpaid one; the repeated request finds the operator paying
        server.answered = method -> server.setPaid(server.calls("auth/init").size() > logins);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> shadowOf(ratings).peekNextStartedActivity() != null);
        launch(shadowOf(ratings).getNextStartedActivity());
        until(() -> server.calls("play").size() == 2);
        assertEquals(logins + 2, server.calls("auth/init").size());
        assertEquals(String.valueOf(server.users.get(1).id), server.calls("play").get(1).params.get("targetId"));
    }
}
