/*
 * Shows the duel rating as a list that grows both up and down around the current user's rank.
 * onViewCreated either starts loading with loadRatings(0) or replays the rows cached in ratings.
 * The first response goes to initialGetDuelUserRatingsListener, which may request a second page
 * centred on the user. Every successful page then passes through updateAdapterItems, which adds it
 * to the adapter and to the ratings cache, resets the edge flags and restores the scroll.
 * EndlessScrollListener requests the next page above or below when an edge row comes into view,
 * and its loading flags stop a second request for the same edge. ratings and count go into the
 * saved Bundle, so a recreated view shows the same rows without a request.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.base.BaseListAdapter;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.network.GetRatingsRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.DuelUserRatings;
import ru.dortaria.engster.utils.FontSpan;
import ru.dortaria.engster.utils.TypefaceUtils;
import ru.dortaria.engster.utils.UserController;

public class DuelRatingsListFragment extends BaseController{

    /**
     * Page size for ordinary requests; the centring request in initialGetDuelUserRatingsListener
     * asks for twice this many rows.
     */
    private static final int LOADING_LIMIT = 10;

    private static final String STATE_USER_POSITION_JUST_LOADED = "state_user_position_just_loaded";
    private static final String STATE_LOADED_RATINGS = "state_loaded_ratings";
    private static final String STATE_TOTAL_COUNT = "state_total_count";

    /**
     * Resolved from the parent in onAttach; receives the rating of a tapped row from
     * duelProfileClickListener.
     */
    private DuelRatingsFragment.DuelRatingsFragmentListener listener;

    private ListView usersListView;
    private RatingsAdapter adapter;
    private ProgressBar loadingBar;
    /**
     * Header and footer each take a ListView position, so the header shifts every rating row down
     * by one index; the scroll arithmetic in onScroll and updateAdapterItems works in these
     * shifted ListView indices.
     */
    private View headerView;
    private View footerView;

    /**
     * Total from the latest response or the restored state; compared with the adapter's last rank
     * to decide whether rows remain below.
     */
    private int count; //общее число записей в рейтинге
    /**
     * Set by the first response that reaches the adapter; only that response scrolls to the user.
     */
    private boolean isUserPositionLoaded = false;
    private User currentUser;
    /**
     * Created with the fragment and attached only after rows are shown, so no page is requested
     * before the first one arrives.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener();
    /**
     * Holds the same rows in the same order as the adapter, because each page is added to both at
     * the same end; this order lets onViewCreated rebuild the list with one addItemsAtStart call.
     */
    private ArrayList<DuelProfileRating> ratings = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(DuelRatingsFragment.DuelRatingsFragmentListener.class);
    }

    /**
     * Restores the saved rows before onViewCreated, which shows them instead of loading again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            ratings = savedInstanceState.getParcelableArrayList(STATE_LOADED_RATINGS);
            // The count is restored with the rows, so the canLoadBottom check in onViewCreated
            // compares against the total from before recreation.
            count = savedInstanceState.getInt(STATE_TOTAL_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duel_list_ratings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentUser = UserController.getInstance().getUser();

        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
        usersListView = (ListView) view.findViewById(R.id.users_list_view);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_user_rating_load_more_row, usersListView, false);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_user_rating_load_more_row, usersListView, false);
        usersListView.addHeaderView(headerView);
        usersListView.addFooterView(footerView);

        adapter = new RatingsAdapter(getActivity());
        usersListView.setAdapter(adapter);
        // Stays hidden until the first page arrives or the cached rows are added below;
        // updateAdapterItems shows it.
        usersListView.setVisibility(View.INVISIBLE);

        usersListView.setAdapter(adapter);
        usersListView.setOnItemClickListener(duelProfileClickListener);

        // With no cached rows, start from rank offset 0; otherwise reuse the cache without a
        // request, and show it with its edge flags and the scroll listener as a response would.
        if(ratings.size() == 0) {
            loadRatings(0);
        }else{
            loadingBar.setVisibility(View.GONE);
            adapter.addItemsAtStart(ratings);
            usersListView.setVisibility(View.VISIBLE);
            // getFirstPosition returns a rank, not an index. For example, a cache starting at rank
            // 1 gives false, and one starting at rank 11 gives true.
            scrollListener.setCanLoadTop(adapter.getFirstPosition() > 1);
            scrollListener.setCanLoadBottom(adapter.getLastPosition() < count);
            usersListView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Загружает рейтинг начиная с записи {@code offset}
     * @param offset - смещение от начала списка
     */
    private void loadRatings(int offset){
        // Unlike every later request, this one passes false as the fourth argument and sends its
        // response to initialGetDuelUserRatingsListener instead of getDuelUserRatingsListener.
        String userId = String.valueOf(currentUser.remote_id);
        VolleyNetworkManager.getInstance()
                .addRequest(new GetRatingsRequest(userId, LOADING_LIMIT, offset, false,
                        initialGetDuelUserRatingsListener, getDuelUserRatingsErrorListener));
    }

    /**
     * Вызывается при первой загрузке рейтинга. Если пользователь находится ниже первой страницы,
     * повторно загружает данные вокруг позиции пользователя в списке.
     */
    private Response.Listener<DuelUserRatings> initialGetDuelUserRatingsListener = new Response.Listener<DuelUserRatings>() {
        @Override
        public void onResponse(DuelUserRatings model) {

            int userPosition = model.getPosition();
            // Example: if the user is at 37, then limit is 20 and offset is 37 - 10 = 27, and the
            // first page is dropped in favour of this window. At position 10 or less, the first
            // page is shown as it came.
            if(userPosition > LOADING_LIMIT){
                int limit = LOADING_LIMIT * 2;
                int offset = userPosition - (limit / 2);
                VolleyNetworkManager.getInstance()
                        .addRequest(new GetRatingsRequest(String.valueOf(currentUser.remote_id), limit, offset,
                                true, getDuelUserRatingsListener, getDuelUserRatingsErrorListener));
            }
            else{
                updateAdapterItems(model);
            }
        }
    };

    /**
     * Вызывается когда загружается список рейтинга сверху, снизу или вокруг позиции пользователя.
     */
    private Response.Listener<DuelUserRatings> getDuelUserRatingsListener = new Response.Listener<DuelUserRatings>() {
        @Override
        public void onResponse(DuelUserRatings model) {
            updateAdapterItems(model);
        }
    };

    /**
     * A failed request hides the loading bar and clears the loading flags, so scrolling to an edge
     * asks again.
     */
    private Response.ErrorListener getDuelUserRatingsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingBar.setVisibility(View.GONE);
            scrollListener.setLoadingTop(false);
            scrollListener.setLoadingBottom(false);
        }
    };

    /**
     * Обновляет ListView добавляя элементы сверху или снизу.
     * @param model - модель списка рейтингов
     */
    private void updateAdapterItems(DuelUserRatings model) {
        // The scroll listener is detached while the adapter and selection change, so layout passes
        // during the update cannot start a load; it is attached again as the last step.
        usersListView.setVisibility(View.VISIBLE);
        usersListView.setOnScrollListener(null);
        loadingBar.setVisibility(View.GONE);

        int currentScrollPosition = 0;
        int currentScrollOffset = 0;

        // The branch is chosen by rank. Example: if the adapter holds ranks 11..30, a page of
        // 1..10 goes on top because 10 < 11, and a page starting at 31 goes at the bottom. A page
        // that overlaps the loaded ranks matches neither branch and is not added, but count, the
        // flags and the scroll still update.
        if(adapter.getCount() > 0){
            if(model.getLastPosition() < adapter.getFirstPosition()) {
                adapter.addItemsAtStart(model.getRatings());
                //добавляем в кеш список
                ratings.addAll(0, model.getRatings());
                scrollListener.setLoadingTop(false);
                // Prepending n rows pushes the row on screen down by n indices. Adding n to the
                // first visible index and keeping the child's top offset holds it still. Example:
                // first visible 2 with 10 rows prepended gives 12.
                currentScrollPosition = usersListView.getFirstVisiblePosition() + model.getRatings().size();
                View v = usersListView.getChildAt(0);
                currentScrollOffset = (v == null) ? 0 : (v.getTop() - usersListView.getPaddingTop());
            }else if(model.getStartPosition() > adapter.getLastPosition()){
                adapter.addItemsAtEnd(model.getRatings());
                //добавляем в кеш список
                ratings.addAll(model.getRatings());
                scrollListener.setLoadingBottom(false);
                currentScrollPosition = -1;
            }
        }else {
            // An empty adapter means the first page; the position set here is replaced below,
            // because isUserPositionLoaded is still false at that point.
            adapter.addItemsAtEnd(model.getRatings());
            //добавляем в кеш список
            ratings.addAll(model.getRatings());
            currentScrollPosition = model.getRatings().size();
        }
        count = model.getCount();
        //выставляем краевые значения сразу как загрузили
        scrollListener.setCanLoadTop(adapter.getFirstPosition() > 1);
        // Example: if the last loaded rank is 30 and the total is 120, canLoadBottom is true; if
        // the last rank is 120, it is false and bottom loading stops.
        scrollListener.setCanLoadBottom(adapter.getLastPosition() < model.getCount());
        adapter.notifyDataSetChanged();

        if(!isUserPositionLoaded){
            // Example: if the user's position in the list is 11, the selection goes to 9, which
            // leaves a couple of rows above the user's row.
            currentScrollPosition = model.getUserPositionInList() - 2;
            isUserPositionLoaded = true;
        }

        usersListView.setSelectionFromTop(currentScrollPosition, currentScrollOffset);
        usersListView.setOnScrollListener(scrollListener);
    }

    /**
     * Слушатель взаимодействий с пользователями
     */
    private AdapterView.OnItemClickListener duelProfileClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The header and footer load-more rows hold no DuelProfileRating.
            DuelProfileRating ratings = (DuelProfileRating) parent.getItemAtPosition(position);
            if(ratings != null)
                listener.onDuelRatingSelected(ratings);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved together with count so that onCreate can restore both and onViewCreated can skip
        // the network.
        outState.putParcelableArrayList(STATE_LOADED_RATINGS, ratings);
        outState.putInt(STATE_TOTAL_COUNT, count);
        super.onSaveInstanceState(outState);
    }

    /**
     * The canLoad flags say whether ranks exist beyond the loaded range. The isLoading flags block
     * a second request for the same edge until updateAdapterItems clears them as that page is
     * added, or the error listener clears them when the request fails.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener
    {
        private boolean canLoadTop = false;
        private boolean canLoadBottom = false;
        private boolean isLoadingTop = false;
        private boolean isLoadingBottom = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
        {
            // Index 0 is the header row, so the top page is requested as soon as the header
            // scrolls into view.
            if(firstVisibleItem == 0 && canLoadTop && !isLoadingTop) {
                isLoadingTop = true;
                onLoadMoreTop();
            }
            // With the header at index 0, the last rating row sits at ListView index
            // adapter.getCount(). Example: with 10 rows, a first visible index of 3 and 8 visible
            // rows, 3 + 8 - 1 = 10, so the bottom page is requested.
            if(firstVisibleItem + visibleItemCount - 1 == adapter.getCount()
                    && canLoadBottom && !isLoadingBottom){
                isLoadingBottom = true;
                onLoadMoreBottom();
            }
        }

        public void onLoadMoreTop() {
            int limit = LOADING_LIMIT;
            // Asks for the ranks just before the first loaded one. Example: if the first rank is
            // 25, the offset is 14 with limit 10. If the first rank is 6, the offset is -5, so the
            // limit shrinks to 5 and the offset is clamped to 0.
            int offset = adapter.getFirstPosition() - limit -1;
            if(offset < 0){
                limit += offset;
                offset = 0;
            }
            VolleyNetworkManager.getInstance()
                    .addRequest(new GetRatingsRequest(String.valueOf(currentUser.remote_id), limit, offset, true, getDuelUserRatingsListener, getDuelUserRatingsErrorListener));
        }

        public void onLoadMoreBottom() {
            int limit = LOADING_LIMIT;
            // The last loaded rank is used directly as the offset. Example: if the last rank is
            // 30, the request is for 10 rows from offset 30.
            int offset = adapter.getLastPosition();
            VolleyNetworkManager.getInstance()
                    .addRequest(new GetRatingsRequest(String.valueOf(currentUser.remote_id), limit, offset, true, getDuelUserRatingsListener, getDuelUserRatingsErrorListener));
        }

        public boolean isCanLoadTop() {
            return canLoadTop;
        }

        public void setCanLoadTop(boolean canLoadTop) {
            this.canLoadTop = canLoadTop;
        }

        public boolean isCanLoadBottom() {
            return canLoadBottom;
        }

        public void setCanLoadBottom(boolean canLoadBottom) {
            this.canLoadBottom = canLoadBottom;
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
    }

    /**
     * Pairs a rating with a loading flag; both fields are final and set once in the constructor.
     */
    static class DuelRatingsItemWrapper{

        DuelRatingsItemWrapper(DuelProfileRating ratings, boolean isLoading) {
            this.ratings = ratings;
            this.isLoading = isLoading;
        }

        public final DuelProfileRating ratings;
        public final boolean isLoading;

    }


    /**
     * Адаптер списка рейтингов. Добавляет две возможности:
     * {@link #addItemsAtEnd(List)} добавляет элементы в конец списка
     * {@link #addItemsAtStart(List)} добавляет элементы в начало списка
     */
    static class RatingsAdapter extends BaseListAdapter<DuelProfileRating>{

        RatingsAdapter(Context context) {
            super(context);
        }

        /**
         * Neither add method notifies observers; updateAdapterItems calls notifyDataSetChanged
         * after adding.
         */
        public void addItemsAtEnd(List<DuelProfileRating> items) {
            this.items.addAll(items);
        }

        public void addItemsAtStart(List<DuelProfileRating> items) {
            this.items.addAll(0, items);
        }

        /**
         * Returns the rank stored in the first row, or -1 when empty; with -1 the check in
         * updateAdapterItems, -1 > 1, leaves canLoadTop false.
         */
        public int getFirstPosition(){
            return items.size() > 0 ? items.get(0).getPosition() : -1;
        }

        /**
         * Returns the rank of the last row, or -1 when empty, so an empty adapter compares as
         * below any positive total.
         */
        public int getLastPosition(){
            return items.size() > 0 ? items.get(items.size() - 1).getPosition() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            DuelProfileRating item = getItem(position);
            Holder holder;
            // Reuses recycled rows: the Holder is created once per inflated view and found again
            // through the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_user_rating_row, root, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.bindView(item);

            return convertView;
        }

        class Holder extends ViewHolder<DuelProfileRating>
        {
            private ImageView userAvatarImage;
            private TextView userNameView;
            private TextView userPositionView;
            private TextView userRatingStrView;
            private TextView userRatingIntView;

            Holder(View view) {
                super(view);
                userPositionView = (TextView) view.findViewById(R.id.user_position_view);
                userAvatarImage = (ImageView) view.findViewById(R.id.user_avatar_image);
                userNameView = (TextView) view.findViewById(R.id.user_name_view);
                userRatingStrView = (TextView) view.findViewById(R.id.user_rating_str_view);
                userRatingIntView = (TextView) view.findViewById(R.id.user_rating_int_view);
            }

            @Override
            public void bindView(DuelProfileRating model) {
                DuelProfile profile = model.getProfile();
                UserController.getInstance().getProfile().getUserId().equals(profile.getUserId());

                userPositionView.setText(String.valueOf(model.getPosition()));

                // Clears the bitmap so that a recycled row does not keep the previous user's
                // avatar; this adapter loads no image.
                userAvatarImage.setImageBitmap(null);

                userNameView.setText(profile.getUsername());
                userRatingStrView.setText(profile.getRatingStr());
                String ratingIntStr = String.valueOf(profile.getRatingInt());

                Spannable rating = new SpannableString(
                        App.instance.getString(R.string.rating) + profile.getRatingInt());
                // The span covers the last ratingIntStr.length() characters, which is the number
                // appended after the label. Example: a rating of 1520 styles the final four
                // characters.
                rating.setSpan(new FontSpan(
                                TypefaceUtils.loadTypeface(
                                        App.instance.getString(R.string.font_officina_serif_bold_c))),
                        rating.length() - ratingIntStr.length(),
                        rating.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                userRatingIntView.setText(rating);
            }
        }
    }
}
