/*
 * Backs a list view of RaceRating rows by creating a RaceRatingView for each one. It relays each
 * row's modify events, together with that row's rating, to an optional RatingAdapterListener set
 * through setupRatingAdapterListener.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.RaceRatingView;

import java.util.ArrayList;

public class RaceRatingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<RaceRating> mList;
	/**
	 * Holds only the view built by the most recent getView call.
	 */
	private RaceRatingView raceRatingView;
	private RatingAdapterListener listener = null;
	
	/**
	 * Receives the rating whose row reported a modify action.
	 */
	public interface RatingAdapterListener {
		public void onRatingModify(RaceRating rating);
	}
	
	public RaceRatingAdapter(Context context) {
		mContext = context;
	}
	
	public void setupRatingAdapterListener(RatingAdapterListener fl) {
		this.listener = fl;
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size():0;
	}

	@Override
	public RaceRating getItem(int position) {
		return (position >= 0 && position < mList.size()) ? mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous listener below reports this row's rating.
		final RaceRating raceRating = getItem(position);
		
		raceRatingView = new RaceRatingView(mContext, null, raceRating, position);
		raceRatingView.setRatingViewListener(new RaceRatingView.RatingViewListener() {
			@Override
			public void onRatingModify() {
				// The listener is read when the event fires, so one set after the rows were built
				// still receives events.
				if (listener != null)
					listener.onRatingModify(raceRating);
			}
		});
		return raceRatingView.getView();
	}
	
	/**
	 * The first call adopts the caller's list and ignores isClear; later calls clear and append
	 * into that list.
	 */
	public void add(ArrayList<RaceRating> list, boolean isClear) {
		if (mList == null)
			mList = list;
		else {
			if (isClear)
				mList.clear();
			if (list != null)
				mList.addAll(list);
		}
		notifyDataSetChanged();
	}

}
