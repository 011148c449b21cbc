/*
 * Stand-in for the camera scanner (QR codes) that the app starts (not available here): an Activity
 * that says no camera scanner is present; a tap closes it.
 */
package com.ssk.sskcapture;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("No camera scanner on this device.\nTap to go back.");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		setContentView(tv);
	}
}
