/*
 * Checks two rules of the card database entities under Robolectric: a card's block state follows
 * its block date, and two translations with different ids and differently cased text are equal and
 * hash alike.
 */
package ru.dortaria.engster.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardEntitiesTest {

    @Test
    public void aCardIsBlockedOnlyUntilItsBlockDate() {
        CDCardEntity card = new CDCardEntity();
        assertFalse(card.isBlocked());
        card.is_mutual = true;
        card.calcBlockDate();
        assertTrue(card.isBlocked());
        // A block date one second in the past ends the block, so isBlocked compares the stored
        // date with the current time.
        card.blockUntilDate = new Date(System.currentTimeMillis() - 1000);
        assertFalse(card.isBlocked());
    }

    @Test
    public void translationsThatAreEqualCountOnceInASet() {
        CDTranslationEntity stored = new CDTranslationEntity();
        stored._id = 4;
        stored.text = "Дом";
        CDTranslationEntity fromServer = new CDTranslationEntity();
        fromServer.text = "дом";
        assertEquals(stored, fromServer);
        // Equal objects must also give the same hash code, or the HashSet would keep both and the
        // size would be 2.
        assertEquals(1, new HashSet<>(Arrays.asList(stored, fromServer)).size());
    }
}
