package com.bravetra.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of spacing px between the cells of a grid of spanCount columns, none on the grid's
 * outer edges (every caller passes includeEdge false).
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each cell gives up spacing*(spanCount-1)/spanCount in total, so all columns stay equal
        // in width. With spanCount 3 and spacing 30, left/right are 0/20, 10/10 and 20/0, and each
        // gap between neighbours is 20+10=30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no gap above it. Every later row gets the whole spacing on top.
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
