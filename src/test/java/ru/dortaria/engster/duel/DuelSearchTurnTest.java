package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.utils.Settings;

public class DuelSearchTurnTest extends DuelTestCase {

    /** A random duel turned during the search, then left: no avatar loop of the search goes on behind it. */
    @Test
    public void searchTurnedAndLeftLeavesNoAvatarLoopRunning() throws Exception {
        fast();
        server.duel.searchMs = 30000;
        ActivityController<DuelActivity> duel = play();
        run(1500);
        duel.recreate();
        run(1500);
        duel.get().findViewById(R.id.stop_search).performClick();
        duel.pause().stop().destroy();
        int avatar = Settings.getInstance().getInt("defaultOpponentAvatar");
        run(2500);
        assertEquals(avatar, Settings.getInstance().getInt("defaultOpponentAvatar"));
    }
}
