package com.calvilix.ktv.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Splits spacing across grid columns so every gap between two neighbours is exactly spacing.
 * includeEdge also puts spacing on the outer left and right.
 */
public class SpaceItemOtherSongDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    private static final String TAG = "SpaceItemOtherSongDecoration";


    /**
     * @param spanCount   span 的数量
     * @param spacing     item 的间距
     * @param includeEdge 是否包含边界，如果包含那么在哪一边开始留出 space
     */
    public SpaceItemOtherSongDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); //当前item的位置
        // spanCount must be above zero, or the modulo throws.
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spacing 10 over 5 spans: column 0 gets 10 left and 2 right, column 1
            // gets 8 and 4. Each inner gap is right plus next left, always 10, even after integer
            // truncation.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            // Only positions 3 to spanCount-1 get a top offset. With 5 spans that is positions 3
            // and 4.
            if (position < spanCount & position>=3) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
