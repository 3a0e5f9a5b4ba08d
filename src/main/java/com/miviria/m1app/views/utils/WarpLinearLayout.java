/*
 * Places visible children left to right in rows, starting a new row when the next child would pass
 * the content width. onMeasure sums the row heights and takes the widest row as the width.
 * onLayout applies the same break rule to the measured widths, then shifts each row by the
 * horizontal gravity set through setGrivate. GONE children take no space in either pass.
 */
package com.miviria.m1app.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when the next child does not fit.
 */
public class WarpLinearLayout extends ViewGroup {

    private int grivate = Gravity.LEFT;

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Horizontal alignment of each row, as android.view.Gravity (e.g. Gravity.CENTER_HORIZONTAL = 1). */
    public void setGrivate(int grivate) {
        this.grivate = grivate;
        // Gravity only moves rows in onLayout, but a layout request is needed before the new
        // alignment shows.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0, rowHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The rowWidth > 0 test puts a child wider than maxWidth alone on its row and never
            // leaves a row empty. With maxWidth 100 and widths 60 and 50, 110 > 100, so the second
            // child starts row two.
            if (rowWidth > 0 && rowWidth + w > maxWidth) {
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // A row's height is only added when the row closes, so the last row is added here.
        height += rowHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int y = getPaddingTop();
        int i = 0;
        while (i < getChildCount()) {
            int rowEnd = i, rowWidth = 0, rowHeight = 0;
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE) continue;
                int w = child.getMeasuredWidth();
                // This is the same break rule as onMeasure, checked against the laid-out bounds
                // minus both paddings.
                if (rowWidth > 0 && getPaddingLeft() + rowWidth + w > maxRight) break;
                rowWidth += w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            // With content width 200 and row width 150, free is 50: centred rows start 25 in,
            // right-aligned rows 50. An oversized child gives free 0.
            int free = Math.max(0, maxRight - getPaddingLeft() - rowWidth);
            int horizontal = grivate & Gravity.HORIZONTAL_GRAVITY_MASK;
            int x = getPaddingLeft() + (horizontal == Gravity.CENTER_HORIZONTAL ? free / 2
                    : horizontal == Gravity.RIGHT ? free : 0);
            // i ends at rowEnd, so the next row starts at the child that broke this one.
            for (; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
            y += rowHeight;
        }
    }
}
