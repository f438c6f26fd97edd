/*
 * Drives the information screens under Robolectric: each test seeds StubServer, launches one
 * activity through AppRunner, clicks its views and checks texts, toasts, dialogs or the next
 * Intent the screen starts. setUp clears the server before every test, so entity counts and ids
 * depend only on what that test adds. The article helper creates the nodes that both the article
 * detail screen and the support center read. Tests that need a signed-in user create and log in
 * one themselves, while the anonymous cases create no user.
 */
package com.zs.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.module.auth.activity.LoginActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.MainContentActivity;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/** The information screens: about, award history, adverts, invite sharing, articles, support center, the credit prompt. */
public class InfoJobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Without this reset, articles from earlier tests would also appear in the support center,
        // and its exact child count of four would fail.
        StubServer.reset();
    }

    /**
     * Builds a node form and returns the id StubServer assigns it. The id is later passed as "nid"
     * to open the article. Article type is always "0". classId and className put the article under
     * a support-center category.
     */
    private static String article(String title, String body, String classId, String className) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("type", "article");
        form.put("title", title);
        form.put("body[und][0][value]", body);
        form.put("field_article_type[und][0][value]", "0");
        form.put("field_classification_id[und][0][value]", classId);
        form.put("field_classification_name[und][0][value]", className);
        return StubServer.addEntity("entity_node", form);
    }

    @Test
    public void aboutShowsTheVersionAndDialsSupport() throws Exception {
        // AppRunner.describe dumps the screen and serves only as the failure message, so a wrong
        // version text shows what was actually on screen.
        Activity about = AppRunner.launch(new Intent(app(), AboutActivity.class));
        assertTrue(AppRunner.describe(about), ((TextView) about.findViewById(R.id.version_code)).getText().toString().startsWith("当前版本："));
        assertEquals("客服电话：4000000000", ((TextView) about.findViewById(R.id.txt_kefu)).getText().toString());
        // Tapping the hotline row opens a confirm dialog rather than dialling at once. The dial
        // Intent only appears after its positive button is pressed.
        about.findViewById(R.id.rl_kefus).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ACTION_DIAL opens the dialler with the number filled in. It does not place the call, and
        // the number must match the one shown in the hotline label.
        Intent dial = AppRunner.nextStarted(5);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void awardHistoryAndAdvertShowTheirPage() throws Exception {
        Activity award = AppRunner.launch(new Intent(app(), AwardHistoryActivity.class));
        assertEquals("奖励历史", ((TextView) award.findViewById(R.id.toolbar_title)).getText().toString());
        // The "title" extra becomes the toolbar text. With this title the test expects exactly one
        // of the three content blocks to be visible.
        Activity advert = AppRunner.launch(new Intent(app(), HomeAdvertisingActivity.class).putExtra("title", "关于授信"));
        assertEquals("关于授信", ((TextView) advert.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, advert.findViewById(R.id.sidoubugai).getVisibility());
        assertEquals(View.GONE, advert.findViewById(R.id.regard_feizu).getVisibility());
        assertEquals(View.GONE, advert.findViewById(R.id.flow_feizu).getVisibility());
    }

    @Test
    public void invitePageCopiesTheInviteCodeAndSharesTheLink() throws Exception {
        StubServer.addUser("13800138045", "secret12", "Pat");
        // The uid returned by login is needed because the expected invite code is built from it.
        String uid = AppRunner.login("13800138045", "secret12");
        Activity pig = AppRunner.launch(new Intent(app(), CatchPigActivity.class));
        // The expected code is the uid followed by "45", the last two digits of this user's
        // mobile. A uid of 7, for example, would give "745".
        assertEquals(uid + "45", ((TextView) pig.findViewById(R.id.txt_tuijianma)).getText().toString());
        pig.findViewById(R.id.text11).performClick();
        assertTrue(ShadowToast.showedToast("拷贝成功"));
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid + "45", clip.getText().toString());
        // sharing the invite link: the share service cannot be had, so its stand-in reports it cancelled
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Settling after the grant lets the screen act on the new permission before the share
        // button is pressed.
        AppRunner.settle(2);
        pig.findViewById(R.id.text8).performClick();
        // The share result arrives through a callback, so the loop is settled again before the
        // latest toast is read.
        AppRunner.settle(2);
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anonymousInvitePageHidesTheCopyButton() throws Exception {
        // No user is logged in here, which is the only difference from the previous test and the
        // reason the copy button is expected to be gone.
        Activity pig = AppRunner.launch(new Intent(app(), CatchPigActivity.class));
        assertEquals(View.GONE, pig.findViewById(R.id.text11).getVisibility());
    }

    @Test
    public void articleShowsTheNodesTitleAndBody() throws Exception {
        // The body is stored as HTML, while the assertion expects its plain text, so the paragraph
        // tags must be rendered away.
        String nid = article("How to repay", "<p>Repay each month</p>", "1", "Repayment");
        // The detail screen receives a MapItem in the "cell" extra. Only "nid" is filled in, and
        // the title and body are then fetched from the server by that id.
        MapItem cell = new MapItem();
        Map<String, Object> map = new HashMap<>();
        map.put("nid", nid);
        cell.setMap(map);
        Activity detail = AppRunner.launch(new Intent(app(), ArticleDetailActivity.class).putExtra("cell", cell));
        // Waits for the node request to finish. Reading the views earlier would still find the
        // empty layout.
        AppRunner.settle(10);
        assertEquals("How to repay", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        // The text is trimmed, so any whitespace left around the rendered paragraph does not
        // affect the match.
        assertEquals("Repay each month", ((TextView) detail.findViewById(R.id.txt_artdetail_body)).getText().toString().trim());
    }

    @Test
    public void supportCenterListsQuestionsByCategoryAndOpensThem() throws Exception {
        // The category "2" article is added before category "1", so the ordering checked below
        // cannot come from insertion order.
        article("Late fees", "a", "2", "Bills");
        String first = article("Change plan", "b", "1", "Orders");
        Activity kefu = AppRunner.launch(new Intent(app(), KefuCenterActivity.class));
        AppRunner.settle(10);
        LinearLayout content = (LinearLayout) kefu.findViewById(R.id.ll_content);
        // category 1 first: header, question; then category 2: header, question
        assertEquals(4, content.getChildCount());
        assertEquals("Orders", ((TextView) content.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Change plan", ((TextView) content.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Bills", ((TextView) content.getChildAt(2).findViewById(R.id.txt_title)).getText().toString());
        // Child 1 is the question row under the first header. Clicking it must start the article
        // screen with a cell carrying that article's nid.
        content.getChildAt(1).performClick();
        Intent open = AppRunner.nextStarted(5);
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first, ((MapItem) open.getSerializableExtra("cell")).getMap().get("nid"));
    }

    @Test
    public void supportChatAsksForALoginThenOpensTheServiceDialog() throws Exception {
        // No user is logged in yet, so tapping the chat panel must route to the login screen
        // instead of a chat.
        Activity kefu = AppRunner.launch(new Intent(app(), KefuCenterActivity.class));
        kefu.findViewById(R.id.ll_input_panel).performClick();
        Intent login = AppRunner.nextStarted(5);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        StubServer.addUser("13800138000", "secret12", "Pat");
        AppRunner.login("13800138000", "secret12");
        // The screen is relaunched after login because the greeting and the chat target are read
        // at launch.
        kefu = AppRunner.launch(new Intent(app(), KefuCenterActivity.class));
        assertEquals("Hi，Pat", ((TextView) kefu.findViewById(R.id.username)).getText().toString());
        Thread.sleep(1600); // the screen drops taps within 1.5 s (of the wall clock) of the last one
        kefu.findViewById(R.id.ll_input_panel).performClick();
        // nextStarted may return null, hence the assertNotNull with its own message before the
        // class check.
        Intent talk = AppRunner.nextStarted(100);
        assertNotNull("no chat opened", talk);
        assertEquals(TalkActivity1.class.getName(), talk.getComponent().getClassName());
    }

    @Test
    public void creditPromptCancelsToTheHomeTabOrOpensTheApplication() throws Exception {
        // The credit prompt works on the static tabContainerView, so MainContentActivity must be
        // launched first to create it.
        AppRunner.launch(new Intent(app(), MainContentActivity.class));
        // Moving to tab 2 first makes the reset to tab 0 observable after cancel.
        MainContentActivity.tabContainerView.setCurrentItem(2);
        Activity prompt = AppRunner.launch(new Intent(app(), DialogCustomActivity.class));
        prompt.findViewById(R.id.btn_cancel).performClick();
        // The tab pager is the container's first child, and that is where the current item is
        // read.
        assertEquals(0, ((ViewPager) MainContentActivity.tabContainerView.getChildAt(0)).getCurrentItem());
        assertTrue(prompt.isFinishing());
        // Consumes whatever Intent the cancel may have started, so the next nextStarted returns
        // the one started by the enter button.
        AppRunner.nextStarted(1);
        Activity again = AppRunner.launch(new Intent(app(), DialogCustomActivity.class));
        again.findViewById(R.id.btn_enter).performClick();
        Intent credit = AppRunner.nextStarted(5);
        assertEquals(CreditExtensionActivity.class.getName(), credit.getComponent().getClassName());
    }
}
