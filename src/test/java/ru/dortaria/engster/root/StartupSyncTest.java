/*
 * Checks the network calls made when the root screen opens, through the test server's record of
 * calls keyed by path. The first start must send the push token kept in Settings, and the server
 * must store it for the anonymous user. After the record is cleared, a second start must again
 * send the token and fetch video categories, cards, languages and user stats, each tied to the
 * same anonymous id passed as msisdn.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.logic.LessonCategoriesProvider;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

public class StartupSyncTest extends RootCase {

    @Test
    public void openingTheRootScreenSyncsStatsCardsLanguagesVideoCategoriesAndSendsThePushToken() throws Exception {
        skipToRoot();
        String id = UserController.getInstance().getUser().anonymousId;
        waitFor(() -> server.calls("token").size() == 1);
        assertEquals(Settings.getInstance().getString("googlePushID"), server.find(id).token);

        // the next start syncs again, as the stored user
        server.calls.clear();
        assertTrue(start() instanceof RootActivity);
        waitFor(() -> server.calls("token").size() == 1 && server.calls("video/cats").size() == 1
                && server.calls("cards").size() == 1 && server.calls("lang").size() >= 1);
        ApiServer.Call stats = server.calls("user").get(0);
        assertEquals("GET", stats.verb);
        assertEquals(id, stats.params.get("msisdn"));
        assertEquals(id, server.calls("cards").get(0).params.get("msisdn"));
        assertEquals("Грамматика", LessonCategoriesProvider.getInstance().getLessonCategory(1).title);
    }
}
