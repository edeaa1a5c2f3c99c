/*
 * Supplies one card fragment per card entity to a view pager and, as its page-change listener,
 * scales the cards around the current page while the user swipes. getItem creates fragments and
 * records them by position in activeCards until destroyItem drops them, and onPageScrolled reads
 * that map to find the views to scale. onPageSelected records the direction of the last page
 * change, which decides whether the card two pages behind or two pages ahead is reset to the small
 * scale. The adapter must be registered as the pager's page-change listener for any scaling to
 * happen.
 */
package ru.dortaria.engster.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.dortaria.engster.controller.UserCardFragment;
import ru.dortaria.engster.controller.UserCardsTabController;
import ru.dortaria.engster.database.CDCardEntity;

public class UserCardsPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private UserCardFragment.UserCardDeleteListener cardDeleteListener;

    /**
     * Fragments currently alive, keyed by page position; filled in getItem and cleared in
     * destroyItem, so it mirrors the pages the pager currently holds.
     */
    private SparseArray<UserCardFragment> activeCards;
    private List<CDCardEntity> items;
    /**
     * Position last reported to onPageSelected; starts at 0.
     */
    private int lastPage;
    /**
     * True after a move to the same or a higher position, false after a move to a lower one;
     * chooses which card two pages away onPageScrolled resets.
     */
    private boolean swipedLeft = false;

    public UserCardsPagerAdapter(FragmentManager fm) {
        super(fm);
        activeCards = new SparseArray<>();
        items = new ArrayList<>();
    }

    /**
     * Replaces the list contents but does not call notifyDataSetChanged, so the pager sees the new
     * cards only once that is called.
     */
    public void setItems(Collection<CDCardEntity> cards) {
        items.clear();
        items.addAll(cards);
    }

    @Override
    public Fragment getItem(int position) {
        // Every card starts at scale 1; onPageScrolled adjusts it afterwards.
        UserCardFragment fragment = UserCardFragment.newInstance(items.get(position), 1f);
        activeCards.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        activeCards.delete(position);
    }

    /**
     * Returns null for a position whose fragment is not currently alive.
     */
    public UserCardFragment getRegisteredFragment(int position) {
        return activeCards.get(position);
    }

    /**
     * Forces the pager to rebuild all pages on notifyDataSetChanged().
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is the fraction of the way from page position toward position + 1. At
        // offset 0 the current card gets BIG_SCALE and both neighbours SMALL_SCALE; at offset 0.5
        // the current card gets BIG_SCALE - DIFF_SCALE * 0.5 and each neighbour SMALL_SCALE +
        // DIFF_SCALE * 0.5. Lookups before the first page, such as position - 2 at page 0, find no
        // entry and are skipped by the null checks.
        if (positionOffset >= 0 && positionOffset <= 1) {
            UserCardFragment prevPrevFragment = activeCards.get(position - 2);
            UserCardFragment prevFragment = activeCards.get(position - 1);
            UserCardFragment nextFragment = activeCards.get(position + 1);
            UserCardFragment currentFragment = activeCards.get(position);
            UserCardFragment nextNextFragment = activeCards.get(position + 2);

            if (currentFragment != null) {
                ViewHelper.setScaleX(currentFragment.getRootLayout(), UserCardsTabController.BIG_SCALE - UserCardsTabController.DIFF_SCALE * positionOffset);
                ViewHelper.setScaleY(currentFragment.getRootLayout(), UserCardsTabController.BIG_SCALE - UserCardsTabController.DIFF_SCALE * positionOffset);
            }
            if (prevFragment != null) {
                ViewHelper.setScaleX(prevFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE + UserCardsTabController.DIFF_SCALE * positionOffset);
                ViewHelper.setScaleY(prevFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE + UserCardsTabController.DIFF_SCALE * positionOffset);
            }
            if (nextFragment != null) {
                ViewHelper.setScaleX(nextFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE + UserCardsTabController.DIFF_SCALE * positionOffset);
                ViewHelper.setScaleY(nextFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE + UserCardsTabController.DIFF_SCALE * positionOffset);
            }
            // Resets position - 2 after a move back and position + 2 after a move forward, so the
            // card just outside the three being scaled is left at SMALL_SCALE rather than a scale
            // set mid-swipe.
            if (!swipedLeft) {
                if (prevPrevFragment != null) {
                    ViewHelper.setScaleX(prevPrevFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE);
                    ViewHelper.setScaleY(prevPrevFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE);
                }
            } else {
                if (nextNextFragment != null) {
                    ViewHelper.setScaleX(nextNextFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE);
                    ViewHelper.setScaleY(nextNextFragment.getRootLayout(), UserCardsTabController.SMALL_SCALE);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Equal positions count as a forward move, so the first selection of page 0 sets
        // swipedLeft to true.
        if (lastPage <= position) {
            swipedLeft = true;
        } else if (lastPage > position) {
            swipedLeft = false;
        }
        lastPage = position;
    }
}
