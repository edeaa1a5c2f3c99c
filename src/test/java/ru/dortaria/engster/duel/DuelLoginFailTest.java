package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.fragments.DuelResultsFragment;

public class DuelLoginFailTest extends DuelTestCase {

    /** With the server gone: "play again" over mobile data cannot log in; "please wait" goes and the screen ends as on Wi-Fi. */
    @Test
    public void failedLoginOverMobileDataEndsItsWait() throws Exception {
        fast();
        DuelActivity duel = play().get();
        playRounds(duel, 1);
        until(() -> shown(duel) instanceof DuelResultsFragment);
        server.stop();

        duel.findViewById(R.id.play_again_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitGoes(duel);
        assertTrue(duel.isFinishing());
        assertEquals(Integer.MAX_VALUE, shadowOf(duel).getResultCode());
    }
}
