package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The carrier check: credentials open a task, the code sent to the typed phone completes it. */
@RunWith(RobolectricTestRunner.class)
public class OperatorJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        SharedPreferencesHelper.instance = null;
        EzAuthHelper.MyInfo = null;
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void carrierCheckSendsACodeToTheTypedPhoneAndTheCodeCompletesIt() throws Exception {
        Activity step1 = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OperatorActivity.class));
        type(step1, R.id.et_phone_operator, "13700137000");
        type(step1, R.id.et_password_operator, "123456");
        type(step1, R.id.et_identity_operator, "11010519491231002X");
        type(step1, R.id.et_name_operator, "Pat Lee");
        ((CheckBox) step1.findViewById(R.id.cb_agreement)).setChecked(true);
        step1.findViewById(R.id.tv_nextStep).performClick();
        Intent next = AppRunner.nextStarted(60);
        assertNotNull("step 1 opened nothing", next);
        assertEquals(VerificationOperatorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(105, next.getIntExtra("code", 0));

        Activity step2 = AppRunner.launch(next);
        type(step2, R.id.et_security, StubServer.lastSmsCode("13700137000")); // the code went to the phone typed
        step2.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(30);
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
        type(step2, R.id.et_security, "000000".equals(StubServer.lastSmsCode("13700137000")) ? "111111" : "000000");
        step2.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(30);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyCall() throws Exception {
        Activity step1 = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OperatorActivity.class));
        step1.findViewById(R.id.tv_nextStep).performClick();
        AppRunner.settle(2);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
    }
}
