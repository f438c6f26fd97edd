/*
 * Drives the login screens end to end against StubServer. The cases are an SMS login of a new user
 * followed by its nickname-and-password step, a wrong code, a password login of an existing user,
 * and logout from the main page's Mine tab. The loginByCode helper types the number, requests a
 * code, types the recorded code or a changed one, ticks the agreement box and taps login. Tests
 * read the result from the next started intent, the toast and what EzAuthHelper holds. The logout
 * test also checks that the old token and cookie no longer work.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.auth.activity.RegisterActivity2;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;
import com.zs.app.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The login jobs on the real screens against the stand-in server: SMS login, first-login step, password login, logout. */
public class LoginJobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Reset before each test, after which EzAuthHelper is re-initialised on its own EndPoint.
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
    }

    private static Activity openLogin() throws Exception {
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** On the SMS screen: asks for a code for the number, then logs in with it (or with a wrong one). */
    private static void loginByCode(Activity login, String mobile, boolean wrong) throws Exception {
        type(login, R.id.sphone_num, mobile);
        login.findViewById(R.id.identify_click).performClick();
        AppRunner.settle(20);
        String sent = StubServer.lastSmsCode(mobile);
        assertNotNull("no code was sent", sent);
        StringBuilder code = new StringBuilder();
        // For a wrong code each digit is shifted up by one modulo 10, so the typed code never
        // matches; "509" becomes "610".
        for (char c : sent.toCharArray()) code.append(wrong ? (char) ('0' + (c - '0' + 1) % 10) : c);
        type(login, R.id.identify_code, code.toString());
        ((CheckBox) login.findViewById(R.id.cb_isagree)).setChecked(true);
        // Taps login without settling; the callers either wait on nextStarted or settle
        // themselves.
        login.findViewById(R.id.load_btn_new).performClick();
    }

    @Test
    public void smsLoginOfANewUserGoesThroughTheNicknameAndPasswordStepToTheMainPage() throws Exception {
        Activity login = openLogin();
        loginByCode(login, "13800138000", false);
        Intent next = AppRunner.nextStarted(100);
        assertNotNull("the login opened nothing", next);
        assertEquals(RegisterActivity2.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself as it opens the next step.
        assertTrue(login.isFinishing());
        // A new user gets a generated nickname with this prefix and a set-password flag of "0"
        // until the step below saves a password.
        assertTrue(EzAuthHelper.getNickName().startsWith("用户"));
        assertEquals("0", EzAuthHelper.getEZDrupalUser().getSetPassFlag());

        Activity step = AppRunner.launch(next);
        type(step, R.id.et_full_name, "Tester");
        type(step, R.id.et_password, "secret12");
        type(step, R.id.et_agean_password, "secret12");
        step.findViewById(R.id.txt_submit).performClick();
        Intent main = AppRunner.nextStarted(100);
        assertNotNull("the step opened nothing", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        // the profile as the server now holds it
        assertEquals("Tester", EzAuthHelper.getNickName());
        // After the submit, the flag reads "1" and the nickname is the one that was typed.
        assertEquals("1", EzAuthHelper.getEZDrupalUser().getSetPassFlag());
    }

    @Test
    public void wrongCodeShowsTheScreensMessage() throws Exception {
        Activity login = openLogin();
        loginByCode(login, "13800138000", true);
        AppRunner.settle(30);
        assertEquals("手机号或验证码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(EzAuthHelper.getUid());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordLoginOfAnExistingUserOpensTheMainPage() throws Exception {
        String uid = StubServer.addUser("13900139000", "secret12", "Pat");
        Activity login = openLogin();
        // Tapping the toolbar title switches the screen to password login, and the short settle
        // lets that happen before typing.
        login.findViewById(R.id.toolbar_title).performClick(); // the password-login entry
        AppRunner.settle(2);
        type(login, R.id.userName_edit_new, "13900139000");
        type(login, R.id.passWord_edit_new, "secret12");
        login.findViewById(R.id.load_btn_new).performClick();
        Intent main = AppRunner.nextStarted(100);
        assertNotNull("the login opened nothing", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        // The uid returned by addUser must be the one the login keeps.
        assertEquals(uid, EzAuthHelper.getUid());
        assertEquals("Pat", EzAuthHelper.getNickName());
    }

    @Test
    public void logoutFromTheMineTabEndsTheSession() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        ServerCall login = new ServerCall();
        EzAuthHelper.newLogin("", "13900139000", "secret12", login);
        login.await();
        assertFalse(login.failed);
        String uid = EzAuthHelper.getUid();
        String token = EzAuthHelper.getToken();
        String cookie = EzAuthHelper.getCookie();

        // setup runs the activity all the way to resumed, here without AppRunner.launch.
        ActivityController<MainContentActivity> opened = Robolectric.buildActivity(MainContentActivity.class).setup();
        AppRunner.settle(5);
        MainContentActivity main = opened.get();
        // Index 4 selects the Mine tab on the static tab container.
        MainContentActivity.tabContainerView.setCurrentItem(4); // the Mine tab
        AppRunner.settle(2);
        MineFragment mine = null;
        // Searches the attached fragments for the Mine tab's fragment; if several match, the last
        // one is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        assertNotNull("no Mine tab", mine);
        mine.getView().findViewById(R.id.exit).performClick();
        // Logout must open the login screen and finish the main page.
        Intent next = AppRunner.nextStarted(20);
        assertNotNull("the logout opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The lifecycle is run to destroy by hand, and the session checks come only after this and
        // the settle that follows.
        opened.pause().stop().destroy(); // as Android ends a finished activity
        AppRunner.settle(20);
        assertNull(EzAuthHelper.getUid());
        assertNull(EzAuthHelper.getCookie());

        // the old session is refused
        ServerCall read = new ServerCall();
        // The token and cookie saved before logout must now be refused with 403.
        EzAuthHelper.mAuthApi.getPersonalData(token, cookie, uid, read);
        read.await();
        assertTrue(read.failed);
        assertEquals(403, read.status());
    }
}
