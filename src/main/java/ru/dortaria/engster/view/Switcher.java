/*
 * A LinearLayout subclass that adds no behavior, so layouts can use it as its own tag.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Switcher extends LinearLayout {

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
