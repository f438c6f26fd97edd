package com.zs.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.activity.CreditExtensionActivity;
import com.zs.app.activity.MyDanBaoActivity;
import com.zs.app.activity.SystemSettingActivity;
import com.zs.app.activity.XueliCreditActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The Mine tab: menu, the credit gate, the avatar entry. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    static final String MOBILE = "13900139000";
    String uid;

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
        uid = StubServer.addUser(MOBILE, "secret12", "Pat");
        AppRunner.login(MOBILE, "secret12");
    }

    public static Map<String, String> form(String type, String uid, String... fieldValues) {
        Map<String, String> f = new HashMap<String, String>();
        f.put("type", type);
        f.put("uid", uid);
        f.put("title", type);
        for (int i = 0; i < fieldValues.length; i += 2) f.put(fieldValues[i] + "[und][0][value]", fieldValues[i + 1]);
        return f;
    }

    static MineFragment mineTab() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
        AppRunner.settle(20);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no Mine tab");
    }

    static void click(MineFragment mine, int id) throws InterruptedException {
        mine.getView().findViewById(id).performClick();
        AppRunner.settle(2);
    }

    @Test
    public void menuOpensTheUsersScreens() throws Exception {
        MineFragment mine = mineTab();
        assertTrue(AppRunner.describe(mine.getActivity()), AppRunner.describe(mine.getActivity()).contains("139****9000"));
        click(mine, R.id.rl_wodedanbao);
        assertEquals(MyDanBaoActivity.class.getName(), AppRunner.nextStarted(10).getComponent().getClassName());
        click(mine, R.id.setting);
        assertEquals(SystemSettingActivity.class.getName(), AppRunner.nextStarted(10).getComponent().getClassName());
    }

    @Test
    public void creditGateOpensTheEducationCheckWithCredit() throws Exception {
        StubServer.addEntity("entity_profile2", form("credit_level_profile", uid, "field_credit_result", "1"));
        MineFragment mine = mineTab();
        click(mine, R.id.rl_xueli);
        Intent next = AppRunner.nextStarted(30);
        assertEquals(XueliCreditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("flag", next.getStringExtra("flag"));
    }

    @Test
    public void creditGateWithoutCreditLeadsToTheCreditApplication() throws Exception {
        StubServer.addEntity("entity_profile2", form("credit_level_profile", uid, "field_credit_result", "0"));
        MineFragment mine = mineTab();
        click(mine, R.id.rl_zhimaxinyong);
        AppRunner.settle(30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no credit dialog", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CreditExtensionActivity.class.getName(), AppRunner.nextStarted(10).getComponent().getClassName());
    }

    @Test
    public void avatarEntryOffersCameraAndGallery() throws Exception {
        MineFragment mine = mineTab();
        click(mine, R.id.userinfo_photo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no photo choice", popup);
        View gallery = popup.getContentView().findViewById(R.id.btn_pick_photo);
        assertNotNull(gallery);
    }
}
