/*
 * Builds one child per adapter item on each data change, measures them with an open width, and in
 * onLayout places them side by side, shifted left by mOffsetX. Drags, flings and setSelection all
 * go through scrollRowTo, which clamps the offset to 0..mMaxX and requests layout, so every scroll
 * is a re-layout rather than a canvas scroll. mMaxX is only known after a layout, so a scroll
 * before the first layout clamps to 0.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out from left to right, for a short row of items (the favourites' type tabs). Every
 * item of the adapter is a child; the row scrolls sideways when it is wider than the view, and a
 * tap on an item goes to the OnItemClickListener with the item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * True when the children must be rebuilt from the adapter; it starts true so the first measure
	 * fills the row.
	 */
	private boolean mDataChanged = true;
	/**
	 * How far the row is scrolled, in pixels from its start; kept within 0..mMaxX.
	 */
	private int mOffsetX;
	private int mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Rect mRect = new Rect();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling where it is.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// shows more of the row's right side.
				scrollRowTo(mOffsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling should raise the offset; the
				// scroller is bounded to 0..mMaxX, and computeScroll then feeds its positions to
				// scrollRowTo one frame at a time.
				mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Child i is adapter item i, since fillChildren adds every item in order, so the
				// child index doubles as the position.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mRect);
					if (mRect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the row's beginning.
		mOffsetX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the row so that the item at position starts at the left edge (or as far as it goes). */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// A child's left already has the offset subtracted, so adding mOffsetX back gives its
			// place in the unscrolled row.
			scrollRowTo(getChildAt(position).getLeft() + mOffsetX - getPaddingLeft());
		}
	}

	private void scrollRowTo(int x) {
		mOffsetX = Math.max(0, Math.min(x, mMaxX));
		requestLayout();
	}

	private void fillChildren() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		// Views are not reused: old children are dropped and getView gets a null convertView.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Children with no fixed width are measured without a width limit, so each takes its
			// natural width and the row may run past the view.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		int height = maxChildHeight + getPaddingTop() + getPaddingBottom();
		// The view takes the width its parent offers; the height wraps the tallest child unless
		// the spec fixes it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int rowWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			rowWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, three 200px children with no padding in a 480px view make a 600px row, so
		// mMaxX is 120; when the content shrinks, the next line pulls the offset back into range.
		mMaxX = Math.max(0, rowWidth - (right - left));
		mOffsetX = Math.min(mOffsetX, mMaxX);
		int x = getPaddingLeft() - mOffsetX;
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is centred vertically in the inner height.
			int childTop = getPaddingTop() + Math.max(0, (innerHeight - h) / 2);
			child.layout(x, childTop, x + w, childTop + h);
			x += w;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollRowTo(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGesture.onTouchEvent(ev);
		// The non-short-circuit | makes sure the normal dispatch always runs after the gesture
		// detector has seen the event.
		return super.dispatchTouchEvent(ev) | handled;
	}
}
