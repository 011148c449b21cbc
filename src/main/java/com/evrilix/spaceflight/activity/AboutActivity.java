/*
 * Shows the app's label and installed version name under a fixed top-bar title. The back arrow
 * closes the screen, and start opens it from any Context.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;

/**
 * "About" from the settings: the app's name and installed version.
 */
public class AboutActivity extends AutoLayoutActivity {
	private TextView topBarTv1;
	private ImageView topBarBackImg;
	private TextView versionTv;

	public static void start(Context c) {
		Intent intent = new Intent(c, AboutActivity.class);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call, or those calls return null.
		setContentView(R.layout.activity_about);
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("关于");
		versionTv = (TextView) findViewById(R.id.about_version_tv);
		// Starts empty, so if the package lookup fails the text still shows the label, followed by
		// an empty version.
		String version = "";
		try {
			// Looks up this app's own package. Flags 0 request no extra details, which is enough
			// to read versionName.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Two lines: the label from the application info, then a version caption followed by the
		// version name.
		versionTv.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n版本：" + version);
	}
}
