/*
 * Drives a lesson list whose first row is a filter header (search box plus level and category
 * spinners), followed by the lesson rows or, when there are none, a single loader or empty-state
 * row, plus a trailing traffic-info row in the Uzbekistan flavor when lessons exist. getItemCount
 * and getItemViewType compute that layout, and every lesson row maps adapter position p to mData
 * index p - 1. The header holder built in onCreateViewHolder is kept in mFiltersHolder, and
 * notifyFilterSettingsChanged reads the current level, category and query from it. Filter changes
 * come from spinner selections, the search box's done action and taps on a lesson's level or type
 * badge, which reset the filters to that single value.
 */
package ru.dortaria.engster.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.LessonCategoriesProvider;
import ru.dortaria.engster.models.LessonCategory;
import ru.dortaria.engster.models.VideoLesson;
import ru.dortaria.engster.utils.Utils;

public class VideoLessonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_LOADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_EMPTY_VIEW = 3;
    private static final int VIEW_TYPE_TRAFFIC_INFO = 4;

    /**
     * Lessons shown below the header; null after clear(), which getDataCount treats as empty.
     */
    private List<VideoLesson> mData;
    /**
     * Latest header holder built by onCreateViewHolder; read by notifyFilterSettingsChanged and by
     * lesson-row clicks.
     */
    private VideoFiltersViewHolder mFiltersHolder;

    private OnItemClickListener mItemSelectedListener;
    private OnFilterSettingsChangedListener mOnFilterSettingsChangedListener;
    /**
     * Chooses between the loader row and the empty-state row when there is no data.
     */
    private boolean mShowLoader;

    public void setData(List<VideoLesson> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void clear() {
        mData = null;
        notifyDataSetChanged();
    }

    /**
     * Takes effect only while there is no data, since the loader row appears only then.
     */
    public void setShowLoader(boolean showLoader) {
        mShowLoader = showLoader;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        mItemSelectedListener = listener;
    }

    public void setOnFilterSettingsChangedListener(OnFilterSettingsChangedListener listener) {
        mOnFilterSettingsChangedListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                VideoFiltersViewHolder filtersHolder = new VideoFiltersViewHolder(inflater.inflate(R.layout.list_item_video_filters_header, parent, false));
                holder = filtersHolder;
                // Kept so filter values can be read and set from outside the header row.
                mFiltersHolder = filtersHolder;
                break;
            case VIEW_TYPE_LOADER:
                holder = new SimpleViewHolder(inflater.inflate(R.layout.list_item_loader, parent, false));
                break;
            case VIEW_TYPE_ITEM:
                holder = new VideoLessonViewHolder(inflater.inflate(R.layout.list_item_video_lesson, parent, false));
                break;
            case VIEW_TYPE_EMPTY_VIEW:
                holder = new SimpleViewHolder(inflater.inflate(R.layout.list_item_emty_view, parent, false));
                break;
            case VIEW_TYPE_TRAFFIC_INFO:
                holder = new SimpleViewHolder(inflater.inflate(R.layout.list_item_traffic_info, parent, false));
                break;
            default:
                throw new IllegalArgumentException("Unsupported viewType:" + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loader, empty and traffic-info rows are static layouts and need no binding.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                ((VideoFiltersViewHolder) holder).bind();
                break;
            case VIEW_TYPE_ITEM:
                ((VideoLessonViewHolder) holder).bind(mData.get(position - 1));
                break;
        }
    }

    /**
     * With 3 lessons in the Uzbekistan flavor, getItemCount is 5: position 0 is the header, 1 to 3
     * are lessons and 4 is the traffic-info row. With no lessons the count is 2 and position 1 is
     * the loader or empty row, whichever mShowLoader picks.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (getDataCount() == 0) {
            return mShowLoader ? VIEW_TYPE_LOADER : VIEW_TYPE_EMPTY_VIEW;
        } else if (FlavorConfigs.isUzbekistan() && position == getItemCount() - 1) {
            return VIEW_TYPE_TRAFFIC_INFO;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, or two when empty (header plus loader or empty view); the
        // traffic-info row is added only when there is data.
        int count = getDataCount() == 0 ? 2 : getDataCount()+1;
        return FlavorConfigs.isUzbekistan() && getDataCount() != 0 ? count+1 : count;
    }

    public int getDataCount(){
        return mData != null ? mData.size() : 0;
    }

    private class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class VideoFiltersViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {
        private EditText mSearchView;
        private Spinner mLevelSpinner;
        private Spinner mCategorySpinner;

        /**
         * Categories come from the shared provider both to fill the spinner and to map a spinner
         * position back to a category id.
         */
        private LessonCategoriesProvider mCategoryProvider = LessonCategoriesProvider.getInstance();

        public VideoFiltersViewHolder(View itemView) {
            super(itemView);
            mSearchView = (EditText) itemView.findViewById(R.id.search_edit_text);
            mLevelSpinner = (Spinner) itemView.findViewById(R.id.level_spinner);
            mCategorySpinner = (Spinner) itemView.findViewById(R.id.category_spinner);
        }

        /**
         * Refills both spinners on every bind, each with an "all" entry at index 0 before the real
         * values, so spinner position p stands for value p - 1.
         */
        public void bind() {
            bindSpinner(mLevelSpinner, getLevels());
            bindSpinner(mCategorySpinner, getCategories());

            mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires on the keyboard's done action or on any key-up event delivered with
                    // the action; returning false leaves the event unconsumed so the default
                    // handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
                        notifyFilterSettingsChanged();
                    }
                    return false;
                }
            });
        }

        private <T> void bindSpinner(Spinner spinner, T[] items) {
            // The first bind creates the adapter from a resizable copy of the array; later binds
            // hand the new values to the existing adapter's setData.
            if (spinner.getAdapter() == null) {
                List<T> list = new ArrayList<>(Arrays.asList(items));
                ArrayAdapter<T> adapter = new ArrayAdapter<>(itemView.getContext(), R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            } else {
                ((ArrayAdapter) spinner.getAdapter()).setData(items);
            }
            // Selection changes, including those made by setLevel and setCategory, reach
            // onItemSelected and report the filters.
            spinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            notifyFilterSettingsChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        /**
         * Resets the search text and both spinners; setCategory(0) selects the category whose id
         * is 0 if one exists, otherwise the all-categories entry.
         */
        public void clear() {
            setLevel(null);
            setQuery(null);
            setCategory(0);
        }

        /**
         * Finds the category's index in the provider list and selects index + 1 to skip the "all"
         * entry; an unknown id or a missing list selects position 0. For example, id 7 at list
         * index 2 selects position 3.
         */
        public void setCategory(int id) {
            int position = 0;
            List<LessonCategory> categories = mCategoryProvider.getLessonCategories();
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).id == id) {
                        position = i + 1;
                        break;
                    }
                }
            }
            mCategorySpinner.setSelection(position);
        }

        /**
         * Matches the level against each Level's toString(); null or an unknown value selects
         * position 0, all levels.
         */
        public void setLevel(String level) {
            int position = 0;
            VideoLesson.Level[] levels = VideoLesson.Level.values();
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].toString().equals(level)) {
                    position = i + 1;
                    break;
                }
            }
            mLevelSpinner.setSelection(position);
        }

        public void setQuery(String query) {
            mSearchView.setText(query);
        }

        private Context getContext() {
            return itemView.getContext();
        }

        /**
         * Display strings are capitalized, while getSelectedLevel and setLevel work with the raw
         * toString() values.
         */
        private String[] getLevels() {
            VideoLesson.Level[] levels = VideoLesson.Level.values();
            String[] l = new String[levels.length + 1];
            l[0] = getContext().getString(R.string.all_levels);
            for (int i = 0; i < levels.length; i++) {
                l[i + 1] = Utils.capitalize(levels[i].toString());
            }
            return l;
        }

        /**
         * A null provider list yields only the all-categories entry; a null English title shows as
         * an empty string.
         */
        private String[] getCategories() {
            List<LessonCategory> categories = mCategoryProvider.getLessonCategories();
            int size = categories != null ? categories.size() : 0;
            String[] l = new String[size + 1];
            l[0] = getContext().getString(R.string.all_categories);
            if (categories != null) {
                for (int i = 0; i < size; i++) {
                    l[i + 1] = categories.get(i).titleEn != null ? categories.get(i).titleEn : "";
                }
            }

            return l;
        }

        private String getSelectedLevel() {
            int position = mLevelSpinner.getSelectedItemPosition();
            // Returns null for the all-levels entry, otherwise the Level at position - 1 as a
            // string.
            return position == 0 ? null : VideoLesson.Level.values()[position - 1].toString();
        }

        private int getSelectedCategory() {
            int position = mCategorySpinner.getSelectedItemPosition();
            // Returns -1 for the all-categories entry, otherwise the id of the category at
            // position - 1 in the provider's current list.
            return position == 0 ? -1 : mCategoryProvider.getLessonCategories().get(position - 1).id;
        }
    }

    /**
     * Does nothing without a listener; otherwise sends the level (null for all), the category id
     * (-1 for all) and the current search text.
     */
    private void notifyFilterSettingsChanged() {
        if (mOnFilterSettingsChangedListener != null) {
            String level = mFiltersHolder.getSelectedLevel();
            int type = mFiltersHolder.getSelectedCategory();
            String query = mFiltersHolder.mSearchView.getText().toString();
            mOnFilterSettingsChangedListener.onFilterSettingsChanged(level, type, query);
        }
    }

    private class VideoLessonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitleView;
        private TextView mLevelView;
        private TextView mTypeView;
        private TextView mDurationView;

        private ImageView mImageView;

        private LessonCategoriesProvider mCategoryProvider = LessonCategoriesProvider.getInstance();

        public VideoLessonViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.video_title);
            mLevelView = (TextView) itemView.findViewById(R.id.video_level);
            mTypeView = (TextView) itemView.findViewById(R.id.video_type);
            mDurationView = (TextView) itemView.findViewById(R.id.video_duration);
            mImageView = (ImageView) itemView.findViewById(R.id.video_preview_image);
        }

        public void bind(VideoLesson videoLesson) {
            int levelBackground = Utils.levelBackground(VideoLesson.Level.value(videoLesson.level));
            LessonCategory type = mCategoryProvider.getLessonCategory(videoLesson.lessonType);

            mTitleView.setText(videoLesson.title);
            mLevelView.setText(Utils.capitalize(videoLesson.level));
            mLevelView.setBackgroundResource(levelBackground);
            mDurationView.setText(Utils.formatDuration(videoLesson.duration));
            // An unknown category leaves the type badge INVISIBLE, so it still takes up its space
            // and the row layout does not shift.
            mTypeView.setVisibility(type != null ? View.VISIBLE : View.INVISIBLE);
            mTypeView.setText(type != null ? type.titleEn : null);
            Picasso.with(mImageView.getContext()).load(videoLesson.previewImage).into(mImageView);

            // The level badge, type badge and whole row share one click handler that tells them
            // apart by view id.
            mTypeView.setOnClickListener(this);
            mLevelView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // All clicks, including the badge filter shortcuts, are ignored while no item listener
            // is set.
            if (mItemSelectedListener != null) {
                // getAdapterPosition() - 1 skips the header; a row at adapter position 2 is lesson
                // index 1.
                VideoLesson lesson = mData.get(getAdapterPosition() - 1);
                switch (v.getId()) {
                    case R.id.video_level:
                        // Clearing first means a badge tap filters by that single value and drops
                        // any other level, category or query.
                        mFiltersHolder.clear();
                        mFiltersHolder.setLevel(lesson.level);
                        notifyFilterSettingsChanged();
                        break;
                    case R.id.video_type:
                        mFiltersHolder.clear();
                        mFiltersHolder.setCategory(lesson.lessonType);
                        notifyFilterSettingsChanged();
                        break;
                    default:
                        mItemSelectedListener.onItemSelected(lesson);
                }
            }
        }
    }

    /**
     * Receives the lesson whose row body was tapped; badge taps go to the filter listener instead.
     */
    public interface OnItemClickListener {
        void onItemSelected(VideoLesson lesson);
    }

    /**
     * typeId is -1 when all categories are selected, and level is null when all levels are.
     */
    public interface OnFilterSettingsChangedListener {
        void onFilterSettingsChanged(String level, int typeId, String query);
    }
}
