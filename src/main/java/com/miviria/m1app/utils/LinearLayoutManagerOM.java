package com.miviria.m1app.utils;

import android.content.Context;

/**
 * A one-column MyGridLayoutManager: a linear list that reports the full height of its items, for
 * lists inside a scrolling page (the online-marathon list on the home page and the like).
 */
public class LinearLayoutManagerOM extends MyGridLayoutManager {
        public LinearLayoutManagerOM(Context context, int orientation, boolean reverseLayout) {
            super(context, 1, orientation, reverseLayout);
        }
}
