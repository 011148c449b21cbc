package com.evrilix.spaceflight.customview.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap (in pixels) to the right of each item and another below it.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

	private final int mRightSpace;
	private final int mBottomSpace;

	public MyItemDecoration(int rightSpace, int bottomSpace) {
		mRightSpace = rightSpace;
		mBottomSpace = bottomSpace;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, mRightSpace, mBottomSpace);
	}
}
