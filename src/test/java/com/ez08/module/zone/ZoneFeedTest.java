/*
 * Covers the zone feed and a post's detail screen against the stub server: likes, comments and
 * replies, deleting a comment or a post, department tabs, and a detail screen for a missing post.
 * openZone hosts ZoneFragment in a fresh activity and records it in hosts so tearDown can destroy
 * every host a test opened, including the second feed used to check what the server kept.
 * openDetail launches ArticleDetailActivity straight from a nid. Most checks read the counts or
 * lists a second time after a settle, so they reflect the server's answer, not just the tap.
 */
package com.ez08.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.activity.ArticleDetailActivity;
import com.ez08.module.zone.fragment.ZoneFragment;
import com.ez08.module.zone.view.EzGroupCommentCell;
import com.ez08.module.zone.view.EzGroupPraiseCell;
import com.ez08.module.zone.view.EzGroupZoneCell;
import com.zs.app.AppRunner;
import com.zs.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The zone feed (ZoneFragment, ShareFragment1, the post cells) and a post's detail (ArticleDetailActivity, its comment and like tabs, CommentPopupWindow). */
public class ZoneFeedTest extends ZoneTest {

    /**
     * Static because openZone is static; a test may open more than one feed, and each is kept here
     * until tearDown.
     */
    static final List<ActivityController<AppCompatActivity>> hosts = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<AppCompatActivity> host : hosts) host.pause().stop().destroy();
        hosts.clear();
    }

    /** The zone tab as a screen shows it: ZoneFragment in an activity. */
    static AppCompatActivity openZone() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(controller);
        AppCompatActivity host = controller.get();
        // commitNow attaches the fragment synchronously; the following settle lets the feed's
        // requests finish before cells are read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZoneFragment()).commitNow();
        AppRunner.settle(30);
        return host;
    }

    /**
     * Fails unless the feed shows exactly one post cell, then returns it.
     */
    static EzGroupZoneCell onlyCell(Activity host) {
        List<EzGroupZoneCell> cells = ZoneSession.find(host.getWindow().getDecorView(), EzGroupZoneCell.class);
        assertEquals(1, cells.size());
        return cells.get(0);
    }

    @Test
    public void feedShowsThePostAndALikeIsCountedByTheServer() throws Exception {
        AppCompatActivity host = openZone();
        EzGroupZoneCell cell = onlyCell(host);
        assertEquals("hello zone", ((TextView) cell.findViewById(R.id.content)).getText().toString());
        assertEquals("Ann", ((TextView) cell.findViewById(R.id.name)).getText().toString());

        // zan_group is the cell's like control; zan holds its count.
        cell.findViewById(R.id.zan_group).performClick();
        AppRunner.settle(20);
        assertEquals("1", ((TextView) cell.findViewById(R.id.zan)).getText().toString());

        // the server counts it: a fresh feed shows the like as the viewer's own
        Activity again = openZone();
        assertEquals("1", ((TextView) onlyCell(again).findViewById(R.id.zan)).getText().toString());
    }

    @Test
    public void detailOpensFromTheCellWithItsCommentsAndLikesAndTakesAComment() throws Exception {
        AppCompatActivity host = openZone();
        // A tap on the post text opens its detail.
        onlyCell(host).findViewById(R.id.content).performClick();
        Intent next = AppRunner.nextStarted(10);
        assertNotNull("the cell opened nothing", next);
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppRunner.launch(next);
        AppRunner.settle(20);
        assertEquals("hello zone", ((TextView) detail.findViewById(R.id.content)).getText().toString());

        // like from the detail: the likes tab lists the viewer
        detail.findViewById(R.id.zan_group).performClick();
        AppRunner.settle(20);
        // The like is confirmed with a toast, and the count beside it becomes 1.
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) detail.findViewById(R.id.zan)).getText().toString());
        // The extra settle lets the likes tab reload before its rows are read.
        AppRunner.settle(20);
        List<EzGroupPraiseCell> likers = ZoneSession.find(detail.getWindow().getDecorView(), EzGroupPraiseCell.class);
        assertEquals(1, likers.size());
        assertEquals("Bob", ((TextView) likers.get(0).findViewById(R.id.username)).getText().toString());

        // comment through the popup: the count rises and the comments tab lists it
        detail.findViewById(R.id.send_comment1).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ((EditText) popup.getContentView().findViewById(R.id.comment)).setText("nice post");
        popup.getContentView().findViewById(R.id.send).performClick();
        AppRunner.settle(30);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // The detail's comment count and its comment list both update after the post.
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
        List<EzGroupCommentCell> comments = ZoneSession.find(detail.getWindow().getDecorView(), EzGroupCommentCell.class);
        assertEquals(1, comments.size());
        assertEquals("nice post", ((TextView) comments.get(0).findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void theDepartmentPageListsThePostsOfItsMembers() throws Exception {
        Map<String, String> term = new HashMap<>();
        term.put("name", "Sales");
        // Both department terms use the department vocabulary; only the first one is assigned to a
        // member.
        term.put("vid", "department");
        String sales = StubServer.addEntity("entity_taxonomy_term", term);
        term.put("name", "IT");
        StubServer.addEntity("entity_taxonomy_term", term);
        String cara = StubServer.addUser("13900000003", "secret12", "Cara");
        Map<String, String> post = new HashMap<>();
        post.put("type", "quanzi");
        post.put("uid", cara);
        // A post by a user with no department, which the department page must leave out.
        post.put("field_body[und][0][value]", "no department");
        StubServer.addEntity("entity_node", post);
        // Ann joins Sales (her own account record, as the backend keeps it)
        ZoneSession.login("13900000001", "secret12");
        HttpURLConnection put = (HttpURLConnection) new URL(StubServer.baseUrl() + "userapi/user/" + ann).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // The cookie and CSRF token come from the session just opened and authorise the PUT on the
        // author's own record.
        put.setRequestProperty("Cookie", EzAuthHelper.getCookie());
        put.setRequestProperty("X-CSRF-TOKEN", EzAuthHelper.getToken());
        put.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A form-encoded body that sets the author's department to the Sales term id.
        put.getOutputStream().write(("field_department[und][0][tid]=" + sales).getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
        // Signs back in as the viewer before the zone page opens.
        ZoneSession.login("13900000002", "secret12");

        AppCompatActivity host = openZone();
        ViewGroup departments = (ViewGroup) host.findViewById(R.id.share_pager);
        TabLayout tabs = (TabLayout) host.findViewById(R.id.tab_layout);
        // Two department tabs, one per term, with Sales first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sales", tabs.getTabAt(0).getText().toString());
        List<EzGroupZoneCell> cells = ZoneSession.find(departments, EzGroupZoneCell.class);
        // Only the author's post appears under Sales; the post by the user without a department is
        // left out.
        assertEquals(1, cells.size());
        assertEquals("hello zone", ((TextView) cells.get(0).findViewById(R.id.content)).getText().toString());
        // The cell's group field names the department of the post's author.
        assertEquals("Sales", ((TextView) cells.get(0).findViewById(R.id.group)).getText().toString());
    }

    /**
     * Opens a post's detail directly from a nid, without the feed, and lets it load.
     */
    static Activity openDetail(String nid) throws Exception {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        open.putExtra("nid", nid);
        Activity detail = AppRunner.launch(open);
        AppRunner.settle(20);
        return detail;
    }

    @Test
    public void aCommentIsAnsweredAndTheViewersOwnOneDeleted() throws Exception {
        Map<String, String> first = new HashMap<>();
        first.put("nid", nid);
        first.put("uid", ann);
        // The comment is stored on the server before the detail opens, so the count starts at 1.
        first.put("comment_body[und][0][value]", "first!");
        StubServer.addEntity("comment", first);
        Activity detail = openDetail(nid);
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());

        // a tap on Ann's comment answers it
        EzGroupCommentCell anns = ZoneSession.find(detail.getWindow().getDecorView(), EzGroupCommentCell.class).get(0);
        anns.performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping another person's comment opens the popup as a reply, with a hint naming that
        // person.
        assertEquals("回复Ann", ((EditText) popup.getContentView().findViewById(R.id.comment)).getHint().toString());
        ((EditText) popup.getContentView().findViewById(R.id.comment)).setText("thanks");
        popup.getContentView().findViewById(R.id.send).performClick();
        AppRunner.settle(30);
        assertEquals("2", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
        List<EzGroupCommentCell> comments = ZoneSession.find(detail.getWindow().getDecorView(), EzGroupCommentCell.class);
        assertEquals(2, comments.size());
        // The reply is listed after the comment it answers.
        EzGroupCommentCell reply = comments.get(1);
        assertEquals("回复 Ann : thanks", ((TextView) reply.findViewById(R.id.comment)).getText().toString());

        // a tap on the own reply deletes it
        reply.performClick();
        // This dialog is the platform AlertDialog, not the support one used on the user page.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // As on the unfollow dialog, the negative button is the one that confirms.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle(30);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the delete, both the count and the list go back to the single stored comment.
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
        assertEquals(1, ZoneSession.find(detail.getWindow().getDecorView(), EzGroupCommentCell.class).size());
    }

    @Test
    public void theAuthorDeletesTheirPostFromItsDetail() throws Exception {
        // Signed in as the post's author, so the more dialog offers delete.
        ZoneSession.login("13900000001", "secret12");
        Activity detail = openDetail(nid);
        detail.findViewById(R.id.more).performClick();
        android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The author cannot report their own post: the report entry is hidden.
        assertEquals(android.view.View.GONE, more.findViewById(R.id.report).getVisibility());
        more.findViewById(R.id.delete).performClick();
        AppRunner.settle(30);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // The detail closes itself once the post is deleted.
        assertTrue(detail.isFinishing());
        Activity host = openZone();
        // A fresh feed no longer lists the deleted post.
        assertEquals(0, ZoneSession.find(host.getWindow().getDecorView(), EzGroupZoneCell.class).size());
    }

    @Test
    public void theDetailOfAPostNoLongerOnTheServerOpensEmptyAndStillTakesAComment() throws Exception {
        // No post with this nid exists, so the detail's load finds nothing and the content stays
        // empty.
        Activity detail = openDetail("999999");
        assertEquals("", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        detail.findViewById(R.id.send_comment1).performClick();
        // Even with no post loaded, the comment popup still opens.
        assertNotNull(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void anEmptyCommentIsRefusedWithTheScreensMessage() throws Exception {
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        open.putExtra("nid", nid);
        Activity detail = AppRunner.launch(open);
        AppRunner.settle(20);
        assertEquals("hello zone", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        detail.findViewById(R.id.send_comment1).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.send).performClick();
        assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
        // A refused comment leaves the popup open, so the text can be entered and sent again.
        assertTrue(popup.isShowing());
    }
}
