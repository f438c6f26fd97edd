/*
 * Drives the settings screen against a stub server that setUp resets and signs one user into. A
 * release entry held by the server must bring up an update dialog, logging out must open the login
 * screen and void the old session cookie, and the usage agreement entry must open an article
 * screen.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ez08.module.auth.EzAuthHelper;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.StubServer;

/** The settings screen: the version check against the release the server holds, and its article entries. */
public class SettingJobsTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
    }

    @Test
    public void versionCheckOffersTheNewerReleaseTheServerHolds() throws Exception {
        // The server release 99.0.0 is set high so the check sees a newer release and offers it.
        // The download URL points at the stub server itself.
        Map<String, String> f = form("android", "0", "field_initconfig_ver", "99.0.0",
                "field_initconfig_ver_least", "0.0.1", "field_initconfig_download_url", StubServer.baseUrl() + "app.apk");
        StubServer.addEntity("entity_initconfig", f);
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SystemSettingActivity.class));
        a.findViewById(R.id.check_version).performClick();
        // The long settle lets the version request finish before the latest dialog is read.
        AppRunner.settle(30);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update offer", dialog);
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogin() throws Exception {
        // The cookie is read before logging out, because afterwards it is the only proof of the
        // old session.
        String cookie = EzAuthHelper.getCookie();
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SystemSettingActivity.class));
        a.findViewById(R.id.bt_logout).performClick();
        AppRunner.settle(1);
        Intent next = AppRunner.nextStarted(10);
        assertEquals(com.ez08.module.auth.activity.LoginActivity.class.getName(), next.getComponent().getClassName());
        // The uid is checked only after a longer settle, so the logout's work has had time to run.
        AppRunner.settle(20);
        assertNull(EzAuthHelper.getUid());
        // the old session is refused
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.baseUrl() + "userapi/get_order_list").openConnection();
        // The saved cookie is sent by hand on a raw connection, outside the app's own session
        // state. A 403 shows that the server itself no longer accepts it.
        c.setRequestProperty("Cookie", cookie);
        assertEquals(403, c.getResponseCode());
    }

    @Test
    public void usageAgreementOpensItsArticle() throws Exception {
        Activity a = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SystemSettingActivity.class));
        a.findViewById(R.id.use_aggrement).performClick();
        AppRunner.settle(1);
        Intent next = AppRunner.nextStarted(10);
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
