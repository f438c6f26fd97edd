/*
 * Drives the registration screens end to end against StubServer. Each test launches an activity,
 * types into its fields by id and taps buttons, then lets AppRunner settle so server replies
 * arrive before anything is checked. The step1 helper covers the shared first step and reads the
 * SMS code StubServer recorded for the number instead of a real message. Tests then check the
 * latest toast, the next started intent and what EzAuthHelper holds afterwards. One test closes
 * the screen before the replies land and expects nothing to be started.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.ez08.module.auth.activity.RegisterActivity;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Registration on the two-step screen against the stand-in server. */
public class AccountRegisterJobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Runs before each test so that users and codes from an earlier test cannot leak in, then
        // re-initialises EzAuthHelper on its own EndPoint.
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
    }

    /** Step 1: asks for a code for the number, enters it (or a wrong one) and the invite code, taps Next. */
    private static Activity step1(String mobile, boolean wrongCode, String invite) throws Exception {
        Activity reg = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(reg, R.id.sphone_num, mobile);
        reg.findViewById(R.id.identify_click).performClick();
        // Lets the code request finish, so that StubServer.lastSmsCode has something to return for
        // this number.
        AppRunner.settle(20);
        String code = StubServer.lastSmsCode(mobile);
        assertNotNull("no code was sent", code);
        // For a wrong code this types "000000", or "111111" when "000000" happens to be the real
        // code, so the entry can never match. For example, a sent code of "482913" gives "000000".
        type(reg, R.id.identify_code, wrongCode ? "000000".equals(code) ? "111111" : "000000" : code);
        type(reg, R.id.invate_code, invite);
        reg.findViewById(R.id.setpass_next).performClick();
        AppRunner.settle(20);
        return reg;
    }

    @Test
    public void registerWithCodeAndInviteThenNicknameAndPasswordOpensTheMainPage() throws Exception {
        // The invite code typed in step 1 is this existing user's phone number.
        // wrongInviteCodeIsRefused uses a number that was never added.
        StubServer.addUser("13900139000", "secret12", "Inviter");
        Activity reg = step1("13800138000", false, "13900139000");
        assertEquals("下一步", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_full_name, "Newbie");
        type(reg, R.id.et_password, "secret12");
        type(reg, R.id.et_agean_password, "secret12");
        reg.findViewById(R.id.txt_submit).performClick();
        // Waits up to 100 rounds for the next started activity; null means nothing was opened.
        Intent main = AppRunner.nextStarted(100);
        assertNotNull("the register opened nothing", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Newbie", EzAuthHelper.getNickName());
        assertEquals("13800138000", EzAuthHelper.getEZDrupalUser().getPhoneNum());
    }

    @Test
    public void repliesArrivingAfterTheScreenWasLeftAreDropped() throws Exception {
        Activity reg = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(reg, R.id.sphone_num, "13800138000");
        reg.findViewById(R.id.identify_click).performClick();
        // Closing before settling means the code's reply reaches a closed screen, yet the code
        // must still have been sent.
        AppRunner.closeAll(); // left before the code's reply
        AppRunner.settle(20);
        assertNotNull("no code was sent", StubServer.lastSmsCode("13800138000"));

        reg = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(reg, R.id.sphone_num, "13800138000");
        reg.findViewById(R.id.identify_click).performClick();
        AppRunner.settle(20);
        type(reg, R.id.identify_code, StubServer.lastSmsCode("13800138000"));
        reg.findViewById(R.id.setpass_next).performClick();
        // The same holds for the check after Next: once the screen is gone its reply must start no
        // activity, which the 1-round wait below confirms.
        AppRunner.closeAll(); // left before the check's reply
        AppRunner.settle(20);
        assertNull(AppRunner.nextStarted(1));
    }

    @Test
    public void wrongInviteCodeIsRefused() throws Exception {
        step1("13800138000", false, "19999999999");
        assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast());
        // No uid means the refused step left no session behind.
        assertNull(EzAuthHelper.getUid());
    }

    @Test
    public void onePageRegisterLogsInByCodeAndOpensTheNicknameStep() throws Exception {
        // The one-page variant has no invite field. It logs the number in by code before opening
        // RegisterActivity2, which is why the phone number is already set below.
        Activity reg = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), com.ez08.module.auth.activity.RegisterActivity1.class));
        type(reg, R.id.sphone_num, "13800138000");
        reg.findViewById(R.id.identify_click).performClick();
        AppRunner.settle(20);
        type(reg, R.id.identify_code, StubServer.lastSmsCode("13800138000"));
        reg.findViewById(R.id.setpass_next).performClick();
        Intent next = AppRunner.nextStarted(100);
        assertNotNull("the register opened nothing", next);
        assertEquals(com.ez08.module.auth.activity.RegisterActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", EzAuthHelper.getEZDrupalUser().getPhoneNum());
    }
}
