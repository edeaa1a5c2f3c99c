package ru.dortaria.engster.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.controller.base.BaseTabController;

/**
 * Pager over tab controllers in the order they were added, so a page's index is its insertion
 * index.
 */
public class MainFragmentsAdapter extends FragmentPagerAdapter {

    private List<BaseTabController> items;

    public MainFragmentsAdapter(FragmentManager fm) {
        super(fm);
        items = new ArrayList<>();
    }

    public void addItem(BaseTabController fragment){
        items.add(fragment);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseTabController getItem(int position) {
        return items.get(position);
    }

    /**
     * Tags each page with its tab's class rather than its position, so a removed or moved tab
     * does not bring back the page that held its position.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getClass().getName().hashCode();
    }

    /**
     * Forces the pager to rebuild all pages on notifyDataSetChanged().
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BaseTabController fragment = getItem(position);
        return fragment.getTitle();
}

    /**
     * Returns the backing list itself; changes made through it alter the pages and need
     * notifyDataSetChanged() to show.
     */
    public List<BaseTabController> getItems() {
        return items;
    }
}
