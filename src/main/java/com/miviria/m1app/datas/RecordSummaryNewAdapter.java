/*
 * Feeds RecordSummaryNew items to an Android list view. Each row is a RecordSummaryItemView, and a
 * click on it is forwarded to the AdapterListener set through setAdapterListener, if one is set.
 * add either adopts or extends the backing list and then refreshes the view, while clear empties
 * the list without refreshing.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.m1app.views.RecordSummaryItemView;

import java.util.ArrayList;

public class RecordSummaryNewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null until the first add with a non-null list. getItem calls size() on it directly, so it
     * relies on being asked only for positions below getCount.
     */
    ArrayList<RecordSummaryNew> summaryNews;

    public RecordSummaryNewAdapter(Context context)
    {
        mContext = context;
    }


    public interface AdapterListener {
        void onClick( RecordSummaryNew rsn );
    }
    private AdapterListener listener = null;
    public void setAdapterListener( AdapterListener listener )
    {
        this.listener = listener;
    }

    /**
     * When no list exists yet, the caller's list object itself becomes the backing list and clear
     * is ignored. Later calls with clear set to true empty it before copying the new entries in.
     */
    public void add(ArrayList<RecordSummaryNew> list, boolean clear)
    {
        if (summaryNews == null) {
            summaryNews = list;
        }
        else {
            if (clear) {
                summaryNews.clear();
            }
            if (list != null) {
                summaryNews.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the view shows stale rows until the next add or
     * another refresh.
     */
    public void clear()
    {
        if (summaryNews != null) summaryNews.clear();
    }

    @Override
    public int getCount() {
        return summaryNews != null ? summaryNews.size() : 0;
    }

    @Override
    public RecordSummaryNew getItem(int position) {
        if (position >= 0 && position < summaryNews.size()) {
            return summaryNews.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordSummaryNew summary = getItem(position);

        // A new item view wrapper is built on every call, and the recycled convertView is passed
        // to it.
        RecordSummaryItemView itemView = new RecordSummaryItemView(mContext, convertView, summary);
        itemView.setRecordSummaryItemListener(new RecordSummaryItemView.RecordSummaryItemListener() {
            @Override
            public void onClick(RecordSummaryNew rsn) {
                if (listener != null) {
                    listener.onClick(rsn);
                }
            }
        });

        return itemView.getView();
    }
}
