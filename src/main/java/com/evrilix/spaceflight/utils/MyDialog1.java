/*
 * Wraps a themed dialog that, on a key press, closes itself and passes the key event to the
 * Activity it was built with, returning that Activity's result.
 */
package com.evrilix.spaceflight.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class MyDialog1 extends Dialog {
    private Activity activity = null;

    public MyDialog1(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (activity != null) {
            this.dismiss();
            result = activity.onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
