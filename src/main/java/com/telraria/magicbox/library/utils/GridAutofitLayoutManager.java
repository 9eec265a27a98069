package com.telraria.magicbox.library.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid that fits as many columns of the given width as the list is wide (at least one). The
 * column height is taken as given by the caller; rows size to their tiles.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private int lastWidth;

    public GridAutofitLayoutManager(Context context, int columnWidth, int columnHeight) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && width > 0 && width != lastWidth) {
            setSpanCount(Math.max(1, width / columnWidth));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
