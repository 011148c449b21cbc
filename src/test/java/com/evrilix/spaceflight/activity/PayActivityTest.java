/*
 * Follows a payment from the order list. The pay button on the row awaiting payment opens
 * PayActivity, and choosing a payment method gets a failed answer. Leaving the cashier after
 * confirming opens the order detail, which still awaits payment and still shows its pay button.
 * row finds the first row whose state label matches, or fails the test.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
public class PayActivityTest {

	@Test
	public void payingAnOrderFromTheListAnswersUnpaidAndTheOrderStaysAwaitingPayment() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader001", "secret001");

		// the order list's pay button on the order awaiting payment opens the cashier
		MineDingdanActivity orders = Robolectric.buildActivity(MineDingdanActivity.class,
				new Intent(app, MineDingdanActivity.class)).setup().get();
		ListView list = orders.findViewById(R.id.mine_dingdan_lv);
		AppRun.waitUntil("the orders", () -> list.getAdapter().getCount() > 0);
		// The first row whose state reads awaiting payment is used.
		int row = row(list, "待付款");
		list.getAdapter().getView(row, null, list).findViewById(R.id.item_mine_dd_pay_tv).performClick();
		Intent cashier = AppRun.nextStarted(orders);
		assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());

		PayActivity pay = Robolectric.buildActivity(PayActivity.class, cashier).setup().get();
		// The cashier shows the amount carried over from the chosen order.
		assertEquals("¥51.50", ((TextView) pay.findViewById(R.id.pay_price_tv)).getText().toString());
		pay.findViewById(R.id.pay_zhifubao_layout).performClick();
		AppRun.waitUntil("the payment's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// leaving the cashier, once confirmed, shows the order's detail: still awaiting payment
		pay.findViewById(R.id.top_bar_back).performClick();
		// On this dialog the right button confirms leaving the cashier.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		Intent detail = AppRun.nextStarted(pay);
		assertEquals(DingdanDetailActivity.class.getName(), detail.getComponent().getClassName());
		DingdanDetailActivity shown = Robolectric.buildActivity(DingdanDetailActivity.class, detail).setup().get();
		TextView state = shown.findViewById(R.id.dd_detail_state_tv);
		// The detail loads asynchronously, so its state is empty until the answer arrives.
		AppRun.waitUntil("the order's detail", () -> state.getText().length() > 0);
		assertEquals("待付款", state.getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.dd_detail_pay_tv).getVisibility());
	}

	/** The list row whose state reads state. */
	static int row(ListView list, String state) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (state.equals(((TextView) v.findViewById(R.id.item_mine_dd_state_tv)).getText().toString())) {
				return i;
			}
		}
		// A state no row shows fails the test, and the message names that state.
		throw new AssertionError("no order " + state);
	}
}
