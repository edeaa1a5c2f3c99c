/*
 * Tests the periodic card update against the ApiServer. New server cards are stored locally, and a
 * card edited offline is sent up at the next update. A card removed on the server is dropped
 * locally. A server card with a null lock time arrives with no block date.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.database.CDCardEntity;
import server.ApiServer;

public class SyncTest extends CardsTestCase {

    @Test
    public void thePeriodicUpdateBringsNewCardsDropsRemovedOnesAndSendsLocalChanges() throws Exception {
        open();
        user().cards.addAll(Arrays.asList(card(501, "cat", "кот"), card(502, "dog", "собака")));
        // Pulls both server cards into the local database.
        periodicUpdate();
        assertEquals(2, dbCards().size());

        // offline, the word of the first card changes
        ApiServer offline = server;
        // With the server stopped, the word edit can only be saved locally and stays
        // unsynchronized.
        offline.stop();
        select(TabFragment.CARDS);
        View card = page().getView();
        card.findViewById(R.id.mclEditBtn).performClick();
        // Lets the edit form open before its word field is used.
        settle(600);
        ((EditText) card.findViewById(R.id.mclWordTitleET)).setText("kitten");
        card.findViewById(R.id.mclOkBtn).performClick();
        waitFor(() -> "kitten".equals(dbCards().get(0).source));
        settle(500);
        assertFalse(dbCards().get(0).isSynchronized);

        // A fresh server takes the old one's users, so the account and its cards survive the
        // restart.
        server = ApiServer.start();
        server.users.putAll(offline.users);
        ApiServer.User user = user();
        // Dog is removed and house added on the server, so after the update the local list should
        // be kitten and house.
        user.cards.remove(1);
        user.cards.add(card(503, "house", "дом"));
        periodicUpdate();
        // The pending local edit reached the server.
        assertEquals("kitten", user.cards.get(0).word);
        List<CDCardEntity> cards = dbCards();
        assertEquals(2, cards.size());
        assertEquals("kitten", cards.get(0).source);
        assertEquals("house", cards.get(1).source);
        assertEquals("дом", cards.get(1).translations.get(0).text);
        assertEquals(503, cards.get(1).remote_id);
    }

    @Test
    public void aCardWithoutALockTimeComesInUnblocked() throws Exception {
        open();
        ApiServer.Card bird = card(504, "bird", "птица");
        bird.lock_until_time = null;
        user().cards.add(bird);
        periodicUpdate();
        assertEquals("bird", dbCards().get(0).source);
        assertNull(dbCards().get(0).blockUntilDate);
    }
}
