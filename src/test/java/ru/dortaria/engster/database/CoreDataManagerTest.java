/*
 * Stores cards through the app's CoreDataManager and reads them back through a QueryContext, whose
 * fields choose the tables, columns and selections a query reads and whose lists receive the
 * results. Each test first stores one card with a translation and an attribute through storedCard.
 * It then checks the query's output, or checks that no cursor opened from CoreDataManager is left
 * unclosed.
 */
package ru.dortaria.engster.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import ru.dortaria.engster.logic.AppManager;

@RunWith(RobolectricTestRunner.class)
public class CoreDataManagerTest {

    @Test
    public void storedCardComesBackWithTranslationsAndAttributes() {
        // The manager comes from the app-wide AppManager, so its database is the one the app
        // itself uses.
        CoreDataManager cdManager = AppManager.defaultManager().cdManager;
        storedCard(cdManager);

        // A context left at its defaults still brings back the cards with their translations and
        // attributes attached.
        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        cdManager.query(context);

        CDCardEntity stored = context.allCards.get(0);
        assertEquals(1, context.allCards.size());
        assertEquals("house", stored.source);
        assertEquals("дом", stored.translations.get(0).text);
        assertEquals("gender", stored.attributes.get(0).name);
        assertEquals("m", stored.attributes.get(0).value);
    }

    @Test
    public void aQueryForChosenAttributeColumnsReadsTheAttributes() {
        CoreDataManager cdManager = AppManager.defaultManager().cdManager;
        CDCardEntity card = storedCard(cdManager);

        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        // The attribute columns are named explicitly, including the foreign key to the card, and
        // the attributes must still attach to their card; allAttrs also holds them as a flat list.
        context.aColumns = new String[] { "_id_cdae_pka", "name_cdae", "value_cdae", "syncronized_cdae", "_id_card_cdae2cdce" };
        cdManager.query(context);

        assertEquals("m", context.allCards.get(0).attributes.get(0).value);
        // card._id is read as insertCard left it, and the attribute's card_id must match it.
        assertEquals(card._id, context.allAttrs.get(0).card_id);
    }

    @Test
    public void imagesAndSoundsOfACardAreReadWithSelectionArgs() {
        CoreDataManager cdManager = AppManager.defaultManager().cdManager;
        CDCardEntity card = storedCard(cdManager);
        CDImageEntity image = new CDImageEntity();
        image.url = "http://www.api-host.example/media/house.png";
        image.card_id = card._id;
        // The image row goes straight into CDImageTable through the helper's writable database,
        // while the sound goes through the manager's insertSound.
        cdManager.dbHelper.getWritableDatabase().insert("CDImageTable", null, image.toCV());
        CDSoundEntity sound = new CDSoundEntity();
        sound.data = new byte[] { 1, 2, 3 };
        sound.card_id = card._id;
        cdManager.insertSound(sound);

        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        // iQuery and sQuery turn on the image and sound reads; each gets a parameterized selection
        // on its card foreign key, with the id passed as a string argument.
        context.iQuery = context.sQuery = true;
        context.iSelection = "_id_card_cdie2cdce=?";
        context.iSelectionArgs = new String[] { String.valueOf(card._id) };
        context.sSelection = "_id_card_cdse2cdce=?";
        context.sSelectionArgs = new String[] { String.valueOf(card._id) };
        cdManager.query(context);

        assertEquals(image.url, context.allImages.get(0).url);
        // The sound comes back on its card as cdSound; Arrays.equals compares the byte contents,
        // not the array references.
        assertTrue(Arrays.equals(sound.data, context.allCards.get(0).cdSound.data));
    }

    @Test
    public void aQueryAndARowCountCloseTheirCursors() {
        CoreDataManager cdManager = AppManager.defaultManager().cdManager;
        storedCard(cdManager);
        // Clearing the recorded close-guard errors leaves only those raised by the query and row
        // count below.
        ShadowCloseGuard.reset();

        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        // hQuery is turned on along with iQuery and sQuery, so more of the query's branches open
        // cursors that must be closed.
        context.iQuery = context.sQuery = context.hQuery = true;
        cdManager.query(context);
        assertEquals(1, cdManager.rowCount("CDCardTable"));

        // Each close-guard error carries the stack where an unclosed resource was opened; any
        // frame inside CoreDataManager fails the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertFalse("left open at " + frame, frame.getClassName().equals(CoreDataManager.class.getName()));
            }
        }
    }

    /**
     * Builds a card with source "house", one translation and one attribute, stores it with a
     * single insertCard call, and returns it so callers can read its _id.
     */
    private static CDCardEntity storedCard(CoreDataManager cdManager) {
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
        return card;
    }
}
