/*
 * Extends GridLayoutManager so that an IndexOutOfBoundsException thrown during the child layout
 * pass is caught and printed instead of propagating. Both constructors simply forward to
 * GridLayoutManager.
 */
package com.calvilix.ktv.defaultview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ComGridLayoutManager extends GridLayoutManager {

    public ComGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ComGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, this layout call returns normally after logging the stack
        // trace.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }
}
