/*
 * Exercises the coins tab against a stub server seeded with one user, coin counts and a credit
 * profile. tab() starts the main screen and pulls the FeiZhuFragment out of its fragment manager,
 * and menu() opens the tab's popup menu and clicks an item by its title. The first test chains
 * these from the shown count, through a withdrawal request, to the history list. The other two
 * start the withdrawal form directly with a balance extra: one fills its card from the card list
 * through a forwarded result, and one leaves the bank empty to get the refusal toast.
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
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.activity.RequestWithdrawalActivity;
import com.zs.app.activity.WithdrawalHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The FeiZhu (coins) tab: the counts, the withdrawal request and the withdrawal history it leads to. */
public class FeiZhuJobsTest extends ServerTest {

    static final String MOBILE = "13900139000";
    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        uid = StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
        // The counts are 150 big, 3 small and 20 frozen, which add up to the total of 173. The
        // balance passed on later is 150 − 20 = 130.
        StubServer.addEntity("entity_flyingpig", form("flyingpig", uid, "field_fz_big", "150", "field_fz_small", "3",
                "field_fz_frozen", "20", "field_fz_total", "173", "field_fz_sell", "0", "field_fz_dead", "0"));
        StubServer.addEntity("entity_profile2", form("credit_level_profile", uid, "field_credit_result", "1",
                "field_credit_available", "5000"));
    }

    /**
     * Settles after launch so the tab fragments are attached. It throws an AssertionError rather
     * than returning null when no FeiZhuFragment is present.
     */
    static FeiZhuFragment tab() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        AppRunner.settle(20);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeiZhuFragment) return (FeiZhuFragment) f;
        }
        throw new AssertionError("no FeiZhu tab");
    }

    static void menu(FeiZhuFragment tab, String title) throws Exception {
        tab.getView().findViewById(R.id.btn_go_next).performClick();
        AppRunner.settle(1);
        // The menu is taken as the application's latest popup window, so this lookup must follow
        // the click that opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", popup);
        View item = find(popup.getContentView(), title);
        assertNotNull("no menu item " + title, item);
        item.performClick();
        AppRunner.settle(1);
    }

    @Test
    public void coinsAreShownAndTheirBalanceIsRequestedForWithdrawal() throws Exception {
        FeiZhuFragment tab = tab();
        // The whole activity's description is the failure message, so a failed check shows what
        // was on screen. "X 150" is the big-coin count from setUp.
        assertTrue(AppRunner.describe(tab.getActivity()), AppRunner.describe(tab.getActivity()).contains("X 150"));
        menu(tab, "申请提现");
        Intent request = AppRunner.nextStarted(10);
        assertEquals(RequestWithdrawalActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(130, request.getIntExtra("balance", 0)); // activated minus frozen

        Activity form = AppRunner.launch(request);
        ((EditText) form.findViewById(R.id.et_card_num)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.et_bank)).setText("Test Bank");
        // The long settle lets the save reach the server before the form is checked. The history
        // list below can only show the card number if this request was stored.
        form.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(30);
        assertTrue(form.isFinishing());

        menu(tab, "提现历史");
        Intent history = AppRunner.nextStarted(10);
        assertEquals(WithdrawalHistoryActivity.class.getName(), history.getComponent().getClassName());
        Activity list = AppRunner.launch(history);
        AppRunner.settle(20);
        assertTrue(AppRunner.describe(list), AppRunner.describe(list).contains("4111111111111111"));
    }

    @Test
    public void withdrawalPicksItsCardFromTheCardList() throws Exception {
        // A saved card is added first, so the card list has a row to pick.
        StubServer.addEntity("entity_bank_card_info", form("bank_card_info", uid, "field_bank_name", "Pat Lee",
                "field_bank_card_num", "4111111111111111", "field_bank_opening", "Test Bank"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestWithdrawalActivity.class);
        i.putExtra("balance", 130);
        Activity form = AppRunner.launch(i);
        form.findViewById(R.id.rl_get_account).performClick();
        AppRunner.settle(1);
        Intent cards = AppRunner.nextStarted(5);
        assertEquals(com.zs.app.activity.MyBankCardActivity.class.getName(), cards.getComponent().getClassName());
        Activity list = AppRunner.launch(cards);
        AppRunner.settle(20);
        // first finds the first bank-card row in the list's view tree. Clicking that row closes
        // the list with a result.
        com.zs.app.activity.MyListsJobsTest.first(list.getWindow().getDecorView(), com.zs.app.view.ItemBankCardList.class).performClick();
        assertTrue(list.isFinishing());
        // The list's result code and data are handed to the form by hand, as the answer to the
        // cards intent.
        shadowOf(form).receiveResult(cards, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Test Bank", ((EditText) form.findViewById(R.id.et_bank)).getText().toString());
        // Spaces are stripped, so the check holds whether or not the field shows the number in
        // groups.
        assertEquals("4111111111111111", ((EditText) form.findViewById(R.id.et_card_num)).getText().toString().replace(" ", ""));
    }

    @Test
    public void withdrawalWithoutABankIsRefused() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestWithdrawalActivity.class);
        i.putExtra("balance", 130);
        Activity form = AppRunner.launch(i);
        ((EditText) form.findViewById(R.id.et_card_num)).setText("4111111111111111");
        // Only the card number is filled in, so the empty bank field is the one cause of the
        // refusal toast.
        form.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(2);
        assertEquals("银行不能为空", ShadowToast.getTextOfLatestToast());
    }
}
