/*
 * A ViewPager whose swiping can be switched off at runtime; while it is off, the pager neither
 * intercepts nor consumes touch events, leaving them to its children and parent. Unlike
 * NoSwipeViewPager, it does not check for an adapter.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeEnableViewPager extends ViewPager {

    protected boolean scrollingEnabled = true;

    public SwipeEnableViewPager(Context context, AttributeSet attrs) {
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
        return scrollingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

}
