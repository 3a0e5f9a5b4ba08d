package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.views.utils.RaceGroupView;

import java.util.ArrayList;

/**
 * Drop-down list of the store's categories, one category chip per row. Picking a chip hands its
 * category to the listener.
 */
public class MallCategoryView extends LinearLayout {

    public interface MallCategoryViewListener {
        void onClickAction(MallCategory mallCategory);
    }

    /**
     * Null until set; chip clicks before then are dropped.
     */
    private MallCategoryViewListener listener = null;

    public MallCategoryView(Context context, AttributeSet attrs, ArrayList<MallCategory> mallCategories) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The popup that shows this view has an empty background, so the list brings its own.
        setBackgroundColor(Color.WHITE);

        // A null list gives an empty view, and null entries are skipped instead of failing.
        if (mallCategories != null) {
            for (MallCategory category : mallCategories) {
                if (category != null) {
                    RaceGroupView categoryView = new RaceGroupView(context, null, category);
                    categoryView.setCategoryListener(new RaceGroupView.CategoryListener() {
                        @Override
                        public void onClickAction(MallCategory category) {
                            // Read at click time, so a listener set after construction still gets
                            // every chip's clicks.
                            if (listener != null) {
                                listener.onClickAction(category);
                            }
                        }
                    });
                    addView(categoryView);
                }
            }
        }
    }

    /**
     * Applies to all chips at once; null stops delivery.
     */
    public void setMallCategoryViewListener(MallCategoryViewListener listener) {
        this.listener = listener;
    }
}
