/*
 * Spaces a grid of spanCount columns by spacing, using each item's column to split a row's
 * horizontal gaps so every column gets nearly the same total offset.
 */
package com.calvilix.ktv.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemAppDecoration extends RecyclerView.ItemDecoration {

	private static final String TAG = "SpaceItemAppDecoration";
	private int spacing;
	private int spanCount;
	private boolean includeEdge;

	public SpaceItemAppDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);// item position
		int column = position % spanCount;// spanCount为列数，position为下标，
		if (includeEdge) {// 如果需要壁边间距，即第一个item前面会有一段空白间距
			// Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right of 30/10,
			// 20/20 and 10/30, so both outer edges get 30 and each inner gap is 10+20 = 30.
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			if (position < spanCount && position >= 5) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		} else { // 如果没有壁边间隔，则通过列数；计算间距；
			// Same example without edges: 0/20, 10/10 and 20/0, so the outer edges get nothing and
			// each inner gap is still 30.
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			if (position >= spanCount) {// 如果下标值大于列数，top都为spacing
				outRect.top = spacing;
			}
		}
	}
}
