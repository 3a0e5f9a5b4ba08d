/*
 * Backs a friend list view with two lists: mList holds every friend loaded so far, and
 * mDataFiltered holds the rows currently shown. add fills mList and then points mDataFiltered at
 * that same list object, and a filter with an empty constraint does the same. getCount, getItem
 * and getView read mDataFiltered, while getSelectFriends and the name filter scan mList. Filtering
 * publishes a separate list only when the constraint is non-empty.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.miviria.m1app.views.FriendItemViewNew;

import java.util.ArrayList;
import java.util.List;

public class NewFriendListAdapter extends BaseAdapter implements Filterable{
    private static final String TAG = "NewFriendListAdapter";

    /**
     * Full set of loaded friends; the filter and getSelectFriends always search this list, never
     * the filtered one.
     */
    private ArrayList<Friend> mList = new ArrayList<Friend>();
    /**
     * Rows shown by the adapter; after add or an empty-constraint filter this is the same object
     * as mList, not a copy.
     */
    private ArrayList<Friend> mDataFiltered = new ArrayList<Friend>();
    private Context mContext;
    /**
     * Optional loading indicator; add hides it, and a null value is tolerated.
     */
    private ProgressBar mLoadBar;

    public NewFriendListAdapter(Context ctx, ProgressBar loadBar){
        this.mContext = ctx;
        this.mLoadBar = loadBar;
    }

    /**
     * Appends a page of friends, or replaces the list when isClear is true, then hides the loading
     * bar. A null friends list with isClear set leaves the list empty.
     */
    public void add(ArrayList<Friend> friends, boolean isClear) {
        if(this.mList == null){
            this.mList = friends;
        }else {
            if (isClear) {
                this.mList.clear();
            }
            if (friends != null) {
                this.mList.addAll(friends);
            }
        }
        if(mLoadBar != null) {
            mLoadBar.setVisibility(View.GONE);
        }
        // Sharing mList drops any earlier filter result, so a new page shows unfiltered until the
        // filter runs again.
        mDataFiltered = this.mList;
    }
    
    /**
     * Because mDataFiltered is usually the same object as mList, this also empties the full list;
     * it does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void clear(){
        if (mDataFiltered != null){
            mDataFiltered.clear();
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        if (this.mDataFiltered != null) {
            size = this.mDataFiltered.size();
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids shift whenever the filtered list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getView then passes that
        // null on as the row data.
        if (position >= 0 && position < mDataFiltered.size()) {
            return this.mDataFiltered.get(position);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Friend data = (Friend) getItem(position);
        FriendItemViewNew items = new FriendItemViewNew(mContext, convertView, data);
        return items.getView();
    }

    /**
     * Scans mList, so selected friends hidden by the current filter are still returned.
     */
    public List<Friend> getSelectFriends(){
        List<Friend> list = new ArrayList<Friend>();
        for(Friend friend : mList){
            if(friend.getSelectStatus()){
                list.add(friend);
            }
        }
        return list;
    }

    /**
     * Each call builds a new Filter; Android runs performFiltering off the UI thread and
     * publishResults on it.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new Filter.FilterResults();
                if (constraint != null && constraint.length() != 0) {
                    List<Friend> filteredArrayNames = new ArrayList<Friend>();
                    // Both sides are upper-cased, so "an" matches "Daniel" because "DANIEL"
                    // contains "AN".
                    constraint = constraint.toString().toUpperCase();
                    for (Friend friend : mList) {
                        if (friend.getName().toUpperCase().contains(constraint)) {
                            filteredArrayNames.add(friend);
                        }
                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }else{
                    results.count = mList.size();
                    results.values = mList;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new row list and asks the list view to redraw.
                mDataFiltered = (ArrayList<Friend>) results.values;
                notifyDataSetChanged();
            }

        };
    }
}
