/*
 * Feeds a list of RacePlan items to an Android list view, building one RacePlanItemViewNew per row
 * with the shared Race passed in at construction.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.RacePlanItemViewNew;

import java.util.ArrayList;

public class RacePlanAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<RacePlan> mList;
	private Race mRace;
	
	public RacePlanAdapter(Context context, Race race) {
		mContext = context;
		mRace = race;
	}
	
	@Override
	public int getCount() {
		// Reports zero rows until add has been called with a list.
		return (mList != null) ? mList.size():0;
	}

	@Override
	public RacePlan getItem(int position) {
		if (position >= 0 && position < mList.size())
			return mList.get(position);
		else 
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RacePlan racePlan = getItem(position);
		// A new item view is created on every call; convertView is not reused.
		RacePlanItemViewNew planItemView = new RacePlanItemViewNew(mContext, null, mRace, racePlan);
		View planView = planItemView.getView();
		return planView;
	}
	
	/**
	 * The first call keeps the caller's list itself, so isClear is ignored then and later calls
	 * change that same list. Both paths refresh the view.
	 */
	public void add(ArrayList<RacePlan> list, boolean isClear) {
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
