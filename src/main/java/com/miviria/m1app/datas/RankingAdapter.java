/*
 * Backs a list view of RankingItem rows drawn by GroupRankingItemView. Every row gets the ranking
 * type fixed at construction, and an optional progress bar is hidden once data arrives.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.miviria.m1app.views.GroupRankingItemView;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<RankingItem> rankingArrayList;
	private ProgressBar mLoadBar;
	/**
	 * Passed unchanged to every row view.
	 */
	private int rankingType;
	
	public RankingAdapter(Context context, ProgressBar loadBar, int rankingType) {
		mContext = context;
		mLoadBar = loadBar;
		this.rankingType = rankingType;
	}
	
	/**
	 * The first call adopts the caller's list and ignores isClear. The bar is hidden even when the
	 * list is null or empty. Unlike the other adapters here, this method does not call
	 * notifyDataSetChanged.
	 */
	public void add(ArrayList<RankingItem> rankingArrayList, boolean isClear) {
		if (this.rankingArrayList == null)
			this.rankingArrayList = rankingArrayList;
		else {
			if (isClear)
				this.rankingArrayList.clear();
			if (rankingArrayList != null)
				this.rankingArrayList.addAll(rankingArrayList);
		}
		if (mLoadBar != null)
			mLoadBar.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * Empties the list in place without notifying the view.
	 */
	public void clear() {
		if (rankingArrayList != null) 
			rankingArrayList.clear();
	}

	@Override
	public int getCount() {
		return (rankingArrayList != null) ? rankingArrayList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// add must have been called first, as rankingArrayList starts out null.
		return (position >= 0 && position < rankingArrayList.size()) ? rankingArrayList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingItem rankingItem = (RankingItem)getItem(position);
		// convertView is handed on to the row view.
		GroupRankingItemView view = new GroupRankingItemView(mContext, convertView, rankingType, rankingItem);
		return view.getView();
	}

}
