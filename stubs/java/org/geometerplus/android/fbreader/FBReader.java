/*
 * Stand-in for the e-book reader app that the app hands books to (not available here): an
 * Activity that shows what it was given. The app sets the static fields before starting it.
 */
package org.geometerplus.android.fbreader;

import java.io.File;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class FBReader extends Activity {
	public static String bookID;
	public static String bookPath;
	public static String coverPath;
	/** 1 when the book may only be read in part (trial reading). */
	public static int probationRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File book = bookPath == null ? null : new File(bookPath);
		TextView tv = new TextView(this);
		tv.setPadding(24, 24, 24, 24);
		tv.setText("bookID: " + bookID
				+ "\nbookPath: " + bookPath
				+ "\nsize: " + (book != null && book.isFile() ? book.length() + " bytes" : "no such file")
				+ "\ncoverPath: " + coverPath
				+ "\nprobationRate: " + probationRate + (probationRate == 1 ? " (trial)" : ""));
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
	}
}
