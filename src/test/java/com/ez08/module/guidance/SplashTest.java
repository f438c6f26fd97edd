/*
 * Checks where the launcher splash goes after its version check against release records on
 * StubServer. A first run leads to GuideActivity, and a second run in the same test leads to
 * MainContentActivity. A release without a version code and an unreachable server both still lead
 * to the guide, the latter with a failure toast. A release with a higher code shows an update
 * dialog and holds the splash until the offer is declined. Release records are node entities of
 * type app_version.
 */
package com.ez08.module.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.ez08.module.auth.EzAuthHelper;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The launcher SplashActivity: its version check against the server's release records, and where it goes next. */
public class SplashTest extends ServerTest {

    /**
     * The server is reset before each test, so release records added by one test do not reach the
     * next.
     */
    @Before
    public void setUp() {
        StubServer.reset();
    }

    private static Intent splashIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void aCurrentVersionMovesOnAndALaterRunOpensTheMainPage() throws Exception {
        Activity first = AppRunner.launch(splashIntent());
        Intent guide = AppRunner.nextStarted(100);
        assertNotNull("the first run opened nothing", guide);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Only the run differs between the two launches: the second launch goes to the main page
        // instead of the guide.
        Activity later = AppRunner.launch(splashIntent());
        Intent main = AppRunner.nextStarted(100);
        assertNotNull("the later run opened nothing", main);
        assertEquals(MainContentActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void aReleaseWithoutAVersionCodeStillMovesOn() throws Exception {
        Map<String, String> release = new HashMap<>();
        release.put("type", "app_version");
        release.put("title", "2.0");
        // With no version-code field, the splash must not wait on the release; it goes on to the
        // guide.
        StubServer.addEntity("node", release);

        Activity splash = AppRunner.launch(splashIntent());
        Intent next = AppRunner.nextStarted(100);
        assertNotNull("the splash hung on a release without a version code", next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        Map<String, String> release = new HashMap<>();
        release.put("type", "app_version");
        release.put("title", "9.0");
        release.put("field_version_content[und][0][value]", "新增租赁记录|修复已知问题");
        release.put("field_version_andriod_url[und][0][value]", StubServer.baseUrl() + "app-9.apk");
        // The test expects code 900 to be above the installed app's code, so the update is
        // offered.
        release.put("field_version_andriod_code[und][0][value]", "900");
        StubServer.addEntity("node", release);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity splash = AppRunner.launch(splashIntent());
        AppRunner.settle(20);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update offered", offer);
        assertTrue(offer.isShowing());
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        // The content's '|' separators are shown as line breaks.
        assertEquals("新增租赁记录\n修复已知问题", shadowOf(offer).getMessage().toString());
        // Nothing has been started while the offer is showing.
        assertNull("the splash moved on past the update offer", shadowOf(app).getNextStartedActivity());

        // Declining with the negative button lets the splash finish.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle(1);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedVersionCheckIsToldAndStillMovesOn() throws Exception {
        int closedPort;
        // Port 0 yields a free port; once the socket closes nothing listens there, so connections
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the server address changed to one nobody answers (as EzSettingEndpointActivity re-points the helpers)
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + closedPort + "/userapi");

        AppRunner.launch(splashIntent());
        Intent next = AppRunner.nextStarted(100);
        // The failure toast shows and the splash still starts the guide.
        assertEquals("数据获取失败，请重新打开此应用", ShadowToast.getTextOfLatestToast());
        assertNotNull("the splash hung after the failed version check", next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
