/*
 * Robolectric tests that drive the app's web and text screens against the in-process StubServer.
 * Each test seeds nodes and users on the server, opens a screen either by running an action map
 * through ActionManager (as a tapped cell does) or by launching the activity directly, then clicks
 * views and checks toasts, labels and the global server address. AppRunner.settle gives the
 * asynchronous Retrofit replies time to reach the main looper before the assertions read their
 * effects. setUp resets the server before every test, so nothing carries over between tests.
 */
package com.ez08.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.ActionManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** The framework's web and text screens: article page (favourite, share), HTML node page, server address setting. */
public class AccountWebJobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Clears all seeded users and entities, so ids and counts start afresh for each test.
        StubServer.reset();
        EzAuthHelper.init(RuntimeEnvironment.getApplication(), EzAuthHelper.EndPoint);
    }

    /**
     * Posts an article node using Drupal's form keys (the body goes under body[und][0][value]) and
     * returns the id that the server gives it.
     */
    private static String seedArticle(String title, String body) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "article");
        form.put("title", title);
        form.put("body[und][0][value]", body);
        return StubServer.addEntity("entity_node", form);
    }

    /** Runs an action as a cell tap does and opens the screen it starts. */
    private static Activity run(Map<String, Object> action) throws Exception {
        // A bare, fully set-up Activity serves only as the context that the action starts its
        // screen from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MapItem item = new MapItem();
        item.setMap(action);
        ActionManager.execute(from, item);
        // Takes the intent that the action started, and the assertion fails the test if the action
        // opened no screen.
        Intent next = AppRunner.nextStarted(5);
        assertNotNull("the action opened nothing", next);
        return AppRunner.launch(next);
    }

    /**
     * The article URL points at the stub server, and isCollected "0" makes the page start out not
     * a favourite.
     */
    private static Activity openArticle(String nid) throws Exception {
        Map<String, Object> action = new HashMap<>();
        action.put("target", "webview");
        action.put("title", "News");
        action.put("nid", nid);
        action.put("field_article_url", StubServer.baseUrl() + "article/" + nid);
        action.put("isCollected", "0");
        action.put("content_", "A short text");
        action.put("img", "");
        return run(action);
    }

    @Test
    public void articlePageIsMadeAFavouriteAndBackAndItsShareIsCancelled() throws Exception {
        // Logging in first is what lets the favourite calls succeed; favouriteWithoutALoginFails
        // shows the other case.
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        String nid = seedArticle("News", "<p>Hello</p>");
        Activity page = openArticle(nid);
        assertEquals(EZWebViewActivity.class, page.getClass());
        assertEquals("News", text(page, R.id.title));
        assertEquals("收藏", text(page, R.id.tv_collection));

        page.findViewById(R.id.ll_collection).performClick();
        // Lets the favourite request reach the server and its reply get posted back to the page
        // before the toast and label are read.
        AppRunner.settle(20);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(page, R.id.tv_collection));
        // A second click on the same view undoes the favourite, and the label goes back to its
        // starting text.
        page.findViewById(R.id.ll_collection).performClick();
        AppRunner.settle(20);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", text(page, R.id.tv_collection));

        ((ViewGroup) page.findViewById(R.id.ll_share)).getChildAt(0).performClick();
        AppRunner.settle(5);
        assertEquals("取消了", ShadowToast.getTextOfLatestToast()); // no share platform can be had
    }

    /**
     * The action carries only target, title and nid, with no field_article_url, and the web page
     * must still open with that title.
     */
    @Test
    public void articleActionWithoutAUrlStillOpensItsPage() throws Exception {
        Map<String, Object> action = new HashMap<>();
        action.put("target", "webview");
        action.put("title", "News");
        action.put("nid", seedArticle("News", "<p>Hello</p>"));
        Activity page = run(action);
        assertEquals(EZWebViewActivity.class, page.getClass());
        assertEquals("News", text(page, R.id.title));
    }

    @Test
    public void favouriteWithoutALoginFails() throws Exception {
        // With no login, the favourite request fails, and the label keeps its starting text.
        Activity page = openArticle(seedArticle("News", "<p>Hello</p>"));
        page.findViewById(R.id.ll_collection).performClick();
        AppRunner.settle(20);
        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", text(page, R.id.tv_collection));
    }

    @Test
    public void htmlPageShowsTheNodesBody() throws Exception {
        // The "htmlPage" target opens EzHtmlTextActivity, which fetches the node by nid and shows
        // its body.
        String nid = seedArticle("Rules", "<p>Be kind</p>");
        Map<String, Object> action = new HashMap<>();
        action.put("target", "htmlPage");
        action.put("title", "Rules");
        action.put("nid", nid);
        Activity page = run(action);
        AppRunner.settle(20);
        assertEquals(EzHtmlTextActivity.class, page.getClass());
        assertTrue(AppRunner.describe(page), AppRunner.describe(page).contains("Be kind"));
        // The progress bar is hidden once the body has loaded.
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }

    /** Asks the server for the release records through the app's client; true if it answered. */
    private static boolean serverAnswers() throws Exception {
        // 0 means no answer yet, 1 means success and 2 means failure; a one-element array lets the
        // anonymous callback write to it.
        final int[] state = {0};
        EzAuthHelper.getVersionUpdating(new Callback<String>() {
            public void success(String s, Response r) {
                state[0] = 1;
            }

            public void failure(RetrofitError e) {
                state[0] = 2;
            }
        });
        // Polls up to 100 single settle steps and stops as soon as either callback has run, so a
        // server that never answers counts as false.
        for (int i = 0; i < 100 && state[0] == 0; i++) AppRunner.settle(1);
        return state[0] == 1;
    }

    @Test
    public void serverAddressIsChangedAndReverted() throws Exception {
        Activity setting = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EzSettingEndpointActivity.class));
        ((EditText) setting.findViewById(R.id.input_edit)).setText("127.0.0.1:1/");
        setting.findViewById(R.id.button).performClick();
        assertEquals("url必须以http://或者https://开头!", ShadowToast.getTextOfLatestToast());

        ((EditText) setting.findViewById(R.id.input_edit)).setText("http://127.0.0.1:1/");
        setting.findViewById(R.id.button).performClick();
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        // The accepted text is stored as is in EZGlobalProperties.USER_URL, which the app's client
        // then uses for requests.
        assertEquals("http://127.0.0.1:1/", EZGlobalProperties.USER_URL);
        assertTrue(!serverAnswers()); // nothing listens there

        // A fresh settings screen is opened, and its revert button puts back the stub server's
        // address, so requests succeed again.
        setting = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EzSettingEndpointActivity.class));
        setting.findViewById(R.id.revert).performClick();
        assertEquals("重置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(StubServer.baseUrl(), EZGlobalProperties.USER_URL);
        assertTrue(serverAnswers());
    }

    @Test
    public void serverAddressWithoutATrailingSlashIsUsed() throws Exception {
        Activity setting = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EzSettingEndpointActivity.class));
        String base = StubServer.baseUrl();
        ((EditText) setting.findViewById(R.id.input_edit)).setText(base.substring(0, base.length() - 1));
        setting.findViewById(R.id.button).performClick();
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(base, EZGlobalProperties.USER_URL);
        assertTrue(serverAnswers());
    }

    @Test
    public void actionCellPageShowsTheCellsUrlAndMakesItAFavourite() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        String nid = seedArticle("Offer", "<p>Offer</p>");
        MapItem target = new MapItem();
        target.getMap().put("ezDataUrl", "127.0.0.1/offer");
        MapItem action = new MapItem();
        action.getMap().put("targetData", target);
        MapItem cell = new MapItem();
        cell.getMap().put("ezAction", action);
        cell.getMap().put("title", "Offer");
        cell.getMap().put("nid", nid);
        cell.getMap().put("isCollected", "0");
        cell.getMap().put("content_", "Offer text");
        cell.getMap().put("img", "");
        // EZWebViewController reads the whole cell from the "cell" extra, taking the toolbar
        // title, nid and favourite state from it.
        Activity page = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EZWebViewController.class).putExtra("cell", cell));
        assertEquals("Offer", text(page, R.id.toolbar_title));
        assertEquals("http://127.0.0.1/offer", org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.ll_collection).performClick();
        AppRunner.settle(20);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(page, R.id.tv_collection));
        ((ViewGroup) page.findViewById(R.id.ll_share)).getChildAt(0).performClick(); // does nothing here
    }

    @Test
    public void certificationPageReloadsTheProfileWhenLeft() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        final boolean[] renamed = {false};
        // Renames the user on the server behind the app's back, and the loop waits up to 100
        // settle steps for that reply.
        EzAuthHelper.updateNickName(EzAuthHelper.getUid(), "Renamed", new Callback<String>() {
            public void success(String s, Response r) {
                renamed[0] = true;
            }

            public void failure(RetrofitError e) {
            }
        });
        for (int i = 0; i < 100 && !renamed[0]; i++) AppRunner.settle(1);
        // The app's cached nickname is still the old one, which shows that only leaving the
        // certification page reloads it.
        assertEquals("Pat", EzAuthHelper.getNickName()); // the app's copy is still the old one
        MapItem action = new MapItem();
        action.getMap().put("field_article_url", StubServer.baseUrl() + "zhima");
        action.getMap().put("title", "芝麻认证");
        Activity page = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EZZhiMaWebViewActivity.class).putExtra("ezAction", action));
        // Pressing back finishes the page and makes it fetch the profile again, and that fetch
        // brings in "Renamed".
        page.onBackPressed();
        AppRunner.settle(20);
        assertTrue(page.isFinishing());
        assertEquals("Renamed", EzAuthHelper.getNickName());
    }

    @Test
    public void authFailureDialogLeadsBackToTheMainPage() throws Exception {
        // OtherLoginActivity shows its dialog as soon as it is launched, with no click needed.
        Activity other = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), OtherLoginActivity.class));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = AppRunner.nextStarted(5);
        assertNotNull(main);
        // The positive button starts MainContentActivity with needlogin set to 0; the default of
        // -1 would show that the extra was missing.
        assertEquals(com.zs.app.MainContentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("needlogin", -1));
    }

    @Test
    public void pushStateScreenShowsTheConnection() throws Exception {
        Activity state = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SocketState.class));
        String shown = text(state, R.id.text_state);
        // Checks only the two labels of the state text, since the address and network values
        // depend on the test machine.
        assertTrue(shown, shown.startsWith("当前地址:") && shown.contains("当前网络状态:"));
    }

    @Test
    public void tileScreenShowsItsTiles() throws Exception {
        // AppRunner.describe renders the screen as text, with each tile's label shown in brackets.
        Activity metro = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), MetroController.class));
        String shown = AppRunner.describe(metro);
        assertTrue(shown, shown.contains("[消息]") && shown.contains("[帮助]"));
    }
}
