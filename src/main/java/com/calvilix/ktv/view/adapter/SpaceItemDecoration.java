/*
 * Gives each list item spacing offsets from its adapter position alone. With includeEdge, every
 * item gets a bottom gap and items from position 2 on get a left gap; otherwise each item after
 * the first gets a top gap.
 */
package com.calvilix.ktv.view.adapter;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	private static final String TAG = "SpaceItemDecoration";

	private int spacing;
	private int spanCount;
	private boolean includeEdge;

	public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);// item position
		Log.d(TAG, "POSITION = " + position);
		if (includeEdge) {// 如果需要壁边间距，即第一个item前面会有一段空白间距
			// Traced: positions 0 and 1 get no left offset, every position from 2 on gets left
			// spacing, and the bottom set after this block applies to all.
			if (position == 0) {
				outRect.bottom = spacing;
			} else {
				if (position % 2 == 0) {
					outRect.bottom = spacing;
					outRect.left = spacing;
				} else {
					if (position != 1) {

						if (position % 2 == 1) {
							outRect.left = spacing;
						}
					}
				}
			}

			outRect.bottom = spacing;
		} else {
			if (position != 0) {
				outRect.top = spacing;
			}
		}
	}
}
