/*
 * Builds one TextView tab per adapter page in setViewPager, then keeps one selected position in
 * step with the pager: a tap on a tab goes to the pager, and the pager's onPageSelected calls
 * select, which marks the tab, scrolls to it and asks for a redraw. onDraw paints the indicator
 * and the dividers from the tabs' laid-out bounds, so nothing lands in the right place before a
 * layout. A listener given through setOnPageChangeListener receives every pager event, and
 * onPageSelected reaches it only after select has run.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of a ViewPager that scrolls sideways: one tab per page, as wide as the adapter's page
 * title in one line plus padding. A tap on a tab selects its page; whenever the page changes the
 * selected tab is marked selected, underlined and scrolled into view. Tabs are parted by dividers.
 * Colors are taken per tab position, cycling through the given ones.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * One Paint serves every rectangle; its colour is set right before each draw call.
     */
    private final Paint paint = new Paint();
    /**
     * Pixels per dp, used to size the tab padding, the indicator height and the divider width.
     */
    private final float density;
    /**
     * The scroll view's only child; its wrap-content width lets it grow wider than the view, which
     * is what makes the strip scroll.
     */
    private final LinearLayout strip;
    /**
     * One-entry defaults keep the modulo in onDraw defined before either colour setter has run.
     */
    private int[] dividerColors = {0};
    private int[] indicatorColors = {0};
    /**
     * Index into the strip's children; when it is out of range, getChildAt gives null and select,
     * the scroll and the indicator all skip it.
     */
    private int selectedPosition;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise, and the indicator and dividers are drawn
        // there.
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The array must hold at least one colour, since onDraw picks one by index modulo its length:
     * with 3 tabs and 2 colours the dividers after tabs 0 and 1 get colours 0 and 1.
     */
    public void setDividerColors(int... colors) {
        dividerColors = colors;
        invalidate();
    }

    /**
     * The same modulo rule holds here: with 3 colours, the tab at position 4 gets colour 1.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Gets the pager's page changes once setViewPager has been called.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs go first, so a new pager or adapter never leaves stale titles behind.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The int cast truncates: density 2.0 gives 24 px of padding on each side, and density 1.5
        // gives 18.
        int padding = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            // One shared listener finds the page from the tab's index in the strip, so tab order
            // has to match page order.
            tab.setOnClickListener(tabClickListener);
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Done before the listener is added so the strip shows the pager's current page from the
        // start, not only after the first change.
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap only asks the pager to change page; the marking and scrolling come back
            // through onPageSelected.
            viewPager.setCurrentItem(strip.indexOfChild(v));
        }
    };

    /**
     * Marks exactly one tab selected; a position past the last tab marks none.
     */
    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        scrollToSelectedTab();
        invalidate();
    }

    /** Centres the selected tab as far as the strip allows; before the first layout, onLayout does. */
    private void scrollToSelectedTab() {
        View selected = strip.getChildAt(selectedPosition);
        if (selected != null) {
            // Centres the tab: with a view 360 px wide and a 100 px tab at left 400, scrollTo gets
            // 400 - 130 = 270, while the first tab at left 0 gives -130, which the scroll view
            // clamps to 0.
            scrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a change of bounds re-centres, so a layout that keeps the size leaves the user's
        // own scroll position alone.
        if (changed) {
            scrollToSelectedTab();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        View selected = strip.getChildAt(selectedPosition);
        if (selected != null) {
            // The indicator is 3 dp tall along the bottom edge and spans the tab's left to right;
            // at density 2 on a 96 px view it covers rows 90 to 96.
            paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(selected.getLeft(), height - 3 * density, selected.getRight(), height, paint);
        }
        // One divider fewer than tabs, each at tab i's right edge and 1 dp wide, over the middle
        // half of the height: with height 96 it runs from 24 to 72.
        for (int i = 0; i < strip.getChildCount() - 1; i++) {
            paint.setColor(dividerColors[i % dividerColors.length]);
            float x = strip.getChildAt(i).getRight();
            canvas.drawRect(x, height / 4, x + density, height - height / 4, paint);
        }
    }
}
