/*
 * Exercises the order list and the order detail: opening an order, cancelling it in the detail,
 * deleting it from the list, and a delete the server refuses because the order is already gone.
 * Rows are found by their time text: find(list) looks for TIME, and find(list, time) looks for any
 * given time. Each is found by asking the adapter for every row view in turn, and row, state and
 * text read fields from the row found. Screens the app starts are rebuilt from their intents, and
 * AppRun.waitUntil polls for each asynchronous answer.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
public class MineDingdanActivityTest {
	/**
	 * TIME identifies reader002's order awaiting payment; CANCELLED_TIME identifies the cancelled
	 * order that reader001 sees.
	 */
	private static final String TIME = "2024-03-12 08:30:00";
	private static final String CANCELLED_TIME = "2024-01-20 09:00:00";

	@Test
	public void anOrderIsShownInDetailCancelledThereAndThenDeletedFromTheList() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader002", "secret002");
		MineDingdanActivity orders = Robolectric.buildActivity(MineDingdanActivity.class,
				new Intent(app, MineDingdanActivity.class)).setup().get();
		ListView list = orders.findViewById(R.id.mine_dingdan_lv);
		AppRun.waitUntil("the orders", () -> find(list) >= 0);
		assertEquals("待付款", state(list));
		// The total is the goods plus freight shown in the detail: 29.90 + 6.00 = 35.90.
		assertEquals("共1件商品 需付款：¥35.90", text(row(list), R.id.item_mine_dd_num_total_tv));

		// a tap opens its detail: receiver, delivery, no invoice, amounts and goods
		int at = find(list);
		// The item click passes the row's index as both position and id.
		list.performItemClick(row(list), at, at);
		Intent open = AppRun.nextStarted(orders);
		DingdanDetailActivity detail = Robolectric.buildActivity(DingdanDetailActivity.class, open).setup().get();
		// An empty order number means the detail has not loaded yet.
		AppRun.waitUntil("the detail", () -> text(detail, R.id.dd_detail_ddhao_tv).length() > 0);
		assertEquals("订单号：202403120000005", text(detail, R.id.dd_detail_ddhao_tv));
		assertEquals("待付款", text(detail, R.id.dd_detail_state_tv));
		assertEquals("李四 13800000002", text(detail, R.id.dd_detail_yonghuming_tv));
		assertEquals("普通快递", text(detail, R.id.dd_detail_sendtype_tv));
		assertEquals("无需发票", text(detail, R.id.dd_detail_fapiao_tv));
		assertEquals("¥29.90", text(detail, R.id.dd_detail_zonge_tv));
		assertEquals("¥6.00", text(detail, R.id.dd_detail_yunfei_tv));
		assertEquals("¥35.90", text(detail, R.id.dd_detail_shifufei_tv));
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.dd_detail_recycler)).getAdapter().getItemCount());

		// cancel it there: the detail closes and the list, told so, shows it cancelled
		detail.findViewById(R.id.dd_detail_cancel_tv).performClick();
		AppRun.waitUntil("the cancel", () -> detail.isFinishing());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// Once told of the cancel, the list reloads, and the same row then reads cancelled.
		AppRun.waitUntil("the list again", () -> find(list) >= 0 && "已取消".equals(state(list)));

		// delete it from the list, once confirmed: it is gone, from the store too
		row(list).findViewById(R.id.item_mine_dd_del_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the delete", () -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		// Waiting for rows again ensures the list has reloaded; otherwise an empty adapter in the
		// middle of a reload would pass the absence check on its own.
		AppRun.waitUntil("the list again", () -> list.getAdapter().getCount() > 0);
		assertTrue(find(list) < 0);
		// A new list screen loads from the server, proving the order was deleted there and not
		// only from this adapter.
		MineDingdanActivity again = Robolectric.buildActivity(MineDingdanActivity.class,
				new Intent(app, MineDingdanActivity.class)).setup().get();
		ListView fresh = again.findViewById(R.id.mine_dingdan_lv);
		AppRun.waitUntil("the orders", () -> fresh.getAdapter().getCount() > 0);
		assertTrue(find(fresh) < 0);
	}

	@Test
	public void aDeleteTheServerRefusesClosesTheLoadingDialog() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader001", "secret001");
		// the order list open twice, both showing the cancelled order
		ListView first = Robolectric.buildActivity(MineDingdanActivity.class,
				new Intent(app, MineDingdanActivity.class)).setup().get().findViewById(R.id.mine_dingdan_lv);
		ListView second = Robolectric.buildActivity(MineDingdanActivity.class,
				new Intent(app, MineDingdanActivity.class)).setup().get().findViewById(R.id.mine_dingdan_lv);
		// Both lists must have loaded the order before either delete, so the second keeps a row
		// that becomes stale.
		AppRun.waitUntil("the orders", () -> find(first, CANCELLED_TIME) >= 0 && find(second, CANCELLED_TIME) >= 0);

		// deleted from the first list
		first.getAdapter().getView(find(first, CANCELLED_TIME), null, first).findViewById(R.id.item_mine_dd_del_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the delete", () -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.waitUntil("the first list again", () -> first.getAdapter().getCount() > 0 && find(first, CANCELLED_TIME) < 0);

		// the second list still shows it; its delete is refused, and the loading dialog closes
		second.getAdapter().getView(find(second, CANCELLED_TIME), null, second).findViewById(R.id.item_mine_dd_del_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		// Right after the confirm, the latest dialog is the loading dialog for this request; it is
		// captured before the answer arrives.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.waitUntil("the refusal", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the loading dialog must be closed, not left on screen.
		assertFalse(loading.isShowing());
	}

	/**
	 * Returns the first row whose time matches, or -1 when none does.
	 */
	private static int find(ListView list, String time) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (time.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_dingdanTime))) {
				return i;
			}
		}
		return -1;
	}

	private static int find(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (TIME.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_dingdanTime))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Assumes the pending order is listed; if find returns -1, getView is asked for an invalid
	 * position.
	 */
	private static View row(ListView list) {
		return list.getAdapter().getView(find(list), null, list);
	}

	private static String state(ListView list) {
		return text(row(list), R.id.item_mine_dd_state_tv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
