package com.evrilix.spaceflight.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.evrilix.spaceflight.R;

/**
 * The "loading" dialog shown while a request runs. There is one at a time: isLoading(context)
 * shows it over that screen (closing one still open elsewhere), finishLoading() closes it and may
 * be called any number of times. The back key closes it too; a tap outside does not.
 */
public class LoadingDialog {

	private static Dialog sDialog;

	public static void isLoading(Context context) {
		finishLoading();
		// a screen that is closing can no longer show a window
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading_layout);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		sDialog = dialog;
	}

	public static void finishLoading() {
		Dialog dialog = sDialog;
		sDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its screen was already closed, and its window with it
			}
		}
	}
}
