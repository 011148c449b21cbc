/*
 * Width counterpart of the minimum-height attribute: execute calls setMinimumWidth,
 * defaultBaseWidth returns true, and getMinWidth reads the current minimum width, using reflection
 * before API 16.
 */
package com.evrilix.spaceflight.autolayout.attr;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinWidthAttr extends AutoAttr {

	public MinWidthAttr(int pxVal, int baseWidth, int baseHeight) {
		super(pxVal, baseWidth, baseHeight);
	}

	@Override
	protected int attrVal() {
		return 8192;
	}

	@Override
	protected boolean defaultBaseWidth() {
		return true;
	}

	@Override
	protected void execute(View view, int val) {
		// Exceptions from setMinimumWidth reach the caller; the height variant catches them.
		view.setMinimumWidth(val);
	}
	
	/**
	 * 获取View的最小宽度
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi") public static int getMinWidth(View view)
	{
		int minWidth=0;//要返回的最小宽度
		// Any reflection error is swallowed and 0 is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{minWidth=view.getMinimumWidth();}
		else
		{
			try {
				// 获取mMinWidth值
				Field mMinWidth = View.class.getDeclaredField("mMinWidth");
				mMinWidth.setAccessible(true);
				minWidth = (int) mMinWidth.get(view);
			} catch (Exception e1) {
			}
		}
		return minWidth;	
	}


	/**
	 * Flag 1 stores 8192 as baseWidth, 2 as baseHeight and 3 neither; other flags yield null.
	 */
	public static MinWidthAttr generate(int val, int baseFlag) {
		MinWidthAttr attr = null;
		switch (baseFlag) {
		case 1:
			attr = new MinWidthAttr(val, 8192, 0);
			break;
		case 2:
			attr = new MinWidthAttr(val, 0, 8192);
			break;
		case 3:
			attr = new MinWidthAttr(val, 0, 0);
			break;
		}
		return attr;
	}

}
