package com.evrilix.spaceflight.autolayout.attr;

import android.view.View;

import com.evrilix.spaceflight.autolayout.utils.AutoUtils;

/**
 * One view attribute given in design pixels, scaled to the screen when applied. baseWidth and
 * baseHeight are bit sets of attribute values: an attribute in baseWidth scales with the screen
 * width, one in baseHeight with its height, any other by its own default.
 */
public abstract class AutoAttr {
	public static final int BASE_WIDTH = 1;
	public static final int BASE_HEIGHT = 2;
	public static final int BASE_DEFAULT = 3;

	protected int pxVal;
	protected int baseWidth;
	protected int baseHeight;

	public AutoAttr(int pxVal, int baseWidth, int baseHeight) {
		this.pxVal = pxVal;
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}

	/** Sets the scaled value on the view. */
	public void apply(View view) {
		boolean byWidth;
		if ((baseWidth & attrVal()) != 0) {
			byWidth = true;
		} else if ((baseHeight & attrVal()) != 0) {
			byWidth = false;
		} else {
			byWidth = defaultBaseWidth();
		}
		int val = byWidth ? AutoUtils.getPercentWidthSize(pxVal) : AutoUtils.getPercentHeightSize(pxVal);
		execute(view, val);
	}

	protected abstract int attrVal();

	protected abstract boolean defaultBaseWidth();

	protected abstract void execute(View view, int val);
}
