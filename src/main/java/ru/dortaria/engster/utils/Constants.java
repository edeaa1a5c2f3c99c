/*
 * Keeps the drawable ids of the stock duel avatars in two parallel arrays, one in colour and one
 * in grayscale.
 */
package ru.dortaria.engster.utils;

import ru.dortaria.engster.R;

public class Constants {

    /**
     * Stock duel avatars. The grayscale table holds the same avatars in the same order.
     */
    public static final int[] DUEL_USERS_AVATARS = {
            R.drawable.duel_avatar_1,
            R.drawable.duel_avatar_2,
            R.drawable.duel_avatar_3,
            R.drawable.duel_avatar_4,
            R.drawable.duel_avatar_5,
            R.drawable.duel_avatar_6
    };

    /**
     * Adding or removing an avatar means changing both arrays at the same position, or the two
     * arrays fall out of step.
     */
    public static final int[] DUEL_USERS_AVATARS_GRAYSCALE = {
            R.drawable.duel_avatar_grayscale_1,
            R.drawable.duel_avatar_grayscale_2,
            R.drawable.duel_avatar_grayscale_3,
            R.drawable.duel_avatar_grayscale_4,
            R.drawable.duel_avatar_grayscale_5,
            R.drawable.duel_avatar_grayscale_6
    };
}
