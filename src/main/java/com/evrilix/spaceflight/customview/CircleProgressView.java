/*
 * Draws a grey full ring, then a blue arc over it whose sweep follows mProgress, then the
 * percentage centred in the ring. setProgress is the only way progress changes, and it repaints
 * only when the clamped value differs.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the download progress (0..100) and shows the
 * percentage in its middle.
 */
public class CircleProgressView extends View {

	private static final int MAX = 100;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mStrokeWidth;
	private int mProgress;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		// Stroke and text scale with density: a 3dp stroke and 11dp text.
		mStrokeWidth = 3 * density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mRingPaint.setColor(Color.parseColor("#CCCCCC"));
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(mStrokeWidth);
		mArcPaint.setColor(Color.parseColor("#2E8BEF"));
		mTextPaint.setColor(Color.parseColor("#2E8BEF"));
		mTextPaint.setTextSize(11 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sets the progress, 0..100; values outside are clamped. */
	public void setProgress(int progress) {
		// Clamping means 150 shows as 100 and -5 as 0; an unchanged value skips invalidate.
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX) {
			progress = MAX;
		}
		if (mProgress != progress) {
			mProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		// Pulled in by half the stroke so the stroke's outer edge touches the view's shorter side:
		// a 100px view with a 6px stroke gives radius 47.
		float radius = size / 2f - mStrokeWidth / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		// The arc starts at -90 degrees (twelve o'clock) and sweeps 360 * progress / 100
		// clockwise, so 25 gives 90 degrees; the 360f keeps the division in floating point.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mArcPaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// The ascent is negative, so subtracting half of ascent plus descent moves the baseline
		// down until the text's middle sits on cy.
		canvas.drawText(mProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
	}
}
