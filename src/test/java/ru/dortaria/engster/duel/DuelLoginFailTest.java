package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.fragments.DuelResultsFragment;

public class DuelLoginFailTest extends DuelTestCase {

    /** Job 3 with the server gone: "play again" over mobile data cannot log in; "please wait" goes and the screen ends as on Wi-Fi. */
    @Test
    public void failedLoginOverMobileDataEndsItsWait() throws Exception {
        fast();
        DuelActivity duel = play().get();
        playRounds(duel, 1);
        until(() -> shown(duel) instanceof DuelResultsFragment);
        server.stop();

        duel.findViewById(R.id.play_again_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(duel.getString(R.string.please_wait), shadowOf((ProgressDialog) wait).getMessage());
        until(() -> !wait.isShowing());
        assertTrue(duel.isFinishing());
        assertEquals(Integer.MAX_VALUE, shadowOf(duel).getResultCode());
    }
}
