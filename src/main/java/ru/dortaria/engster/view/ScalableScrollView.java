package ru.dortaria.engster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScalableScrollView extends ScrollView {

    protected float xScale = 1f;
    protected float yScale = 1f;

    public ScalableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ScrollView skips onDraw by default, and without this the scale would never be applied.
        setWillNotDraw(false);
    }

    public void setyScale(float yScale) {
        this.yScale = yScale;
        invalidate();
    }

    public void setxScale(float xScale) {
        this.xScale = xScale;
        invalidate();
    }

    public float getyScale() {
        return yScale;
    }

    public float getxScale() {
        return xScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scales about the center of the visible area, so 0.5 shrinks toward the middle rather than
        // the top-left corner. It is applied before super.onDraw so that drawing uses it.
        canvas.scale(xScale, yScale, getScrollX() + getWidth()/ 2, getScrollY() + getHeight()/ 2);
        super.onDraw(canvas);
    }

}
