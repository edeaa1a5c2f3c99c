/*
 * A MetricAffectingSpan that applies its typeface, and an optional pixel size, to the paint both
 * when text is measured and when it is drawn, so line breaks match what is shown.
 */
package ru.dortaria.engster.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface and, when given, a text size in pixels.
 */
public class FontSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final int textSize;

    public FontSpan(Typeface typeface) {
        this(typeface, 0);
    }

    public FontSpan(Typeface typeface, int textSize) {
        this.typeface = typeface;
        this.textSize = textSize;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
        // Zero, which the one-argument constructor passes, keeps the paint's own size.
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
    }
}
