/*
 * GridLayoutManager that measures its own height by laying out every adapter item and summing one
 * child height per row, so the view can report its full content height.
 */
package com.miviria.m1app.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {
        public MyGridLayoutManager(Context context, int spanCount) {
                super(context, spanCount);
                // Auto-measure is switched on only in this constructor, not in the four-argument
                // one.
                setAutoMeasureEnabled(true);
        }

        public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        /**
         * Every item is fetched and measured on each pass, so the cost grows with the item count.
         * With 5 items and 2 spans, rows start at i = 0, 2 and 4, so three children's heights are
         * summed, each row taken as tall as its first child. With a width of 300, no padding and 3
         * spans, widthUsed is 100 * 2 = 200, leaving 100 per child. Any exception falls back to
         * the standard measure.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                              int heightSpec) {
            try {
                Log.i("msg", "onMeasure---MeasureSpec-" + View.MeasureSpec.getSize(heightSpec));
                final int count = getItemCount();
                // Each child is measured in one span's width: the other spans count as used width.
                int height = 0, heightUsed = 0, widthUsed = (getWidth() - getPaddingLeft()
                        - getPaddingRight()) / getSpanCount() * (getSpanCount() - 1);
                for (int i = 0; i < count; i++) {
                    View view = recycler.getViewForPosition(i);
                    measureChild(view, widthUsed, heightUsed);
                    if (i % getSpanCount() == 0) {
                        height += view.getMeasuredHeight() + getBottomDecorationHeight(view); // counted once per row
                    }
                }
                Log.i("msg", "onMeasure---height-" + height);
                // Width comes straight from the spec size, while the height ignores the spec's
                // mode and limit.
                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
            } catch (Exception e) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        }
}
