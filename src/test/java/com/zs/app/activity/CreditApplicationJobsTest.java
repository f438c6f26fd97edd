/*
 * Walks the credit application screens against StubServer with a signed-in user. The steps are the
 * identity and bank card step on CreditExtensionActivity, the address forms, the five-contact form
 * that submits the application, and the Alipay entry. Each step is launched on its own with the
 * SharedPreferences values and intent extras the earlier steps would have left. Its save is then
 * tapped, and the outcome is read from toasts, the next started intent and the server lists for
 * the user's uid. Refusals are checked by their toast and, where the test shows it, by the server
 * list staying empty.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The credit application: identity, addresses, contacts, and the certification entry. */
public class CreditApplicationJobsTest extends ServerTest {

    /**
     * Server uid of the user signed in by setUp; the server list queries are filtered by it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StubServer.addUser("13800138000", "secret12", "Pat");
        uid = AppRunner.login("13800138000", "secret12");
    }

    private static Activity creditForm() throws Exception {
        // Grants these six permissions up front so the screen's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        Activity credit = AppRunner.launch(new Intent(app(), CreditExtensionActivity.class));
        // 1600 ms clears the 1.5 s window, so the save tap a test makes right after this call
        // counts.
        Thread.sleep(1600); // the screen drops taps within 1.5 s (of the wall clock) of the last one
        type(credit, R.id.et_name, "张三");
        // An 18-character identity number ending in the check character X; the first test expects
        // it stored as field_self_sfid and in the verify ticket.
        type(credit, R.id.et_idcard, "11010519491231002X");
        ((CheckBox) credit.findViewById(R.id.cb_isagree)).setChecked(true);
        return credit;
    }

    @Test
    public void theCreditApplicationChecksTheIdentityAndStartsTheLivenessCheck() throws Exception {
        Activity credit = creditForm();
        // This card number passes the card check; anInvalidBankCardIsRefused changes only its last
        // digit.
        type(credit, R.id.et_bank_card, "4111111111111111");
        credit.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(40);
        String held = AppRunner.serverGet("get_credit_self_info_list?uid=" + uid);
        assertTrue(held, held.contains("\"field_self_sfid\":\"11010519491231002X\"") && held.contains("\"field_self_card\":\"4111111111111111\""));
        // the liveness check was issued a ticket (its SDK cannot run here, so the flow waits there)
        assertTrue(AppRunner.serverGet("get_verify_ticket_list?uid=" + uid).contains("\"field_ticket_cardid\":\"11010519491231002X\""));
    }

    @Test
    public void anInvalidBankCardIsRefused() throws Exception {
        Activity credit = creditForm();
        type(credit, R.id.et_bank_card, "4111111111111112");
        credit.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(5);
        assertEquals("输入的银行卡号不合法", ShadowToast.getTextOfLatestToast());
        // "[]" is an empty list, so the refused card left nothing on the server.
        assertEquals("[]", AppRunner.serverGet("get_credit_self_info_list?uid=" + uid));
    }

    @Test
    public void homeAndWorkAddressesAreSavedThenTheNextStepOpens() throws Exception {
        // The screen expects these values in SharedPreferences from earlier steps, and the two
        // address TextViews are set directly because a picker normally fills them.
        SharedPreferencesHelper.getInstance(app()).setValue("creditName", "张三"); // saved by the credit step
        SharedPreferencesHelper.getInstance(app()).setValue("username", "13800138000");
        Activity info = AppRunner.launch(new Intent(app(), ContactInformationActivity.class));
        ((TextView) info.findViewById(R.id.present_address)).setText("北京市朝阳区"); // as the address picker fills it
        type(info, R.id.present_detailed_address, "1 Main St");
        type(info, R.id.company_unit, "ACME");
        ((TextView) info.findViewById(R.id.unit_address)).setText("北京市海淀区");
        type(info, R.id.unit_detailed_address, "2 Work Rd");
        type(info, R.id.fix_phone, "010-12345678");
        info.findViewById(R.id.bt_save).performClick();
        // Saving stores both addresses on the server, then starts SelectedAddressActivity with the
        // company name as an extra.
        Intent next = AppRunner.nextStarted(60);
        assertNotNull("no next step", next);
        assertEquals(SelectedAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACME", next.getStringExtra("company"));
        String held = AppRunner.serverGet("address_list");
        assertTrue(held, held.contains("\"field_ai_address\":\"1 Main St\"") && held.contains("\"field_ai_address\":\"2 Work Rd\""));
    }

    @Test
    public void aMissingHomeAddressIsAskedFor() throws Exception {
        Activity info = AppRunner.launch(new Intent(app(), ContactInformationActivity.class));
        info.findViewById(R.id.bt_save).performClick();
        // An empty form is refused first for the home address, with this toast.
        assertEquals("请填写现住址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneCompleteAddressBlockIsEnoughOnTheShortForm() throws Exception {
        // The short form needs only one complete block: the empty form is refused, and the home
        // block alone is then enough.
        Activity zero = AppRunner.launch(new Intent(app(), ContactInformationZeroActivity.class));
        zero.findViewById(R.id.bt_save).performClick();
        assertEquals("请选择其中一个模块填写完毕", ShadowToast.getTextOfLatestToast());
        // Lets the refused tap's handling finish before the second tap.
        AppRunner.settle(2);
        ((TextView) zero.findViewById(R.id.present_address)).setText("北京市朝阳区");
        type(zero, R.id.present_detailed_address, "1 Main St");
        zero.findViewById(R.id.bt_save).performClick();
        Intent next = AppRunner.nextStarted(5);
        assertEquals(SelectedAddressActivity.class.getName(), next.getComponent().getClassName());
        // The typed detailed address is passed to the next step as the earlierDetailed extra.
        assertEquals("1 Main St", next.getStringExtra("earlierDetailed"));
    }

    @Test
    public void fiveContactsCompleteTheApplication() throws Exception {
        // Identity and bank card from the earlier steps go into SharedPreferences, and the four
        // addresses are passed as extras.
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app());
        prefs.setValue("creditName", "张三");
        prefs.setValue("creditCard", "11010519491231002X");
        prefs.setValue("creditBankCard", "4111111111111111");
        Activity contacts = AppRunner.launch(new Intent(app(), AccretionLinkmanActivity.class)
                .putExtra("present", "北京市朝阳区").putExtra("earlierDetailed", "1 Main St")
                .putExtra("unit", "北京市海淀区").putExtra("unit_detailed", "2 Work Rd"));
        // One row per contact: the relation picker's layout, the name field and the phone field.
        int[][] rows = {{R.id.ll_relation_one, R.id.name_one, R.id.phone_one}, {R.id.ll_relation_two, R.id.name_two, R.id.phone_two},
                {R.id.ll_relation_three, R.id.name_three, R.id.phone_three}, {R.id.ll_relation_four, R.id.name_four, R.id.phone_four},
                {R.id.ll_relation_five, R.id.name_five, R.id.phone_five}};
        for (int i = 0; i < rows.length; i++) {
            contacts.findViewById(rows[i][0]).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            // Picks a relation from the menu dialog the relation tap opened; find searches its
            // decor view for that exact text.
            find(menu.getWindow().getDecorView(), "朋友").performClick();
            AppRunner.settle(2);
            type(contacts, rows[i][1], "Friend" + i);
            // Phones run from 13700137000 to 13700137004: ten fixed digits plus the index.
            type(contacts, rows[i][2], "1370013700" + i);
        }
        contacts.findViewById(R.id.bt_save).performClick();
        Intent main = AppRunner.nextStarted(60);
        assertNotNull("the application did not complete", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        String held = AppRunner.serverGet("get_flyingpig_credit_apply_list?uid=" + uid);
        // The submitted application holds the last contact and the stored identity number.
        assertTrue(held, held.contains("Friend4") && held.contains("11010519491231002X"));
    }

    @Test
    public void aContactWithoutRelationIsAskedFor() throws Exception {
        Activity contacts = AppRunner.launch(new Intent(app(), AccretionLinkmanActivity.class));
        contacts.findViewById(R.id.bt_save).performClick();
        // Contacts are checked in order, so an empty form names the first one.
        assertEquals("请选择第1位联系人的关系", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayCertificationOpensTheZhimaForm() throws Exception {
        Activity alipay = AppRunner.launch(new Intent(app(), AlipayCertificationActivity.class));
        alipay.findViewById(R.id.btn_payment).performClick();
        Intent next = AppRunner.nextStarted(5);
        assertEquals(ZhiMaXiYongActivity.class.getName(), next.getComponent().getClassName());
    }
}
