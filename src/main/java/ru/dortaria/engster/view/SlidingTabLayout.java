package ru.dortaria.engster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of a ViewPager: one equal-width tab per page, titled by the adapter's page title. A
 * tap on a tab selects its page; the selected tab is underlined and tabs are parted by dividers.
 * Colors are taken per tab position, cycling through the given ones.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint paint = new Paint();
    private final float density;
    private int[] dividerColors = {0};
    private int[] indicatorColors = {0};
    private int selectedPosition;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }

    public void setDividerColors(int... colors) {
        dividerColors = colors;
        invalidate();
    }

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
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(tabClickListener);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectedPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                invalidate();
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
            viewPager.setCurrentItem(indexOfChild(v));
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        View selected = getChildAt(selectedPosition);
        if (selected != null) {
            paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(selected.getLeft(), height - 3 * density, selected.getRight(), height, paint);
        }
        for (int i = 0; i < getChildCount() - 1; i++) {
            paint.setColor(dividerColors[i % dividerColors.length]);
            float x = getChildAt(i).getRight();
            canvas.drawRect(x, height / 4, x + density, height - height / 4, paint);
        }
    }
}
