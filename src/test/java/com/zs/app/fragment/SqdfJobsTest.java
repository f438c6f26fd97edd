/*
 * Walks the loan application screen against a stub server seeded with one user, a delivery address
 * and four guarantors. apply() starts the application for an amount of 5000 and settles, step()
 * returns whichever step fragment fills the container, and choose() picks an item from one of step
 * two's menus. The main test fills step one, picks the term and repayment method in step two, adds
 * all four guarantors through the pick list, and checks the discount and the step-three summary.
 * The other tests check how step one handles amounts typed from a decimal point, shared text
 * around a link, and a missing link.
 */
package com.zs.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.activity.AskForPayMentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** The loan application's steps: goods and delivery address, term and trial table with the guarantors' discount, summary. */
public class SqdfJobsTest extends ServerTest {

    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        // The address is stored as a node whose title holds the consignee's name. The title is put
        // in after form builds the field map, and both step one and the summary show it.
        Map<String, String> addr = form("address_info", uid, "field_ai_area", "北京市朝阳区",
                "field_ai_address", "建国路1号", "field_ai_mobile", "13900139000");
        addr.put("title", "Pat Lee");
        StubServer.addEntity("entity_node", addr);
        // The guarantors are G1 to G4 with phone numbers 13700137001 to 13700137004, so each row
        // can be found by its name.
        for (int i = 1; i <= 4; i++) {
            StubServer.addEntity("entity_bondsman", form("bondsman", uid, "field_bondsman_name", "G" + i, "field_bondsman_phone", "1370013700" + i));
        }
    }

    static AppCompatActivity apply() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AskForPayMentActivity.class);
        i.putExtra("amount", "5000");
        AppCompatActivity a = (AppCompatActivity) AppRunner.launch(i);
        AppRunner.settle(20);
        return a;
    }

    static Fragment step(AppCompatActivity a) {
        // The current step is whatever fragment the container holds, so the result changes as
        // steps replace each other.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a step-2 menu and picks one of its items. */
    static void choose(AppCompatActivity a, int menu, String item) throws Exception {
        a.findViewById(menu).performClick();
        AppRunner.settle(1);
        // Step two's menus are read as the latest dialog, so this lookup must follow the click
        // that opens it.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = find(d.getWindow().getDecorView(), item);
        assertNotNull("no menu item " + item, v);
        v.performClick();
        AppRunner.settle(1);
    }

    @Test
    public void applicationGoesThroughItsThreeSteps() throws Exception {
        AppCompatActivity a = apply();
        assertTrue(step(a) instanceof SqdfStep1Fragment);
        String seen = AppRunner.describe(a);
        assertTrue(seen, seen.contains("Pat Lee")); // the delivery address the server holds
        ((EditText) a.findViewById(R.id.et_link)).setText("http://shop.example/phone-x");
        ((EditText) a.findViewById(R.id.et_price)).setText("1200");
        a.findViewById(R.id.txt_next).performClick();
        AppRunner.settle(30);
        assertTrue(String.valueOf(step(a)), step(a) instanceof SqdfStep2Fragment);

        choose(a, R.id.txt_qixian, "12期");
        choose(a, R.id.txt_celue, "等额本息");
        AppRunner.settle(20); // the trial table for these terms
        assertTrue(AppRunner.describe(a), AppRunner.describe(a).contains("最高可优惠租息144.00元"));

        // four guarantors: 30 % of the interest each, but never more than all of it
        step(a).getView().findViewById(R.id.img_add_bondsman).performClick();
        Intent pick = AppRunner.nextStarted(5);
        Activity list = AppRunner.launch(pick);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.x_recyclerview);
        // A RecyclerView creates row views only after it is measured and laid out. The list is
        // therefore given a 1080 × 1920 size before its rows are searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 1; i <= 4; i++) {
            View row = find(rows, "G" + i);
            while (row.getParent() != rows) row = (View) row.getParent();
            row.performClick();
        }
        list.findViewById(R.id.bt_save).performClick();
        // The pick list's result is handed back by hand, as the answer to the pick intent.
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppRunner.settle(20);
        // Four guarantors at 30 % each make 120 %, which is capped at the whole 144.00 of
        // interest.
        assertEquals("租金优惠约¥144.00", text(a, R.id.txt_youhuiguize));
        a.findViewById(R.id.txt_next).performClick();
        AppRunner.settle(20);
        assertTrue(String.valueOf(step(a)), step(a) instanceof SqdfStep3Fragment);
        seen = AppRunner.describe(a);
        // The summary repeats each earlier choice: the discount, the last guarantor, the goods
        // link, the price, the consignee and the term.
        assertTrue(seen, seen.contains("¥144.00") && seen.contains("G4"));
        assertTrue(seen, seen.contains("http://shop.example/phone-x"));
        assertTrue(seen, seen.contains("¥1200.00"));
        assertTrue(seen, seen.contains("收货人：Pat Lee"));
        assertTrue(seen, seen.contains("12期"));
    }

    @Test
    public void amountsTypedFromADecimalPointKeepStepOneWorking() throws Exception {
        // field_credit_available on HomeFragment is static, so it is set here before the screen
        // starts.
        HomeFragment.field_credit_available = "8000";
        AppCompatActivity a = apply();
        a.findViewById(R.id.et_price).requestFocus();
        // A lone decimal point in each field, typed while that field has focus, must not break the
        // cost calculation that follows.
        type(a, R.id.et_price, ".");
        a.findViewById(R.id.et_initial_payment).requestFocus();
        type(a, R.id.et_initial_payment, ".");
        type(a, R.id.et_price, "6000");
        type(a, R.id.et_initial_payment, "1500");
        // The cost is 6000 − 1500 = 4500, shown with two decimals and the unit.
        assertEquals("4500.00 元", text(a, R.id.txt_hiring_costs));
    }

    @Test
    public void aSharedDangdangTextIsCutToItsLink() throws Exception {
        AppCompatActivity a = apply();
        type(a, R.id.et_link, "好书推荐http://m.dangdang.com/x.html 快来看看");
        // Only the start is checked: the shared text must now begin with the link, with the words
        // before it removed.
        assertTrue(text(a, R.id.et_link), text(a, R.id.et_link).startsWith("http://m.dangdang.com/x.html"));
    }

    @Test
    public void stepOneWithoutTheGoodsLinkIsRefused() throws Exception {
        AppCompatActivity a = apply();
        a.findViewById(R.id.txt_next).performClick();
        AppRunner.settle(2);
        assertEquals("请填写商品链接", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen is still on step one: the fragment is present and has not
        // been replaced by step two.
        assertNotNull(step(a));
        assertTrue(step(a) instanceof SqdfStep1Fragment);
    }
}
