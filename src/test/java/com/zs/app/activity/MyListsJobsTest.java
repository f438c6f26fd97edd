/*
 * Checks the signed-in user's list screens against rows seeded in StubServer. setUp resets the
 * server, creates one user and logs them in, and keeps the uid so each test can seed entities
 * owned by that user through form(type, owner, field/value pairs). The open helper launches a
 * screen and settles long enough for its list request. The first helper finds a row view by class
 * so its delete or click target can be used. Several tests then confirm a deletion dialog or read
 * the next started Intent.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.view.ItemBankCardList;
import com.zs.app.view.ItemBondsManList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.StubServer;

/** The user's list screens (bank cards, guarantors, guarantees, referrals, deposits, lease records, withdrawals, messages) on the stand-in server's data. */
public class MyListsJobsTest extends ServerTest {

    /**
     * Shared by setUp and the guarantee test, which seeds a guarantee naming this number as the
     * guarantor's phone.
     */
    static final String MOBILE = "13900139000";
    /**
     * Assigned anew in each setUp, because the reset server may hand out different ids per test.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
    }

    /**
     * Settles 20 loop rounds after launch so the list request and its adapter update finish before
     * the caller inspects the screen.
     */
    static Activity open(Class<? extends Activity> cls) throws Exception {
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
        AppRunner.settle(20);
        return a;
    }

    /**
     * Depth-first, pre-order search: the root itself is checked before its children, children are
     * walked in index order, and the first match wins. Returns null when nothing in the tree is of
     * that class, so callers clicking its result fail with a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = first(((ViewGroup) root).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void bankCardsAreListedAndOneIsDeletedFromItsRow() throws Exception {
        StubServer.addEntity("entity_bank_card_info", form("bank_card_info", uid, "field_bank_name", "Test Bank",
                "field_bank_card_num", "6222020000000000001"));
        Activity a = open(MyBankCardActivity.class);
        assertTrue(AppRunner.describe(a), AppRunner.describe(a).contains("6222020000000000001"));
        // The seeded card is the only one, so the first row found is its row.
        ItemBankCardList row = first(a.getWindow().getDecorView(), ItemBankCardList.class);
        row.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion and the reload of the list both go through the server, and 30 rounds let both
        // finish before the number is expected to be gone.
        AppRunner.settle(30);
        assertFalse(AppRunner.describe(a), AppRunner.describe(a).contains("6222020000000000001"));

        a.findViewById(R.id.toolbar_right_txt).performClick(); // 添加
        AppRunner.settle(1); // lets ButterKnife's click debounce re-arm
        Intent add = AppRunner.nextStarted(5);
        assertEquals(AddBankCardActivity.class.getName(), add.getComponent().getClassName());
        // Opening the add screen from this list passes isCredit as "noCredit", and the assertion
        // pins that value.
        assertEquals("noCredit", add.getStringExtra("isCredit"));
    }

    @Test
    public void guarantorsAreListedAndOneIsDeleted() throws Exception {
        StubServer.addEntity("entity_bondsman", form("bondsman", uid, "field_bondsman_name", "Lee Guarantor",
                "field_bondsman_phone", "13700137000"));
        Activity a = open(MyBondsManActivity.class);
        assertTrue(AppRunner.describe(a), AppRunner.describe(a).contains("Lee Guarantor"));
        first(a.getWindow().getDecorView(), ItemBondsManList.class).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(30);
        assertFalse(AppRunner.describe(a), AppRunner.describe(a).contains("Lee Guarantor"));
    }

    @Test
    public void guaranteesShowTheCreditHeaderAndTheGuaranteesForTheUsersPhone() throws Exception {
        // The profile gives a total of 5000, 3000 available and 2000 occupied. The header formats
        // amounts with two decimals, so 5000 is expected as "5000.00元".
        StubServer.addEntity("entity_profile2", form("credit_level_profile", uid, "field_credit_guarantee_amount", "5000",
                "field_credit_guarantee_available", "3000", "field_credit_guarantee_occupy", "2000", "field_credit_result", "1"));
        // The guarantees belong to another user. What links them to Pat is the bondsman phone
        // field: the first names MOBILE and must appear, while the second names a different number
        // and must not.
        String other = StubServer.addUser("13700137000", "secret12", "Lee");
        StubServer.addEntity("entity_guarantee_info", form("guarantee_info", other, "field_gu_bondsman_phone", MOBILE,
                "field_guarantee_amount", "1200", "field_gu_signing_state", "1"));
        StubServer.addEntity("entity_guarantee_info", form("guarantee_info", other, "field_gu_bondsman_phone", "13600136000",
                "field_guarantee_amount", "777", "field_gu_signing_state", "1")); // another number's guarantee
        Activity a = open(MyDanBaoActivity.class);
        String seen = AppRunner.describe(a);
        assertTrue(seen, seen.contains("最大担保额度：5000.00元"));
        assertTrue(seen, seen.contains("3000.00元"));
        // The guarantee amount is expected as stored, without decimals: 1200 appears as "1200元",
        // unlike the header figures.
        assertTrue(seen, seen.contains("1200元"));
        // This is the label expected for signing state "1" as seeded above.
        assertTrue(seen, seen.contains("未签约"));
        assertFalse(seen, seen.contains("777元"));
        // The second list stays hidden while the first tab is selected, so only guarantee rows are
        // on screen.
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview_info2).getVisibility()); // the first tab is the guarantee list
        first(a.getWindow().getDecorView(), com.zs.app.view.ItemMyDanbaoList.class).performClick();
        Intent detail = AppRunner.nextStarted(5);
        assertNotNull("the guarantee opened nothing", detail);
        assertEquals(DanBaoDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void referralsDepositsAndLeaseRecordsShowTheUsersRows() throws Exception {
        // Recommend state "0" is expected to show the "已注册" label.
        StubServer.addEntity("entity_user_recommend_info", form("user_recommend_info", uid, "field_recommend_mobile", "13600136000",
                "field_recommend_user_state", "0"));
        Activity rec = open(MyRecommendActivity.class);
        assertTrue(AppRunner.describe(rec), AppRunner.describe(rec).contains("已注册"));

        Map<String, String> order = form("order", uid, "field_order_product_name", "Phone X", "field_order_product_price2", "2999.00",
                "field_order_state_title", "待审核", "field_order_status", "1", "field_order_cash_pledge", "300.00",
                "field_order_deposit_status", "1");
        // The order id is kept because the deposit list prints it after a "400" prefix: id 12, for
        // example, would appear as "订单号：40012".
        String orderId = StubServer.addEntity("entity_order", order);
        Activity yajin = open(MyYajinActivity.class);
        String seen = AppRunner.describe(yajin);
        assertTrue(seen, seen.contains("保证金：300.00元"));
        assertTrue(seen, seen.contains("订单号：400" + orderId));
        assertTrue(seen, seen.contains("已支付"));
        // The rules button opens the article screen. The settle before nextStarted lets the click
        // be handled.
        yajin.findViewById(R.id.btn_go_next).performClick(); // the deposit rules
        AppRunner.settle(1);
        Intent rules = AppRunner.nextStarted(5);
        assertEquals(ArticleDetailActivity.class.getName(), rules.getComponent().getClassName());

        // The same seeded order must also appear as a lease record, showing its price and state
        // title.
        Activity list = open(OrderListActivity.class);
        seen = AppRunner.describe(list);
        assertTrue(seen, seen.contains("商品价格：¥2999.00"));
        assertTrue(seen, seen.contains("订单状态：待审核"));
        first(list.getWindow().getDecorView(), com.zs.app.view.ItemOrderList.class).performClick(); // a record opens its detail
        Intent detail = AppRunner.nextStarted(5);
        assertNotNull("the record opened nothing", detail);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the clicked record in its "cell" extra, so that extra must be
        // present.
        assertNotNull(detail.getSerializableExtra("cell"));
    }

    @Test
    public void withdrawalHistoryListsTheUsersWithdrawals() throws Exception {
        // The account number is the value the history row is expected to show.
        StubServer.addEntity("entity_fz_withdraw_info", form("fz_withdraw_info", uid, "field_fz_withdraw_amount", "88",
                "field_fz_withdraw_accounts", "6222020000000000001"));
        Activity a = open(WithdrawalHistoryActivity.class);
        assertTrue(AppRunner.describe(a), AppRunner.describe(a).contains("6222020000000000001"));
    }

    @Test
    public void messageListHoldsTheChatList() throws Exception {
        Activity a = open(MessageListActivity.class);
        assertEquals("消息列表", ((android.widget.TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        // The chat list is hosted as a fragment in R.id.container, so finding one there shows the
        // screen attached it.
        assertNotNull(((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
