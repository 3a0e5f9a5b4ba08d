/*
 * Supplies a list of RaceItemNew records to an AdapterView and builds each row with RaceItemView.
 * add either adopts or extends the backing list and then notifies observers, while getCount treats
 * a missing list as empty.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.RaceItemView;

import java.util.ArrayList;

public class RaceAdapter extends BaseAdapter {

    private static final String TAG = "RaceAdapter";

    private ArrayList<RaceItemNew> mList;
    private Context mContext;

    public RaceAdapter(Context context) {
        mContext = context;
    }

    /**
     * When no list is held yet, the passed list object itself is adopted and the clear flag is
     * ignored. Later calls to add or clear then change the caller's list.
     */
    public void add(ArrayList<RaceItemNew> list, boolean clear) {
        if (mList == null) {
            mList = list;
        } else {
            if (clear) {
                mList.clear();
            }
            if (list != null)
                mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mList != null) {
            mList.clear();
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RaceItemNew getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RaceItemNew item = getItem(position);
        // Creates a new RaceItemView on every call, passing in the recycled convertView, and
        // returns whatever view that object produces.
        RaceItemView raceItemView = new RaceItemView(mContext, convertView, item);
        return raceItemView.getView();
    }


}
