/*
 * Drives the invoice-header flow end to end under Robolectric. It starts at the order confirm
 * screen from ShouhuodizhiListActivityTest.confirmScreen, goes into EditInvoiceActivity, out to
 * the add-header screens and back, and checks the lists, toasts and the result handed back.
 * Robolectric does not launch started activities by itself, so each next screen is built by hand
 * from the intent the previous one started. AppRun.waitUntil polls until each asynchronous load or
 * answer lands. The row helper waits for a RecyclerView to bind a position before returning its
 * view, and name reads a header's name through it.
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
import android.widget.EditText;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.FapiaoListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditInvoiceActivityTest {

	@Test
	public void aHeaderAddedIsListedAndTheOneChosenGoesBackToTheConfirmScreenEvenAfterADeleteAboveIt() {
		AppRun.signIn("reader001", "secret001");
		QuerendingdanActivity order = ShouhuodizhiListActivityTest.confirmScreen();
		order.findViewById(R.id.qrdd_fapiao_layout).performClick();
		// The invoice screen is started for a result; receiveResult at the end hands the reply
		// back through this same recorded intent, so the confirm screen can match it to its
		// request.
		ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(1230, pick.requestCode);
		// The controller is kept, not just the activity, so the screen can later be paused and
		// resumed to make it fetch its headers again.
		ActivityController<EditInvoiceActivity> c = Robolectric.buildActivity(EditInvoiceActivity.class, pick.intent).setup();
		EditInvoiceActivity invoice = c.get();
		RecyclerView types = invoice.findViewById(R.id.edit_invoice_recycler1);
		RecyclerView normal = invoice.findViewById(R.id.edit_invoice_recycler2);
		// Once the normal list has rows, billList.do has answered, so lastCall can check that this
		// request went over HTTPS.
		AppRun.waitUntil("the headers", () -> normal.getAdapter().getItemCount() > 0);
		assertTrue(AppRun.lastCall("/app/business/billList.do").https);
		// "无需发票" is chosen at first: none of the sections shows
		assertFalse(invoice.findViewById(R.id.edit_invoice_putong_layout).isShown());
		assertFalse(invoice.findViewById(R.id.type_3_layout).isShown());

		// the fixed-amount invoice shows its sample
		row(types, 4).performClick();
		invoice.findViewById(R.id.type_3_layout).performClick();
		// The sample screen is built from the started intent, and its title bar text proves that
		// this screen was the one opened.
		Intent sample = AppRun.nextStarted(invoice);
		assertEquals("发票样张", ShouhuodizhiListActivityTest.text(
				Robolectric.buildActivity(FapiaoYangzhangActivity.class, sample).setup().get(), R.id.top_bar_tv2));

		// a normal invoice: add a company header (its own check first); back here it is listed
		row(types, 2).performClick();
		// Choosing type row 2 reveals the normal-header section that the next steps use.
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.edit_invoice_putong_layout).getVisibility());
		// A new header is appended at the end, so its position is the old count: with 3 headers
		// before, it lands at index 3 and the list grows to 4.
		int before = normal.getAdapter().getItemCount();
		invoice.findViewById(R.id.edit_invoice_new_btn).performClick();
		EditNewFapiaoActivity add = Robolectric.buildActivity(EditNewFapiaoActivity.class, AppRun.nextStarted(invoice)).setup().get();
		// Picking the company kind here is what makes the listed row's type label read "公司"
		// further down.
		add.findViewById(R.id.edit_new_fapiao_putong_danwei_layout).performClick();
		// With the header field still empty, the add screen must refuse with a toast and stay
		// open.
		add.findViewById(R.id.edit_new_fapiao_btn).performClick();
		assertEquals("请输入新发票抬头", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_new_putong_danwei_et)).setText("示例测试单位");
		add.findViewById(R.id.edit_new_fapiao_btn).performClick();
		// The add screen finishes only after the server has accepted the header, so the success
		// toast is read after this wait.
		AppRun.waitUntil("added", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the invoice screen makes it reload its list; without this the new
		// header would never appear and the wait would time out.
		c.pause().resume();
		AppRun.waitUntil("the headers again", () -> normal.getAdapter().getItemCount() == before + 1);
		assertEquals("示例测试单位", name(normal, before));
		assertEquals("公司", ((TextView) row(normal, before)
				.findViewById(R.id.item_edit_invoice_type_tv)).getText().toString());

		// choose it, then delete the header above it: the choice does not slide onto another one
		row(normal, before).findViewById(R.id.item_edit_invoice_img).performClick();
		// Row 0 sits above the chosen header; the dialog's left button confirms the delete.
		row(normal, 0).findViewById(R.id.item_edit_invoice_del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The list shrinks back to before, so the chosen header has moved from index before to
		// before - 1.
		assertEquals(before, normal.getAdapter().getItemCount());
		assertTrue(AppRun.lastCall("/app/business/delBill.do").https);
		// No header counts as chosen after the delete, so OK is refused with a toast and the
		// screen stays open: the choice was dropped, not moved onto the header that took over its
		// index.
		invoice.findViewById(R.id.edit_invoice_ok_btn).performClick();
		assertEquals("请选择发票信息", ShadowToast.getTextOfLatestToast());
		assertFalse(invoice.isFinishing());

		// choose it again: it goes back to the confirm screen
		row(normal, before - 1).findViewById(R.id.item_edit_invoice_img).performClick();
		invoice.findViewById(R.id.edit_invoice_ok_btn).performClick();
		assertTrue(invoice.isFinishing());
		Intent chosen = shadowOf(invoice).getResultIntent();
		assertEquals("1", chosen.getStringExtra("resultCode"));
		assertEquals("示例测试单位", ((FapiaoListBean) chosen.getSerializableExtra("resultBean")).getHeadName());
		// receiveResult delivers the reply with the invoice screen's own result code, as the
		// system would; the confirm screen's invoice label then shows the chosen state.
		shadowOf(order).receiveResult(pick.intent, shadowOf(invoice).getResultCode(), chosen);
		assertEquals("已选", ShouhuodizhiListActivityTest.text(order, R.id.qrdd_fapiao_tv));
	}

	@Test
	public void anElectronicHeaderNeedsACompanysTaxpayerNumberAndAMobile() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader001", "secret001");
		// The add screen is opened directly with type "4", without going through the invoice
		// screen.
		Intent i = new Intent(app, EditNewDZFapiaoActivity.class).putExtra("type", "4");
		EditNewDZFapiaoActivity add = Robolectric.buildActivity(EditNewDZFapiaoActivity.class, i).setup().get();
		// Validation runs in order: the header first, then the taxpayer number while the company
		// kind is selected, then the mobile.
		add.findViewById(R.id.edit_new_dzfapiao_btn).performClick();
		assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_new_dzfapiao_et_1)).setText("示例个人抬头");
		add.findViewById(R.id.edit_new_dzfapiao_btn).performClick();
		assertEquals("请填写纳税人识别号", ShadowToast.getTextOfLatestToast());
		// a person needs no taxpayer number, but a mobile
		add.findViewById(R.id.edit_new_fapiao_dz_geren_layout).performClick();
		add.findViewById(R.id.edit_new_dzfapiao_btn).performClick();
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_new_dzfapiao_et_3)).setText("13900000008");
		add.findViewById(R.id.edit_new_dzfapiao_btn).performClick();
		AppRun.waitUntil("added", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// listed among the electronic headers, as a person's; deleted there again
		EditInvoiceActivity invoice = Robolectric.buildActivity(EditInvoiceActivity.class,
				new Intent(app, EditInvoiceActivity.class)).setup().get();
		RecyclerView types = invoice.findViewById(R.id.edit_invoice_recycler1);
		RecyclerView electronic = invoice.findViewById(R.id.edit_invoice_recycler4);
		AppRun.waitUntil("the headers", () -> electronic.getAdapter().getItemCount() > 0);
		// Type row 1 selects the electronic section before its rows are read.
		row(types, 1).performClick();
		int n = electronic.getAdapter().getItemCount();
		// The new header is taken to be the last row, as added headers are appended at the end.
		View row = row(electronic, n - 1);
		assertEquals("示例个人抬头", ((TextView) row.findViewById(R.id.item_edit_invoice_dz_tt_tv)).getText().toString());
		assertEquals("13900000008", ((TextView) row.findViewById(R.id.item_edit_invoice_dz_phone_tv)).getText().toString());
		row.findViewById(R.id.item_edit_invoice_dz_del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		AppRun.waitUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n - 1, electronic.getAdapter().getItemCount());
	}

	/** The row's view once the list has laid it out. */
	private static View row(RecyclerView list, int i) {
		// findViewHolderForAdapterPosition returns null until layout has bound that position, so
		// the lookup is polled; it is repeated after the wait to get the now-bound holder.
		AppRun.waitUntil("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	private static String name(RecyclerView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.item_edit_invoice_name_tv)).getText().toString();
	}
}
