/*
 * Builds a three-page pager, attaches a tab layout to it and taps the third tab. It checks the
 * tab's title and selected state, the pager's current page, and that the listener given to the tab
 * layout heard the selection.
 */
package ru.dortaria.engster.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTabLayoutTest {

    @Test
    public void tappedTabSelectsItsPageAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Each page is a bare view, and instantiateItem returns that view itself, so
        // isViewFromObject can match a page by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Only the last entry is asserted, so any earlier selection reported to the listener does
        // not make the test fail.
        final List<Integer> selected = new ArrayList<>();
        SlidingTabLayout tabs = new SlidingTabLayout(activity, null);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        tabs.setViewPager(pager);

        // The tab layout's first child holds one view per page in page order, so child 2 is the
        // third tab, which getPageTitle names "Tab 2".
        TextView tab = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
        tab.performClick();

        assertEquals("Tab 2", tab.getText().toString());
        assertTrue(tab.isSelected());
        // Page 2 shows that the click reached the pager. Position 2 as the last reported value
        // shows that the tab layout passed the change on to the listener it was given.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, (int) selected.get(selected.size() - 1));
    }
}
