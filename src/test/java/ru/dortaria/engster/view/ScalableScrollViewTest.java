/*
 * Draws a scroll view whose content is scrolled and then scaled to half height, and reads the
 * content's canvas matrix to find where one content point lands on screen.
 */
package ru.dortaria.engster.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScalableScrollViewTest {

    @Test
    public void scrolledContentShrinksTowardTheVisibleCenter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a scroll of 500 in a 100 px viewport, the visible band of the content is 500 to
        // 600, so y 550 is its center.
        final float[] center = {50, 550};
        View content = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                // mapPoints overwrites the array in place, so after drawing, center holds the
                // point's position in the viewport.
                canvas.getMatrix().mapPoints(center);
            }
        };
        content.setMinimumHeight(1000);
        ScalableScrollView scroll = new ScalableScrollView(activity, Robolectric.buildAttributeSet().build());
        scroll.addView(content, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(scroll, new FrameLayout.LayoutParams(100, 100));
        // The frame is never attached to the activity's window, so it is measured and laid out by
        // hand at exactly 100 by 100.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);
        scroll.scrollTo(0, 500);
        scroll.setyScale(0.5f);

        frame.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        // Scroll alone maps 550 to 50, the viewport's center; it staying at 50 after the 0.5 scale
        // shows that the scale is applied about the visible center.
        assertEquals(50f, center[1], 0.01f);
    }
}
