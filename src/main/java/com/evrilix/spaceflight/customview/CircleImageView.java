/*
 * Clips the normal ImageView drawing to the largest circle centred in the view, then strokes a
 * white ring over its edge; the ring width is fixed at construction from the screen density.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle inside a thin white ring (the account
 * avatar).
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBorderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The ring is 2dp in pixels, e.g. 6px at density 3.
		mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shorter side sets the circle, so a non-square view gets a centred circle; a view
		// with no size draws nothing.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		// The ring is drawn after the clip is undone, and its radius is pulled in by half the
		// stroke width so the whole stroke, centred on that circle, stays inside the picture's
		// edge.
		canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
	}
}
