/*
 * Drives the qz17 group screens under Robolectric against StubServer. Each test seeds users,
 * posts, comments or taxonomy terms through StubServer, logs in through AppRunner and launches a
 * screen. It then settles the app and checks both the rendered text and what AppRunner.serverGet
 * now returns. Started activities and services are only captured, not run: a test reads the intent
 * from AppRunner.nextStarted or nextStartedService, checks its target class, and launches the
 * activity or builds the service itself. The public static helpers build the seed data and search
 * view trees.
 */
package com.ez08.module.qz17;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.activity.AddTagActivity;
import com.ez08.module.qz17.activity.ArticleDetailActivity;
import com.ez08.module.qz17.activity.EzListActivity;
import com.ez08.module.qz17.activity.EzTagActivity;
import com.ez08.module.qz17.activity.MyMainActivity1;
import com.ez08.module.qz17.activity.NewPublishActivity;
import com.ez08.module.qz17.activity.PersonDetailActivity;
import com.ez08.module.qz17.activity.TestZoneActivity;
import com.ez08.module.qz17.service.SendNodeService;
import com.ez08.module.qz17.view.EzGroupZoneCell;
import com.ez08.tools.ActionManager;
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

import stubserver.StubServer;

/** The qz17 group jobs on the real screens against the stand-in server: feed, post detail, publishing. */
public class Qz17JobsTest extends ServerTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from what StubServer.reset leaves and not
        // from users or entities an earlier test added under the same phone numbers.
        StubServer.reset();
    }

    /**
     * Builds a quanzi17 node addressed to its own author: recipient type "0" and recipient id
     * equal to uid. Returns the id StubServer.addEntity gives back, which callers use as nid in
     * comments and queries.
     */
    public static String post(String uid, String text, String visibility, String... fieldValues) {
        Map<String, String> form = new HashMap<>();
        form.put("type", "quanzi17");
        form.put("uid", uid);
        form.put("field_qz_text[und][0][value]", text);
        form.put("field_qz_visibility[und][0][value]", visibility);
        form.put("field_qz_recipient_type[und][0][value]", "0");
        form.put("field_qz_recipient_id[und][0][value]", uid);
        // fieldValues are read as name/value pairs, e.g. ("field_qz_tags[und][0][value]", tid). An
        // odd count throws ArrayIndexOutOfBoundsException at fieldValues[i + 1]. Pairs go in after
        // the defaults, so a pair naming a default key replaces it.
        for (int i = 0; i < fieldValues.length; i += 2) form.put(fieldValues[i], fieldValues[i + 1]);
        return StubServer.addEntity("entity_node", form);
    }

    @Test
    public void allTabListsThePostsOthersMayRead() throws Exception {
        String other = StubServer.addUser("13900139001", "secret12", "Ann");
        // The author and the viewer are different users: the feed must show the visibility "0"
        // post and the author's name, while the visibility "2" post must stay out of the viewer's
        // feed.
        post(other, "Hello from Ann", "0");
        post(other, "Ann's own note", "2");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");

        // The feed loads after launch, so the screen is settled before AppRunner.describe reads
        // its text.
        Activity zone = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TestZoneActivity.class));
        AppRunner.settle(30);
        String shown = AppRunner.describe(zone);
        assertTrue(shown, shown.contains("Hello from Ann"));
        assertTrue(shown, shown.contains("Ann"));
        assertFalse(shown, shown.contains("Ann's own note"));
    }

    /**
     * Depth-first, pre-order search: the root itself is tested first, then each child in index
     * order, going fully into one child before the next. The first match in layout order wins, and
     * null comes back when nothing matches.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Registers the viewing user with the given mobile, logs in and returns the settled zone feed.
     * The tests seed any posts before calling it, because the feed is read on launch.
     */
    private static Activity openZone(String mobile) throws Exception {
        StubServer.addUser(mobile, "secret12", "Pat");
        AppRunner.login(mobile, "secret12");
        Activity zone = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TestZoneActivity.class));
        AppRunner.settle(30);
        return zone;
    }

    @Test
    public void aPostOpensItsDetailWithItsComments() throws Exception {
        String other = StubServer.addUser("13900139001", "secret12", "Ann");
        // Two tags, each a new term in vocabulary "11"; term returns the term id, which is what
        // the tag field holds.
        String nid = post(other, "Hello from Ann", "0", "field_qz_tags[und][0][value]", term("Cooking", "11"),
                "field_qz_tags[und][1][value]", term("Hiking", "11"));
        Map<String, String> comment = new HashMap<>();
        comment.put("nid", nid);
        comment.put("uid", other);
        comment.put("comment_body[und][0][value]", "First comment");
        // The first comment's id is kept so reply can attach an answer to it, giving the detail a
        // nested reply to render.
        String first = StubServer.addEntity("comment", comment);
        reply(nid, first);
        Activity zone = openZone("13900139000");

        // The feed holds only the one seeded post, so the first cell found is that post. Clicking
        // it must start ArticleDetailActivity, which the test then launches from the captured
        // intent.
        EzGroupZoneCell cell = find(zone.getWindow().getDecorView(), EzGroupZoneCell.class);
        assertNotNull("no post in the feed", cell);
        cell.performClick();
        Intent next = AppRunner.nextStarted(20);
        assertNotNull("the post opened nothing", next);
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppRunner.launch(next);
        AppRunner.settle(30);
        String shown = AppRunner.describe(detail);
        assertTrue(shown, shown.contains("Hello from Ann"));
        assertTrue(shown, shown.contains("First comment"));
        // the terms come twice (cached by the feed, then the server's): the tag line holds each once
        assertEquals("Cooking  Hiking  ", text(detail, R.id.group));
        // The first comment cell must be the answer, since tapRepliedName asserts its text starts
        // with the reply prefix. Tapping the answered name must open a screen whose "uid" extra is
        // the first comment's author.
        assertEquals(other, tapRepliedName(find(detail.getWindow().getDecorView(), com.ez08.module.qz17.view.EzGroupCommentCell.class)).getStringExtra("uid"));

        // The comment box is a PopupWindow, fetched by commentBox. An empty send must only raise
        // the empty-comment toast. After text is typed, the reply must reach both the server's
        // comment list for nid and the open detail screen.
        detail.findViewById(R.id.send_comment1).performClick();
        View box = commentBox();
        box.findViewById(R.id.send).performClick();
        assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.comment)).setText("My reply");
        box.findViewById(R.id.send).performClick();
        AppRunner.settle(40);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.serverGet("qz-comments?nid=" + nid).contains("My reply"));
        assertTrue(AppRunner.describe(detail).contains("My reply"));
    }

    /** Lee's answer to comment cid of post nid. */
    public static void reply(String nid, String cid) {
        // Each call registers the third user again under the same mobile. Setting pid to cid links
        // this comment to the earlier one, which is what the detail shows as an answer.
        Map<String, String> reply = new HashMap<>();
        reply.put("nid", nid);
        reply.put("uid", StubServer.addUser("13900139002", "secret12", "Lee"));
        reply.put("pid", cid);
        reply.put("comment_body[und][0][value]", "Lee's answer");
        StubServer.addEntity("comment", reply);
    }

    /** Taps the name of the answered author ("回复 Ann : ...") in a comment cell; the screen it opens. */
    public static Intent tapRepliedName(View cell) throws InterruptedException {
        // The reply line reads as a prefix, the answered author's name, then the text.
        TextView text = cell.findViewById(R.id.comment);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("回复 Ann"));
        ((android.text.Spanned) text.getText()).getSpans(3, 4, android.text.style.ClickableSpan.class)[0].onClick(text);
        return AppRunner.nextStarted(5);
    }

    /** The content of the comment box the screen last popped up. */
    public static View commentBox() {
        // The shadow of the application tracks popups from every screen, so this returns whichever
        // popup was shown last; call it right after the click that opens the box.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no comment box", popup);
        return popup.getContentView();
    }

    @Test
    public void publishingSendsThePostToTheServer() throws Exception {
        Activity zone = openZone("13900139000");
        // btn_go_next on the zone opens the publish screen.
        zone.findViewById(R.id.btn_go_next).performClick();
        Intent next = AppRunner.nextStarted(20);
        assertNotNull("publish opened nothing", next);
        Activity publish = AppRunner.launch(next);
        assertTrue(publish instanceof NewPublishActivity);
        ((EditText) publish.findViewById(R.id.comment)).setText("My first post");
        // A non-empty send finishes the publish screen and starts SendNodeService. Robolectric
        // does not run started services, so the test builds one from the captured intent and
        // delivers a single start command with flags 0 and startId 1.
        publish.findViewById(R.id.btn_new_chat).performClick();
        assertTrue(publish.isFinishing());
        Intent send = AppRunner.nextStartedService(SendNodeService.class);
        assertNotNull("no send service started", send);
        Robolectric.buildService(SendNodeService.class, send).create().startCommand(0, 1);
        AppRunner.settle(50);
        // The id of the user logged in by openZone, used to list that user's items on the server.
        String uid = EzAuthHelper.getUid();
        assertTrue(AppRunner.serverGet("qz-items?uid=" + uid).contains("My first post"));
        // The zone screen was opened before publishing, so this checks that it picks up the new
        // post after settling.
        assertTrue(AppRunner.describe(zone).contains("My first post"));
    }

    @Test
    public void publishingNothingShowsTheScreensMessage() throws Exception {
        Activity zone = openZone("13900139000");
        zone.findViewById(R.id.btn_go_next).performClick();
        Activity publish = AppRunner.launch(AppRunner.nextStarted(20));
        // Nothing was typed into R.id.comment before sending.
        publish.findViewById(R.id.btn_new_chat).performClick();
        assertEquals("发送内容不能为空!", ShadowToast.getTextOfLatestToast());
        // The screen must stay open after the empty-content toast.
        assertFalse(publish.isFinishing());
    }

    @Test
    public void likingAPostCountsItAndListsTheLikerInItsDetail() throws Exception {
        String other = StubServer.addUser("13900139001", "secret12", "Ann");
        String nid = post(other, "Hello from Ann", "0");
        Activity zone = openZone("13900139000");
        EzGroupZoneCell cell = find(zone.getWindow().getDecorView(), EzGroupZoneCell.class);
        // zan_group is the like control on the cell: after it settles, the cell's R.id.zan counter
        // must read "1" and the author's items on the server must carry a flag count of "1".
        cell.findViewById(R.id.zan_group).performClick();
        AppRunner.settle(30);
        assertEquals("1", ((TextView) cell.findViewById(R.id.zan)).getText().toString());
        // The check searches the raw response text for the exact "flag_cnt":"1" fragment, so it
        // depends on the count being serialized as a quoted string.
        assertTrue(AppRunner.serverGet("qz-items?uid=" + other).contains("\"flag_cnt\":\"1\""));

        cell.performClick();
        Activity detail = AppRunner.launch(AppRunner.nextStarted(20));
        ((android.support.design.widget.TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRunner.settle(30);
        assertTrue(AppRunner.serverGet("qz-like-list?nid=" + nid).contains("Pat"));
        assertTrue(AppRunner.describe(detail).contains("Pat"));
    }

    @Test
    public void userHomeShowsTheUsersPostsAndFollowingAddsToTheirFans() throws Exception {
        String other = StubServer.addUser("13900139001", "secret12", "Ann");
        post(other, "Hello from Ann", "0");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        // A MapItem whose map holds target "userhome" and the user's uid is handed to
        // ActionManager; it must start MyMainActivity1.
        MapItem action = new MapItem();
        action.getMap().put("target", "userhome");
        action.getMap().put("uid", other);
        ActionManager.execute(RuntimeEnvironment.getApplication(), action);
        Intent next = AppRunner.nextStarted(20);
        assertEquals(MyMainActivity1.class.getName(), next.getComponent().getClassName());
        Activity home = AppRunner.launch(next);
        AppRunner.settle(30);
        String shown = AppRunner.describe(home);
        assertTrue(shown, shown.contains("Ann"));
        assertTrue(shown, shown.contains("Hello from Ann"));
        // The fan count reads zero before the viewer follows.
        assertTrue(shown, shown.contains("粉丝 : 0"));

        ((TextView) home.findViewById(R.id.follow).findViewById(R.id.text)).performClick();
        AppRunner.settle(30);
        home.findViewById(R.id.right).performClick();
        next = AppRunner.nextStarted(20);
        assertEquals(EzListActivity.class.getName(), next.getComponent().getClassName());
        Activity fans = AppRunner.launch(next);
        AppRunner.settle(30);
        assertTrue(AppRunner.describe(fans).contains("Pat"));
    }

    /**
     * Adds a taxonomy term with the given name under vocabulary vid and returns its id, e.g.
     * term("Sales", "11") gives the tid later used in qz-items?tid=.
     */
    public static String term(String name, String vid) {
        Map<String, String> form = new HashMap<>();
        form.put("name", name);
        form.put("vid", vid);
        return StubServer.addEntity("entity_taxonomy_term", form);
    }

    /**
     * Same depth-first order as find, but matches a TextView whose whole text equals text exactly.
     * EditText and Button are TextViews too, so they can match. text must be non-null, or equals
     * throws.
     */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void groupTabHasATabPerTermListingItsPosts() throws Exception {
        // A term in vocabulary "3" must appear as a tab on the group page, listing the post tagged
        // with it. This node form is built by hand, without the visibility and recipient fields
        // that post adds.
        String sales = term("Sales", "3");
        String other = StubServer.addUser("13900139001", "secret12", "Ann");
        Map<String, String> form = new HashMap<>();
        form.put("type", "quanzi17");
        form.put("uid", other);
        form.put("field_qz_text[und][0][value]", "Sales news");
        form.put("field_qz_tags[und][0][value]", sales);
        StubServer.addEntity("entity_node", form);
        post(other, "Untagged news", "0");
        Activity zone = openZone("13900139000");
        // The group tab is found by its label inside R.id.tag; if it is missing, text returns null
        // and the click throws NullPointerException.
        text(zone.findViewById(R.id.tag), "分组").performClick();
        AppRunner.settle(40);
        View group = zone.findViewById(R.id.share_pager);
        assertNotNull("no group page", group);
        String shown = AppRunner.describe(zone);
        assertTrue(shown, shown.contains("Sales"));
        assertTrue(shown, shown.contains("Sales news"));
    }

    @Test
    public void tagsPickedForAPostAreSentWithIt() throws Exception {
        String sales = term("Sales", "11");
        term("Travel", "11");
        Activity zone = openZone("13900139000");
        zone.findViewById(R.id.btn_go_next).performClick();
        Activity publish = AppRunner.launch(AppRunner.nextStarted(20));
        // The tag control inside add_branch must open the EzTagActivity picker.
        publish.findViewById(R.id.add_branch).findViewById(R.id.tag).performClick();
        Intent pick = AppRunner.nextStarted(20);
        assertEquals(EzTagActivity.class.getName(), pick.getComponent().getClassName());
        Activity tags = AppRunner.launch(pick);
        AppRunner.settle(30);
        text(tags.getWindow().getDecorView(), "Sales").performClick();
        tags.findViewById(R.id.btn_new_chat).performClick();
        assertTrue(tags.isFinishing());
        // Robolectric does not send results between screens on its own. receiveResult hands the
        // picker's result code and intent to the publish screen as the answer to the pick request.
        shadowOf(publish).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        AppRunner.settle(10);

        ((EditText) publish.findViewById(R.id.comment)).setText("Tagged post");
        publish.findViewById(R.id.btn_new_chat).performClick();
        Robolectric.buildService(SendNodeService.class, AppRunner.nextStartedService(SendNodeService.class)).create().startCommand(0, 1);
        AppRunner.settle(50);
        // Listing by the picked term's id proves the tag was sent along with the node.
        String listed = AppRunner.serverGet("qz-items?tid=" + sales);
        assertTrue(listed, listed.contains("Tagged post"));
    }

    @Test
    public void addingATagStoresItInItsVocabulary() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTagActivity.class);
        // vid selects the vocabulary the new term is stored in, checked below through
        // qz-terms?vid=11.
        intent.putExtra("vid", "11");
        Activity add = AppRunner.launch(intent);
        // Sending with an empty field must only show the empty-tag toast.
        add.findViewById(R.id.feed_back_btn).performClick();
        assertEquals("标签内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.feed_back_editetext)).setText("Cooking");
        add.findViewById(R.id.feed_back_btn).performClick();
        AppRunner.settle(30);
        assertTrue(add.isFinishing());
        // On success the screen must finish with result code 264, and the term must be listed
        // under vocabulary 11.
        assertEquals(264, shadowOf(add).getResultCode());
        assertTrue(AppRunner.serverGet("qz-terms?vid=11").contains("Cooking"));
    }

    @Test
    public void theGroupPagesTermsAreCachedApartFromTheZoneFeedsEvenAfterItClosed() throws Exception {
        term("Cooking", "11");
        com.ez08.tools.SharedPreferencesHelper prefs = com.ez08.tools.SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        // The zone feed's own cache key is seeded first, so the test can tell it apart from the
        // group fragment's key.
        prefs.setValue("department", "[{\"termName\":\"HQ\",\"ezAction\":{}}]"); // the zone feed's departments, cached
        // A bare AppCompatActivity hosts the fragment alone; commitNow attaches it at once, before
        // the host is torn down.
        org.robolectric.android.controller.ActivityController<android.support.v7.app.AppCompatActivity> host =
                Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, com.ez08.module.qz17.fragment.Qz17GroupFragment.getInstance("qz-items")).commitNow();
        host.pause().stop().destroy(); // left before the term list came
        // The term request finishes after the host is destroyed, and the fragment must still write
        // its terms under "qz17_department" without touching "department".
        AppRunner.settle(30);
        assertTrue(prefs.getValue("qz17_department").contains("Cooking"));
    }

    @Test
    public void personCardShowsTheUserAndOpensTheirHome() throws Exception {
        String other = StubServer.addUser("13900139001", "secret12", "Ann");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        // The card is opened from PersonDetailActivity.newIntent for the other user's uid; its
        // text must show the user's name.
        Activity card = AppRunner.launch(PersonDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "Ann", "", other));
        AppRunner.settle(30);
        assertTrue(AppRunner.describe(card).contains("Ann"));
        card.findViewById(R.id.person_zone).performClick();
        Intent next = AppRunner.nextStarted(20);
        assertEquals(MyMainActivity1.class.getName(), next.getComponent().getClassName());
        // person_zone must open MyMainActivity1 with the same uid as the "uid" extra.
        assertEquals(other, next.getStringExtra("uid"));
    }

    @Test
    public void aRefusedSendOffersResendOrCancel() throws Exception {
        Activity zone = openZone("13900139000");
        zone.findViewById(R.id.btn_go_next).performClick();
        Activity publish = AppRunner.launch(AppRunner.nextStarted(20));
        ((EditText) publish.findViewById(R.id.comment)).setText("Lost post");
        publish.findViewById(R.id.btn_new_chat).performClick();
        java.io.File local = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "node.text"); // private to the app
        assertTrue("no local copy", local.exists());
        StubServer.reset(); // the session is gone: the server refuses the post
        Robolectric.buildService(SendNodeService.class, AppRunner.nextStartedService(SendNodeService.class)).create().startCommand(0, 1);
        AppRunner.settle(50);
        // The failed send must raise a toast starting with the failure prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送失败"));
        // The zone shows a banner for the unsent post; its R.id.cancle control must delete the
        // local node.text copy and hide the banner's parent.
        View banner = zone.findViewById(R.id.cancle);
        assertNotNull("no failure banner", banner);
        banner.performClick();
        AppRunner.settle(5);
        assertFalse("the local copy stays", local.exists());
        assertEquals(View.GONE, ((View) banner.getParent()).getVisibility());
        // After cancelling, no EzGroupZoneCell may remain in the zone feed.
        assertEquals("the unsent post stays listed", null, find(zone.getWindow().getDecorView(), EzGroupZoneCell.class));
    }

    @Test
    public void theAuthorDeletesAPostFromItsDetail() throws Exception {
        String me = StubServer.addUser("13900139000", "secret12", "Pat");
        // The viewer is the post's author, so the detail's R.id.more menu offers R.id.delete.
        post(me, "Short-lived post", "0");
        AppRunner.login("13900139000", "secret12");
        Activity zone = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), TestZoneActivity.class));
        AppRunner.settle(30);
        EzGroupZoneCell cell = find(zone.getWindow().getDecorView(), EzGroupZoneCell.class);
        cell.performClick();
        Activity detail = AppRunner.launch(AppRunner.nextStarted(20));
        detail.findViewById(R.id.more).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no menu", menu);
        menu.findViewById(R.id.delete).performClick();
        AppRunner.settle(30);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // An unfiltered qz-items query covers every author, so the post must be gone from the
        // server and from the open zone screen.
        assertFalse(AppRunner.serverGet("qz-items").contains("Short-lived post"));
        assertFalse("the deleted post stays listed", AppRunner.describe(zone).contains("Short-lived post"));
    }
}
