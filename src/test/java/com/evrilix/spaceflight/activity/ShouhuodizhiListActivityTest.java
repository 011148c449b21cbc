/*
 * Walks the address list reached from the order confirm screen, checking that the freight follows
 * the chosen address. It first sets the default send way and freight. It then adds an address
 * through the edit screen's checks and a three-level region popup, edits it, picks it back into
 * the confirm screen and deletes it so the store ends as it began. Each screen is started for a
 * result and built by hand from the recorded intent. Its result is handed back with receiveResult,
 * because Robolectric does not deliver it between separately built activities. Helpers build the
 * confirm screen from the cart, tap popup regions and find rows by their text.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShouhuodizhiListActivityTest {

	@Test
	public void anAddressAddedAndEditedIsListedAndTheOneChosenGoesBackToTheConfirmScreenWithItsFreight() {
		AppRun.signIn("reader001", "secret001");
		QuerendingdanActivity order = confirmScreen();
		// the default way (ordinary post) to the default address in zone 1: 6.00
		order.findViewById(R.id.qrdd_pay_send_layout).performClick();
		ShadowActivity.IntentForResult ways = shadowOf(order).getNextStartedActivityForResult();
		// The send-ways screen is built from the intent the confirm screen started for a result,
		// and its own result is passed back to the confirm screen on the next lines.
		PayAndSendActivity send = Robolectric.buildActivity(PayAndSendActivity.class, ways.intent).setup().get();
		// Waits until the send-ways list is both shown and filled before confirming, so the
		// default way is the one chosen.
		AppRun.waitUntil("the send ways", () -> send.findViewById(R.id.pay_send_recycler).isShown()
				&& ((android.support.v7.widget.RecyclerView) send.findViewById(R.id.pay_send_recycler)).getAdapter().getItemCount() > 0);
		send.findViewById(R.id.pay_send_ok_btn).performClick();
		shadowOf(order).receiveResult(ways.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		AppRun.waitUntil("the freight", () -> "¥6.0".equals(text(order, R.id.qrdd_yunfei_tv)));

		// the address list, from the confirm screen
		order.findViewById(R.id.dizhi_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(333, pick.requestCode);
		ShouhuodizhiListActivity addresses = Robolectric.buildActivity(ShouhuodizhiListActivity.class, pick.intent).setup().get();
		ListView list = addresses.findViewById(R.id.edit_dizhi_list);
		AppRun.waitUntil("the addresses", () -> list.getAdapter().getCount() > 0);
		// Kept so that adding must raise the count by exactly one and deleting must bring it back
		// to this value.
		int before = list.getAdapter().getCount();

		// add one: the screen's own checks first, then the region from the popup
		addresses.findViewById(R.id.dizhi_list_add_layout).performClick();
		EditShouhuodizhiActivity edit = Robolectric.buildActivity(EditShouhuodizhiActivity.class,
				AppRun.nextStarted(addresses)).setup().get();
		// The checks run in a fixed order: name first, then phone (a 7-digit number is refused and
		// an 11-digit one passes), then region.
		edit.findViewById(R.id.edit_dizhi_save_btn).performClick();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.edit_dizhi_name_et)).setText("王五");
		((EditText) edit.findViewById(R.id.edit_dizhi_phone_et)).setText("1390000");
		edit.findViewById(R.id.edit_dizhi_save_btn).performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.edit_dizhi_phone_et)).setText("13900000009");
		edit.findViewById(R.id.edit_dizhi_save_btn).performClick();
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.edit_dizhi_p_c_a_layout).performClick();
		// Province, city and district are chosen in turn; each choose waits until the popup lists
		// the next level.
		choose("新疆维吾尔自治区");
		choose("乌鲁木齐市");
		choose("天山区");
		// The region label joins the three names with spaces, while the list row shows them run
		// together with the street appended.
		assertEquals("新疆维吾尔自治区 乌鲁木齐市 天山区", text(edit, R.id.edit_dizhi_p_c_a_tv));
		((EditText) edit.findViewById(R.id.edit_dizhi_address_et)).setText("人民路9号");
		((EditText) edit.findViewById(R.id.edit_dizhi_youbian_et)).setText("830000");
		edit.findViewById(R.id.edit_dizhi_save_btn).performClick();
		// A successful save finishes the edit screen, so its finishing state is polled before the
		// toast is read.
		AppRun.waitUntil("saved", edit::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		AppRun.waitUntil("the list again", () -> list.getAdapter().getCount() == before + 1);
		int mine = find(list, "新疆维吾尔自治区乌鲁木齐市天山区人民路9号");

		// edit it: the list shows the change
		row(list, mine).findViewById(R.id.item_edit_dizhi_edit_layout).performClick();
		EditShouhuodizhiActivity change = Robolectric.buildActivity(EditShouhuodizhiActivity.class,
				AppRun.nextStarted(addresses)).setup().get();
		// The edit screen opens filled with the row's saved values.
		assertEquals("王五", text(change, R.id.edit_dizhi_name_et));
		((EditText) change.findViewById(R.id.edit_dizhi_address_et)).setText("人民路10号");
		change.findViewById(R.id.edit_dizhi_save_btn).performClick();
		AppRun.waitUntil("saved", change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		AppRun.waitUntil("the list again", () -> find(list, "新疆维吾尔自治区乌鲁木齐市天山区人民路10号") >= 0);

		// choose it: the confirm screen shows it, with the freight to its zone (18.00)
		int at = find(list, "新疆维吾尔自治区乌鲁木齐市天山区人民路10号");
		// Tapping a row finishes the list and hands the chosen address back as its result.
		list.performItemClick(row(list, at), at, at);
		assertTrue(addresses.isFinishing());
		shadowOf(order).receiveResult(pick.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("新疆维吾尔自治区乌鲁木齐市天山区人民路10号", text(order, R.id.qrdd_address_tv));
		assertEquals("王五 13900000009", text(order, R.id.qrdd_user_phone_tv));
		AppRun.waitUntil("the freight", () -> "¥18.0".equals(text(order, R.id.qrdd_yunfei_tv)));
		// 77.80 is 2 x 29.90 = 59.80 for the goods plus the 18.00 freight to this address.
		assertEquals("商品金额：¥77.80", text(order, R.id.qrdd_shifukuan_tv));

		// delete it, once confirmed (and so leave the store as it was)
		ShouhuodizhiListActivity again = Robolectric.buildActivity(ShouhuodizhiListActivity.class, pick.intent).setup().get();
		ListView list2 = again.findViewById(R.id.edit_dizhi_list);
		AppRun.waitUntil("the addresses", () -> list2.getAdapter().getCount() == before + 1);
		row(list2, find(list2, "新疆维吾尔自治区乌鲁木齐市天山区人民路10号")).findViewById(R.id.item_edit_dizhi_del_layout).performClick();
		// left_btn on the latest dialog confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, list2.getAdapter().getCount());
	}

	/** The confirm screen for one line of the cart (2 x 29.90), as the cart opens it. */
	static QuerendingdanActivity confirmScreen() {
		Application app = RuntimeEnvironment.getApplication();
		GouwucheActivity cart = Robolectric.buildActivity(GouwucheActivity.class,
				new Intent(app, GouwucheActivity.class)).setup().get();
		ListView lines = cart.findViewById(R.id.gouwuche_listview);
		// The cart's static isRefresh flag drops once its lines have loaded.
		AppRun.waitUntil("the cart", () -> !GouwucheActivity.isRefresh);
		// Selects every row titled with the book name by tapping its image; if no row matches,
		// nothing is selected.
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			View v = lines.getAdapter().getView(i, null, lines);
			if ("星空漫游指南".equals(((TextView) v.findViewById(R.id.item_gwc_name)).getText().toString())) {
				v.findViewById(R.id.item_gwc_img).performClick();
			}
		}
		cart.findViewById(R.id.jiesuan_layout).performClick();
		QuerendingdanActivity order = Robolectric.buildActivity(QuerendingdanActivity.class,
				AppRun.nextStarted(cart)).setup().get();
		// The confirm screen is returned only after its default address has loaded.
		AppRun.waitUntil("the address", () -> text(order, R.id.qrdd_address_tv).length() > 0);
		return order;
	}

	/** Taps the region named name in the region popup, once it lists it. */
	private static void choose(String name) {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.waitUntil("the regions", () -> shadowOf(app).getLatestPopupWindow() != null);
		ListView regions = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_floor_listview);
		// A one-element array lets the lambda below store the found index, since a lambda can only
		// capture effectively final locals.
		int[] at = {-1};
		// Each poll repeats the search and records the position; the wait ends once it is 0 or
		// above.
		AppRun.waitUntil(name, () -> (at[0] = find(regions, name, R.id.item_floor_pop_tv)) >= 0);
		regions.performItemClick(row(regions, at[0]), at[0], at[0]);
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static int find(ListView list, String address) {
		return find(list, address, R.id.edit_dizhi_address_tv);
	}

	/**
	 * Returns the first position whose TextView with the given id shows exactly text, or -1 when
	 * none does.
	 */
	private static int find(AdapterView<?> list, String text, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) v.findViewById(id)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
