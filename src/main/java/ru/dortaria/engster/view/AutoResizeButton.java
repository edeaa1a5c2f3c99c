package ru.dortaria.engster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Button whose text shrinks to fit, as in AutoResizeTextView.
 */
public class AutoResizeButton extends Button {

    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;

    public AutoResizeButton(Context context) {
        super(context);
        init();
    }

    public AutoResizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = AutoResizeTextView.spToPx(this, AutoResizeTextView.DEFAULT_MIN_TEXT_SIZE_SP);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resetTextSize();
        }
    }

    /**
     * Back to the full size, so the next layout fits the text again from there. A smaller height
     * that only follows the smaller text starts no new fit.
     */
    private void resetTextSize() {
        needsResize = true;
        // Zero while the super constructor sets the first text.
        if (maxTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsResize) {
            needsResize = false;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoResizeTextView.fitTextSize(this, maxTextSize, minTextSize));
        }
    }
}
