/*
 * Exercises the guarantor list and form, the bank card form and the recommendation form for a user
 * signed in by setUp, checking each save against the user's list on StubServer. The guarantor list
 * is launched with an empty beans list, and adding or editing opens CreatedBondsmanActivity. The
 * list reloads after the form finishes, so the tests settle before reading rows. Picking rows and
 * tapping save returns the picked guarantors in the result intent under beans, with result code
 * 10000. Rows are found by their text after the RecyclerView is laid out by hand.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.entity.BondsMan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Guarantors (list, add), bank cards and recommendations, on the real screens against the stand-in server. */
public class GuarantorJobsTest extends ServerTest {

    /**
     * Server uid of the signed-in user; each list query in these tests is filtered by it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StubServer.addUser("13800138000", "secret12", "Pat");
        uid = AppRunner.login("13800138000", "secret12");
    }

    /** The list row showing a text (the recycler is laid out first). */
    private static View row(RecyclerView list, String text) {
        // A RecyclerView creates no child views until it is measured and laid out, so each call
        // lays the list out at 1080 by 1920 pixels; this also picks up rows added since the last
        // call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the whole row, not the matching TextView, so callers can reach its alter and
            // delete buttons.
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGuarantorAddedFromTheListShowsThereAndCanBePicked() throws Exception {
        // No guarantors are passed in, so any picked row comes from this test.
        Activity list = AppRunner.launch(new Intent(app(), AddBondsManListActivity.class).putExtra("beans", (Serializable) new ArrayList<BondsMan>()));
        list.findViewById(R.id.toolbar_right_txt).performClick();
        Intent add = AppRunner.nextStarted(5);
        assertEquals(CreatedBondsmanActivity.class.getName(), add.getComponent().getClassName());
        Activity form = AppRunner.launch(add);
        type(form, R.id.et_name, "Lee");
        type(form, R.id.et_tele, "13700137000");
        ((RadioButton) form.findViewById(R.id.rb_credit_2)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_dazhuan)).setChecked(true);
        form.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(30);
        assertTrue(form.isFinishing());
        String held = AppRunner.serverGet("get_bondsman_list?uid=" + uid);
        assertTrue(held, held.contains("\"field_bondsman_phone\":\"13700137000\"") && held.contains("\"field_bondsman_credit\":\"1\"")
                && held.contains("\"field_bondsman_education\":\"1\""));

        // the list hears of the new guarantor and reloads
        AppRunner.settle(20);
        View lee = row((RecyclerView) list.findViewById(R.id.x_recyclerview), "Lee");
        assertNotNull("the list does not show the new guarantor", lee);
        // Tapping the row picks it, and the save tap then closes the list with the picked
        // guarantors.
        lee.performClick();
        list.findViewById(R.id.bt_save).performClick();
        // 10000 is the result code the list sets when it returns its picks.
        assertEquals(10000, shadowOf(list).getResultCode());
        List<BondsMan> picked = (List<BondsMan>) shadowOf(list).getResultIntent().getSerializableExtra("beans");
        assertEquals(1, picked.size());
        assertEquals("13700137000", picked.get(0).getField_bondsman_phone());
    }

    @Test
    public void aGuarantorIsEditedThenDeletedFromTheList() throws Exception {
        // A bondsman entity built with plain field keys, not form()'s field[und][0][value] keys;
        // Kim has credit "0" and education "2".
        Map<String, String> form = new LinkedHashMap<>();
        form.put("type", "bondsman");
        form.put("uid", uid);
        form.put("field_bondsman_name", "Kim");
        form.put("field_bondsman_phone", "13600136000");
        form.put("field_bondsman_credit", "0");
        form.put("field_bondsman_education", "2");
        StubServer.addEntity("entity_bondsman", form);
        Activity list = AppRunner.launch(new Intent(app(), AddBondsManListActivity.class).putExtra("beans", (Serializable) new ArrayList<BondsMan>()));
        AppRunner.settle(10);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.x_recyclerview);
        row(rows, "Kim").findViewById(R.id.alter).performClick();
        Intent alter = AppRunner.nextStarted(5);
        assertEquals(CreatedBondsmanActivity.class.getName(), alter.getComponent().getClassName());
        Activity form2 = AppRunner.launch(alter);
        AppRunner.settle(10);
        // Education "2" shows as rb_zhigao, so the form was filled from the row it was opened for.
        assertTrue(((RadioButton) form2.findViewById(R.id.rb_zhigao)).isChecked());
        type(form2, R.id.et_name, "Kim Park");
        // Only the name changes; credit stays "0", as the server check confirms.
        form2.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(30);
        assertTrue(form2.isFinishing());
        String held = AppRunner.serverGet("get_bondsman_list?uid=" + uid);
        assertTrue(held, held.contains("\"field_bondsman_name\":\"Kim Park\"") && held.contains("\"field_bondsman_credit\":\"0\""));

        AppRunner.settle(20); // the list hears of the change and reloads
        View kim = row(rows, "Kim Park");
        assertNotNull("the list does not show the edited guarantor", kim);
        kim.findViewById(R.id.delete).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The delete is sent after the confirm dialog's positive button is tapped.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(30);
        assertEquals("[]", AppRunner.serverGet("get_bondsman_list?uid=" + uid));
        // After the reload, the deleted row is gone from the list.
        assertEquals(null, row(rows, "Kim Park"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPickedGuarantorThatIsDeletedIsNotReturned() throws Exception {
        StubServer.addEntity("entity_bondsman", form("bondsman", uid, "field_bondsman_name", "Kim", "field_bondsman_phone", "13600136000",
                "field_bondsman_credit", "0", "field_bondsman_education", "2"));
        Activity list = AppRunner.launch(new Intent(app(), AddBondsManListActivity.class).putExtra("beans", (Serializable) new ArrayList<BondsMan>()));
        AppRunner.settle(10);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.x_recyclerview);
        // Picks Kim, then deletes the same row; the empty result shows the pick was dropped with
        // the row.
        row(rows, "Kim").performClick();
        row(rows, "Kim").findViewById(R.id.delete).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(30);
        assertEquals("[]", AppRunner.serverGet("get_bondsman_list?uid=" + uid));
        list.findViewById(R.id.bt_save).performClick();
        assertEquals(0, ((List<BondsMan>) shadowOf(list).getResultIntent().getSerializableExtra("beans")).size());
    }

    @Test
    public void aGuarantorWithoutANameIsRefused() throws Exception {
        Activity form = AppRunner.launch(new Intent(app(), CreatedBondsmanActivity.class));
        // The form has a phone but no name, so it is refused and the server list stays "[]".
        type(form, R.id.et_tele, "13700137000");
        form.findViewById(R.id.bt_save).performClick();
        assertEquals("请填写担保人姓名~", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", AppRunner.serverGet("get_bondsman_list?uid=" + uid));
    }

    @Test
    public void aNewBankCardIsStoredAndCanBeEdited() throws Exception {
        // With the title extra set, the toolbar reads as adding a card, and the account name field
        // shows the name given to addUser.
        Activity card = AppRunner.launch(new Intent(app(), AddBankCardActivity.class).putExtra("title", "title").putExtra("isCredit", "noCredit"));
        assertEquals("添加银行卡", ((TextView) card.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Pat", ((TextView) card.findViewById(R.id.txt_bank_name)).getText().toString());
        // This card number passes the check; aBankCardFailingTheCheckDigitIsRefused uses it with
        // only the last digit changed.
        type(card, R.id.txt_bank_num, "4111111111111111");
        type(card, R.id.txt_bank_opening, "Test Bank Branch");
        card.findViewById(R.id.load_btn_new).performClick();
        AppRunner.settle(30);
        assertTrue(card.isFinishing());
        String held = AppRunner.serverGet("get_bank_list?uid=" + uid);
        assertTrue(held, held.contains("Test Bank Branch") && held.contains("\"field_bank_name\":\"Pat\""));

        // edited from its row in the card list
        MapItem row = EzParseJson2Map.paresJsonFromArray(held).get(0);
        // The stored card is edited by passing its field_bank_id and its parsed list row as
        // extras, and the form shows the stored branch.
        AppRunner.settle(2);
        Activity edit = AppRunner.launch(new Intent(app(), AddBankCardActivity.class)
                .putExtra("id", (String) row.getMap().get("field_bank_id")).putExtra("cell", row));
        assertEquals("Test Bank Branch", ((TextView) edit.findViewById(R.id.txt_bank_opening)).getText().toString());
        type(edit, R.id.txt_bank_opening, "Other Branch");
        edit.findViewById(R.id.load_btn_new).performClick();
        AppRunner.settle(30);
        assertTrue(edit.isFinishing());
        held = AppRunner.serverGet("get_bank_list?uid=" + uid);
        // The edit replaced the branch on the stored card, so the old branch no longer appears in
        // the list.
        assertTrue(held, held.contains("Other Branch") && !held.contains("Test Bank Branch"));
    }

    @Test
    public void aBankCardFailingTheCheckDigitIsRefused() throws Exception {
        Activity card = AppRunner.launch(new Intent(app(), AddBankCardActivity.class));
        type(card, R.id.txt_bank_num, "4111111111111112");
        type(card, R.id.txt_bank_opening, "Test Bank Branch");
        card.findViewById(R.id.load_btn_new).performClick();
        // The refusal toast is read without settling, so the check runs on the tap itself.
        assertEquals("银行账户不合法，请检查一下银行账户~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecommendationIsSentOnceOnly() throws Exception {
        Activity rec = AppRunner.launch(new Intent(app(), AddRecommendActivity.class));
        type(rec, R.id.et_name, "Kim");
        type(rec, R.id.et_tele, "13600136000");
        rec.findViewById(R.id.toolbar_right_txt).performClick();
        AppRunner.settle(30);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.isFinishing());
        // The list is filtered by uid and mobile, and user_state "1" is stored with the sent
        // recommendation.
        String held = AppRunner.serverGet("get_recommend_list?uid=" + uid + "&mobile=13600136000");
        assertTrue(held, held.contains("\"field_recommend_name\":\"Kim\"") && held.contains("\"field_recommend_user_state\":\"1\""));

        // Lets the first send settle before a fresh screen sends the same mobile again.
        AppRunner.settle(2);
        Activity again = AppRunner.launch(new Intent(app(), AddRecommendActivity.class));
        type(again, R.id.et_name, "Kim");
        type(again, R.id.et_tele, "13600136000");
        again.findViewById(R.id.toolbar_right_txt).performClick();
        AppRunner.settle(30);
        // A second recommendation for the same mobile is refused with a toast that names the
        // number.
        assertEquals("你已推荐过手机号为：13600136000的用户，不能重复推荐", ShadowToast.getTextOfLatestToast());
    }
}
