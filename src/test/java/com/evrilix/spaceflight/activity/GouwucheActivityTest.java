/*
 * Checks the cart screen. Choosing lines drives the total and the checkout count, plus and minus
 * change a line's quantity on the server, and edit mode deletes lines once confirmed. open builds
 * a fresh GouwucheActivity and waits for the static GouwucheActivity.isRefresh flag to clear, so
 * reopening shows what the server now holds. row and find locate a line by its title by asking the
 * adapter for each row's view in turn, rather than relying on laid-out children.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GouwucheActivityTest {

	@Test
	public void theCartTotalFollowsTheChosenGoodsAndCountsAndChangesAndDeletesReachTheStore() {
		AppRun.signIn("reader001", "secret001");
		GouwucheActivity cart = open();
		ListView list = cart.findViewById(R.id.gouwuche_listview);
		TextView total = cart.findViewById(R.id.heji_tv);
		// The line count before any change, compared after the delete.
		int before = list.getAdapter().getCount();

		// choose a line (2 x 29.9), then one more of it: the total follows, the store keeps the count
		row(list, "星空漫游指南").findViewById(R.id.item_gwc_img).performClick();
		assertEquals("合计：¥59.8", total.getText().toString());
		assertEquals("(1)", ((TextView) cart.findViewById(R.id.jiesuan_num_tv)).getText().toString());
		row(list, "星空漫游指南").findViewById(R.id.item_gwc_jia).performClick();
		assertEquals("合计：¥89.7", total.getText().toString());
		AppRun.waitUntil("the count saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// A freshly opened cart reads the count back from the server, proving the change was saved
		// and not only shown.
		assertEquals("3", count(open(), "星空漫游指南"));

		// a count below 1 is refused on the screen; back to 2 in the store
		ShadowToast.reset();
		row(list, "星空漫游指南").findViewById(R.id.item_gwc_jian).performClick();
		AppRun.waitUntil("the count saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// This line's minus is refused on the screen with a toast, because its count may not drop
		// below 1.
		row(list, "运载火箭结构设计").findViewById(R.id.item_gwc_jian).performClick();
		assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
		assertEquals("2", count(open(), "星空漫游指南"));

		// a line chosen for buying and then deleted leaves the total
		row(list, "运载火箭结构设计").findViewById(R.id.item_gwc_img).performClick();
		// edit mode: mark a line and delete it, once confirmed; it is gone from the store too
		assertFalse(cart.findViewById(R.id.del_btn).isShown());
		cart.findViewById(R.id.top_bar_tv3).performClick();
		assertTrue(cart.findViewById(R.id.del_btn).isShown());
		// In edit mode the same image button marks a line for deletion instead of choosing it for
		// buying.
		row(list, "运载火箭结构设计").findViewById(R.id.item_gwc_img).performClick();
		cart.findViewById(R.id.del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before - 1, list.getAdapter().getCount());
		// The deleted line had been chosen for buying, yet the total is back to 2 × 29.9 = 59.8: a
		// deleted line no longer counts.
		assertEquals("合计：¥59.8", total.getText().toString());
		ListView again = open().findViewById(R.id.gouwuche_listview);
		assertEquals(before - 1, again.getAdapter().getCount());
		assertTrue(find(again, "运载火箭结构设计") < 0);
	}

	/** The cart screen, as the Mine tab opens it, once its list has loaded. */
	private static GouwucheActivity open() {
		Application app = RuntimeEnvironment.getApplication();
		GouwucheActivity cart = Robolectric.buildActivity(GouwucheActivity.class,
				new Intent(app, GouwucheActivity.class)).setup().get();
		// isRefresh is static, so it is shared by every cart instance; the wait ends once the
		// latest load has finished.
		AppRun.waitUntil("the cart", () -> !GouwucheActivity.isRefresh);
		return cart;
	}

	private static String count(GouwucheActivity cart, String title) {
		return ((TextView) row(cart.findViewById(R.id.gouwuche_listview), title).findViewById(R.id.item_gwc_num)).getText().toString();
	}

	private static View row(ListView list, String title) {
		int i = find(list, title);
		assertTrue(title, i >= 0);
		// getView with a null convertView inflates a new row bound to that item, so clicks reach
		// the adapter's handlers for that line.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Returns the first matching index, or -1 when no line has that title.
	 */
	private static int find(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) v.findViewById(R.id.item_gwc_name)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}
