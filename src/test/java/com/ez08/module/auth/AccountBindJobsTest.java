/*
 * Robolectric tests of the account-binding screens against a stub server that is reset before each
 * test. One test signs in with Weibo through the helper and binds a phone with the SMS code the
 * stub server recorded. The bind screen finishes with result 666, which the test hands back to the
 * account screen by hand, and the phone is then unbound through a confirm dialog. Other tests
 * check that a phone-only account cannot drop its phone, that a wrong code binds nothing, that
 * WeChat and Weibo sign-in end in a cancel toast, and that a blocked user is listed and opens
 * their home page.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.auth.activity.BindAccountActivity;
import com.ez08.module.auth.activity.BlackTableListActivity;
import com.ez08.module.bind.BindMobileActivity;
import com.ez08.module.bind.WeiboModel;
import com.ez08.module.newzone.EzQzMyMainActivity;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Account binding (phone, WeChat, Weibo) and the black list. */
public class AccountBindJobsTest extends ServerTest {

    /**
     * Number used for the bound phone in most tests; the wrong-code test logs in with another
     * number and tries to bind this one.
     */
    static final String MOBILE = "13900139000";

    @Before
    public void setUp() {
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
    }

    private static Activity openBindAccount() throws Exception {
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), BindAccountActivity.class));
    }

    /**
     * Reads a view's text; the id must belong to a TextView, or the cast fails.
     */
    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the phone row and answers yes to "unbind the phone?". */
    private static void unbindPhone(Activity account) throws Exception {
        account.findViewById(R.id.phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the dialog asks the unbind question, so a tap on the wrong row or a
        // different dialog fails here rather than in a later assertion.
        assertEquals("您是否要解绑手机号？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the unbind request and its reply run before the caller reads the labels.
        AppRunner.settle(30);
    }

    @Test
    public void weiboAccountBindsAPhoneByCodeAndUnbindsItAgain() throws Exception {
        // A Weibo-only account has no phone yet, so the phone row reads as unbound and a tap on it
        // starts binding instead of unbinding.
        WeiboModel weibo = new WeiboModel();
        weibo.setId("wb-42");
        weibo.setNickname("Bird");
        ServerCall login = new ServerCall();
        EzAuthHelper.weiboLogin(weibo, login); // the app's Weibo sign-in
        login.await();
        // The helper's callback records any failure in failed, and await returns before that flag
        // is read.
        assertFalse(login.failed);

        Activity account = openBindAccount();
        assertEquals("未绑定", label(account, R.id.phone_num));
        assertEquals("已绑定", label(account, R.id.weibo_name));
        account.findViewById(R.id.phone).performClick();
        // An unbound phone row starts the bind screen for a result, so the intent is taken from
        // the shadow's list of for-result starts.
        ShadowActivity.IntentForResult open = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(BindMobileActivity.class.getName(), open.intent.getComponent().getClassName());

        // The recorded intent is launched through the runner, because Robolectric only records a
        // start and does not run the started activity.
        Activity bind = AppRunner.launch(open.intent);
        ((EditText) bind.findViewById(R.id.sphone_num)).setText(MOBILE);
        bind.findViewById(R.id.identify_click).performClick();
        // Lets the code request reach the stub server, so that lastSmsCode holds the code it sent
        // to this number.
        AppRunner.settle(20);
        ((EditText) bind.findViewById(R.id.identify_code)).setText(StubServer.lastSmsCode(MOBILE));
        bind.findViewById(R.id.load_btn_new).performClick();
        AppRunner.settle(30);
        assertTrue(bind.isFinishing());
        // The bind screen ends with result code 666.
        assertEquals(666, shadowOf(bind).getResultCode());
        // The result is delivered by hand, as Robolectric does not pass it back on its own; the
        // account screen then shows the phone as bound.
        shadowOf(account).receiveResult(open.intent, 666, null);
        assertEquals("已绑定", label(account, R.id.phone_num));
        assertEquals(MOBILE, EzAuthHelper.getEZDrupalUser().getPhoneNum());

        unbindPhone(account);
        assertEquals("未绑定", label(account, R.id.phone_num));
        // After unbinding, the stored user's phone is an empty string, not null.
        assertEquals("", EzAuthHelper.getEZDrupalUser().getPhoneNum());
    }

    @Test
    public void phoneOfAnAccountWithNoOtherSignInStaysBound() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
        Activity account = openBindAccount();
        assertEquals("已绑定", label(account, R.id.phone_num));
        // The account has no other sign-in method, so the unbind is refused with a toast and the
        // label stays bound.
        unbindPhone(account);
        assertEquals("该账号未绑定微信和微博，故无法解绑手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", label(account, R.id.phone_num));
    }

    @Test
    public void wrongCodeDoesNotBindThePhone() throws Exception {
        // Logs in with a different number, so a failed bind must leave that number as the user's
        // phone.
        StubServer.addUser("13700137000", "secret12", "Pat");
        AppRunner.login("13700137000", "secret12");
        Activity bind = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class));
        ((EditText) bind.findViewById(R.id.sphone_num)).setText(MOBILE);
        bind.findViewById(R.id.identify_click).performClick();
        AppRunner.settle(20);
        // A wrong code is chosen so that it surely differs from the one sent: 000000, or 111111 if
        // 000000 itself was sent.
        String code = StubServer.lastSmsCode(MOBILE);
        ((EditText) bind.findViewById(R.id.identify_code)).setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.load_btn_new).performClick();
        AppRunner.settle(30);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        // After a refused code the screen stays open for another try.
        assertFalse(bind.isFinishing());
        assertEquals("13700137000", EzAuthHelper.getEZDrupalUser().getPhoneNum());
    }

    @Test
    public void weChatBindingIsCancelledByTheSignInService() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
        Activity account = openBindAccount();
        account.findViewById(R.id.weixin).performClick();
        AppRunner.settle(5);
        // The WeChat sign-in ends in a cancel, which the screen reports in a toast, and the WeChat
        // label stays unbound.
        assertEquals("WX Authorize cancel", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", label(account, R.id.weixin_name));
    }

    @Test
    public void blackListShowsTheBlockedUsersAndOpensTheirHome() throws Exception {
        // addUser returns the new user's id; the block call and the home intent both carry that
        // id.
        String other = StubServer.addUser("13600136000", "secret12", "Blocked");
        StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
        ServerCall block = new ServerCall();
        // Blocks the other user through the helper, so the list screen has exactly one row to
        // load.
        EzAuthHelper.deFriend(other, block);
        block.await();
        assertFalse(block.failed);

        Activity list = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), BlackTableListActivity.class));
        AppRunner.settle(20);
        ListView rows = (ListView) list.findViewById(R.id.lv);
        assertEquals(1, rows.getAdapter().getCount());
        // describe renders the screen as text and also serves as the failure message, so a miss
        // shows what the screen held.
        assertTrue(AppRunner.describe(list), AppRunner.describe(list).contains("[Blocked]"));
        // Clicks position 0 with a row view built from the adapter for that position.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent home = AppRunner.nextStarted(5);
        assertNotNull(home);
        assertEquals(EzQzMyMainActivity.class.getName(), home.getComponent().getClassName());
        // The home screen gets the blocked user's id under uid inside the ezAction map.
        assertEquals(other, ((MapItem) home.getSerializableExtra("ezAction")).getMap().get("uid"));
    }

    @Test
    public void personalCentreBindIconsShowTheBindingsAndWeiboSignInIsCancelled() throws Exception {
        StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
        Activity center = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), com.ez08.module.auth.activity.PersonCenterActivity.class));
        assertEquals("已绑定", label(center, R.id.phone_tv));
        assertEquals("未绑定", label(center, R.id.weixin_tv));
        assertEquals("未绑定", label(center, R.id.weibo_tv));
        // On an account with no Weibo binding, tapping the Weibo icon starts Weibo sign-in, which
        // ends in a cancel toast.
        center.findViewById(R.id.weibo_iv).performClick();
        AppRunner.settle(5);
        assertEquals("SINA Authorize cancel", ShadowToast.getTextOfLatestToast());
    }
}
