/*
 * Checks that a sine ease-in-out wrapper around a horizontal move puts the view at half its move
 * when half the duration has passed.
 */
package ru.dortaria.engster.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.CCEaser;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CCEaserTest {

    @Test
    public void easedMoveByTheViewsWidthGoesHalfWayAtHalfTime() {
        // RELATIVE_TO_SELF with a target of 1 makes the move as long as the view is wide, and the
        // Y values stay at zero.
        TranslateAnimation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        move.setDuration(100);
        CCEaser eased = new CCEaser.CCEaserSineInOut(move);
        // The view is 40 wide and 20 high inside a 400 by 200 parent, so the full move is 40 px.
        eased.initialize(40, 20, 400, 200);
        eased.setStartTime(0);

        Transformation t = new Transformation();
        // 50 ms of the 100 ms duration is halfway, so an eased fraction of 0.5 times the 40 px
        // move gives the expected 20.
        eased.getTransformation(50, t);

        float[] values = new float[9];
        t.getMatrix().getValues(values);
        assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
    }
}
