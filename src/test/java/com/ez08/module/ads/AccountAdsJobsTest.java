/*
 * Robolectric tests that drive the ad screen and the photo banner against a stub server that is
 * reset before each test. The ad tests build a nested cell map (cell, then ezAction, then
 * targetData, then ezDataUrl), launch the ad controller with it and check that the web view loaded
 * that URL. They then follow where leaving the page goes: to the main screen when signed in, and
 * to the login screen when not. The banner test feeds it two photo maps, pages forward once and
 * taps the page on screen, expecting the full-screen viewer to open at the second photo.
 */
package com.ez08.module.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ez08.activity.ImageScanActivity2;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.tools.MapItem;
import com.ez08.tools.SharedPreferencesHelper;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Ads: the ad page and where it leads, the photo banner and its tap. */
public class AccountAdsJobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Resets the stub server before anything else touches it, so each test starts only from
        // the users and data it sets up itself.
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
        // Stores isFirstIn as false in shared preferences before any screen is launched, so
        // screens that read that key see it as already set.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).setValue("isFirstIn", false);
    }

    /**
     * Launches the ad controller with a cell extra nested three maps deep; the URL sits under
     * cell, ezAction, targetData, ezDataUrl.
     */
    private static Activity openAd(String url) throws Exception {
        MapItem target = new MapItem();
        target.getMap().put("ezDataUrl", url);
        MapItem action = new MapItem();
        action.getMap().put("targetData", target);
        MapItem cell = new MapItem();
        cell.getMap().put("ezAction", action);
        return AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EZAdsController.class).putExtra("cell", cell));
    }

    @Test
    public void adPageShowsItsUrlAndLeadsALoggedInUserToTheMainPage() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        // Logs in first because the result checked below depends on the session: a signed-in user
        // is sent to the main screen.
        Activity ad = openAd(StubServer.baseUrl() + "ad/1");
        assertEquals(StubServer.baseUrl() + "ad/1", shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
        ad.findViewById(R.id.btn_go_back).performClick();
        Intent next = AppRunner.nextStarted(5);
        assertNotNull(next);
        assertEquals(MainContentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adPageLeadsAnAnonymousUserToTheLogin() throws Exception {
        Activity ad = openAd(StubServer.baseUrl() + "ad/1");
        // Sends a back key press straight to onKeyDown rather than tapping the on-screen back
        // button; with no login, the next screen is the login one.
        ad.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Intent next = AppRunner.nextStarted(5);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void photoBannerShowsItsPhotosAndATapOpensThemFull() throws Exception {
        // A bare Robolectric activity hosts the banner, so the view is exercised outside any of
        // the app's own screens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EzPhotoView banner = new EzPhotoView(host);
        host.setContentView(banner);
        List<MapItem> photos = new ArrayList<>();
        // Two photos, each a map holding an absolute image URL under img.
        for (String name : new String[]{"a.png", "b.png"}) {
            MapItem photo = new MapItem();
            photo.getMap().put("img", StubServer.baseUrl() + name);
            photos.add(photo);
        }
        banner.setContentData(photos);
        AppRunner.settle(2);
        ViewPager pager = (ViewPager) banner.findViewById(R.id.viewpager);
        // The indicator group holds one child per photo, so 2 photos give 2 children.
        assertEquals(2, ((LinearLayout) banner.findViewById(R.id.viewGroup)).getChildCount());
        // Checked modulo the photo count, 2, so the pager may start at any even position as long
        // as that position maps to the first photo.
        assertEquals(0, pager.getCurrentItem() % 2);
        // Moves one page on without animation: from an even position p to p + 1, which maps to
        // photo index 1.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        AppRunner.settle(2);
        View shown = null;
        // The pager keeps neighbouring pages as children too, so the page on screen is found as
        // the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) shown = page; // the page on screen
        }
        assertNotNull(shown);
        shown.performClick();
        Intent full = AppRunner.nextStarted(5);
        assertNotNull(full);
        assertEquals(ImageScanActivity2.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("index", -1)); // the second photo
        // The viewer receives the whole list of URLs, so entry 1 is the second photo, b.png.
        assertEquals(StubServer.baseUrl() + "b.png", full.getStringArrayExtra("images")[1]);
    }
}
