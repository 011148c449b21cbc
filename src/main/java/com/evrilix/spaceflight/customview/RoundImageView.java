/*
 * Clips the normal ImageView drawing to the largest circle centred in the view, with no border.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle (user avatars).
 */
public class RoundImageView extends ImageView {

	private final Path mClipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// A view with no width or height draws nothing at all, not even the unclipped picture.
		if (radius <= 0) {
			return;
		}
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// Saving and restoring around the clip keeps it from affecting anything drawn on this
		// canvas afterwards.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
