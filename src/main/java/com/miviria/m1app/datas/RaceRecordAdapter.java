/*
 * Backs a list view of TrainingRecord rows, drawing each one through RecordItemView with author
 * details taken from the user profile in MwPref.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordItemView;

import java.util.ArrayList;

public class RaceRecordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TrainingRecord> mList;
	private MwPref mwPref;
	
	public RaceRecordAdapter(Context context, MwPref mwPref) {
		mContext = context;
		this.mwPref = mwPref;
	}

	@Override
	public int getCount() {
		return (mList != null) ? mList.size():0;
	}

	@Override
	public TrainingRecord getItem(int position) {
		// add must have been called first, since mList is null until then.
		return (position >= 0 && position < mList.size()) ? mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainingRecord record = getItem(position);
		
		// Reads the profile from mwPref for each row. uid is parsed with Long.parseLong, so it
		// must be a numeric string. A new view is built every time, and convertView is unused.
		return new RecordItemView(null, parent, null, record, Long.parseLong(mwPref.getUserProfile().uid), mwPref.getUserProfile().name, mwPref.getUserProfile().img_url, mwPref.getUserProfile().unit, mwPref.getStrMgr(), false, null).getView();
	}
	
	/**
	 * The first call adopts the caller's list and ignores isClear; later calls clear and append
	 * into it. Both paths then notify the list.
	 */
	public void add(ArrayList<TrainingRecord> list, boolean isClear) {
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
