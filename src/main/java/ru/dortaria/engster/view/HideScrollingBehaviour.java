/*
 * Moves a given view vertically as a RecyclerView scrolls, by two thirds of the list's total
 * scroll offset.
 */
package ru.dortaria.engster.view;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HideScrollingBehaviour extends RecyclerView.OnScrollListener {
    private View mView;
    private final static float FACTOR = 1.5f;

    public HideScrollingBehaviour(View view){
        mView = view;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Uses the absolute offset, not dy, so nothing drifts: 300 px scrolled gives a 200 px
        // translation.
        ViewCompat.setTranslationY(mView, recyclerView.computeVerticalScrollOffset() / FACTOR);
    }
}
