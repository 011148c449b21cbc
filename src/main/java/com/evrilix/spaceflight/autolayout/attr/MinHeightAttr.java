/*
 * Holds a minimum-height attribute and applies a computed pixel value through setMinimumHeight.
 * Constructor arguments go straight to AutoAttr, and generate picks which of them carries the
 * attribute constant; getMinHeight reads a view's current minimum height on any API level.
 */
package com.evrilix.spaceflight.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinHeightAttr extends AutoAttr {

	public MinHeightAttr(int pxVal, int baseWidth, int baseHeight) {
		super(pxVal, baseWidth, baseHeight);
	}

	@Override
	protected int attrVal() {
		return 32768;
	}

	@Override
	protected boolean defaultBaseWidth() {
		return false;
	}

	@Override
	protected void execute(View view, int val) {
		try {
			view.setMinimumHeight(val);
		} catch (Exception e) {}
	}

	/**
	 * Flag 1 puts 32768 in baseWidth, 2 in baseHeight and 3 in neither; any other flag returns
	 * null.
	 */
	public static MinHeightAttr generate(int val, int baseFlag) {
		MinHeightAttr attr = null;
		switch (baseFlag) {
		case 1:
			attr = new MinHeightAttr(val, 32768, 0);
			break;
		case 2:
			attr = new MinHeightAttr(val, 0, 32768);
			break;
		case 3:
			attr = new MinHeightAttr(val, 0, 0);
			break;
		}
		return attr;
	}
	
	public static int getMinHeight(View view)
	{
		int minHeight=0;
		// Before API 16 there is no public getter, so the private field is read by reflection; any
		// failure leaves 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{minHeight=view.getMinimumHeight();}
		else
		{
			try {
				// 获取mMinHeight值
				Field mMinHeight = View.class.getDeclaredField("mMinHeight");
				mMinHeight.setAccessible(true);
				minHeight = (int) mMinHeight.get(view);
			} catch (Exception e1) {
			}
		}
		return minHeight;	
	}

}
