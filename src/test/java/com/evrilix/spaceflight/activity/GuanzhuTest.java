/*
 * Walks from the mine tab of MainActivity to the follow pages, unfollows a person, follows one
 * more tag, and reopens GuanzhuActivity to check that both changes reached the server. page
 * reaches through the ViewPager's FragmentPagerAdapter to a page's ListView, and people reads the
 * followed names from the people page. The people list has one extra row at each end, so names
 * come from positions 1 to count - 2, and row counts are compared with 2 taken off.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.GuanzhuRenBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The follow pages, reached from the mine tab: people followed, and the tags followed. */
@RunWith(RobolectricTestRunner.class)
public class GuanzhuTest {

	@Test
	public void unfollowingAPersonAndPickingATagChangeWhatTheFollowPagesList() {
		AppRun.signIn("reader001", "secret001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine_layout).performClick();
		// The tab's screen is hosted in the LocalActivityManager under the tag "user".
		TabSettingActivity mine = (TabSettingActivity) main.getLocalActivityManager().getActivity("user");
		TextView name = mine.findViewById(R.id.user_name);
		// Waiting for the user's name makes sure the tab has loaded before its follow entry is
		// used.
		AppRun.waitUntil("the user's info", () -> name.getText().length() > 0);
		mine.findViewById(R.id.guanzhu_layout).performClick();
		Intent toFollows = AppRun.nextStarted(mine);
		assertEquals(GuanzhuActivity.class.getName(), toFollows.getComponent().getClassName());

		GuanzhuActivity follows = Robolectric.buildActivity(GuanzhuActivity.class, toFollows).setup().get();
		List<String> people = people(follows);
		assertTrue(people.size() > 0);
		ListView list = page(follows, 0);
		// Position 1 is the first person, because position 0 is one of the extra rows.
		list.getAdapter().getView(1, null, list).findViewById(R.id.cancel_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// On this dialog the confirming button is the negative one, so that is the button pressed.
		assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitUntil("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		// With 3 people before the unfollow, the adapter then holds 2 people plus 2 extra rows,
		// and 4 - 2 = 3 - 1.
		assertEquals(people.size() - 1, list.getAdapter().getCount() - 2);

		// the tag page: edit, pick a tag not yet followed, save
		follows.findViewById(R.id.biaoqian_layout).performClick();
		TextView edit = follows.findViewById(R.id.top_bar_tv3);
		assertEquals(View.VISIBLE, edit.getVisibility());
		ListView tagTypes = page(follows, 1);
		// More than 2 rows means real tag groups have loaded, not just the extra rows.
		AppRun.waitUntil("the tags", () -> tagTypes.getAdapter() != null && tagTypes.getAdapter().getCount() > 2);
		View empty = ((View) tagTypes.getParent()).findViewById(R.id.empty_layout);
		assertTrue(empty == null || empty.getVisibility() != View.VISIBLE);
		// The first click enters edit mode and relabels the action; the second click, further
		// down, submits the picks.
		edit.performClick();
		assertEquals("保存", edit.getText().toString());
		String picked = null;
		View type = tagTypes.getAdapter().getView(1, null, tagTypes);
		ListAdapter tags = ((GridView) type.findViewById(R.id.tags_gv)).getAdapter();
		// The loop stops at the first tag not yet followed. The group needs at least one such tag,
		// or picked stays null and the later comparison fails.
		for (int i = 0; i < tags.getCount() && picked == null; i++) {
			View tag = tags.getView(i, null, null);
			if (!tag.findViewById(R.id.tag_tv).isSelected()) {
				picked = ((TextView) tag.findViewById(R.id.tag_tv)).getText().toString();
				tag.findViewById(R.id.tag_tv).performClick();
			}
		}
		edit.performClick();
		AppRun.waitUntil("the tags saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		// opened again, the pages list the change
		GuanzhuActivity again = Robolectric.buildActivity(GuanzhuActivity.class, toFollows).setup().get();
		List<String> now = people(again);
		// The unfollowed person was the first name, so the list now equals the old one without its
		// head.
		assertEquals(people.subList(1, people.size()), now);
		again.findViewById(R.id.biaoqian_layout).performClick();
		ListView types = page(again, 1);
		AppRun.waitUntil("the tags", () -> types.getAdapter() != null && types.getAdapter().getCount() > 2);
		ListAdapter tagsNow = ((GridView) types.getAdapter().getView(1, null, types).findViewById(R.id.tags_gv)).getAdapter();
		boolean followed = false;
		for (int i = 0; i < tagsNow.getCount(); i++) {
			View tag = tagsNow.getView(i, null, null);
			if (picked.equals(((TextView) tag.findViewById(R.id.tag_tv)).getText().toString())) {
				// A selected tag view marks a tag that is followed.
				followed = tag.findViewById(R.id.tag_tv).isSelected();
			}
		}
		assertTrue(followed);
	}

	private static ListView page(GuanzhuActivity a, int index) {
		ViewPager pager = a.findViewById(R.id.viewpager);
		// Relies on getItem returning the fragment whose view has already been created, so it is
		// called only once that page exists.
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.list);
	}

	/** The names on the people page, once loaded. */
	private static List<String> people(GuanzhuActivity a) {
		ListView list = page(a, 0);
		AppRun.waitUntil("the people followed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		List<String> names = new ArrayList<>();
		// Skips the extra row at each end, reading only the person beans between them.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			names.add(((GuanzhuRenBean) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
