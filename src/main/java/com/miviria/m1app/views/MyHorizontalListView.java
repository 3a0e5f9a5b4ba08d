/*
 * Lays out every item of a ListAdapter side by side in one LinearLayout inside a
 * HorizontalScrollView, with no view recycling. The observer rebuilds the row on each change or
 * invalidation, and setAdapter moves the observer from the old adapter to the new one.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the views an adapter makes. The row is rebuilt whenever the
 * adapter reports a change.
 */
public class MyHorizontalListView extends HorizontalScrollView {
    /**
     * The scroll view's single child, which holds all item views.
     */
    private LinearLayout layoutItems;
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            refreshItems();
        }
    };

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutItems = new LinearLayout(context);
        layoutItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(layoutItems);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refreshItems();
    }

    private void refreshItems() {
        layoutItems.removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes each item view fresh on every rebuild.
                layoutItems.addView(adapter.getView(i, null, layoutItems));
            }
        }
    }
}
