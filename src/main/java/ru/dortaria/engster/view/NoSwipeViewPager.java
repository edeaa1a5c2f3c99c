/*
 * A ViewPager whose swipe handling can be turned off. While it is off, or while no adapter is set,
 * the pager neither intercepts nor consumes touches, so they pass to its children and parent.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipeViewPager extends ViewPager {

    protected boolean scrollingEnabled = true;

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it travels back to the parent.
        return scrollingEnabled && getAdapter() != null ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollingEnabled && getAdapter() != null ? super.onInterceptTouchEvent(event) : false;
    }
}
