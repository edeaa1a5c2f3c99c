/*
 * Tests the app's merge of local cards with the ApiServer's. Each test signs one user in on both
 * sides, then seeds server cards and local rows. It then either queues a GetCardsRequest or calls
 * syncManager directly, and checks both the server objects and the stored cards. The cases cover
 * matching a card with no server id by its word, sending edited attributes and offline removals,
 * uploading cards made offline, and adding a new translation to a word already stored. A further
 * case removes an attribute on the server after an offline edit.
 */
package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.dortaria.engster.AppTestCase;
import ru.dortaria.engster.database.CDAttributeEntity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.network.GetCardsRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

/** SyncManager.mergeCards: how local cards meet the server's. */
public class MergeCardsTest extends AppTestCase {

    @Test
    public void aLocalCardMatchesTheServersByWordAndLocalEditsAndRemovalsGoUp() throws Exception {
        ApiServer.User user = signIn();
        ApiServer.Card cat = CardsTestCase.card(501, "cat", "кот");
        ApiServer.Card dog = CardsTestCase.card(502, "dog", "собака");
        ApiServer.Attr plural = new ApiServer.Attr();
        plural.pk = 600;
        plural.name = "plural";
        plural.value = "dogs";
        dog.attr.add(plural);
        // The server holds three cards: cat, dog with attribute pk 600, and house as card 503.
        user.cards.addAll(Arrays.asList(cat, dog, CardsTestCase.card(503, "house", "дом")));

        // "Cat" was stored while its upload's answer got lost: no server id yet
        local("Cat", -1, false, "кот", -1);
        // the attribute of "dog" was edited, name and value, and not sent yet
        CDCardEntity localDog = local("dog", 502, true, "собака", 5020);
        // The local attribute keeps remote id 600 so the merge pairs it with the server's
        // attribute and sends the new name and value up.
        CDAttributeEntity attr = new CDAttributeEntity();
        attr.name = "plurals";
        attr.value = "doggies";
        attr.remote_id = 600;
        attr.card_id = localDog._id;
        attr.card = localDog;
        AppManager.defaultManager().cdManager.insertAttribute(attr);
        // "house" was deleted while offline
        CDCardEntity house = local("house", 503, true, "дом", 5030);
        // Marking the row removed and unsynchronized is what makes the sync delete house on the
        // server instead of bringing it back locally.
        house.isRemoved = true;
        house.isSynchronized = false;
        AppManager.defaultManager().cdManager.updateCard(house, false, false);

        // A GetCardsRequest with null arguments starts the sync. The wait ends once house is gone
        // from the server and the attribute edit has arrived.
        VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(null, null));
        waitFor(() -> user.cards.size() == 2 && "doggies".equals(plural.value));
        // Gives the local writes that follow the responses time to finish before the database is
        // read.
        settle(300);

        // No upload: "Cat" is matched to server card 501 by its word despite the capital letter,
        // not sent as a new card.
        assertTrue(server.calls("cards/add").isEmpty());
        // The server card still has one translation, so "кот" was not added a second time.
        assertEquals(1, cat.translations.size());
        assertEquals("plurals", plural.name);
        List<CDCardEntity> cards = CardsTestCase.dbCards();
        assertEquals(2, cards.size());
        assertEquals(501, cards.get(0).remote_id);
        assertTrue(cards.get(0).isSynchronized);
        assertEquals(1, cards.get(0).translations.size());
        // The local translation, stored without a remote id, now carries 5010 from the server.
        assertEquals(5010, cards.get(0).translations.get(0).remote_id);
        assertEquals("doggies", cards.get(1).attributes.get(0).value);
        // Only one attribute: the edited one took the server attribute's place instead of being
        // stored beside it.
        assertEquals(1, cards.get(1).attributes.size());
    }

    @Test
    public void aCardMadeAndEditedOfflineGoesUpAtTheNextSyncAndStays() throws Exception {
        signIn();
        // a card whose translations were all removed before it was ever sent
        local("fish", -1, false, null, -1);
        // Bird is stored with no server id, and its word is changed to "birdie" before any upload.
        CDCardEntity bird = local("bird", -1, false, "птица", -1);
        bird.source = "birdie";
        AppManager.defaultManager().syncManager.updateCard(bird, false);
        // The edit leaves the card unsynchronized. It sits at index 1 because fish was inserted
        // first.
        assertFalse(CardsTestCase.dbCards().get(1).isSynchronized);

        VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(null, null));
        // Exactly one cards/add is expected: fish has no translation text, so only bird goes up,
        // once, with its edited word.
        waitFor(() -> server.calls("cards/add").size() == 1);
        settle(300);

        assertEquals("birdie", server.calls("cards/add").get(0).params.get("word"));
        List<CDCardEntity> cards = CardsTestCase.dbCards();
        // Both local cards remain, fish included.
        assertEquals(2, cards.size());
        assertEquals("birdie", cards.get(1).source);
        assertTrue(cards.get(1).remote_id != -1);
    }

    @Test
    public void aNewCardGoesUpWhole_andAWordStoredAlreadyTakesTheNewTranslation() throws Exception {
        ApiServer.User user = signIn();
        // The card is built in memory, not stored, so insertCard below goes through syncManager
        // with the server up.
        CDCardEntity bird = card("bird", "птица", "пташка");
        bird.attributes = new ArrayList<>();
        CDAttributeEntity plural = new CDAttributeEntity();
        plural.name = "plural";
        plural.value = "birds";
        bird.attributes.add(plural);
        // After this call every translation and the attribute must carry server ids.
        AppManager.defaultManager().syncManager.insertCard(bird);
        // "fish" was stored offline and never sent
        local("fish", -1, false, "рыба", -1);
        // A second card for the stored, never sent "fish" brings a new translation; it is expected
        // to merge into the stored card, not make a third one.
        AppManager.defaultManager().syncManager.insertCard(card("fish", "рыбка"));

        List<CDCardEntity> cards = CardsTestCase.dbCards();
        assertEquals(2, cards.size());
        for (CDTranslationEntity tr : cards.get(0).translations) {
            assertTrue(tr.text, tr.isSynchronized && tr.remote_id != -1);
        }
        assertTrue(cards.get(0).attributes.get(0).isSynchronized);
        assertEquals(user.cards.get(0).attr.get(0).pk, cards.get(0).attributes.get(0).remote_id);
        CDCardEntity fish = cards.get(1);
        // Index 1 on the server is fish, since bird went up first.
        assertEquals(user.cards.get(1).word_id, fish.remote_id);
        assertTrue(fish.isSynchronized);
        // The new translation is appended after "рыба", at index 1, and takes the id of the server
        // card's first translation.
        assertEquals("рыбка", fish.translations.get(1).text);
        assertEquals(user.cards.get(1).translations.get(0).id, fish.translations.get(1).remote_id);
    }

    @Test
    public void anAttributeRemovedInACardEditWhileOfflineIsRemovedOnTheServerLater() throws Exception {
        ApiServer.User user = signIn();
        ApiServer.Card dog = CardsTestCase.card(502, "dog", "собака");
        ApiServer.Attr plural = new ApiServer.Attr();
        plural.pk = 600;
        dog.attr.add(plural);
        user.cards.add(dog);
        CDCardEntity localDog = local("dog", 502, true, "собака", 5020);
        CDAttributeEntity attr = new CDAttributeEntity();
        attr.name = "plural";
        attr.value = "dogs";
        attr.remote_id = 600;
        // Marked synchronized so the later removal is the only pending change.
        attr.isSynchronized = true;
        attr.card = localDog;
        localDog.attributes = new ArrayList<>(Arrays.asList(attr));
        // cdManager stores the attribute locally without any server call.
        AppManager.defaultManager().cdManager.updateCard(localDog, true, false);

        ApiServer offline = server;
        // With the server stopped, the syncManager update cannot reach it and the removal stays
        // pending.
        offline.stop();
        localDog.removeAttribute(attr);
        AppManager.defaultManager().syncManager.updateCard(localDog, true);
        // The new server takes the old one's users, so the same account and dog card are found.
        server = ApiServer.start();
        server.users.putAll(offline.users);

        VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(null, null));
        // The wait ends when the server's dog has lost attribute 600.
        waitFor(() -> dog.attr.isEmpty());
        settle(300);
        // After the reload the card's attribute list is expected to be null, not an empty list.
        assertTrue(CardsTestCase.dbCards().get(0).attributes == null);
    }

    /**
     * Gives the app's User and the server user (id 99) the same anonymous id, so the app's
     * requests reach this server user.
     */
    private ApiServer.User signIn() {
        User me = new User();
        me.anonymousId = "merge-user";
        UserController.getInstance().setUser(me);
        ApiServer.User user = new ApiServer.User();
        user.id = 99;
        user.anonymousId = me.anonymousId;
        server.users.put(user.id, user);
        return user;
    }

    /** A card as the app makes it before storing it. */
    private static CDCardEntity card(String word, String... translations) {
        // Each translation links back to its card. Nothing has an id, so the whole card counts as
        // new.
        CDCardEntity card = new CDCardEntity();
        card.source = word;
        card.lang = "en";
        card.translations = new ArrayList<>();
        for (String text : translations) {
            CDTranslationEntity tr = new CDTranslationEntity();
            tr.text = text;
            tr.card = card;
            card.translations.add(tr);
        }
        return card;
    }

    /**
     * Stores a card with one translation straight through cdManager, without the sync. remoteId -1
     * means no server id, and synced sets the flag on both card and translation. translation may
     * be null, as for fish.
     */
    private static CDCardEntity local(String word, int remoteId, boolean synced, String translation, int trRemoteId) {
        CDCardEntity card = new CDCardEntity();
        card.source = word;
        card.lang = "en";
        card.image = card.sound = "";
        card.remote_id = remoteId;
        card.isSynchronized = synced;
        CDTranslationEntity tr = new CDTranslationEntity();
        tr.text = translation;
        tr.remote_id = trRemoteId;
        tr.isSynchronized = synced;
        tr.card = card;
        card.translations = new java.util.ArrayList<>(Arrays.asList(tr));
        AppManager.defaultManager().cdManager.insertCard(card);
        return card;
    }
}
