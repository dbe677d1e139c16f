/*
 * Gives grid items equal gaps from their adapter position alone: the column splits one spacing
 * between left and right, only the first row gets a top gap, and every item gets a bottom gap.
 */
package com.lormetor.unicorn.paintbynumber.view;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the items of a grid and around its edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // The right share of one column and the left share of the next add up to one spacing; with
        // spacing 12 and 3 spans, columns 0, 1 and 2 get left 12, 8, 4 and right 4, 8, 12.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
