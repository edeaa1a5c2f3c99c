package ru.dortaria.engster.utils;

import android.content.Context;

/**
 * List divider of the support library; orientation 1 is a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
