/*
 * Hands a ViewPager a list of prebuilt views, one per page: instantiateItem attaches the view at a
 * position to the container and returns that same view as the page key, and destroyItem detaches
 * it.
 */
package com.evrilix.spaceflight.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The store's advertisement banner (TabStoreResActivity): one ready-made view per page.
 */
public class PagerViewAdapter extends PagerAdapter {
	private List<View> viewList;

	public PagerViewAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity check is the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
