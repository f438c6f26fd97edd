/*
 * Drives MainContentActivity against StubServer and checks tab switching, its responses to
 * MainEvent posts on the default EventBus, the help overlay, the two-press Back exit and the
 * forced return to login when the server rejects the session. Each test resets the server and
 * signs in through AppRunner before launching the screen, so the screen's first server calls go
 * out with that session.
 */
package com.zs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.zs.app.entity.MainEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** MainContentActivity: its five tabs, MainEvent on the bus, the help overlay, double-Back exit, the forced re-login on a 403. */
public class MainScreenTest extends ServerTest {

    @Before
    public void setUp() {
        // Runs before every test, so each signIn registers its user on a freshly reset server.
        StubServer.reset();
    }

    private static MainContentActivity launchMain() throws Exception {
        return (MainContentActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MainContentActivity.class));
    }

    /** Signs a registered user in through the app's auth client, as the login screen does. */
    private static void signIn() throws Exception {
        StubServer.addUser("13800138001", "secret123", "张三");
        AppRunner.login("13800138001", "secret123");
        // Fails here if the login did not leave a real account, since the later steps assume one.
        assertFalse(EzAuthHelper.isAnonymousAccount());
    }

    /**
     * Builds a MainEvent with only status set; the tests post status 0, 1 and 2.
     */
    private static MainEvent event(int status) {
        MainEvent event = new MainEvent();
        event.status = status;
        return event;
    }

    @Test
    public void fiveTabsSwitchByTapAndByMainEvent() throws Exception {
        signIn();
        MainContentActivity main = launchMain();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_containerview_main);
        // The tab container holds the ViewPager at child 0 and the tab bar at child 1, and each
        // tab's title is the TextView at child 1 of that tab.
        ViewPager pages = (ViewPager) tabs.getChildAt(0);
        ViewGroup tabBar = (ViewGroup) tabs.getChildAt(1);
        assertEquals(5, tabBar.getChildCount());
        String[] titles = {"首页", "商城", "飞租", "记录", "我的"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) ((ViewGroup) tabBar.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertEquals(0, pages.getCurrentItem());
        assertTrue(tabBar.getChildAt(0).isSelected());

        tabBar.getChildAt(4).performClick();
        AppRunner.settle(2);
        assertEquals(4, pages.getCurrentItem());
        assertTrue(tabBar.getChildAt(4).isSelected());
        assertFalse(tabBar.getChildAt(0).isSelected());

        // Status 0 moves the pager to page 3 (记录) and status 2 moves it to page 2 (飞租), and the
        // selected tab follows.
        EventBus.getDefault().post(event(0));
        AppRunner.settle(2);
        assertEquals(3, pages.getCurrentItem());
        EventBus.getDefault().post(event(2));
        AppRunner.settle(2);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(tabBar.getChildAt(2).isSelected());
        assertFalse(main.isFinishing());
    }

    @Test
    public void helpOverlayShowsOnMainEventAndClosesOnTapOrBack() throws Exception {
        signIn();
        MainContentActivity main = launchMain();
        View help = main.findViewById(R.id.img_help1);
        assertEquals(View.GONE, help.getVisibility());

        // Status 1 shows the help overlay instead of switching pages, and it does so at once,
        // without settling.
        EventBus.getDefault().post(event(1));
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        EventBus.getDefault().post(event(1));
        assertEquals(View.VISIBLE, help.getVisibility());
        // While the overlay shows, Back hides it and does not start the exit.
        main.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        assertFalse("Back only closed the overlay", main.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        signIn();
        MainContentActivity main = launchMain();

        main.onBackPressed();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A 2100 ms pause passes the 2 s window, so the next press counts as a first press again.
        // Two presses 2.1 s apart therefore warn twice, and only the third press, within 2 s of
        // the second, finishes the screen.
        Thread.sleep(2100); // the exit window is 2 s of wall-clock time
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse("a second press after 2 s only warns again", main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A 403 from the server on a signed-in user's call: the screens close, the login opens, the session is dropped. */
    @Test
    public void aSessionTheServerNoLongerKnowsForcesReLogin() throws Exception {
        signIn();
        // The app still holds the session from sign-in, but after the reset the server rejects it,
        // so the main screen's first call gets the 403.
        StubServer.reset(); // the server forgets the session (it ended elsewhere)

        MainContentActivity main = launchMain();
        Intent next = AppRunner.nextStarted(100);
        assertNotNull("no login after the 403", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("您的帐户已在其他设备登录"));
        assertTrue("the main screen stays open", main.isFinishing());
        assertNull("the session was kept", EzAuthHelper.getUid());
        assertTrue(EzAuthHelper.isAnonymousAccount());
    }
}
