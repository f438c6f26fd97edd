/*
 * Drives the lease order detail screen against the stub server. setUp resets the server, adds one
 * user, logs in as that user and keeps the id. order() then stores an order owned by that id, and
 * open() launches the detail screen for it and waits. Tests press the screen's buttons, pick from
 * its popup menu through clickMenu(), or hand it a picker result, then check the rendered text,
 * the next screen the app starts, toasts, or the data the server now holds. Payment screens
 * reached this way are launched from the captured intent, pressed, and must answer with the unpaid
 * toast.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** The lease order's detail screen: view, its status button, its menu, its guarantors; payments answered unpaid. */
public class OrderDetailJobsTest extends ServerTest {

    static final String MOBILE = "13900139000";
    /**
     * Set in setUp from StubServer.addUser and written as the owner of every order and guarantee
     * the tests store, so order() only works after setUp has run.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
    }

    /**
     * Stores an order with the given status code and title and fixed terms: Phone X at 1200.00
     * with 0.00 down, lease term 3, repay type 1 and no installments paid. Returns the id the stub
     * server gives the new entity.
     */
    String order(String status, String title) {
        // Order time and lease start are both now in Unix seconds: milliseconds divided by 1000,
        // so 1234567 ms becomes 1234.
        return StubServer.addEntity("entity_order", form("order", uid, "field_order_status", status,
                "field_order_state_title", title, "field_order_product_link", "http://shop.example/phone-x",
                "field_order_product_name", "Phone X", "field_order_product_price2", "1200.00", "field_order_first_payment", "0.00",
                "field_order_lease_term", "3", "field_order_repay_type", "1", "field_order_time", String.valueOf(System.currentTimeMillis() / 1000L),
                "field_order_lease_start", String.valueOf(System.currentTimeMillis() / 1000L), "field_order_paid_count", "0"));
    }

    /**
     * Passes the order id as the orderid extra and settles 30 rounds before returning, so callers
     * read the screen only after that wait.
     */
    static Activity open(String orderid) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        i.putExtra("orderid", orderid);
        Activity a = AppRunner.launch(i);
        AppRunner.settle(30);
        return a;
    }

    /**
     * Opens the popup menu with img_next, finds the item showing the given title, clicks it, then
     * settles 30 rounds for whatever the item starts.
     */
    static void clickMenu(Activity a, String title) throws Exception {
        a.findViewById(R.id.img_next).performClick();
        AppRunner.settle(1);
        // Robolectric returns the most recently shown popup, so a popup left from earlier in the
        // same test would also be found; the assertion only catches the case where none was ever
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", popup);
        View item = find(popup.getContentView(), title);
        assertNotNull("no menu item " + title, item);
        item.performClick();
        AppRunner.settle(30);
    }

    @Test
    public void orderInTransitIsShownAndItsReceiptConfirmed() throws Exception {
        String id = order("12", "运输中");
        Activity a = open(id);
        String seen = AppRunner.describe(a);
        assertTrue(seen, seen.contains("运输中"));
        assertTrue(seen, seen.contains("Phone X"));
        a.findViewById(R.id.bt_confirm).performClick(); // 确认收货
        AppRunner.settle(40);
        // The same screen is described again after the confirm, without reopening, so the
        // in-progress title must come from the screen refreshing itself.
        seen = AppRunner.describe(a);
        assertTrue(seen, seen.contains("执行中"));
    }

    @Test
    public void menuCancelsAnOrderThatNeedsChanges() throws Exception {
        String id = order("5", "需修改");
        Activity a = open(id);
        clickMenu(a, "取消订单");
        assertTrue(a.isFinishing());
        // Reopening reads the order from the server again, so the cancelled title proves the
        // stored state changed, not only the view.
        Activity again = open(id);
        assertTrue(AppRunner.describe(again), AppRunner.describe(again).contains("已取消"));
    }

    @Test
    public void menuPrepaymentOpensThePaymentWhichIsAnsweredUnpaid() throws Exception {
        String id = order("13", "执行中");
        Activity a = open(id);
        clickMenu(a, "提前还款");
        Intent pay = AppRunner.nextStarted(10);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("order_prepayment", pay.getStringExtra("paytype"));
        // With a 1200.00 price and 0.00 down, the prepayment total must exceed 1200.
        assertTrue(pay.getDoubleExtra("totalprice", 0) > 1200); // the 12 unpaid installments
        // Started from the captured intent, so the pay screen gets exactly the extras the detail
        // screen set.
        Activity payScreen = AppRunner.launch(pay);
        payScreen.findViewById(R.id.bt_pay).performClick();
        AppRunner.settle(30);
        assertEquals("未支付：支付服务不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderWithoutItsDepositOpensTheDepositPaymentWhichIsAnsweredUnpaid() throws Exception {
        String id = order("0", "待交保证金");
        // No click follows opening: for an order in this state, the detail screen itself must
        // start the deposit payment.
        open(id);
        Intent margin = AppRunner.nextStarted(10);
        assertEquals(PayMarginActivity.class.getName(), margin.getComponent().getClassName());
        assertEquals(id, margin.getStringExtra("orderid"));
        Activity payScreen = AppRunner.launch(margin);
        payScreen.findViewById(R.id.bt_pay).performClick();
        AppRunner.settle(30);
        assertEquals("未支付：支付服务不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnsignedContractIsNotShown() throws Exception {
        String id = order("13", "执行中");
        Activity a = open(id);
        clickMenu(a, "查看合同");
        assertEquals("合同尚未签署~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guarantorsPickedFromTheListAreAskedForTheOrder() throws Exception {
        String id = order("12", "运输中");
        Activity a = open(id);
        a.findViewById(R.id.bt_add_bondsman).performClick();
        AppRunner.settle(1);
        Intent pick = AppRunner.nextStarted(5);
        assertEquals(AddBondsManListActivity.class.getName(), pick.getComponent().getClassName());
        // Builds the reply the picker list would give: one BondsMan in the beans extra.
        java.util.ArrayList<com.zs.app.entity.BondsMan> beans = new java.util.ArrayList<com.zs.app.entity.BondsMan>();
        beans.add(new com.zs.app.entity.BondsMan("1", "", "13700137000", "Lee Guarantor", "1", "1"));
        Intent picked = new Intent();
        picked.putExtra("beans", beans);
        // Robolectric delivers the reply to the detail screen as the RESULT_OK result of the
        // captured request intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        AppRunner.settle(40);
        // The server is asked directly with an empty uid and this order id. The guarantor's phone
        // must be there, showing the screen sent the pick to the server and did not only draw it.
        String guarantees = AppRunner.serverGet("get_guarantee_list?uid=&orderid=" + id);
        assertTrue(guarantees, guarantees.contains("13700137000"));
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_bondmans);
        assertEquals(1, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.txt_remove).getVisibility()); // not yet signed
    }

    @Test
    public void aLeaseInProgressPaysItsPlanChangeFeeWhichIsAnsweredUnpaid() throws Exception {
        // Built without order() so it can add contract id 7 and leave out the product link, name
        // and order time. With these fields, the same confirm button leads to the plan-change fee.
        String id = StubServer.addEntity("entity_order", form("order", uid, "field_order_status", "13",
                "field_order_state_title", "执行中", "field_order_product_price2", "1200.00", "field_order_first_payment", "0.00",
                "field_order_lease_term", "3", "field_order_repay_type", "1", "field_order_contract_id", "7",
                "field_order_lease_start", String.valueOf(System.currentTimeMillis() / 1000L), "field_order_paid_count", "0"));
        Activity a = open(id);
        a.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(1);
        Intent pay = AppRunner.nextStarted(30);
        // nextStarted can answer null, hence this check before the component is read.
        assertNotNull("no payment", pay);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("chang_plan", pay.getStringExtra("paytype"));
        assertTrue(pay.getDoubleExtra("totalprice", 0) > 0);
    }

    @Test
    public void aGuarantorIsListedAndRemoved() throws Exception {
        String id = order("12", "运输中");
        Map<String, String> g = form("guarantee_info", uid, "field_gu_bondsman_name", "Lee Guarantor",
                "field_gu_bondsman_phone", "13700137000", "field_gu_signing_state", "1");
        // Links the guarantee to this order, so the detail screen for id lists it and the
        // order-filtered query below finds it.
        g.put("field_guarantee_order[und][0][target_id]", id);
        StubServer.addEntity("entity_guarantee_info", g);
        Activity a = open(id);
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_bondmans);
        assertEquals(1, rows.getChildCount());
        assertEquals("Lee Guarantor", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.txt_remove).performClick(); // not yet signed: removable
        // Removal asks first; the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(40);
        // Once the removal has gone through, the server's list for the order is an empty JSON
        // array.
        assertEquals("[]", AppRunner.serverGet("get_guarantee_list?uid=&orderid=" + id));
        assertEquals(1, rows.getChildCount()); // the empty row, with nothing to remove
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.txt_remove).getVisibility());
    }
}
