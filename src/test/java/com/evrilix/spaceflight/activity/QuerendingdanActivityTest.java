/*
 * Drives a purchase from the cart to the cashier under Robolectric, and checks the delivery screen
 * when its ways fail to load. A signed-in reader picks one cart line, confirms it, chooses
 * delivery and payment on a screen opened for a result, places the order and lands on the payment
 * screen. Robolectric launches nothing itself, so each next screen is built from the Intent its
 * predecessor started. Results are handed back by hand with receiveResult. Two helpers read a
 * view's text and find a cart row by its title.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.MineDingdanBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuerendingdanActivityTest {

	@Test
	public void checkingOutChosenGoodsMakesAnOrderWithTheStandInsFreightAndOpensTheCashier() {
		Application app = RuntimeEnvironment.getApplication();
		// The address, name and phone asserted below are what the calls return for this account.
		AppRun.signIn("reader002", "secret002");

		// the cart: choose one line (45.50) and check out
		GouwucheActivity cart = Robolectric.buildActivity(GouwucheActivity.class,
				new Intent(app, GouwucheActivity.class)).setup().get();
		ListView lines = cart.findViewById(R.id.gouwuche_listview);
		// The cart clears the static isRefresh flag once its lines have loaded; counting before
		// that could see an empty adapter.
		AppRun.waitUntil("the cart", () -> !GouwucheActivity.isRefresh);
		// Kept so the end of the test can check that exactly one line left the cart.
		int before = lines.getAdapter().getCount();
		cart.findViewById(R.id.jiesuan_layout).performClick();
		// With no line chosen, checkout only shows a toast and starts nothing.
		assertEquals("至少选择一个商品", ShadowToast.getTextOfLatestToast());
		// Clicking the check image on a freshly built row view of the titled line chooses it, as
		// the confirm screen starting on the next checkout shows.
		lines.getAdapter().getView(title(lines, "火箭发动机原理"), null, lines).findViewById(R.id.item_gwc_img).performClick();
		cart.findViewById(R.id.jiesuan_layout).performClick();
		Intent confirm = AppRun.nextStarted(cart);
		assertEquals(QuerendingdanActivity.class.getName(), confirm.getComponent().getClassName());

		// the confirm screen: the default address and the goods' amount
		QuerendingdanActivity order = Robolectric.buildActivity(QuerendingdanActivity.class, confirm).setup().get();
		TextView address = order.findViewById(R.id.qrdd_address_tv);
		AppRun.waitUntil("the address", () -> address.getText().length() > 0);
		assertEquals("上海市市辖区浦东新区世纪大道3号", address.getText().toString());
		assertTrue(AppRun.lastCall("/app/business/myAddress.do").https);
		assertEquals("李四 13800000002", text(order, R.id.qrdd_user_phone_tv));
		assertEquals(View.VISIBLE, order.findViewById(R.id.qrdd_moren_tv).getVisibility());
		// The chosen line's 45.50 is shown here without its trailing zero.
		assertEquals("¥45.5", text(order, R.id.qrdd_jine_tv));
		order.findViewById(R.id.xiadan_btn).performClick();
		// Placing the order before a delivery and payment way is chosen only shows a toast.
		assertEquals("请选择配送、支付方式", ShadowToast.getTextOfLatestToast());

		// payment and delivery: the freight note, the magazines' way refused, EMS chosen
		order.findViewById(R.id.qrdd_pay_send_layout).performClick();
		// The ways screen is started for a result, so its request comes from the shadow; the same
		// intent is matched again in receiveResult.
		ShadowActivity.IntentForResult ways = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(PayAndSendActivity.class.getName(), ways.intent.getComponent().getClassName());
		ActivityController<PayAndSendActivity> sendC = Robolectric.buildActivity(PayAndSendActivity.class, ways.intent).setup();
		PayAndSendActivity send = sendC.get();
		RecyclerView recycler = send.findViewById(R.id.pay_send_recycler);
		// findViewHolderForAdapterPosition stays null until the RecyclerView has laid out that
		// row, so the wait covers both the count and row 2.
		AppRun.waitUntil("the send ways", () -> recycler.getAdapter().getItemCount() == 3
				&& recycler.findViewHolderForAdapterPosition(2) != null);
		send.findViewById(R.id.pay_send_shuoming_layout).performClick();
		assertEquals(YunfeiActivity.class.getName(), AppRun.nextStarted(send).getComponent().getClassName());
		recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
		// The third way is refused with a toast for goods that are not magazines.
		assertEquals("不是期刊不能选这个", ShadowToast.getTextOfLatestToast());
		recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
		send.findViewById(R.id.pay_send_ok_btn).performClick();
		assertTrue(send.isFinishing());
		// The ways screen's result code and intent are handed to the confirm screen by hand.
		shadowOf(order).receiveResult(ways.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertEquals("EMS", text(order, R.id.qrdd_send_type_tv));
		assertEquals("在线支付", text(order, R.id.qrdd_pay_type_tv));
		// the stand-in's freight: EMS to zone 1 is 15.00 under the free-freight sum
		AppRun.waitUntil("the freight", () -> "¥15.0".equals(text(order, R.id.qrdd_yunfei_tv)));
		// 45.50 for the goods plus 15.00 freight gives the 60.50 shown here.
		assertEquals("商品金额：¥60.50", text(order, R.id.qrdd_shifukuan_tv));
		assertTrue(AppRun.lastCall("/app/business/getFreight.do").https);

		// place it: the cashier opens on the new order's total, and the line left the cart
		shadowOf(order).clearNextStartedActivities();
		order.findViewById(R.id.xiadan_btn).performClick();
		Intent cashier = AppRun.nextStarted(order);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.lastCall("/app/business/addorder.do").https);
		assertEquals(PayActivity.class.getName(), cashier.getComponent().getClassName());
		// The new order travels to the cashier as a serializable MineDingdanBean under "bean".
		MineDingdanBean made = (MineDingdanBean) cashier.getSerializableExtra("bean");
		assertEquals("60.50", made.getTotalPrice());
		assertEquals(3, made.getState());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, cashier).setup().get();
		assertEquals("¥60.50", text(pay, R.id.pay_price_tv));
		// Placing the order sets the cart's refresh flag, so the cart built next reloads its
		// lines.
		assertTrue(GouwucheActivity.isRefresh);
		GouwucheActivity after = Robolectric.buildActivity(GouwucheActivity.class,
				new Intent(app, GouwucheActivity.class)).setup().get();
		AppRun.waitUntil("the cart", () -> !GouwucheActivity.isRefresh);
		ListView left = after.findViewById(R.id.gouwuche_listview);
		assertEquals(before - 1, left.getAdapter().getCount());
		// title returns -1 when no row has that name.
		assertFalse(title(left, "火箭发动机原理") >= 0);
	}

	@Test
	public void withNoSendWaysLoadedTheOkButtonSaysSoAndReturnsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// not signed on: the send ways are refused
		Intent i = new Intent(app, PayAndSendActivity.class).putExtra("isMagazine", false);
		PayAndSendActivity send = Robolectric.buildActivity(PayAndSendActivity.class, i).setup().get();
		AppRun.waitUntil("the refusal", () -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
		send.findViewById(R.id.pay_send_ok_btn).performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
		// With no way loaded, OK only shows a toast and the screen stays open, so no result is
		// returned.
		assertFalse(send.isFinishing());
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds each row afresh with a null convertView and returns the first index whose name
	 * matches, or -1.
	 */
	private static int title(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) v.findViewById(R.id.item_gwc_name)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}
