package com.evrilix.spaceflight.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup for layouts written in design pixels.
 */
public class AutoRadioGroup extends RadioGroup {

	public AutoRadioGroup(Context context) {
		super(context);
	}

	public AutoRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
