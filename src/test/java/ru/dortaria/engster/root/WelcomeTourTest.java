/*
 * Exercises the welcome tour's ViewPager and its PagerView indicator with hand-built touch events.
 * Six right-to-left swipes step through pages 1 to 6, and after each one the pager's current item
 * and the indicator's current value must agree. The last page's description and price strings are
 * then checked. Finally, a tap at the middle of the third of seven equal indicator slots must
 * bring both back to page 2.
 */
package ru.dortaria.engster.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import ru.dortaria.engster.R;
import ru.dortaria.engster.view.PagerView;

public class WelcomeTourTest extends RootCase {

    @Test
    public void swipesThroughTheSevenPagesAndATapOnTheIndicatorJumpsToItsPage() throws Exception {
        Activity welcome = start();
        ViewPager tour = (ViewPager) welcome.findViewById(R.id.wclContentVP);
        PagerView dots = (PagerView) welcome.findViewById(R.id.wclPagerSwitcherPV);
        for (int page = 1; page < 7; page++) {
            // A drag from 80% to 20% of the width, for example 400 to 100 on a 500-pixel pager, is
            // a long leftward drag that advances one page.
            swipe(tour, tour.getWidth() * 4 / 5, tour.getWidth() / 5);
            assertEquals(page, tour.getCurrentItem());
            assertEquals(page, dots.current, 0.01);
        }
        assertTrue(texts(welcome).contains(welcome.getString(R.string.w7cDescriptionText, 3)));
        assertTrue(texts(welcome).contains(welcome.getString(R.string.subscription_price_per_day_format, "50 тенге")));

        // the third of seven dots
        float x = dots.getWidth() * 2.5f / 7;
        touch(dots, MotionEvent.ACTION_DOWN, x);
        touch(dots, MotionEvent.ACTION_UP, x);
        animate(welcome);
        assertEquals(2, tour.getCurrentItem());
        assertEquals(2, dots.current, 0.01);
    }

    /**
     * Sends a down event, five evenly spaced moves 20 ms apart and an up event at 120 ms, all at
     * the view's vertical middle, then runs animations so the pager settles. For 400 to 100 the
     * moves land at 340, 280, 220, 160 and 100.
     */
    private void swipe(View view, int fromX, int toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
        animate((Activity) view.getContext());
    }

    /**
     * Sends one event with the current uptime at the given x and the view's vertical centre.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, view.getHeight() / 2f, 0));
    }
}
