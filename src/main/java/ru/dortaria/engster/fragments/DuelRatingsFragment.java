/*
 * Shows a paged leaderboard of duel ratings in a RecyclerView, opening on the page that holds the
 * current user's position. A first request reads the user's position; if it is past the first
 * page, a second request loads a window around it. Later pages are fetched through tappable loader
 * rows at the top and bottom of the list, and each response is merged by updateAdapterItems. The
 * fragment keeps its own copy of the loaded ratings in step with the adapter's list, so the list
 * and its paging flags can be saved and restored with the instance state.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.viewholders.DuelRatingLoaderViewHolder;
import ru.dortaria.engster.adapters.viewholders.DuelRatingViewHolder;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.network.GetRatingsRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.DuelUserRatings;
import ru.dortaria.engster.utils.DividerItemDecoration;
import ru.dortaria.engster.utils.UserController;

public class DuelRatingsFragment extends BaseController {

    private LinearLayoutManager manager;
    private RecyclerView usersListView;
    private RatingsAdapter adapter;
    private ProgressBar loadingBar;
    private User currentUser;

    private boolean isUserPositionLoaded = false;

    private DuelRatingsFragmentListener listener;

    private static final String STATE_LOADED_RATINGS = "state_loaded_ratings";
    private static final String STATE_CAN_LOAD_TOP = "state_can_load_top";
    private static final String STATE_CAN_LOAD_BOTTOM = "state_can_load_bottom";
    private static final String STATE_TOTAL_COUNT = "state_total_count";

    /**
     * Mirrors the adapter's item list in the same order; every merge adds to both, and this copy
     * is what onSaveInstanceState stores.
     */
    private ArrayList<DuelProfileRating> ratings = new ArrayList<>();

    /**
     * These three values are copied from each merged response and saved with the state, so a
     * restored list shows the same loader rows and range labels without a network call.
     */
    private boolean canLoadTop = false;
    private boolean canLoadBottom = false;
    private int totalCount = 0;

    private RatingsScrollListener scrollListener;

    /**
     * Page size for every request; the window around the user is twice this, and the adapter's
     * loader labels use it to work out the range they offer.
     */
    private static final int LOADING_LIMIT = 10;

    public DuelRatingsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(DuelRatingsFragmentListener.class);
    }

    /**
     * Restores the saved list before onViewCreated, which shows it instead of loading it again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            ratings = savedInstanceState.getParcelableArrayList(STATE_LOADED_RATINGS);
            canLoadTop = savedInstanceState.getBoolean(STATE_CAN_LOAD_TOP);
            canLoadBottom = savedInstanceState.getBoolean(STATE_CAN_LOAD_BOTTOM);
            totalCount = savedInstanceState.getInt(STATE_TOTAL_COUNT);
        }
    }

    /**
     * A new adapter is built each time the view is created, so onViewCreated has to refill it from
     * the saved list rather than rely on earlier contents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adapter = new RatingsAdapter(
                inflater,
                duelProfileClickListener,
                loadMoreTopClickListener,
                loadMoreBottomClickListener
        );
        return inflater.inflate(R.layout.fragment_duel_ratings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        manager = new LinearLayoutManager(getActivity());
        scrollListener = new RatingsScrollListener();

        currentUser = UserController.getInstance().getUser();
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);

        usersListView = (RecyclerView) view.findViewById(R.id.users_list_view);
        usersListView.setLayoutManager(manager);
        usersListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        usersListView.setAdapter(adapter);

        // An empty list means a fresh start, so the network path runs; otherwise the adapter is
        // rebuilt from the restored list and flags, and the loading bar is hidden at once.
        if(ratings.size() == 0)
            loadRatings(0);
        else {
            adapter.setTotalCount(totalCount);
            loadingBar.setVisibility(View.GONE);
            adapter.setCanLoadTop(canLoadTop);
            adapter.setCanLoadBottom(canLoadBottom);
            adapter.addItemsAtStart(ratings);
        }
    }

    /**
     * The first request asks for a page from offset 0 mainly to learn the user's position from the
     * response; its boolean flag is false, unlike every later request.
     */
    private void loadRatings(int offset) {
        String userId = String.valueOf(currentUser.remote_id);
        VolleyNetworkManager.getInstance().addRequest(new GetRatingsRequest(userId, LOADING_LIMIT, offset, false, initialGetDuelUserRatingsListener, getDuelUserRatingsErrorListener));
    }

    private Response.Listener<DuelUserRatings> initialGetDuelUserRatingsListener = new Response.Listener<DuelUserRatings>() {
        @Override
        public void onResponse(DuelUserRatings response) {
            int userPosition = response.getPosition();

            // User is further down the list: load a window around the user's position
            if(userPosition > LOADING_LIMIT) {
                VolleyNetworkManager.getInstance().addRequest(new GetRatingsRequest(
                        String.valueOf(currentUser.remote_id), LOADING_LIMIT * 2, userPosition - LOADING_LIMIT, true, getDuelUserRatingsListener, getDuelUserRatingsErrorListener));
            } else {
                updateAdapterItems(response);
            }
        }
    };

    private Response.Listener<DuelUserRatings> getDuelUserRatingsListener = new Response.Listener<DuelUserRatings>() {
        @Override
        public void onResponse(DuelUserRatings response) {
            updateAdapterItems(response);
        }
    };

    /**
     * A failed page hides the loading bar, shows the loader rows again so they can be tapped once
     * more, and says that the load failed.
     */
    private Response.ErrorListener getDuelUserRatingsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingBar.setVisibility(View.GONE);
            adapter.setLoadingTop(false);
            adapter.setLoadingBottom(false);
            adapter.notifyDataSetChanged();
            Toast.makeText(App.instance, R.string.error_code_unknown, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Merges one page of ratings into both lists and then derives totals and loader flags. A page
     * is placed by comparing its position range with the positions already held, so the order of
     * responses does not matter.
     */
    private void updateAdapterItems(DuelUserRatings ratings) {
        loadingBar.setVisibility(View.GONE);
        adapter.setCurrentPosition(ratings.getPosition());

        // The item count includes loader rows, but with an empty list both loader flags are still
        // false, so zero here means no ratings have been merged yet.
        if(adapter.getItemCount() > 0) {
            // Add items at start or end

            if(ratings.getLastPosition() < adapter.getFirstPosition()) {
                adapter.addItemsAtStart(ratings.getRatings());
                this.ratings.addAll(0, ratings.getRatings());
                adapter.setLoadingTop(false);
            } else if(ratings.getStartPosition() > adapter.getLastPosition()) {
                adapter.addItemsAtEnd(ratings.getRatings());
                this.ratings.addAll(ratings.getRatings());
                scrollListener.setLoadingBottom(false);
                adapter.setLoadingBottom(false);
            }
        } else {
            // is first load
            adapter.addItemsAtEnd(ratings.getRatings());
            this.ratings.addAll(ratings.getRatings());
        }
        totalCount = ratings.getCount();
        adapter.setTotalCount(ratings.getCount());
        // Positions start at 1: a top loader is needed only if the first held position is above 1,
        // and a bottom loader only while the last held position is below the server's total count.
        canLoadTop = adapter.getFirstPosition() > 1;
        canLoadBottom = adapter.getLastPosition() < ratings.getCount();
        adapter.setCanLoadTop(canLoadTop);
        adapter.setCanLoadBottom(canLoadBottom);
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener duelProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row holder is expected to store its DuelProfileRating as the view's tag; the
            // listener obtained in onAttach receives it.
            DuelProfileRating rating = (DuelProfileRating) v.getTag();
            listener.onDuelRatingSelected(rating);
        }
    };


    private View.OnClickListener loadMoreTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.setLoadingTop(true);

            // load the previous page of ratings
            int offset = adapter.getFirstPosition() - LOADING_LIMIT - 1;
            int limit = LOADING_LIMIT;
            if(offset < 0) {
                limit += offset;
                offset = 0;
            }

            VolleyNetworkManager.getInstance().addRequest(new GetRatingsRequest(
                    String.valueOf(currentUser.remote_id),
                    limit,
                    offset,
                    true, getDuelUserRatingsListener, getDuelUserRatingsErrorListener));
        }
    };

    private View.OnClickListener loadMoreBottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.setLoadingBottom(true);

            // load the next page of ratings
            int offset = adapter.getLastPosition();
            int limit = LOADING_LIMIT;

            VolleyNetworkManager.getInstance().addRequest(new GetRatingsRequest(
                    String.valueOf(currentUser.remote_id),
                    limit,
                    offset,
                    true, getDuelUserRatingsListener, getDuelUserRatingsErrorListener));
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the loaded rows, loader flags and total are saved; in-flight loading states are
        // not, and a new adapter starts with them cleared.
        outState.putParcelableArrayList(STATE_LOADED_RATINGS, ratings);
        outState.putBoolean(STATE_CAN_LOAD_TOP, canLoadTop);
        outState.putBoolean(STATE_CAN_LOAD_BOTTOM, canLoadBottom);
        outState.putInt(STATE_TOTAL_COUNT, totalCount);
        super.onSaveInstanceState(outState);
    }

    public interface DuelRatingsFragmentListener {
        void onDuelRatingSelected(DuelProfileRating rating);
    }

    /**
     * Lays out the list as an optional top loader row, then the ratings, then an optional bottom
     * loader row; the canLoad flags decide whether each loader row exists and so shift every other
     * position.
     */
    static class RatingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int ITEM_TYPE_LOADING_TOP = 1;
        private final int ITEM_TYPE_LOADING_BOTTOM = 2;
        private final int ITEM_TYPE_DEFAULT = 3;

        private final View.OnClickListener itemClickListener;
        private final View.OnClickListener loadMoreTopClickListener;
        private final View.OnClickListener loadMoreBottomClickListener;
        private final LayoutInflater layoutInflater;

        /**
         * Rating position of the current user, as reported by the latest response; the row holding
         * this position is bound with the highlight flag set.
         */
        private int currentPosition = -1;
        private int currentUserPositionInList = -1;

        private ArrayList<DuelProfileRating> items = new ArrayList<>();

        private boolean canLoadTop = false;
        private boolean canLoadBottom = false;

        private boolean isLoadingTop = false;
        private boolean isLoadingBottom = false;

        private int totalCount = 0;

        RatingsAdapter(
                LayoutInflater layoutInflater,
                View.OnClickListener itemClickListener,
                View.OnClickListener loadMoreTopClickListener,
                View.OnClickListener loadMoreBottomClickListener
        ) {
            this.itemClickListener = itemClickListener;
            this.loadMoreTopClickListener = loadMoreTopClickListener;
            this.loadMoreBottomClickListener = loadMoreBottomClickListener;
            this.layoutInflater = layoutInflater;
        }

        public void addItemsAtStart(List<DuelProfileRating> items) {
            this.items.addAll(0, items);
        }

        public void addItemsAtEnd(List<DuelProfileRating> items) {
            this.items.addAll(items);
        }

        @Override
        public int getItemCount() {
            // With 10 ratings and both loaders enabled this gives 12 rows: the top loader at 0,
            // ratings at 1 to 10 and the bottom loader at 11.
            int count = items.size();

            if(isCanLoadBottom())
                count++;

            if(isCanLoadTop())
                count++;

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            boolean isTopLoadingPosition = isCanLoadTop() && position == 0;
            // The bottom loader sits just after the last rating, one place further down when a top
            // loader row is present.
            boolean isBottomLoadingPosition = isCanLoadBottom() && position == items.size() + (isCanLoadTop() ? 1 : 0);

            return isTopLoadingPosition ? ITEM_TYPE_LOADING_TOP : isBottomLoadingPosition ? ITEM_TYPE_LOADING_BOTTOM : ITEM_TYPE_DEFAULT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case ITEM_TYPE_LOADING_TOP:
                    holder = new DuelRatingLoaderViewHolder(layoutInflater.inflate(R.layout.listitem_user_rating_load_more_row, parent, false), loadMoreTopClickListener);
                    break;
                case ITEM_TYPE_LOADING_BOTTOM:
                    holder = new DuelRatingLoaderViewHolder(layoutInflater.inflate(R.layout.listitem_user_rating_load_more_row, parent, false), loadMoreBottomClickListener);
                    break;
                case ITEM_TYPE_DEFAULT:
                    holder = new DuelRatingViewHolder(layoutInflater.inflate(R.layout.listitem_user_rating_row, parent, false), itemClickListener);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean isTopLoadingPosition = isCanLoadTop() && position == 0;
            boolean isBottomLoadingPosition = isCanLoadBottom() && position == items.size() + (isCanLoadTop() ? 1 : 0);

            if(isTopLoadingPosition) {
                int firstPosition = getFirstPosition();
                // The top loader's label covers up to ten positions above the first held one and
                // never starts below 1: first position 6 gives 1 to 5, first position 21 gives 11
                // to 20.
                int startPosition = Math.max(firstPosition - LOADING_LIMIT, 1);
                int endPosition = firstPosition - 1;
                ((DuelRatingLoaderViewHolder)holder).bind(startPosition, endPosition, isLoadingTop);
            } else if(isBottomLoadingPosition) {
                int lastPosition = getLastPosition();
                int startPosition = lastPosition + 1;
                // The bottom range is capped at the total count, so with rows up to 95 held and a
                // total of 98 the label reads 96 to 98.
                int endPosition = Math.min(totalCount, lastPosition + LOADING_LIMIT);
                ((DuelRatingLoaderViewHolder)holder).bind(startPosition, endPosition, isLoadingBottom);
            } else {
                // Removes the top loader's offset so the adapter position maps to the index in the
                // items list.
                int index = position - (isCanLoadTop() ? 1 : 0);
                DuelProfileRating item = items.get(index);
                ((DuelRatingViewHolder)holder).bind(item, item.getPosition() == currentPosition);
            }
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public int getFirstPosition() {
            // Returns -1 when empty; updateAdapterItems checks the item count first, so it never
            // compares a page against this value.
            return items.size() > 0 ? items.get(0).getPosition() : -1;
        }

        public int getLastPosition() {
            return items.size() > 0 ? items.get(items.size() - 1).getPosition() : -1;
        }

        public ArrayList<DuelProfileRating> getItems() {
            return items;
        }

        public boolean isCanLoadBottom() {
            return canLoadBottom;
        }

        public void setCanLoadBottom(boolean canLoadBottom) {
            this.canLoadBottom = canLoadBottom;
        }

        public boolean isCanLoadTop() {
            return canLoadTop;
        }

        public void setCanLoadTop(boolean canLoadTop) {
            this.canLoadTop = canLoadTop;
        }

        public boolean isLoadingTop() {
            return isLoadingTop;
        }

        public void setLoadingTop(boolean loadingTop) {
            isLoadingTop = loadingTop;
        }

        public boolean isLoadingBottom() {
            return isLoadingBottom;
        }

        public void setLoadingBottom(boolean loadingBottom) {
            isLoadingBottom = loadingBottom;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    /**
     * Loads pages by scrolling instead of tapping: reaching the first row requests the page above
     * and reaching the last row requests the page below, each guarded by its own loading flag so a
     * single scroll does not send repeated requests.
     */
    private class RatingsScrollListener extends RecyclerView.OnScrollListener {

        private boolean canLoadTop = true;
        private boolean isLoadingTop = false;
        private boolean isLoadingBottom = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = recyclerView.getChildCount();

            int firstVisibleItem = manager.findFirstVisibleItemPosition();
            if (firstVisibleItem == 0 && !isLoadingTop && isCanLoadTop()) {
                isLoadingTop = true;
                onLoadMoreTop();
            } else if (firstVisibleItem + visibleItemCount == adapter.getItemCount() && !isLoadingBottom && adapter.isCanLoadBottom()) {
                isLoadingBottom = true;
                onLoadMoreBottom();
            }
        }

        public void setCanLoadTop(boolean canLoadTop) {
            this.canLoadTop = canLoadTop;
        }

        public void setLoadingTop(boolean loadingTop) {
            isLoadingTop = loadingTop;
        }

        public void setLoadingBottom(boolean loadingBottom) {
            isLoadingBottom = loadingBottom;
        }

        public boolean isCanLoadTop() {
            return canLoadTop;
        }

        public boolean isLoadingTop() {
            return isLoadingTop;
        }

        public boolean isLoadingBottom() {
            return isLoadingBottom;
        }

        public void onLoadMoreTop() {
            // Uses the same offset and limit arithmetic as the top loader's click handler,
            // including the shortened first page when fewer than ten positions remain above.
            int offset = adapter.getFirstPosition() - LOADING_LIMIT - 1;
            int limit = LOADING_LIMIT;
            if(offset < 0) {
                limit += offset;
                offset = 0;
            }

            VolleyNetworkManager.getInstance().addRequest(new GetRatingsRequest(
                    String.valueOf(currentUser.remote_id),
                    limit,
                    offset,
                    true, getDuelUserRatingsListener, null));
        }

        public void onLoadMoreBottom() {
            int offset = adapter.getLastPosition();
            int limit = LOADING_LIMIT;

            VolleyNetworkManager.getInstance().addRequest(new GetRatingsRequest(
                    String.valueOf(currentUser.remote_id),
                    limit,
                    offset,
                    true, getDuelUserRatingsListener, null));
        }
    }

}
