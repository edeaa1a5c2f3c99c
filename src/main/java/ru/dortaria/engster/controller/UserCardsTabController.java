/*
 * Shows the user's cards as a paged carousel, with buttons that step one page back or forward and
 * scaling that shrinks the outgoing page while the incoming one grows. The card list always comes
 * from the TrainingManager cache. reloadData rebuilds the pager adapter from that cache after
 * change messages, login and logout events, and deletions. When the cache is empty, reloadData
 * places a GeneralLexisController in the fragment container instead. Server fetches go through
 * Volley and toggle the error and retry layouts; a successful "ok" response notifies the root
 * activity handler.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hippoapp.asyncmvp.core.Presenter;
import com.nineoldandroids.view.ViewHelper;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.UserCardsPagerAdapter;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.network.GetCardsRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.CardList;
import ru.dortaria.engster.remote.async.RemoveCard;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.TrainingManager;
import ru.dortaria.engster.view.MyFrameLayout;
import ru.dortaria.engster.view.NoSwipeViewPager;

public class UserCardsTabController extends BaseTabController implements ViewPager.OnPageChangeListener, UserCardFragment.UserCardDeleteListener {

    /**
     * Scale of the page at rest; the neighbouring page starts DIFF_SCALE smaller, so SMALL_SCALE
     * works out to 0.75.
     */
    public static final float BIG_SCALE = 1.0f;
    public static final float DIFF_SCALE = 0.25f;
    public static final float SMALL_SCALE = BIG_SCALE - DIFF_SCALE;

    private ViewGroup errorLayout;
    private ViewGroup retryLayout;
    private Button retryButton;

    private UserCardsPagerAdapter adapter;
    private NoSwipeViewPager viewPager;
    private GeneralLexisController generalLexisController;
    private FrameLayout fragmentContainer;

    private RootActivityHandler rootActivityHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so a successful card fetch can report back through onUserCardsUpdated.
        rootActivityHandler = getParentAsListener(RootActivityHandler.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_cards_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        retryLayout = (ViewGroup) view.findViewById(R.id.error_retry_layout);
        errorLayout = (ViewGroup) view.findViewById(R.id.network_error_layout);

        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCards();
            }
        });

        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
        viewPager = (NoSwipeViewPager) view.findViewById(R.id.cclViewPagerVP);
        // This first adapter starts empty; reloadData at the end of this method replaces it with
        // one filled from the cache.
        adapter = new UserCardsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so getRegisteredFragment can still find
        // neighbouring pages while they are being scaled.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(adapter);

        // A negative margin of 80dp makes neighbouring pages overlap and peek in beside the
        // current one. Adding 0.5 before the int cast rounds instead of truncating; at density 2.0
        // this gives -(int)(160 + 0.5) = -160 pixels.
        int marginInPixels = -(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics()) + 0.5f);
        viewPager.setPageMargin(marginInPixels);

        View plusBtn = view.findViewById(R.id.cclPlusBtn);
        View minusBtn = view.findViewById(R.id.cclMinusBtn);
        View.OnClickListener onClicker = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextPreviousBtnsClicked(v);
            }

        };
        // The tags hold the step, +1 or -1, that nextPreviousBtnsClicked adds to the current
        // position.
        plusBtn.setTag(Integer.valueOf(1));
        plusBtn.setOnClickListener(onClicker);
        minusBtn.setTag(Integer.valueOf(-1));
        minusBtn.setOnClickListener(onClicker);

        reloadData();
    }

    /**
     * Clamps the target to the range 0 to count-1 and moves only if that changes the page. For
     * example, with 5 cards on page 4, plus gives 5, which clamps back to 4, so nothing happens.
     */
    private void nextPreviousBtnsClicked(View v) {
        int curItem = viewPager.getCurrentItem();
        int count = adapter.getCount();
        int nextItem = curItem + (Integer) v.getTag();
        if (nextItem < 0) {
            nextItem = 0;
        } else if (nextItem >= count) {
            nextItem = count - 1;
        }
        if (nextItem != curItem) {
            viewPager.setCurrentItem(nextItem);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 17, 90 and 165 reload directly. Codes 18 and 19 carry a CDCardEntity in obj, but
        // both still end in a full reload. Always returns false.
        switch (msg.what) {
            case 17:
            case 90:
            case 165:
                reloadData();
                break;
            case 18:
                CDCardEntity addCard = (CDCardEntity) msg.obj;
                insertOrUpdate(addCard);
                break;
            case 19:
                CDCardEntity updateCard = (CDCardEntity) msg.obj;
                updateCard(updateCard);
                break;
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Over one swipe the current page goes from 1.0 down to 0.75 and the next page from 0.75
        // up to 1.0. At offset 0.4 the current page is at 0.9 and the next at 0.85.
        if ((positionOffset >= 0) && (positionOffset <= 1)) {
            MyFrameLayout cur = getRootView(position);
            MyFrameLayout next = getRootView(position + 1);

            ViewHelper.setScaleX(cur, BIG_SCALE - DIFF_SCALE * positionOffset);
            ViewHelper.setScaleY(cur, BIG_SCALE - DIFF_SCALE * positionOffset);
            ViewHelper.setScaleX(next, SMALL_SCALE + DIFF_SCALE * positionOffset);
            ViewHelper.setScaleY(next, SMALL_SCALE + DIFF_SCALE * positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Returns null when the position is past the cache size or when no fragment is registered for
     * that page yet.
     */
    private MyFrameLayout getRootView(int position) {
        MyFrameLayout layout = null;

        if (position < TrainingManager.getInstance().getCacheSize()) {
            UserCardFragment cardController = adapter.getRegisteredFragment(position);
            if (cardController != null)
                layout = cardController.getRootLayout();
        }
        return layout;
    }



    /**
     * Rebuilds the whole pager from the cache rather than changing a single page; the two methods
     * below do the same.
     */
    public void insertOrUpdate(CDCardEntity card) {
        reloadData();
    }


    public void updateCard(CDCardEntity card) {
        reloadData();
    }

    public void dropCards() {
        reloadData();
    }


    /**
     * Uses a new adapter each time rather than refreshing the old one. The previous page is
     * clamped to the new size, so being on page 4 when the cache drops to 3 cards lands on page 2.
     */
    public void reloadData() {
        int currentPosition = viewPager.getCurrentItem();
        adapter = new UserCardsPagerAdapter(getChildFragmentManager());
        adapter.setItems(TrainingManager.getInstance().getCardCache());
        if (currentPosition >= adapter.getCount()) {
            currentPosition = adapter.getCount() - 1;
        }
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);

        // An empty cache gets a fresh GeneralLexisController placed in the container. Otherwise
        // the container's views are cleared so the placeholder no longer covers the cards.
        if (TrainingManager.getInstance().getCacheSize() == 0) {
            generalLexisController = new GeneralLexisController();
            addFragment(fragmentContainer.getId(), generalLexisController, false);
        } else {
            fragmentContainer.removeAllViews();
        }
    }


    public void removeCurrentCard() {
        // Swiping is switched back on before the pager is rebuilt.
        viewPager.setScrollingEnabled(true);
        reloadData();
    }


    /**
     * Uses the same empty-cache test that reloadData uses to decide whether to show the
     * placeholder.
     */
    public boolean showGeneralLexis() {
        return TrainingManager.getInstance().getCacheSize() == 0;
    }

    @Override
    public void onUserCardsUpdated() {
        super.onUserCardsUpdated();
        reloadData();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        dropCards();
    }

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.left_menu_item_my_cards);
    }

    @Override
    public void onUserLoggedIn() {
        super.onUserLoggedIn();
        loadCards();
    }

    /**
     * A network failure shows both the error layout and the retry button.
     */
    private Response.ErrorListener getCardsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    };
    private Response.Listener<CardList> getCardsListener = new Response.Listener<CardList>() {
        @Override
        public void onResponse(CardList response) {
            // Any status other than "ok" is handled the same way as a network failure.
            if ("ok".equals(response.getStatus())) {
                errorLayout.setVisibility(View.INVISIBLE);
                rootActivityHandler.onUserCardsUpdated();
            }else{
                errorLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The request is queued without blocking. The error container stays visible with its retry
     * button hidden until one of the listeners above responds.
     */
    private void loadCards() {
        GetCardsRequest getCardsRequest = new GetCardsRequest(getCardsListener, getCardsErrorListener);
        VolleyNetworkManager.getInstance().addRequest(getCardsRequest);
        retryLayout.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void deleteUserCard(CDCardEntity card) {
        card.isRemoved = true;
        card.isSynchronized = false;
        TrainingManager.getInstance().removeFromCache(card);

        RemoveCard removeCard = new RemoveCard(card);
        removeCard.execute();

        reloadData();

        Presenter.getInst().sendViewMessage(12);
    }

}
