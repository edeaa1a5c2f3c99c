package ru.dortaria.engster.database;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dortaria.engster.logic.AppManager;

@RunWith(RobolectricTestRunner.class)
public class CoreDataManagerTest {

    @Test
    public void storedCardComesBackWithTranslationsAndAttributes() {
        CoreDataManager cdManager = AppManager.defaultManager().cdManager;
        CDCardEntity card = new CDCardEntity();
        card.source = "house";
        card.translations = new ArrayList<>();
        CDTranslationEntity trans = new CDTranslationEntity();
        trans.text = "дом";
        card.translations.add(trans);
        card.attributes = new ArrayList<>();
        CDAttributeEntity attr = new CDAttributeEntity();
        attr.name = "gender";
        attr.value = "m";
        card.attributes.add(attr);
        cdManager.insertCard(card);

        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        cdManager.query(context);

        CDCardEntity stored = context.allCards.get(0);
        assertEquals(1, context.allCards.size());
        assertEquals("house", stored.source);
        assertEquals("дом", stored.translations.get(0).text);
        assertEquals("gender", stored.attributes.get(0).name);
        assertEquals("m", stored.attributes.get(0).value);
    }
}
