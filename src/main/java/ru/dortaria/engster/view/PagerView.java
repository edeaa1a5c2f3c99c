/*
 * Draws a row of outlined circles as page dots, with one filled circle at position current on top
 * of them. The fields are public and onDraw reads them on every pass, so callers set them and then
 * invalidate to show the change.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PagerView extends View {

    public int count = 0;
    public float current = -1;
    public int sColor = 0;
    public int cColor = 0;
    public float stroke = 0;

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(stroke);
        strokePaint.setColor(sColor);


        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(cColor);
        fillPaint.setAntiAlias(true);

        float w = getWidth();
        float h = getHeight();

        w = w - h;

        float radius = h / 2;
        // Height sets the dot size. For width 100, height 20 and count 5, the radius is 10, shift
        // is 80/4 = 20, and the centers fall at 10, 30, 50, 70 and 90; a fractional current such
        // as 1.5 puts the fill at 40.
        float shift = w / (count - 1);

        for (int i = 0; i < count; i++) {
            canvas.drawCircle((i * shift) + radius, radius, radius - (stroke / 2), strokePaint);
        }

        canvas.drawCircle((current * shift) + radius, radius, radius - (stroke / 2), fillPaint);
    }

}
