package com.evrilix.spaceflight.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.evrilix.spaceflight.autolayout.attr.AutoAttr;
import com.evrilix.spaceflight.autolayout.config.AutoLayoutConifg;

/**
 * Scales sizes given in design pixels to the screen (see AutoLayoutConifg).
 */
public class AutoUtils {

	/**
	 * Scales the view's fixed layout width and height from design pixels. base: AutoAttr.BASE_WIDTH
	 * scales both by the screen width, BASE_HEIGHT both by its height, anything else each by its
	 * own axis. Call it once per view.
	 */
	public static void autoSize(View view, int base) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			return;
		}
		ensureInit(view);
		if (lp.width > 0) {
			lp.width = base == AutoAttr.BASE_HEIGHT ? getPercentHeightSize(lp.width) : getPercentWidthSize(lp.width);
		}
		if (lp.height > 0) {
			lp.height = base == AutoAttr.BASE_WIDTH ? getPercentWidthSize(lp.height) : getPercentHeightSize(lp.height);
		}
		view.setLayoutParams(lp);
	}

	public static int getPercentWidthSize(int val) {
		AutoLayoutConifg c = AutoLayoutConifg.getInstance();
		return c.isInitialized() ? Math.round(val * (float) c.getScreenWidth() / c.getDesignWidth()) : val;
	}

	public static int getPercentHeightSize(int val) {
		AutoLayoutConifg c = AutoLayoutConifg.getInstance();
		return c.isInitialized() ? Math.round(val * (float) c.getScreenHeight() / c.getDesignHeight()) : val;
	}

	private static void ensureInit(View view) {
		AutoLayoutConifg c = AutoLayoutConifg.getInstance();
		if (!c.isInitialized()) {
			c.init(view.getContext());
		}
	}
}
