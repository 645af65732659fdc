package com.calvilix.ktv.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives each inner gap exactly spacing. With includeEdge the outer left and right edges get
 * spacing too.
 */
public class SpaceItemSongDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    private static final String TAG = "SpaceItemSongDecoration";


    /**
     * @param spanCount   span 的数量
     * @param spacing     item 的间距
     * @param includeEdge 是否包含边界，如果包含那么在哪一边开始留出 space
     */
    public SpaceItemSongDecoration(int spanCount, int spacing, boolean includeEdge) {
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
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            // Only positions 2 to spanCount-1 get a top offset. With the 5 spans AppListFragment
            // uses, that is positions 2, 3 and 4.
            if (position < spanCount & position>=2) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {

            // Outer edges get nothing here. Example with spacing 10 over 5 spans: column 0 gets 0
            // and 8, column 4 gets 8 and 0. Every inner gap is still 10.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
