/*
 * setData rebuilds the children; onMeasure and onLayout then run the same wrapping pass, one to
 * size the view and one to place each child. The child layout is read when setData runs, so
 * setChildLayout must come first, while the listener is looked up at tap time and can be set
 * later. The LayoutParams overrides make every child carry MarginLayoutParams, which both passes
 * cast to.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit (tags, search words). setData makes one child per string from the child layout, whose
 * TextView (the root, or else the first one inside) shows the string; a tap on a child goes to the
 * OnItemClickListener with the child and its index in the data.
 */
public class XCFlowLayout extends ViewGroup {

	/** Called when the child for data[position] is tapped. */
	public interface OnItemClickListener {
		void onClick(View child, int position);
	}

	/**
	 * 0 means no layout is set; setData then creates bare TextViews.
	 */
	private int mChildLayout;
	private OnItemClickListener mOnItemClickListener;

	public XCFlowLayout(Context context) {
		super(context);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The layout each item of setData(List) is inflated from. */
	public void setChildLayout(int layoutRes) {
		mChildLayout = layoutRes;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setData(List<String> data, int layoutRes, OnItemClickListener listener) {
		mChildLayout = layoutRes;
		mOnItemClickListener = listener;
		setData(data);
	}

	/** Replaces the children with one per string. */
	public void setData(List<String> data) {
		removeAllViews();
		if (data == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < data.size(); i++) {
			View child;
			if (mChildLayout != 0) {
				// Inflating against this parent without attaching lets the item's own XML sizes
				// and margins become its MarginLayoutParams.
				child = inflater.inflate(mChildLayout, this, false);
			} else {
				child = new TextView(getContext());
			}
			TextView text = findTextView(child);
			if (text != null) {
				text.setText(data.get(i));
			}
			// Each listener keeps its own copy of the loop index, so a tap reports the item's
			// index in data.
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, position);
					}
				}
			});
			addView(child);
		}
	}

	/**
	 * Searches depth-first, children in order; returns null when there is no TextView, and the
	 * string is then not shown.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every child fits on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int widest = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A used width of 0 is passed for every child, so each is measured as if it had the
			// whole inner width, not what is left on the row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A child moves to a new row only when the row already holds something, so a child
			// wider than the line gets a row of its own; e.g. with 300px lines, children of 120,
			// 120 and 100 give rows of 240 and 100, widest 240.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				widest = Math.max(widest, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// Closes the last row; with no visible children both stay 0 and the view is just its
		// padding.
		widest = Math.max(widest, lineWidth);
		totalHeight += lineHeight;

		// An exact width is kept as is; otherwise the widest row plus padding is used, still
		// limited by resolveSize.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: widest + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout wraps against the width actually given, using the same rule as measuring, so the
		// rows match the measured height when the view got the width it asked for.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x past the left padding means the row is not empty, mirroring lineWidth > 0 in
			// onMeasure.
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// Margins shift the child's box but are not part of its size.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children declared in XML get margin-aware params.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Any other params passed to addView fail this check and are converted through
		// generateLayoutParams(LayoutParams), which keeps the casts in both passes valid.
		return p instanceof MarginLayoutParams;
	}
}
