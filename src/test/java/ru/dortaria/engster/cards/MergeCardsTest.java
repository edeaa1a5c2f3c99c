package ru.dortaria.engster.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        User me = new User();
        me.anonymousId = "merge-user";
        UserController.getInstance().setUser(me);
        ApiServer.User user = new ApiServer.User();
        user.id = 99;
        user.anonymousId = me.anonymousId;
        server.users.put(user.id, user);
        ApiServer.Card cat = CardsTestCase.card(501, "cat", "кот");
        ApiServer.Card dog = CardsTestCase.card(502, "dog", "собака");
        ApiServer.Attr plural = new ApiServer.Attr();
        plural.pk = 600;
        plural.name = "plural";
        plural.value = "dogs";
        dog.attr.add(plural);
        user.cards.addAll(Arrays.asList(cat, dog, CardsTestCase.card(503, "house", "дом")));

        // "Cat" was stored while its upload's answer got lost: no server id yet
        local("Cat", -1, false, "кот", -1);
        // the attribute of "dog" was edited, name and value, and not sent yet
        CDCardEntity localDog = local("dog", 502, true, "собака", 5020);
        CDAttributeEntity attr = new CDAttributeEntity();
        attr.name = "plurals";
        attr.value = "doggies";
        attr.remote_id = 600;
        attr.card_id = localDog._id;
        attr.card = localDog;
        AppManager.defaultManager().cdManager.insertAttribute(attr);
        // "house" was deleted while offline
        CDCardEntity house = local("house", 503, true, "дом", 5030);
        house.isRemoved = true;
        house.isSynchronized = false;
        AppManager.defaultManager().cdManager.updateCard(house, false, false);

        VolleyNetworkManager.getInstance().addRequest(new GetCardsRequest(null, null));
        waitFor(() -> user.cards.size() == 2 && "doggies".equals(plural.value));
        settle(300);

        assertTrue(server.calls("cards/add").isEmpty());
        assertEquals(1, cat.translations.size());
        assertEquals("plurals", plural.name);
        List<CDCardEntity> cards = CardsTestCase.dbCards();
        assertEquals(2, cards.size());
        assertEquals(501, cards.get(0).remote_id);
        assertTrue(cards.get(0).isSynchronized);
        assertEquals(1, cards.get(0).translations.size());
        assertEquals(5010, cards.get(0).translations.get(0).remote_id);
        assertEquals("doggies", cards.get(1).attributes.get(0).value);
        assertEquals(1, cards.get(1).attributes.size());
    }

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
