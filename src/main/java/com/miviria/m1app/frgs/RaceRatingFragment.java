/*
 * Lists the ratings for one race, fetched in pages by LoadRaceRatingTask, which is handed the
 * adapter and a start offset. The first page is requested when the view is created, with the full
 * progress bar shown. Later pages are requested from the scroll listener, with the smaller reload
 * bar shown. An empty page sets isNoMoreDate, which stops further requests, and if no rating was
 * ever received the list switches to its empty view. The fragment is registered with
 * MWMainActivity while it is resumed.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.frgs.utils.LoadRaceRatingTask;
import com.miviria.m1app.views.RaceRatingView;

import java.util.ArrayList;

public class RaceRatingFragment extends Fragment {

	private static final String ARG_RACE_ID = "ARG_RACE_ID";

	private String raceId;
	private ListView ratingPageList;
	private RatingPageAdapter ratingPageAdapter;
	private ProgressBar loadRatingBar, reloadRatingBar;

	private Context mContext;
	private boolean isNoMoreDate = false;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;

		// The race id comes from the arguments set in newInstance, so the fragment must be built
		// through it.
		raceId = getArguments().getString(ARG_RACE_ID);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_race_rating, container, false);
		ratingPageList = (ListView)v.findViewById(R.id.raceRatingFrag_list);
		loadRatingBar = (ProgressBar)v.findViewById(R.id.raceRatingFrag_loadBar);
		reloadRatingBar = (ProgressBar)v.findViewById(R.id.raceRatingFrag_reloadBar);

		ratingPageAdapter = new RatingPageAdapter();
		ratingPageList.setAdapter(ratingPageAdapter);
		ratingPageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Three conditions: at least one row is loaded, no empty page has been seen, and
				// the last row is visible. The zero check keeps the empty starting list, where 0 +
				// 0 == 0, from firing a request alongside the first one.
				if( totalItemCount != 0 && !isNoMoreDate && (firstVisibleItem + visibleItemCount == totalItemCount) ){
					if( !LoadRaceRatingTask.isRunning() ) {
						reloadRatingBar.setVisibility(View.VISIBLE);
						new LoadRaceRatingTask(mContext, ratingPageAdapter, raceId, totalItemCount).execute();
					}
				}
			}
		});

		loadRatingBar.setVisibility(View.VISIBLE);
		new LoadRaceRatingTask(mContext, ratingPageAdapter, raceId, 0).execute();

		return v;
	}

	public static Fragment newInstance(String raceId) {
		RaceRatingFragment resultFragment = new RaceRatingFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_RACE_ID, raceId);
		resultFragment.setArguments(bundle);
		return resultFragment;
	}

	public class RatingPageAdapter extends BaseAdapter {
		private ArrayList<RaceRating> raceRatings = new ArrayList<RaceRating>();

		@Override
		public int getCount() {
			return raceRatings.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return new RaceRatingView(mContext, null, raceRatings.get(position), position).getView();
		}

		public void addRatings(ArrayList<RaceRating> raceRatings){
			loadRatingBar.setVisibility(View.GONE);
			reloadRatingBar.setVisibility(View.GONE);

			// The argument must be non-null, because its size is read first. An empty page marks
			// the end of the data. The empty view is set only if nothing was ever loaded and the
			// fragment is still attached, since getActivity() is used to find that view.
			if( raceRatings.size() == 0 ){
				isNoMoreDate = true;
				if( this.raceRatings.size() == 0 ){
					if( isAdded() ) {
						ratingPageList.setEmptyView(getActivity().findViewById(R.id.raceRatingFrag_empty));
					}
				}

			} else {
				if (this.raceRatings == null) {
					this.raceRatings = raceRatings;
				} else {
					this.raceRatings.addAll(raceRatings);
				}
			}
		}
	}
}
