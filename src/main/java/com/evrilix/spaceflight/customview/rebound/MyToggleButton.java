package com.evrilix.spaceflight.customview.rebound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch drawn as a rounded track with a round knob: green with the knob on the right when on,
 * grey with the knob on the left when off. A tap only reaches the click listener; the state
 * changes through setToggleOn() and setToggleOff(), so the listener decides.
 */
public class MyToggleButton extends View {

	private static final int COLOR_ON = Color.parseColor("#4CD964");
	private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;
	private boolean mToggleOn = false;

	public MyToggleButton(Context context) {
		this(context, null);
	}

	public MyToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	public boolean isToggleOn() {
		return mToggleOn;
	}

	public void setToggleOn() {
		mToggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		mToggleOn = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (50 * mDensity), widthMeasureSpec),
				resolveSize((int) (30 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2f;
		mRect.set(0, 0, width, height);
		mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		float inset = 2 * mDensity;
		float knobRadius = radius - inset;
		float cx = mToggleOn ? width - radius : radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, knobRadius, mPaint);
	}
}
