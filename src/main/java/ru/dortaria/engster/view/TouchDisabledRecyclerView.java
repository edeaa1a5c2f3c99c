/*
 * A RecyclerView that takes no part in touch input: its dispatch override returns false for every
 * event, so neither the list nor its items react, and the gesture goes back to the parent. The
 * scrollingEnabled flag switches the touch and intercept handlers between the RecyclerView
 * behavior and returning false.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchDisabledRecyclerView extends RecyclerView {

    protected boolean scrollingEnabled = true;

    public TouchDisabledRecyclerView(Context context) {
        super(context);
    }

    public TouchDisabledRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDisabledRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false marks the event as not consumed.
        return scrollingEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    // Touches are never dispatched to this view or its children
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
