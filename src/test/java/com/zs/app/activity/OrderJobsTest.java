/*
 * Tests the order screens against the stub server and sets up data in two ways. One is the app's
 * own Retrofit client ApiUtil.userApi, whose callbacks into() and await() turn into a blocking
 * wait; the other adds entities straight to StubServer. Tests then drive a screen by typing,
 * clicking and picking dialog items. They check toasts, views, the next intent the app starts, and
 * the order as the server holds it, read back by heldOrder(). setUp leaves the first user logged
 * in with uid kept; guaranteeAskedOfMe logs in as a second user to create an order, then logs back
 * in before returning.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.MapItem;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.view.EzTableView;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.fragment.HomeFragment;
import com.zs.app.utils.ApiUtil;
import com.zs.app.view.TableView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** The order screens: change order, change plan, contract address, guarantee detail, bills, repayments, shipment trail. */
public class OrderJobsTest extends ServerTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StubServer.addUser("13800138000", "secret12", "Pat");
        // Here the uid comes from login's return value. It later owns the added entities and the
        // guarantor's credit profile.
        uid = AppRunner.login("13800138000", "secret12");
    }

    /** Waits for one of the app's own UserApi calls; the reply body. */
    private static String await(final String[] reply) throws InterruptedException {
        // Polls up to 500 single settle rounds until the callback fills the slot. If nothing
        // arrives, the assertion fails the test instead of returning null.
        for (int i = 0; i < 500 && reply[0] == null; i++) AppRunner.settle(1);
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    /**
     * The one-element array lets the anonymous callback hand its result to the caller, since a
     * captured local cannot be reassigned.
     */
    private static Callback<String> into(final String[] reply) {
        return new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                reply[0] = s;
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure also fills the slot, so await stops at once and returns text starting
                // with failed; a caller that parses this as JSON then fails at the parse.
                reply[0] = "failed " + error;
            }
        };
    }

    /** An order of the logged-in user, made through the app's own client as the application screen does; its id. */
    private static String createOrder(String price, String prepay, String term) throws Exception {
        String[] reply = new String[1];
        // Sends the token and cookie of whoever is logged in at that moment, so the order belongs
        // to that user.
        ApiUtil.userApi.createOrder("https://item.m.jd.com/1.html", price, prepay, term, "0", "Pat", "13800138000",
                "Beijing", "1 Main St", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), into(reply));
        // The reply must be a JSON object with an orderid string; otherwise getString throws and
        // the test fails.
        return new JSONObject(await(reply)).getString("orderid");
    }

    private static Map<String, Object> heldOrder(String orderid) throws Exception {
        // Reads the order as the server holds it: the first object of the returned array, as a
        // map. An empty list makes get(0) throw.
        return EzParseJson2Map.paresJsonFromArray(AppRunner.serverGet("get_order_list?orderid=" + orderid)).get(0).getMap();
    }

    /**
     * Requires a four-digit year, two-digit month and day, then hours, minutes and seconds, joined
     * by dashes, one space and colons; a value without the time of day does not match.
     */
    static final String DATE = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

    /** The rows of a repayment table as shown, one "date amount" a line. */
    private static String rows(TableView table) {
        // Each child of the table, header included, gives one line of its first two cells, so a
        // header and 6 months yield 7 lines. This lets the tables of two screens be compared as
        // strings.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            out.append(((TextView) row.getChildAt(0)).getText()).append(' ').append(((TextView) row.getChildAt(1)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void pick(String item) {
        // Takes the most recent dialog, so it must be called right after the click that shows the
        // choice list. The item is found by its text.
        Dialog menu = ShadowDialog.getLatestDialog();
        View v = find(menu.getWindow().getDecorView(), item);
        assertNotNull("no menu item " + item, v);
        v.performClick();
    }

    @Test
    public void changingAnOrderStoresTheNewPriceAndFirstPayment() throws Exception {
        String orderid = createOrder("5000", "1000", "1");
        // The field is static, so setting it here gives this screen 8000 whatever an earlier test
        // left in it.
        HomeFragment.field_credit_available = "8000"; // the credit the home tab loaded
        Activity change = AppRunner.launch(new Intent(app(), ChangeOrderActivity.class).putExtra("orderid", orderid)
                .putExtra("link", "https://item.m.jd.com/1.html").putExtra("field_order_leasehold_cost", "240.00")
                .putExtra("field_order_first_payment", "1000").putExtra("field_order_product_price2", "5000"));
        type(change, R.id.et_price, "6000");
        type(change, R.id.et_initial_payment, "1500");
        // The hiring cost follows the typed fields: 6000 minus 1500 gives 4500.00, not the 240.00
        // passed in.
        assertEquals("4500.00 元", text(change, R.id.txt_hiring_costs));
        change.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(30);
        assertEquals("修改完成", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        Map<String, Object> held = heldOrder(orderid);
        // Both amounts are stored with two decimals, so 6000 typed is held as 6000.00.
        assertEquals("6000.00", held.get("field_order_product_price2"));
        assertEquals("1500.00", held.get("field_order_first_payment"));
    }

    @Test
    public void amountsTypedFromADecimalPointKeepTheScreenWorking() throws Exception {
        HomeFragment.field_credit_available = "8000";
        Activity change = AppRunner.launch(new Intent(app(), ChangeOrderActivity.class).putExtra("orderid", "1")
                .putExtra("field_order_leasehold_cost", "4000.00").putExtra("field_order_first_payment", "1000")
                .putExtra("field_order_product_price2", "5000"));
        // A lone decimal point in each field must not break the screen. The later full amounts
        // still give 6000 minus 1500, 4500.00, replacing the 4000.00 passed in.
        type(change, R.id.et_price, ".");
        type(change, R.id.et_initial_payment, ".");
        type(change, R.id.et_price, "6000");
        type(change, R.id.et_initial_payment, "1500");
        assertEquals("4500.00 元", text(change, R.id.txt_hiring_costs));
    }

    @Test
    public void pastingAnEmptyClipboardSaysSo() throws Exception {
        // Launched with only an order id; the paste control reports an empty clipboard by toast.
        Activity change = AppRunner.launch(new Intent(app(), ChangeOrderActivity.class).putExtra("orderid", "1"));
        change.findViewById(R.id.txt_paste).performClick();
        assertEquals("剪切板中无内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingThePlanPreviewsTheScheduleAndOpensTheAgreement() throws Exception {
        String orderid = createOrder("5000", "1000", "3");
        String[] reply = new String[1];
        // Asks for the main contract through the app's client first. The order's contract id is
        // read from the server only after this call has answered.
        ApiUtil.userApi.getContractInfo("main", orderid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), into(reply));
        await(reply);
        String contract = (String) heldOrder(orderid).get("field_order_contract_id");
        // The principle of 4000 equals the 5000 price less 1000 down and is what txt_price shows;
        // the fee of 40 is passed in as is.
        Activity plan = AppRunner.launch(new Intent(app(), ChangePlanActivity.class).putExtra("id", contract)
                .putExtra("principle", "4000").putExtra("fee", "40").putExtra("orderid", orderid));
        assertEquals("4000元", text(plan, R.id.txt_price));
        plan.findViewById(R.id.txt_qixian).performClick();
        // The term is picked before the strategy, each from the newest dialog, with a short settle
        // in between.
        pick("6期");
        AppRunner.settle(2);
        plan.findViewById(R.id.txt_celue).performClick();
        pick("等额本息");
        AppRunner.settle(30);
        assertEquals(1 + 6, ((TableView) plan.findViewById(R.id.table)).getChildCount()); // header + 6 months
        plan.findViewById(R.id.bt_pay).performClick();
        Intent sign = AppRunner.nextStarted(50);
        assertNotNull("no agreement opened", sign);
        assertEquals(WebViewActivity.class.getName(), sign.getComponent().getClassName());
        // The agreement screen gets the contract text in its data extra.
        assertTrue(sign.getStringExtra("data").contains("Lease contract"));
        // Opening the agreement has changed the stored term from the 3 given at creation to 1.
        assertEquals("1", heldOrder(orderid).get("field_order_lease_term"));
    }

    @Test
    public void signingBeforeTheTermAndStrategyAreChosenIsRefused() throws Exception {
        String orderid = createOrder("5000", "1000", "3");
        // The stored term is kept so the test can show that refused signings leave it unchanged.
        Object term = heldOrder(orderid).get("field_order_lease_term");
        // Unlike the previous test, the id extra here is the order id rather than a contract id.
        Activity plan = AppRunner.launch(new Intent(app(), ChangePlanActivity.class).putExtra("id", orderid)
                .putExtra("principle", "4000").putExtra("fee", "40").putExtra("orderid", orderid));
        plan.findViewById(R.id.bt_pay).performClick();
        assertEquals("请选择还款期限和还款策略", ShadowToast.getTextOfLatestToast());
        AppRunner.settle(1);
        plan.findViewById(R.id.txt_qixian).performClick();
        pick("6期");
        AppRunner.settle(30);
        plan.findViewById(R.id.bt_pay).performClick(); // the strategy is still open
        AppRunner.settle(30);
        assertEquals("请选择还款期限和还款策略", ShadowToast.getTextOfLatestToast());
        // With only the term chosen, nothing is started and the stored term stays as it was.
        assertEquals(null, AppRunner.nextStarted(1));
        assertEquals(term, heldOrder(orderid).get("field_order_lease_term"));
    }

    @Test
    public void theContractAddressIsSavedAndTheLeaseContractOpens() throws Exception {
        String orderid = createOrder("5000", "1000", "3");
        Activity contacts = AppRunner.launch(new Intent(app(), AddContactsActivity.class).putExtra("orderid", orderid)
                .putExtra("field_order_contacts_province", "Beijing Chaoyang").putExtra("field_order_contacts_address", "1 Main St"));
        // Name and mobile are not passed as extras, yet they must show the logged-in user's.
        assertEquals("Pat", text(contacts, R.id.txt_contacts_name));
        assertEquals("13800138000", text(contacts, R.id.txt_contacts_mobile));
        // The typed address replaces the one passed in; the province extra is stored unchanged.
        type(contacts, R.id.txt_contacts_address, "2 Side St");
        contacts.findViewById(R.id.bt_next).performClick();
        Intent sign = AppRunner.nextStarted(50);
        assertNotNull("no contract opened", sign);
        assertEquals(WebViewActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("main", sign.getStringExtra("type"));
        assertTrue(sign.getStringExtra("data").contains("Lease contract"));
        Map<String, Object> held = heldOrder(orderid);
        assertEquals("Beijing Chaoyang", held.get("field_order_contacts_province"));
        assertEquals("2 Side St", held.get("field_order_contacts_address"));
    }

    @Test
    public void anEmptyContractAddressIsRefused() throws Exception {
        Activity contacts = AppRunner.launch(new Intent(app(), AddContactsActivity.class).putExtra("orderid", "1")
                .putExtra("field_order_contacts_province", "Beijing").putExtra("field_order_contacts_address", "x"));
        // Clearing the detail address alone is enough for the refusal toast.
        type(contacts, R.id.txt_contacts_address, "");
        contacts.findViewById(R.id.bt_next).performClick();
        assertEquals("详细地址不能为空哦~", ShadowToast.getTextOfLatestToast());
    }

    /** Another user's order with this user asked to guarantee it; the guarantee row as its list gives it. */
    private MapItem guaranteeAskedOfMe(String creditResult) throws Exception {
        // Delegates with the blacklist flag set to 0.
        return guaranteeAskedOfMe(creditResult, "0");
    }

    private MapItem guaranteeAskedOfMe(String creditResult, String blacklisted) throws Exception {
        // Order matters here. The order and its guarantee request are made while the second user
        // is logged in, so they belong to that user. The credit profile is added for this test's
        // uid. This user's guarantee list is read only after logging back in.
        StubServer.addUser("13700137000", "secret12", "Lee");
        AppRunner.login("13700137000", "secret12");
        String orderid = createOrder("5000", "1000", "1");
        String[] reply = new String[1];
        // The guarantor list names the first user's mobile, so the request is addressed to that
        // user.
        ApiUtil.userApi.addGurantee(orderid, "[{\"mobile\":\"13800138000\",\"name\":\"Pat\",\"zm\":\"1\",\"xl\":\"1\"}]",
                EzAuthHelper.getToken(), EzAuthHelper.getCookie(), into(reply));
        await(reply);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("type", "credit_level_profile");
        form.put("uid", uid);
        form.put("field_credit_result[und][0][value]", creditResult);
        // A null flag leaves the field out of the profile instead of sending an empty value.
        if (blacklisted != null) form.put("field_isblack[und][0][value]", blacklisted);
        StubServer.addEntity("entity_profile2", form);
        AppRunner.login("13800138000", "secret12");
        // Takes the first row; after the reset in setUp, the request made here is the only
        // guarantee.
        return EzParseJson2Map.paresJsonFromArray(AppRunner.serverGet("get_guarantee_list?uid=" + uid)).get(0);
    }

    @Test
    public void aGuaranteeRequestShowsItsOrderAndLeadsToSigning() throws Exception {
        MapItem cell = guaranteeAskedOfMe("1");
        Activity detail = AppRunner.launch(new Intent(app(), DanBaoDetailActivity.class).putExtra("cell", cell));
        AppRunner.settle(30);
        assertEquals("Lee", text(detail, R.id.txt_user_name));
        // The price comes from the 5000 passed to createOrder.
        assertEquals("5000.00 元", text(detail, R.id.txt_commodity_price));
        assertEquals("6期", text(detail, R.id.txt_qixian));
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_bondmans)).getChildCount());
        assertEquals(1 + 6, ((TableView) detail.findViewById(R.id.table)).getChildCount());
        detail.findViewById(R.id.bt_confirm).performClick();
        Intent next = AppRunner.nextStarted(50);
        assertNotNull("signing opened nothing", next);
        // Signing goes on through the address screen in danbao mode, carrying the guarantee id
        // from the list row.
        assertEquals(AddContactsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("danbao", next.getStringExtra("type"));
        assertEquals(cell.getMap().get("field_guarantee_id"), next.getStringExtra("field_guarantee_id"));
    }

    @Test
    public void aGuarantorWithoutCreditIsAskedToApply() throws Exception {
        MapItem cell = guaranteeAskedOfMe("0");
        Activity detail = AppRunner.launch(new Intent(app(), DanBaoDetailActivity.class).putExtra("cell", cell));
        AppRunner.settle(20);
        detail.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(30);
        // With credit result 0, the refusal comes as an alert dialog and its text is read from the
        // message view.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shown);
        assertEquals("尚未获得授信，无法担保", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aGuarantorWhoseCreditIsUnderReviewIsToldSo() throws Exception {
        MapItem cell = guaranteeAskedOfMe("2", null); // a profile under review carries no blacklist flag
        Activity detail = AppRunner.launch(new Intent(app(), DanBaoDetailActivity.class).putExtra("cell", cell));
        AppRunner.settle(20);
        detail.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(30);
        // With credit result 2 and no blacklist flag, the answer is a toast instead of a dialog.
        assertEquals("您的授信申请正在审核中，信用审核通过后方可操作担保，请留意系统通知。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overdueInstallmentsAreListed() throws Exception {
        long start = System.currentTimeMillis() / 1000 - 100L * 24 * 3600; // lease began 100 days ago
        Map<String, String> form = new LinkedHashMap<>();
        form.put("type", "order");
        form.put("uid", uid);
        form.put("title", "Phone");
        form.put("field_order_product_price2", "3000");
        form.put("field_order_first_payment", "0");
        form.put("field_order_lease_term", "0");
        form.put("field_order_status", "13");
        form.put("field_order_lease_start", String.valueOf(start));
        // One paid installment is subtracted: 3 due less 1 paid leaves the 2 rows checked below.
        form.put("field_order_paid_count", "1");
        StubServer.addEntity("entity_order", form);
        Activity late = AppRunner.launch(new Intent(app(), LateListActivity.class));
        AppRunner.settle(20);
        // of 3 monthly installments 3 are due, 1 is paid
        assertEquals(2, ((EzTableView) late.findViewById(R.id.recyclerview_info)).getAllData().size());
    }

    @Test
    public void repaymentsAreListed() throws Exception {
        // Two payments belong to this user and a third, added below, to another user; only the
        // first two may be listed.
        for (String amount : new String[]{"1000", "1010"}) {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("type", "ez_pay");
            form.put("uid", uid);
            form.put("biz_type", "order_init_pay");
            form.put("channel", "alipay");
            form.put("amount", amount);
            StubServer.addEntity("entity_ez_pay", form);
        }
        Map<String, String> others = new LinkedHashMap<>();
        others.put("type", "ez_pay");
        // The second user is created inline and owns only this payment.
        others.put("uid", StubServer.addUser("13700137000", "secret12", "Lee"));
        others.put("biz_type", "order_init_pay");
        others.put("amount", "5");
        StubServer.addEntity("entity_ez_pay", others);
        Activity record = AppRunner.launch(new Intent(app(), HuanKuanRecordActivity.class));
        AppRunner.settle(20);
        assertEquals(2, ((EzTableView) record.findViewById(R.id.recyclerview_info)).getAllData().size());
        // The first repayment row on screen must show a full date and time, although no date field
        // was stored with the payment.
        String date = ((TextView) MyListsJobsTest.first(record.getWindow().getDecorView(), com.zs.app.view.ItemMyHuanKuanList.class)
                .findViewById(R.id.txt_pay_date)).getText().toString();
        assertTrue(date, date.matches(DATE));
    }

    @Test
    public void theShipmentTrailShowsNewestFirst() throws Exception {
        // Stored oldest first; the screen must show them in reverse.
        String[][] points = {{"2026-12-01 10:00:00", "Picked up"}, {"2026-12-02 09:00:00", "Delivered"}};
        for (String[] p : points) {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("type", "shipment_trace");
            form.put("field_trace_shipper", "JD");
            form.put("field_trace_code", "JDV001");
            form.put("field_trace_time", p[0]);
            form.put("field_trace_station", p[1]);
            StubServer.addEntity("entity_shipment_trace", form);
        }
        Activity trail = AppRunner.launch(new Intent(app(), LogisticsInfoActivity.class)
                .putExtra("shoppingLink", "https://item.m.jd.com/1.html").putExtra("orderId", "7").putExtra("waybillId", "JDV001"));
        AppRunner.settle(30);
        ListView list = (ListView) trail.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Item 0 is the later point, Delivered.
        assertEquals("Delivered", ((com.zs.app.entity.MessContent.TracesBean) list.getAdapter().getItem(0)).getAcceptStation());
        assertEquals(View.GONE, trail.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void aShipmentWithoutTraceSaysThereIsNone() throws Exception {
        Activity trail = AppRunner.launch(new Intent(app(), LogisticsInfoActivity.class)
                .putExtra("shoppingLink", "https://m.suning.com/1.html").putExtra("orderId", "7").putExtra("waybillId", ""));
        AppRunner.settle(30);
        assertEquals(View.VISIBLE, trail.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void theLeaseApplicationCreatesTheOrderAndOpensIt() throws Exception {
        Map<String, String> addr = new LinkedHashMap<>();
        addr.put("type", "address_info");
        addr.put("uid", uid);
        addr.put("title", "Pat");
        addr.put("field_ai_mobile", "13800138000");
        addr.put("field_ai_area", "北京市朝阳区");
        addr.put("field_ai_address", "1 Main St");
        StubServer.addEntity("entity_node", addr);
        // The amount of 8000 comes in as an extra and the link starts empty, so the link is typed
        // on step 1.
        Activity ask = AppRunner.launch(new Intent(app(), AskForPayMentActivity.class).putExtra("amount", "8000").putExtra("link", ""));
        AppRunner.settle(20);
        type(ask, R.id.et_link, "https://item.m.jd.com/2.html");
        type(ask, R.id.et_price, "3000");
        ask.findViewById(R.id.txt_next).performClick(); // step 1 -> guarantors and terms
        AppRunner.settle(20);
        ask.findViewById(R.id.txt_qixian).performClick();
        pick("6期");
        AppRunner.settle(2);
        ask.findViewById(R.id.txt_celue).performClick();
        pick("等额本息");
        AppRunner.settle(20);
        ask.findViewById(R.id.txt_next).performClick(); // no guarantor: the offer to add one
        AppRunner.settle(5);
        // rl_mask is the offer to add a guarantor; img_close dismisses it.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.rl_mask).getVisibility());
        ask.findViewById(R.id.img_close).performClick(); // go on without
        AppRunner.settle(5);
        // The schedule is captured before submitting, so the detail screen's table can be compared
        // with it line by line.
        String applied = rows((TableView) ask.findViewById(R.id.table));
        assertEquals(applied, 1 + 6, applied.split("\n").length); // header + 6 months
        String leased = text(ask, R.id.txt_price).substring(1) + " 元"; // "¥3000.00"
        ask.findViewById(R.id.txt_next).performClick(); // confirm and submit
        // Submitting must create the order on the server and open its detail screen; this is the
        // longest wait in the file.
        Intent detail = AppRunner.nextStarted(60);
        assertNotNull("no order opened", detail);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        Map<String, Object> held = heldOrder(detail.getStringExtra("orderid"));
        // The typed 3000 is stored as 3000.00 and the term as 1, as in the plan change above.
        assertEquals("3000.00", held.get("field_order_product_price2"));
        assertEquals("1", held.get("field_order_lease_term"));
        assertEquals("https://item.m.jd.com/2.html", held.get("field_order_product_link"));
        Activity shown = AppRunner.launch(detail); // the detail screen shows the table applied for
        AppRunner.settle(30);
        // The detail screen must repeat the leased price and the exact schedule the application
        // showed.
        assertEquals(leased, text(shown, R.id.txt_price));
        assertEquals(applied, rows((TableView) shown.findViewById(R.id.table)));
        assertTrue(text(shown, R.id.txt_date), text(shown, R.id.txt_date).matches(DATE));
    }

    @Test
    public void theLeaseApplicationAsksForTheProductLink() throws Exception {
        Activity ask = AppRunner.launch(new Intent(app(), AskForPayMentActivity.class).putExtra("amount", "8000").putExtra("link", ""));
        // Pressing next at once, with the link extra empty and nothing typed, is refused by toast.
        ask.findViewById(R.id.txt_next).performClick();
        AppRunner.settle(2);
        assertEquals("请填写商品链接", ShadowToast.getTextOfLatestToast());
    }
}
