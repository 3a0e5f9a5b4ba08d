/*
 * Text chip with two modes chosen by constructor. The category chip shows a MallCategory's name on
 * the default item background and hands that category to a CategoryListener when tapped. The race
 * group chip shows a plain name with a selected state and no click handling. The text size and
 * background setters act on whichever text view the chosen constructor found.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.MallCategory;

public class RaceGroupView extends RelativeLayout{
    private Context mContext;
    private TextView textViewGroup;
    private MallCategory category;

    private CategoryListener listener = null;

    public interface CategoryListener {
        void onClickAction(MallCategory category);
    }

    /**
     * The category must not be null, since its name is read at once; the same object is captured
     * for the click callback.
     */
    public RaceGroupView(Context context, final AttributeSet attrs, final MallCategory category) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.item_category_view, this);

        // 文字的部分
        textViewGroup = (TextView)findViewById(R.id.itemCategoryView_text);
        textViewGroup.setText(category.getName());
        textViewGroup.setBackgroundColor(mContext.getResources().getColor(R.color.item_default_bg));
        textViewGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing.
                if(listener != null)
                    listener.onClickAction(category);
            }
        });
    }

    public RaceGroupView(Context context, final AttributeSet attrs, final String groupName, final boolean isSelect) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.item_race_group_view, this);

        // 文字的部分
        textViewGroup = (TextView)findViewById(R.id.itemRaceGroupView_text);
        textViewGroup.setText(groupName);
        textViewGroup.setSelected(isSelect);
        // Selected groups get white text, and unselected ones keep the layout's color.
        if(isSelect) {
            textViewGroup.setTextColor(Color.WHITE);
        }
    }

    /**
     * Only the category constructor installs a click handler, so this listener never fires on
     * group chips.
     */
    public void setCategoryListener(CategoryListener l) {
        listener = l;
    }

    public void setupTextSize(float size) {
        textViewGroup.setTextSize(size);
    }

    public void setupTextBackground(int resId) {
        textViewGroup.setBackgroundResource(resId);
    }
}
