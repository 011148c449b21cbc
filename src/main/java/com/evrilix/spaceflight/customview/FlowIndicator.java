/*
 * Measures itself to fit mCount dots of fixed radius and gap, then draws them centred. setCount
 * changes the size and so asks for layout, while setSeletion only repaints.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a banner: one dot per page, the current page's dot filled in a stronger
 * colour.
 */
public class FlowIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpace;
	private int mCount;
	private int mSeleted;

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mSpace = 8 * density;
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	/** Marks the dot of the given page. */
	public void setSeletion(int index) {
		mSeleted = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot is 2 * radius wide, with gaps only between dots, plus padding and 1px against
		// truncation; at density 2, three dots give 3 * 12 + 2 * 16 = 68, then 69 with the extra
		// pixel.
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius
				+ Math.max(0, mCount - 1) * mSpace + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount <= 0) {
			return;
		}
		float total = mCount * 2 * mRadius + (mCount - 1) * mSpace;
		// The row is centred, and left is the first dot's centre, one radius in from the row's
		// start.
		float left = (getWidth() - total) / 2f + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			// An index outside 0..mCount-1 leaves every dot unmarked.
			mPaint.setColor(i == mSeleted ? Color.WHITE : Color.parseColor("#80888888"));
			canvas.drawCircle(left + i * (2 * mRadius + mSpace), cy, mRadius, mPaint);
		}
	}
}
