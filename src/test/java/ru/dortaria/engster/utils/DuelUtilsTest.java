/*
 * Checks isUserAnswered against round strings. The player has answered round n only when the
 * string has at least n characters and the nth one is not '-'. For example, "1-1" counts for round
 * 3, while "1-" does not count for round 2 and "1" is too short for round 2.
 */
package ru.dortaria.engster.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DuelUtilsTest {

    @Test
    public void playerHasAnsweredOnceTheRoundHasACharacterOtherThanDash() {
        assertFalse(DuelUtils.isUserAnswered("", 1));
        assertTrue(DuelUtils.isUserAnswered("0", 1));
        assertTrue(DuelUtils.isUserAnswered("1", 1));
        assertFalse(DuelUtils.isUserAnswered("1", 2));
        assertFalse(DuelUtils.isUserAnswered("1-", 2));
        assertTrue(DuelUtils.isUserAnswered("1-1", 3));
    }
}
