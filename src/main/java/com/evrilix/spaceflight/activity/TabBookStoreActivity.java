package com.evrilix.spaceflight.activity;

import android.os.Bundle;
import android.view.View;

import com.evrilix.spaceflight.R;

/**
 * The main screen's "bookstore" tab: the store's categories (books first, then magazines,
 * statutes, courses and news), as ClassificationActivity shows them; as a tab it has no back
 * arrow.
 */
public class TabBookStoreActivity extends ClassificationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.top_bar_back).setVisibility(View.GONE);
	}
}
