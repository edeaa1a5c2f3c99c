/*
 * Lists video lessons in a RecyclerView whose data comes from the Loader with id 0. Filter changes
 * from the adapter pass level, category and query into that same loader and force a reload. Each
 * result replaces the adapter's data and hides its loading row. Selecting a lesson opens
 * VideoLessonActivity. In the Uzbekistan flavor a traffic info banner is shown and hidden as the
 * list scrolls. Message 350 redraws the list.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.VideoLessonActivity;
import ru.dortaria.engster.adapters.VideoLessonsAdapter;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.loader.VideoLessonsLoader;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.models.VideoLesson;
import ru.dortaria.engster.view.HideScrollingBehaviour;

public class VideoLessonsTabController extends BaseTabController
		implements LoaderManager.LoaderCallbacks<List<VideoLesson>>,
		VideoLessonsAdapter.OnItemClickListener,
		VideoLessonsAdapter.OnFilterSettingsChangedListener {

	private VideoLessonsAdapter mAdapter;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader starts with no arguments; filters arrive later through
		// onFilterSettingsChanged. This runs after onViewCreated, so mAdapter already exists when
		// onLoadFinished fires.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		needSubscribe = true;
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_lessons, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter shows a loading row until the first results arrive.
		recyclerView.setAdapter(mAdapter = new VideoLessonsAdapter());

		mAdapter.setOnItemSelectedListener(this);
		mAdapter.setOnFilterSettingsChangedListener(this);
		mAdapter.setShowLoader(true);

		View trafficInfoLayout = view.findViewById(R.id.traffic_info_layout);
		// The banner is shown only in the Uzbekistan flavor; other flavors remove it from layout
		// altogether.
		trafficInfoLayout.setVisibility(FlavorConfigs.isUzbekistan() ? View.VISIBLE : View.GONE);

		if(FlavorConfigs.isUzbekistan()) {
			// The scroll listener is added only when the banner is visible.
			recyclerView.addOnScrollListener(new HideScrollingBehaviour(trafficInfoLayout));
		}
	}

	@Override
	public String getTitle() {
		return App.instance.getString(R.string.left_menu_item_video_lessons);
	}

	@Override
	public void onItemSelected(VideoLesson lesson) {
		startActivity(VideoLessonActivity.createIntent(getContext(), lesson));
	}

	@Override
	public void onFilterSettingsChanged(String level, int category, String query) {

		Bundle args = new Bundle();
		args.putString(VideoLessonsLoader.ARG_LEVEL, level);
		args.putInt(VideoLessonsLoader.ARG_TYPE, category);
		args.putString(VideoLessonsLoader.ARG_QUERY, query);

		// Reuses the existing loader instead of restarting it: the new arguments are set on it,
		// then a load is forced. This depends on initLoader in onActivityCreated having created
		// loader 0 first.
		Loader<List<VideoLesson>> loader = getLoaderManager().getLoader(0);
		((VideoLessonsLoader) loader).setArguments(args);
		loader.forceLoad();
	}

	@Override
	public Loader<List<VideoLesson>> onCreateLoader(int id, Bundle args) {
		return new VideoLessonsLoader(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<List<VideoLesson>> loader, List<VideoLesson> data) {
		// The loading row is hidden before the new data is handed over.
		mAdapter.setShowLoader(false);
		mAdapter.setData(data);
	}

	@Override
	public void onLoaderReset(Loader<List<VideoLesson>> loader) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 350:
				// The check is needed because the message can arrive before onViewCreated has
				// created the adapter.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
		}
		// Message 350 also passes on to the base handler, which decides the return value.
		return super.handleMessage(msg);
	}
}
