package ru.dortaria.engster.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text shrinks from the size set by setTextSize down to the minimum size
 * (12sp unless setMinTextSize says otherwise) until it fits the view.
 */
public class AutoResizeTextView extends TextView {

    static final float DEFAULT_MIN_TEXT_SIZE_SP = 12;

    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = spToPx(this, DEFAULT_MIN_TEXT_SIZE_SP);
    }

    /**
     * In sp, as setTextSize(float).
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = spToPx(this, minTextSize);
        resetTextSize();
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
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(this, maxTextSize, minTextSize));
        }
    }

    static float spToPx(TextView view, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, view.getResources().getDisplayMetrics());
    }

    /**
     * The largest size from maxSize down to minSize, in 1px steps, at which the wrapped text fits
     * the height of the view's text area. Before the first layout the view has no size and
     * maxSize is returned.
     */
    static float fitTextSize(TextView view, float maxSize, float minSize) {
        int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return maxSize;
        }
        TextPaint paint = new TextPaint(view.getPaint());
        float size = maxSize;
        while (size > minSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(view.getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            if (layout.getHeight() <= height) {
                break;
            }
            size = Math.max(minSize, size - 1);
        }
        return size;
    }
}
