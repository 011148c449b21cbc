package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a RecyclerView. HORIZONTAL (0) lays a bar under each row of
 * items, across the whole width (the shelf board under each row of books); VERTICAL (1) draws a
 * bar to the right of each item, down its height. Each item gets room for the bar.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;
	private final int mOrientation;
	private final int mSize;

	public RecycleViewDivider(Context context, int orientation, int drawableId) {
		mOrientation = orientation;
		mDivider = ContextCompat.getDrawable(context, drawableId);
		// a drawable with no size of its own (a plain shape) is drawn 8dp thick
		int fallback = (int) (8 * context.getResources().getDisplayMetrics().density);
		mSize = mOrientation == LinearLayoutManager.HORIZONTAL
				? (mDivider.getIntrinsicHeight() > 0 ? mDivider.getIntrinsicHeight() : fallback)
				: (mDivider.getIntrinsicWidth() > 0 ? mDivider.getIntrinsicWidth() : fallback);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.HORIZONTAL) {
			outRect.set(0, 0, 0, mSize);
		} else {
			outRect.set(0, 0, mSize, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.HORIZONTAL) {
			drawRowBars(c, parent);
		} else {
			drawColumnBars(c, parent);
		}
	}

	private void drawRowBars(Canvas canvas, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int lastTop = Integer.MIN_VALUE;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int top = child.getBottom() + lp.bottomMargin;
			// the items of one grid row share one bar
			if (top == lastTop) {
				continue;
			}
			lastTop = top;
			mDivider.setBounds(left, top, right, top + mSize);
			mDivider.draw(canvas);
		}
	}

	private void drawColumnBars(Canvas canvas, RecyclerView parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int left = child.getRight() + lp.rightMargin;
			mDivider.setBounds(left, child.getTop(), left + mSize, child.getBottom());
			mDivider.draw(canvas);
		}
	}
}
