/*
 * Fetches the full video lesson list once with a blocking Volley request and keeps it in memory,
 * then filters that cached list on every load by level, lesson type and search query read from the
 * argument Bundle. Because onStartLoading always forces a load, each start reruns
 * loadInBackground, but the network is only hit while the cache is still null. setArguments swaps
 * the filter Bundle so the next load refilters without refetching.
 */
package ru.dortaria.engster.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.models.VideoLesson;
import ru.dortaria.engster.network.VideoLessonsRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.VideoLessons;

public class VideoLessonsLoader extends AsyncTaskLoader<List<VideoLesson>> {

    public static final String ARG_LEVEL = "level";
    public static final String ARG_TYPE = "type";
    public static final String ARG_QUERY = "query";

    List<VideoLesson> mCacheResponse;
    Bundle mArguments;

    public VideoLessonsLoader(Context context, Bundle args) {
        super(context);
        mArguments = args;

    }

    public void setArguments(Bundle arguments){
        mArguments = arguments;
    }

    @Override
    public List<VideoLesson> loadInBackground() {
        if(mCacheResponse == null) {
            final RequestFuture<VideoLessons> future = RequestFuture.newFuture();
            VideoLessonsRequest request = new VideoLessonsRequest(future, future);
            VideoLessons response = VolleyNetworkManager.getInstance().requestSync(request);

            // A null response leaves the cache null, so the next load retries the request and
            // filter returns null for this one.
            mCacheResponse = response != null ? response.getVideos() : null;
        }

        String level = mArguments != null ? mArguments.getString(ARG_LEVEL) : null;
        // Bundle.getInt yields 0 for a missing key, so -1 (no type filter) only results from a
        // null Bundle; a Bundle without ARG_TYPE filters on type 0.
        int type = mArguments != null ? mArguments.getInt(ARG_TYPE) : -1;
        String query = mArguments != null ? mArguments.getString(ARG_QUERY) : null;
        return filter(mCacheResponse, level, type, query);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad is needed because this loader keeps no delivered result to hand back, so
        // starting without it would deliver nothing.
        forceLoad();
    }

    private List<VideoLesson> filter(List<VideoLesson> lessons, String level, int type, String query){
        if(lessons == null)return null;
        // With no criteria the cached list itself is returned rather than a copy.
        if(level != null || type != -1 || !TextUtils.isEmpty(query)){
            List<VideoLesson> filteredLessons = new ArrayList<>();
            for (VideoLesson lesson : lessons){
                boolean needAdd = true;

                if(level != null && !level.equals(lesson.level)){
                    needAdd = false;
                }

                if(needAdd && type != -1 && type != lesson.lessonType){
                    needAdd = false;
                }

                if(needAdd && !TextUtils.isEmpty(query)){
                    // The match is a case-insensitive substring test on title or description, so
                    // query "Verb" keeps a lesson titled "irregular verbs".
                    if(!lesson.title.toLowerCase().contains(query.toLowerCase()) && !lesson.description.toLowerCase().contains(query.toLowerCase())){
                        needAdd = false;
                    }
                }

                if(needAdd){
                    filteredLessons.add(lesson);
                }
            }
            return filteredLessons;
        }
        return lessons;
    }
}
