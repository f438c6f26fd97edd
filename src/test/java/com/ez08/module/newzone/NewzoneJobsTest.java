/*
 * Exercises the newzone screens against StubServer: a topic page with its posts, a post's detail
 * with its comments, posting to a topic and resending a refused post. It also covers a user's wall
 * and its settings for intro, interest tags and blacklist, and the feed of
 * InteractZoneListActivity. Content is seeded through Qz17JobsTest helpers or
 * StubServer.addEntity. The viewer logs in through AppRunner.login, and screens are launched from
 * their newIntent builders and settled. Checks read the screen as text through AppRunner.describe,
 * read toasts, or query the server through AppRunner.serverGet. The same mobile numbers recur in
 * every test, which the reset before each one allows.
 */
package com.ez08.module.newzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.newzone.bean.EzZoneItem;
import com.ez08.module.newzone.view.EzQzItemCell;
import com.ez08.module.qz17.Qz17JobsTest;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** The newzone jobs against the stand-in server: a topic's posts, posting to it, a post's detail. */
public class NewzoneJobsTest extends ServerTest {

    /**
     * Each test registers its users from scratch, so the server is emptied first.
     */
    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** Logs in and opens the topic page of a topic node, as its newIntent does. */
    private static Activity openTopic(String topic) throws Exception {
        // The viewer account is registered and logged in here; callers add only the topic's author
        // beforehand.
        StubServer.addUser("13900139000", "secret12", "Pat");
        String uid = AppRunner.login("13900139000", "secret12");
        // The topic id fills both the item's first and third places and the JSON's nid; the time
        // is in Unix seconds.
        EzZoneItem item = new EzZoneItem(topic, System.currentTimeMillis() / 1000, topic, "1", uid, 2, "{\"nid\":\"" + topic + "\"}", "");
        Activity page = AppRunner.launch(QzNodeRecipientsActivity.newIntent(RuntimeEnvironment.getApplication(), item));
        AppRunner.settle(30);
        return page;
    }

    @Test
    public void topicPageListsItsPostsAndOpensOneWithItsComments() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        String topic = Qz17JobsTest.post(ann, "The topic", "0");
        // Recipient type "1" with the topic's id as recipient id makes this answer a post of the
        // topic.
        String nid = Qz17JobsTest.post(ann, "Answer from Ann", "0", "field_qz_recipient_type[und][0][value]", "1",
                "field_qz_recipient_id[und][0][value]", topic);
        Map<String, String> comment = new HashMap<>();
        comment.put("nid", nid);
        comment.put("uid", ann);
        comment.put("comment_body[und][0][value]", "Nice answer");
        // The comment entity is created on the server and then tied to nid as a reply.
        Qz17JobsTest.reply(nid, StubServer.addEntity("comment", comment));
        Activity page = openTopic(topic);
        String shown = AppRunner.describe(page);
        assertTrue(shown, shown.contains("Answer from Ann"));
        // The topic title is shown wrapped in '#' marks.
        assertTrue(shown, shown.contains("#The topic#"));

        // opened from the answer's "#The topic#" label, as the cells do, the page lists the topic's posts too
        EzZoneItem fromAnswer = new EzZoneItem(nid, System.currentTimeMillis() / 1000, topic, "1", ann, 2, "{\"nid\":\"" + nid + "\"}", "");
        // Here the item's own id is the answer and only the third place names the topic; the page
        // must still list a post.
        Activity viaLabel = AppRunner.launch(QzNodeRecipientsActivity.newIntent(RuntimeEnvironment.getApplication(), fromAnswer));
        AppRunner.settle(30);
        assertNotNull("the topic's post is not listed", Qz17JobsTest.find(viaLabel.getWindow().getDecorView(), EzQzItemCell.class));

        EzQzItemCell cell = Qz17JobsTest.find(page.getWindow().getDecorView(), EzQzItemCell.class);
        assertNotNull("no post listed", cell);
        // Clicking the listed cell must start EzQzItemDetailActivity.
        cell.performClick();
        Intent next = AppRunner.nextStarted(20);
        assertNotNull("the post opened nothing", next);
        assertEquals(EzQzItemDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppRunner.launch(next);
        AppRunner.settle(30);
        shown = AppRunner.describe(detail);
        assertTrue(shown, shown.contains("Answer from Ann"));
        assertTrue(shown, shown.contains("Nice answer"));
        // tapRepliedName taps the commenter's name in the comment cell and returns the started
        // intent, whose ezAction MapItem must carry the commenter's uid.
        Intent home = Qz17JobsTest.tapRepliedName(Qz17JobsTest.find(detail.getWindow().getDecorView(), com.ez08.module.newzone.view.EzItemCommentCell.class));
        assertEquals(ann, ((MapItem) home.getSerializableExtra("ezAction")).getMap().get("uid"));

        detail.findViewById(R.id.send_comment1).performClick();
        // The comment button opens a box that commentBox finds; sending must show the success
        // toast and add the comment both on the server for nid and on the screen.
        android.view.View box = Qz17JobsTest.commentBox();
        ((EditText) box.findViewById(R.id.comment)).setText("Thanks");
        box.findViewById(R.id.send).performClick();
        AppRunner.settle(40);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.serverGet("qz-comments?nid=" + nid).contains("Thanks"));
        assertTrue(AppRunner.describe(detail).contains("Thanks"));
    }

    @Test
    public void aSharedPostWithoutACommentCountTakesAComment() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        String nid = Qz17JobsTest.post(ann, "Shared by Ann", "0");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        // a post shared as an attachment (EzQzAttachment) carries no comment_cnt
        String json = "{\"nid\":\"" + nid + "\",\"uid\":\"" + ann + "\",\"field_nickname\":\"Ann\",\"field_qz_text\":\"Shared by Ann\"}";
        // Launched from the item alone, with null for the other three arguments, and with time 0
        // and null where the topic tests pass "1" and "".
        Activity detail = AppRunner.launch(EzQzItemDetailActivity.newIntent(RuntimeEnvironment.getApplication(), null,
                new EzZoneItem(nid, 0L, ann, null, ann, 2, json, null), null));
        AppRunner.settle(30);
        detail.findViewById(R.id.send_comment1).performClick();
        android.view.View box = Qz17JobsTest.commentBox();
        ((EditText) box.findViewById(R.id.comment)).setText("Thanks");
        box.findViewById(R.id.send).performClick();
        AppRunner.settle(40);
        // Success is read from the server only.
        assertTrue(AppRunner.serverGet("qz-comments?nid=" + nid).contains("Thanks"));
    }

    @Test
    public void postingToATopicStoresThePostAndSendsIt() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        String topic = Qz17JobsTest.post(ann, "The topic", "0");
        Activity page = openTopic(topic);
        // The topic page's next button must start NewPublishActivity.
        page.findViewById(R.id.btn_go_next).performClick();
        Intent next = AppRunner.nextStarted(20);
        assertNotNull("posting opened nothing", next);
        Activity publish = AppRunner.launch(next);
        assertTrue(publish instanceof NewPublishActivity);
        ((EditText) publish.findViewById(R.id.comment)).setText("My answer");
        publish.findViewById(R.id.btn_new_chat).performClick();
        // The publish screen is already finishing before the send has settled.
        assertTrue(publish.isFinishing());
        AppRunner.settle(50);
        // The server lists the new post under recipient type 1 and the topic's id.
        String listed = AppRunner.serverGet("qz-items?rtype=1&rid=" + topic);
        assertTrue(listed, listed.contains("My answer"));
        // the local copy is marked sent with the server's nid
        assertEquals(2, com.ez08.module.newzone.database.IMDao.newInstance(RuntimeEnvironment.getApplication())
                .queryItem("nid", "3").getState());
    }

    @Test
    public void topicPageShowsTheTopicAboveItsPostsAlsoAfterARotation() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        String topic = Qz17JobsTest.post(ann, "Night trains", "0");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        String json = "{\"nid\":\"" + topic + "\",\"uid\":\"" + ann + "\",\"field_nickname\":\"Ann\",\"field_qz_text\":\"Night trains\"}";
        EzZoneItem item = new EzZoneItem(topic, System.currentTimeMillis() / 1000, topic, "1", ann, 2, json, "");
        // buildActivity returns a controller, so the page can be recreated and torn down later.
        ActivityController<QzNodeRecipientsActivity> page = Robolectric.buildActivity(QzNodeRecipientsActivity.class,
                QzNodeRecipientsActivity.newIntent(RuntimeEnvironment.getApplication(), item)).setup();
        AppRunner.settle(30);
        String shown = AppRunner.describe(page.get());
        assertTrue(shown, shown.contains("Night trains"));
        assertTrue(shown, shown.contains("Ann"));
        // recreate puts the page through a configuration change, and the topic text must show
        // again after it.
        page.recreate();
        AppRunner.settle(30);
        shown = AppRunner.describe(page.get());
        // The page is torn down only after its text has been captured for the last check.
        page.pause().stop().destroy();
        assertTrue(shown, shown.contains("Night trains"));
    }

    @Test
    public void postingNothingShowsTheScreensMessage() throws Exception {
        // No one is logged in and nothing is seeded; an empty send shows the empty-content toast
        // and the screen stays open.
        Activity publish = AppRunner.launch(NewPublishActivity.newIntent(RuntimeEnvironment.getApplication(), "entity_node", "qz-items"));
        publish.findViewById(R.id.btn_new_chat).performClick();
        assertEquals("发送内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    /**
     * Registers and logs in the viewer and opens the viewer's own wall; the MapItem carries uid,
     * name, an empty head image and a propreties key mapped to null.
     */
    private static Activity openOwnWall() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        String uid = AppRunner.login("13900139000", "secret12");
        MapItem who = new MapItem();
        who.getMap().put("uid", uid);
        who.getMap().put("name", "Pat");
        who.getMap().put("headimage", "");
        who.getMap().put("propreties", null);
        Activity wall = AppRunner.launch(EzQzMyMainActivity.newIntent(RuntimeEnvironment.getApplication(), who));
        AppRunner.settle(30);
        return wall;
    }

    /**
     * The wall opens the settings and the settings open the intro editor; the saved intro must
     * then show on the wall without reopening it.
     */
    @Test
    public void ownWallShowsThePostsAndAnIntroEditedFromItsSettings() throws Exception {
        Activity wall = openOwnWall();
        assertTrue(AppRunner.describe(wall).contains("Pat"));
        // The post is added on the server after the wall has opened, as the logged-in uid.
        Qz17JobsTest.post(EzAuthHelper.getUid(), "On my wall", "0");
        // more opens the settings screen, whose introduction row opens the intro editor.
        wall.findViewById(R.id.more).performClick();
        Intent next = AppRunner.nextStarted(20);
        assertEquals(EzDataActivity.class.getName(), next.getComponent().getClassName());
        Activity data = AppRunner.launch(next);
        data.findViewById(R.id.introduction).performClick();
        next = AppRunner.nextStarted(20);
        assertEquals(EditIntroActivity.class.getName(), next.getComponent().getClassName());
        Activity edit = AppRunner.launch(next);
        ((EditText) edit.findViewById(R.id.feed_back_editetext)).setText("I like trains");
        // Saving must finish the editor and show the success toast.
        edit.findViewById(R.id.feed_back_btn).performClick();
        AppRunner.settle(40);
        assertTrue(edit.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // the wall reloads the profile it was told of
        String shown = AppRunner.describe(wall);
        assertTrue(shown, shown.contains("I like trains"));
    }

    @Test
    public void anEmptyIntroShowsTheScreensMessage() throws Exception {
        // openOwnWall is called for its login; the editor is then launched directly.
        openOwnWall();
        Activity edit = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), EditIntroActivity.class));
        // An empty intro shows its toast and keeps the editor open.
        edit.findViewById(R.id.feed_back_btn).performClick();
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void anotherUsersSettingsPutThemOnTheBlacklist() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        // The settings screen is opened for another user, given by name and uid.
        Activity data = AppRunner.launch(EzDataActivity.newIntent(RuntimeEnvironment.getApplication(), "Ann", ann));
        AppRunner.settle(20);
        // The switch asks for confirmation in a support-library AlertDialog; after its negative
        // button the label must offer removal from the blacklist, so the user is now on it.
        data.findViewById(R.id.switch_view).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation", ask);
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle(30);
        assertEquals("移出黑名单", ((android.widget.TextView) data.findViewById(R.id.black_name)).getText().toString());
    }

    @Test
    public void olderWallListsTheUsersPosts() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        Qz17JobsTest.post(ann, "Ann on her wall", "0");
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        MapItem who = new MapItem();
        who.getMap().put("uid", ann);
        who.getMap().put("name", "Ann");
        who.getMap().put("headimage", "");
        who.getMap().put("propreties", null);
        // The older wall screen takes a MapItem of the same shape as the own wall.
        Activity wall = AppRunner.launch(EzQzMyWallActivity.newIntent(RuntimeEnvironment.getApplication(), who));
        AppRunner.settle(30);
        String shown = AppRunner.describe(wall);
        assertTrue(shown, shown.contains("Ann on her wall"));
        // The follower line shows zero for a user nobody follows.
        assertTrue(shown, shown.contains("粉丝 : 0"));
    }

    /**
     * A post the server refuses stays listed as unsent and can be resent from its cell once a
     * session exists again.
     */
    @Test
    public void aRefusedPostStaysListedAndIsResentFromItsCell() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        String topic = Qz17JobsTest.post(ann, "The topic", "0");
        Activity page = openTopic(topic);
        page.findViewById(R.id.btn_go_next).performClick();
        Activity publish = AppRunner.launch(AppRunner.nextStarted(20));
        ((EditText) publish.findViewById(R.id.comment)).setText("Try again");
        StubServer.reset(); // the session is gone: the server refuses the post
        // The refused post stays on the topic page with its resend control visible.
        publish.findViewById(R.id.btn_new_chat).performClick();
        AppRunner.settle(40);
        EzQzItemCell cell = Qz17JobsTest.find(page.getWindow().getDecorView(), EzQzItemCell.class);
        assertNotNull("the unsent post is not listed", cell);
        android.view.View resend = cell.findViewById(R.id.aglean);
        assertEquals(android.view.View.VISIBLE, resend.getVisibility());

        // After the reset the users are added again; the viewer's uid is taken anew from addUser,
        // and the viewer logs in before resending.
        StubServer.addUser("13900139001", "secret12", "Ann");
        String me = StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        resend.performClick();
        AppRunner.settle(40);
        // The resent post is looked up on the server by the viewer's new uid.
        String listed = AppRunner.serverGet("qz-items?uid=" + me);
        assertTrue(listed, listed.contains("Try again"));
    }

    @Test
    public void interestTagsPickedInTheSettingsAreSaved() throws Exception {
        // The term is created first, and the tid it returns must end up in the saved profile.
        String sales = Qz17JobsTest.term("Sales", "11");
        Activity wall = openOwnWall();
        wall.findViewById(R.id.more).performClick();
        Activity data = AppRunner.launch(AppRunner.nextStarted(20));
        AppRunner.settle(10);
        // The tag view inside tag_2 opens the tag picker.
        data.findViewById(R.id.tag_2).findViewById(R.id.tag).performClick();
        Intent pick = AppRunner.nextStarted(20);
        assertNotNull("the tags opened nothing", pick);
        Activity tags = AppRunner.launch(pick);
        AppRunner.settle(30);
        // Picking the term by its text and confirming sets the picker's result.
        Qz17JobsTest.text(tags.getWindow().getDecorView(), "Sales").performClick();
        tags.findViewById(R.id.btn_new_chat).performClick();
        // The picker's result is handed back by hand with receiveResult, since Robolectric does
        // not return it to the calling activity by itself.
        org.robolectric.Shadows.shadowOf(data).receiveResult(pick, org.robolectric.Shadows.shadowOf(tags).getResultCode(),
                org.robolectric.Shadows.shadowOf(tags).getResultIntent());
        AppRunner.settle(40);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String profile = AppRunner.serverGet("entity_profile2?uid=" + EzAuthHelper.getUid());
        assertTrue(profile, profile.contains("\"tid\":\"" + sales + "\""));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp") // room for the wall's rows below its tall header
    public void cachedFeedListsPostsAndOpensTheAuthorsWall() throws Exception {
        String ann = StubServer.addUser("13900139001", "secret12", "Ann");
        Qz17JobsTest.post(ann, "Ann says hi", "0");
        // A personal_space profile for the author adds the entry whose title the wall must show at
        // the end.
        Map<String, String> space = new HashMap<>();
        space.put("type", "personal_space");
        space.put("uid", ann);
        space.put("profile_ezaction[und][0][title]", "Ann's photos");
        space.put("profile_ezaction[und][0][image]", "");
        StubServer.addEntity("entity_profile2", space);
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        Activity feed = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.ez08.module.interact.activity.InteractZoneListActivity.class));
        AppRunner.settle(30);
        assertTrue(AppRunner.describe(feed).contains("Ann says hi"));
        EzQzItemCell cell = Qz17JobsTest.find(feed.getWindow().getDecorView(), EzQzItemCell.class);
        // Tapping the cell's images area must start the author's wall.
        cell.findViewById(R.id.images).performClick();
        Intent next = AppRunner.nextStarted(20);
        assertEquals(EzQzMyMainActivity.class.getName(), next.getComponent().getClassName());
        Activity wall = AppRunner.launch(next);
        AppRunner.settle(30);
        String shown = AppRunner.describe(wall);
        assertTrue(shown, shown.contains("Ann says hi"));
        // The author's wall must show the post, a zero follower count and the personal space
        // entry's title.
        assertTrue(shown, shown.contains("粉丝 : 0"));
        assertTrue(shown, shown.contains("Ann's photos"));
    }

    @Test
    public void theFeedShowsItsOwnNewPostAndNoneSavedElsewhere() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        AppRunner.login("13900139000", "secret12");
        Activity feed = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.ez08.module.interact.activity.InteractZoneListActivity.class));
        AppRunner.settle(30);
        // the zone's publish screen keeps its post in a file: the feed has no row of it
        Activity zonePublish = AppRunner.launch(com.ez08.module.qz17.activity.NewPublishActivity.newIntent(RuntimeEnvironment.getApplication(), 1));
        ((EditText) zonePublish.findViewById(R.id.comment)).setText("Zone post");
        zonePublish.findViewById(R.id.btn_new_chat).performClick();
        AppRunner.settle(10);
        // The feed's state button opens its own publish screen; the post sent from there must show
        // in the feed, while the zone post must not.
        feed.findViewById(R.id.state).performClick();
        Activity publish = AppRunner.launch(AppRunner.nextStarted(20));
        ((EditText) publish.findViewById(R.id.comment)).setText("Feed post");
        publish.findViewById(R.id.btn_new_chat).performClick();
        AppRunner.settle(50);
        String shown = AppRunner.describe(feed);
        assertTrue(shown, shown.contains("Feed post"));
        assertFalse(shown, shown.contains("Zone post"));
    }
}
