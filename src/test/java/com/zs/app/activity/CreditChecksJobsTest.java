/*
 * Opens each credit check screen for a user registered and signed in by setUp, and checks what its
 * confirm or save does. The screens are the education code step, the education profile (saved and
 * then loaded back), the Zhima form that hands off to a web page, the credit estimate and the
 * Taobao check. Results are read from toasts, dialogs, started intents, whether the screen is
 * finishing, and the user's lists on StubServer.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The credit checks: education code, education profile, Zhima credit, the credit estimate, the Taobao check. */
public class CreditChecksJobsTest extends ServerTest {

    String uid;

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // addUser returns the new user's uid, which is used in the server queries and in the
        // expected web URL.
        uid = StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    /**
     * Launches a screen and settles 20 times, so the data it loads on start is in place before the
     * test reads it.
     */
    static Activity open(Class<? extends Activity> cls) throws Exception {
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
        AppRunner.settle(20);
        return a;
    }

    @Test
    public void educationCodeIsAcceptedAndTheFinalStepShown() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), XueliCreditActivity.class);
        // The flag extra is set only here; the wrong-length test opens the screen without it.
        i.putExtra("flag", "flag");
        Activity a = AppRunner.launch(i);
        // A 12-character code, the length the screen accepts; the next test's 6-character code is
        // refused.
        type(a, R.id.et_message, "A1B2C3D4E5F6");
        a.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(30);
        // The final step is a dialog, found as the latest one shown, and it holds the R.id.btn
        // view.
        android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no final step", last);
        assertTrue(last.isShowing());
        assertNotNull(last.findViewById(R.id.btn));
    }

    @Test
    public void educationCodeOfAWrongLengthIsRefused() throws Exception {
        Activity a = open(XueliCreditActivity.class);
        type(a, R.id.et_message, "A1B2C3");
        a.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(2);
        assertEquals("输入格式有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void educationProfileIsSavedAndShownAgain() throws Exception {
        Activity a = open(XueliRenZhengActivity.class);
        type(a, R.id.txt_school_name, "Test University");
        type(a, R.id.et_user_id, "11010519491231002X");
        ((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
        a.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(30);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // A new screen instance shows the saved values, so they are loaded from the server and not
        // kept in the old screen.
        Activity again = open(XueliRenZhengActivity.class);
        assertEquals("Test University", ((EditText) again.findViewById(R.id.txt_school_name)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb2)).isChecked());
    }

    @Test
    public void zhimaCheckOpensTheCertificationPageWithTheStoredIdentity() throws Exception {
        // Stores a Zhima profile for this uid in form()'s field[und][0][value] shape; the screen
        // prefills its ID field from it.
        StubServer.addEntity("entity_profile2", form("zfb_certification_profile", uid,
                "field_zfb_name", "Pat Lee", "field_zfb_id_card", "11010519491231002X"));
        Activity a = open(ZhiMaXiYongActivity.class);
        assertEquals("11010519491231002X", ((EditText) a.findViewById(R.id.et_idcard)).getText().toString());
        type(a, R.id.et_name, "李明");
        a.findViewById(R.id.bt_save).performClick();
        AppRunner.settle(1);
        Intent web = AppRunner.nextStarted(10);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL carries the uid, the name as typed and the stored ID number.
        assertTrue(web.getStringExtra("mUrl"), web.getStringExtra("mUrl").contains("zmxy_cert?uid=" + uid + "&name=李明&certNo=11010519491231002X"));
    }

    @Test
    public void creditEstimateIsStoredForTheUser() throws Exception {
        Activity a = open(PerfectInfoActivity.class);
        ((RadioButton) a.findViewById(R.id.rb_credit_1)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.rb_benke)).setChecked(true);
        a.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(30);
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // After the estimate is stored, the user's self list holds an education field.
        assertTrue(AppRunner.serverGet("get_self_list?uid=" + uid), AppRunner.serverGet("get_self_list?uid=" + uid).contains("field_self_education"));
    }

    @Test
    public void creditEstimateWithoutAChoiceIsRefused() throws Exception {
        Activity a = open(PerfectInfoActivity.class);
        a.findViewById(R.id.bt_confirm).performClick();
        AppRunner.settle(2);
        assertEquals("请选择芝麻信用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taobaoCheckWithoutTheCollectionServiceAsksToVerifyAgain() throws Exception {
        Activity a = open(TaobaoCertificationActivity.class);
        a.findViewById(R.id.btn_payment).performClick();
        AppRunner.settle(5);
        // The collection service does not run under this test, so the check ends in the toast that
        // asks to verify again.
        assertEquals("请重新认证", ShadowToast.getTextOfLatestToast());
    }
}
