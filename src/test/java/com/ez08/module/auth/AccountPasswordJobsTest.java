/*
 * Robolectric tests of the password screens against a stub server that is reset before each test.
 * Each test types into a screen's fields, taps its buttons and lets the replies settle, taking SMS
 * codes from what the stub server recorded. It then proves the outcome by logging in again through
 * the helper with passwordWorks. Forgotten passwords go through a two-step screen whose toolbar
 * title switches from next to done. Other tests change a password with a code, set the first
 * password of an account made by SMS login, and change a password with the old one, where the
 * helper keeps a digest rather than the password itself.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ez08.module.auth.activity.ForgetActivity;
import com.ez08.module.auth.activity.UpdateActivity;
import com.ez08.module.auth.activity.UpdateNewActivity;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Password jobs: reset by SMS code, change by SMS code, first password, change with the old one. */
public class AccountPasswordJobsTest extends ServerTest {

    /**
     * The single test account's number; passwordWorks always logs in with it.
     */
    static final String MOBILE = "13900139000";

    @Before
    public void setUp() {
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
    }

    /** Whether the server takes this password for the number (through the app's own login call). */
    static boolean passwordWorks(String password) throws Exception {
        // Calls newLogin with an empty first argument; the result only reflects whether the
        // callback reported a failure, so any refusal reads as false, not just a wrong password.
        ServerCall login = new ServerCall();
        EzAuthHelper.newLogin("", MOBILE, password, login);
        login.await();
        return !login.failed;
    }

    /**
     * Runs the first step of the forgotten-password screen: it asks for a code, types either that
     * code or a surely wrong one, and taps the toolbar title that acts as next. It returns the
     * screen so the caller can check which step was reached.
     */
    private static Activity forgetStep1(boolean wrongCode) throws Exception {
        Activity forget = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class));
        type(forget, R.id.sphone_num, MOBILE);
        forget.findViewById(R.id.identify_click).performClick();
        AppRunner.settle(20);
        String code = StubServer.lastSmsCode(MOBILE);
        assertNotNull("no code was sent", code);
        // A wrong code is 000000, or 111111 if the sent code happens to be 000000.
        type(forget, R.id.identify_code, wrongCode ? (code.equals("000000") ? "111111" : "000000") : code);
        forget.findViewById(R.id.toolbar_title).performClick(); // "下一步"
        AppRunner.settle(20);
        return forget;
    }

    @Test
    public void aCodeArrivingAfterTheForgottenPasswordScreenWasLeftIsDropped() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        Activity forget = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), ForgetActivity.class));
        type(forget, R.id.sphone_num, MOBILE);
        forget.findViewById(R.id.identify_click).performClick();
        // Every screen is closed before the code request is answered, so the reply arrives with no
        // screen open; the test passes if settling does not fail and the code was still sent.
        AppRunner.closeAll(); // left before the reply
        AppRunner.settle(20);
        assertNotNull("no code was sent", StubServer.lastSmsCode(MOBILE));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        Activity forget = forgetStep1(false);
        // A correct code changes the toolbar title to the done word, which marks the second step.
        assertEquals("完成", ((android.widget.TextView) forget.findViewById(R.id.toolbar_title)).getText().toString());
        type(forget, R.id.et_password, "newpass99");
        forget.findViewById(R.id.toolbar_title).performClick(); // "完成"
        AppRunner.settle(20);
        assertTrue(forget.isFinishing());
        // Both logins are checked: the new password works and the old one no longer does.
        assertTrue(passwordWorks("newpass99"));
        assertFalse(passwordWorks("secret12"));
    }

    @Test
    public void wrongCodeDoesNotLeadToTheNewPasswordStep() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        Activity forget = forgetStep1(true);
        assertEquals("无效的验证码", ShadowToast.getTextOfLatestToast());
        assertEquals("下一步", ((android.widget.TextView) forget.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void passwordIsChangedWithACodeSentToTheOwnPhone() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
        Activity update = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), UpdateNewActivity.class));
        // No number is typed, so the code goes to the logged-in user's own phone and is read back
        // under that number.
        update.findViewById(R.id.identify_click).performClick();
        AppRunner.settle(20);
        type(update, R.id.identify_code, StubServer.lastSmsCode(MOBILE));
        // On this screen the fields named sphone_num hold the new password and its repeat, not a
        // phone number.
        type(update, R.id.sphone_num, "changed77");
        type(update, R.id.sphone_num2, "changed77");
        update.findViewById(R.id.setpass_next).performClick();
        AppRunner.settle(30);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
        assertTrue(passwordWorks("changed77"));
    }

    @Test
    public void firstPasswordOfAnSmsAccountIsSet() throws Exception {
        // an account made by SMS login has no password yet (set-pass flag "0")
        ServerCall sent = new ServerCall();
        // Asks for a code with getVCodeNull; the SMS login below sends what setCookie() returns
        // together with that code.
        EzAuthHelper.getVCodeNull(MOBILE, sent);
        sent.await();
        ServerCall login = new ServerCall();
        EzAuthHelper.newLogin1(sent.setCookie(), MOBILE, StubServer.lastSmsCode(MOBILE), null, login);
        login.await();
        // An account made by SMS login starts with flag 0, and the screen then asks only for the
        // new password.
        assertEquals("0", EzAuthHelper.getEZDrupalUser().getSetPassFlag());
        Activity update = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), UpdateNewActivity.class));
        type(update, R.id.sphone_num, "first123");
        update.findViewById(R.id.setpass_next).performClick();
        AppRunner.settle(30);
        assertTrue(update.isFinishing());
        // After the first password is set, the stored user's flag is 1.
        assertEquals("1", EzAuthHelper.getEZDrupalUser().getSetPassFlag());
        assertTrue(passwordWorks("first123"));
    }

    @Test
    public void passwordIsChangedWithTheOldOneAndAWrongOldOneIsRefused() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        ServerCall login = new ServerCall();
        EzAuthHelper.login(MOBILE, "secret12", login); // the client's login keeps the password it used
        login.await();
        Activity update = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class));
        type(update, R.id.old_password, "wrong000");
        type(update, R.id.passWord_edit, "again777");
        type(update, R.id.algan_password, "again777");
        update.findViewById(R.id.update_finish).performClick();
        // Checked before any settling, so the old password is compared on the device against the
        // one the login kept, and a mismatch shows the toast at once.
        assertEquals("原密码输入错误!", ShadowToast.getTextOfLatestToast());

        type(update, R.id.old_password, "secret12");
        update.findViewById(R.id.update_finish).performClick();
        AppRunner.settle(30);
        assertTrue(update.isFinishing());
        assertEquals(EzAuthHelper.passwordDigest("again777"), EzAuthHelper.getPassword()); // not the password itself
        assertTrue(passwordWorks("again777"));
    }
}
