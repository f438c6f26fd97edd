/*
 * Walks the data-collection checks against StubServer with a logged-in user. The carrier and
 * social-security flows each run in two screens: the first submits the account details and starts
 * the verification screen, and the second submits the SMS code that StubServer recorded for the
 * phone. The education step's skip dialog then asks the server for the collection result, so its
 * outcome depends on whether a check completed earlier in the same test. The list helper locates a
 * particular ListView inside the city-picker dialog.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The data-collection checks: carrier and social security (a code sent to a phone completes each), and the education step that waits for them. */
public class OperatorJobsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Every test needs a logged-in user. The social-security flow sends its code to this
        // user's own number.
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    @Test
    public void carrierCheckSendsACodeToTheTypedPhoneAndTheCodeCompletesIt() throws Exception {
        // The phone, password, ID card and name fields plus the agreement checkbox make up the
        // full input step one accepts.
        Activity step1 = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OperatorActivity.class));
        type(step1, R.id.et_phone_operator, "13700137000");
        type(step1, R.id.et_password_operator, "123456");
        type(step1, R.id.et_identity_operator, "11010519491231002X");
        type(step1, R.id.et_name_operator, "Pat Lee");
        ((CheckBox) step1.findViewById(R.id.cb_agreement)).setChecked(true);
        step1.findViewById(R.id.tv_nextStep).performClick();
        // Waits up to 60 for step one's server round trip, which starts the code screen.
        Intent next = AppRunner.nextStarted(60);
        assertNotNull("step 1 opened nothing", next);
        assertEquals(VerificationOperatorActivity.class.getName(), next.getComponent().getClassName());
        // The code screen is started with the int extra "code" set to 105, and the test requires
        // exactly that value.
        assertEquals(105, next.getIntExtra("code", 0));

        Activity step2 = AppRunner.launch(next);
        type(step2, R.id.et_security, StubServer.lastSmsCode("13700137000")); // the code went to the phone typed
        step2.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(30);
        // This toast confirms the server accepted the code and the task was submitted.
        assertEquals("任务已提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        Activity step1 = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OperatorActivity.class));
        type(step1, R.id.et_phone_operator, "13700137000");
        type(step1, R.id.et_password_operator, "123456");
        type(step1, R.id.et_identity_operator, "11010519491231002X");
        type(step1, R.id.et_name_operator, "Pat Lee");
        ((CheckBox) step1.findViewById(R.id.cb_agreement)).setChecked(true);
        step1.findViewById(R.id.tv_nextStep).performClick();
        Activity step2 = AppRunner.launch(AppRunner.nextStarted(60));
        // Picks a code guaranteed to differ from the one sent: "111111" if the server happened to
        // send "000000", otherwise "000000".
        type(step2, R.id.et_security, "000000".equals(StubServer.lastSmsCode("13700137000")) ? "111111" : "000000");
        step2.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(30);
        // The toast carries the server's own rejection text rather than a local check.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finds the ListView at a given pre-order position. n is a one-element array so every
     * recursive call shares one counter, which is decremented at each ListView met. A view is
     * returned only when the counter was 0 before its decrement. With {1} the first ListView turns
     * the counter to 0 and is passed over, and the second is returned; with {0} the first is
     * returned. Returns null when there are too few.
     */
    static android.widget.ListView list(android.view.View v, int[] n) {
        if (v instanceof android.widget.ListView && n[0]-- == 0) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = list(((android.view.ViewGroup) v).getChildAt(i), n);
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void socialSecurityCheckCompletesAndTheEducationStepThenEnds() throws Exception {
        // what the credit application stored: the applicant's name and ID card
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setValue("creditName", "Pat Lee");
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setValue("creditCard", "11010519491231002X");
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SocialSecurityActivity.class));
        AppRunner.settle(20);
        // Opens the district picker dialog, which is then the latest dialog.
        a.findViewById(R.id.ll_district).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The second ListView in the picker is the one holding selectable districts.
        android.widget.ListView cities = list(picker.getWindow().getDecorView(), new int[]{1});
        cities.performItemClick(null, 0, 0); // 北京市社保
        AppRunner.settle(20);
        assertEquals("北京市社保", ((android.widget.TextView) a.findViewById(R.id.tv_district)).getText().toString());
        // Choosing the district changes the first field's hint to the account label that district
        // asks for.
        assertEquals("社保账号", ((EditText) a.findViewById(R.id.et_name)).getHint().toString());
        type(a, R.id.et_name, "SB0001");
        type(a, R.id.et_password, "pw1234");
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        a.findViewById(R.id.tv_nextStep).performClick();
        Intent next = AppRunner.nextStarted(60);
        assertNotNull("the login opened nothing", next);
        assertEquals(SocialVerificationActivity.class.getName(), next.getComponent().getClassName());

        Activity verify = AppRunner.launch(next);
        type(verify, R.id.et_phone_security, StubServer.lastSmsCode("13900139000")); // the code went to the user's phone
        verify.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(30);
        assertEquals("任务已提交成功", ShadowToast.getTextOfLatestToast());

        // the education step's end asks the collection result, now complete
        Activity xueli = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), XueliCreditActivity.class));
        // Skip shows a dialog, and its btn asks the server for the collection result.
        xueli.findViewById(R.id.tv_skip).performClick();
        AppRunner.settle(2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        // The social-security check completed above, so the result is complete and the step moves
        // on to the main screen.
        Intent main = AppRunner.nextStarted(60);
        assertNotNull("the education step opened nothing", main);
        assertEquals(com.zs.app.MainContentActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void educationStepBeforeAnyCheckShowsTheServersMessage() throws Exception {
        Activity xueli = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), XueliCreditActivity.class));
        // No check has run in this test, so the same dialog button should fail with the server's
        // message.
        xueli.findViewById(R.id.tv_skip).performClick();
        AppRunner.settle(2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        AppRunner.settle(30);
        assertEquals("认证未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyCall() throws Exception {
        Activity step1 = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OperatorActivity.class));
        // All fields are empty. Only the phone message is expected, and it is shown before any
        // request is sent.
        step1.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(2);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
    }
}
