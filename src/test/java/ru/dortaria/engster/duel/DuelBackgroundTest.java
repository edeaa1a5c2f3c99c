package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.fragments.DuelStartFragment;

public class DuelBackgroundTest extends DuelTestCase {

    /** A random duel in the background: the opponent and round 1 arrive while the duel screen is stopped; back on it, round 1 shows. */
    @Test
    public void opponentAndRoundOneArrivingInTheBackgroundShowOnReturn() throws Exception {
        fast();
        ActivityController<DuelActivity> controller = play();
        DuelActivity duel = controller.get();
        controller.pause().saveInstanceState(new Bundle()).stop();
        until(() -> !server.duel.duels().isEmpty() && lastDuel().round == 1);
        run(500);
        controller.start().resume();
        until(() -> shown(duel) instanceof DuelStartFragment);
        assertEquals("1", text(duel, R.id.question_number_text_view));
    }
}
