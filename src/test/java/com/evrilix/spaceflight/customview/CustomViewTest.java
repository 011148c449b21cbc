/*
 * Exercises two custom views on a bare Application. XListView wraps the caller's adapter with a
 * header row and a footer whose click triggers onLoadMore. XCFlowLayout makes one child per word,
 * reports taps by position and places its children in rows. The list test counts onLoadMore calls
 * in a one-element array that the anonymous listener can change.
 */
package com.evrilix.spaceflight.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewTest {

	@Test
	public void xListViewRowsStartAtOneAndFooterLoadsOnePageAtATime() {
		Context context = RuntimeEnvironment.getApplication();
		XListView list = new XListView(context);
		final int[] loads = new int[1];
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loads[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));

		// callers read their data at position-1: one header row, then the rows, then the footer
		ListAdapter adapter = list.getAdapter();
		// Three items plus one header and one footer make 5.
		assertEquals(5, adapter.getCount());
		assertEquals("a", adapter.getItem(1));
		assertEquals("c", adapter.getItem(3));
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.isEnabled(4));

		// Footer clicks do nothing until setPullLoadEnable(true); then the first click loads and
		// the second is ignored while loading, and after stopAnim the next click loads again, so
		// the count goes 0, 1, 2.
		View footer = adapter.getView(4, null, list);
		footer.performClick();
		assertEquals(0, loads[0]);
		list.setPullLoadEnable(true);
		footer.performClick();
		footer.performClick();
		assertEquals(1, loads[0]);
		list.stopAnim();
		footer.performClick();
		assertEquals(2, loads[0]);
	}

	@Test
	public void xcFlowLayoutWrapsItsWordsIntoRowsOfTappableChildren() {
		Context context = RuntimeEnvironment.getApplication();
		XCFlowLayout layout = new XCFlowLayout(context);
		final List<Integer> taps = new ArrayList<Integer>();
		layout.setData(Arrays.asList("图书", "期刊", "法规"), android.R.layout.simple_list_item_1,
				new XCFlowLayout.OnItemClickListener() {
					@Override
					public void onClick(View child, int position) {
						taps.add(position);
					}
				});
		assertEquals(3, layout.getChildCount());
		assertEquals("期刊", ((TextView) layout.getChildAt(1)).getText().toString());
		layout.getChildAt(2).performClick();
		assertEquals(Arrays.asList(2), taps);

		// each child is as wide as the layout, so each takes a row of its own
		int width = 300;
		// An exact width of 300 with an unspecified height lets the layout size itself to its
		// rows.
		layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, width, layout.getMeasuredHeight());
		View first = layout.getChildAt(0);
		View second = layout.getChildAt(1);
		assertEquals(0, first.getTop());
		assertTrue(second.getTop() >= first.getBottom());
		// The last child's bottom equals the measured height, so nothing is added below the last
		// row.
		assertEquals(layout.getChildAt(2).getBottom(), layout.getMeasuredHeight());
	}
}
