package ru.dortaria.engster.utils;

public class DuelUtils {

    /**
     * A player's results string holds one character per round ('1' right, '0' wrong, '-' no
     * answer); the current round's character appears once the player has answered. round is
     * 1-based.
     */
    public static boolean isUserAnswered(String result, int round) {
        return result != null && round > 0 && result.length() >= round && result.charAt(round - 1) != '-';
    }
}
