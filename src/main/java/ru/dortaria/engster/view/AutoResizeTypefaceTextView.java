/*
 * The font is set after the parent constructor has run. Text fitting happens later at layout, and
 * fitTextSize copies the view's paint, so the fit is measured with this typeface.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.TypefaceUtils;

/**
 * AutoResizeTextView that takes its font name from the first TypefaceTextView attribute.
 */
public class AutoResizeTypefaceTextView extends AutoResizeTextView {

    public AutoResizeTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(attrs);
    }

    public AutoResizeTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(attrs);
    }

    private void initTypeface(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);
        try {
            // A missing attribute gives null, which loadTypeface passes back, so the typeface from
            // XML or the theme stays.
            Typeface typeface = TypefaceUtils.loadTypeface(a.getString(0));
            if (typeface != null) {
                setTypeface(typeface);
            }
        } finally {
            // Recycling in finally returns the TypedArray even when loading the font throws.
            a.recycle();
        }
    }
}
