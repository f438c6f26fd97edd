/*
 * Checks group-chat administration against StubServer. Each test seeds users and logs one in, then
 * creates a group dialog entity directly on the server with group. It opens the group's settings
 * through openSettings and drives the settings screen and the pickers it starts. Picker results
 * are handed back to the settings activity with receiveResult. Outcomes are read from toasts,
 * result intents and the local IMDao store, or from the server as another logged-in user through
 * OtherUser. The push connection is closed once after the class.
 */
package com.ez08.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.EditQNameActivity;
import com.ez08.module.chat.activity.GroupMemberManager;
import com.ez08.module.chat.activity.GroupSettingActivity;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.database.IMDao;
import com.ez08.net.EzPushHelper;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * Groups: from a group conversation the settings screen shows the members; the owner renames the
 * group (EditQNameActivity, with its length check) and picks its avatar, removes a member (GroupMemberManager) and adds
 * one of the users it follows (UserListActivity); a member quits the group.
 */
public class GroupJobsTest extends ServerTest {

    @AfterClass
    public static void disconnectPush() {
        EzPushHelper.disconnect();
    }

    /** A group of owner and member on the server, whose members are picked from the owner's follows; its id. */
    private static String group(String owner, String member, String name) {
        Map<String, String> form = new LinkedHashMap<>();
        // The members URL names the logged-in user's follow list via EzAuthHelper.getName(), so
        // group must be called after ChatSession.login.
        form.put("field_ezd_members_url[und][0][value]", "/qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0");
        form.put("type", "ezchat_dialog");
        form.put("uid", owner);
        form.put("title", name);
        form.put("field_ezd_chat_type[und][0][value]", "1");
        form.put("field_ezd_state[und][0][value]", "1");
        // Participator 0 is the owner and 1 the member; tests swap the uids to make the logged-in
        // user a plain member.
        form.put("field_ezd_participators[und][0][target_id]", owner);
        form.put("field_ezd_participators[und][1][target_id]", member);
        // addEntity returns the new dialog's id, which the tests use as the chat id.
        return StubServer.addEntity("entity_ezchat_dialog", form);
    }

    /** Taps the row of uid in the user list of a picker screen. */
    private static void tap(Activity picker, String uid) {
        ListView lv = picker.findViewById(R.id.lv);
        // Every row whose uid matches is clicked; with no match nothing is clicked and nothing
        // fails.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (uid.equals(((EzDrupalUser) lv.getAdapter().getItem(i)).getUid())) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
    }

    /** Opens the group's conversation as the app does for a chat id (from the chat list), then its settings screen. */
    private static Activity openSettings(String chatId) throws Exception {
        // startTalkWithChat starts from a running activity, so the chat list is launched first.
        Activity chats = AppRunner.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), EZGlobalProperties.messageuri));
        EzChatHelper.startTalkWithChat(chatId, chats);
        Intent talkIntent = AppRunner.nextStarted(50);
        assertNotNull("the conversation was not opened", talkIntent);
        Activity talk = AppRunner.launch(talkIntent);
        AppRunner.settle(10);
        // The conversation's settings icon must start GroupSettingActivity, checked before it is
        // launched.
        talk.findViewById(R.id.talk_img_setting).performClick();
        Intent settings = AppRunner.nextStarted(20);
        assertNotNull("the settings were not opened", settings);
        assertEquals(GroupSettingActivity.class.getName(), settings.getComponent().getClassName());
        Activity screen = AppRunner.launch(settings);
        // Settling lets the settings screen load the group's members before the caller reads it.
        AppRunner.settle(20);
        return screen;
    }

    @Test
    public void ownerSeesMembersRenamesTheGroupAndSetsItsAvatar() throws Exception {
        String ann = StubServer.addUser("13900000021", "pass123", "Ann");
        String bob = StubServer.addUser("13900000022", "pass123", "Bob");
        ChatSession.login("13900000021", "pass123");
        // Ann is passed as owner, so the logged-in user runs the owner's actions.
        String chatId = group(ann, bob, "Team");

        Activity settings = openSettings(chatId);
        String seen = AppRunner.describe(settings);
        // The settings screen must show both the group title and the member's name.
        assertTrue(seen, seen.contains("Team") && seen.contains("Bob"));

        settings.findViewById(R.id.text_group_name).performClick();
        Intent edit = AppRunner.nextStarted(10);
        assertEquals(EditQNameActivity.class.getName(), edit.getComponent().getClassName());
        Activity rename = AppRunner.launch(edit);
        ((EditText) rename.findViewById(R.id.feed_back_editetext)).setText("0123456789");
        rename.findViewById(R.id.feed_back_btn).performClick();
        assertEquals("最多支持9个字符", ShadowToast.getTextOfLatestToast());

        ((EditText) rename.findViewById(R.id.feed_back_editetext)).setText("Team 2");
        rename.findViewById(R.id.feed_back_btn).performClick();
        AppRunner.settle(30);
        assertEquals(124, shadowOf(rename).getResultCode());
        // Read back as Bob, a member, to confirm the server's title changed, not just the screen.
        JSONObject dialog = new JSONObject(OtherUser.login("13900000022", "pass123").get("entity_ezchat_dialog/" + chatId));
        assertEquals("Team 2", dialog.getString("title"));

        File photo = File.createTempFile("team", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.findViewById(R.id.ic_avatar).performClick();
        // The avatar opens a popup whose pick-photo button starts the album picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is answered with a "paths" list holding the one written PNG.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        AppRunner.settle(40);
        dialog = new JSONObject(OtherUser.login("13900000022", "pass123").get("entity_ezchat_dialog/" + chatId));
        // The dialog on the server must now carry an avatar object.
        assertTrue(dialog.toString(), dialog.optJSONObject("field_ezd_avatar") != null);
    }

    @Test
    public void memberQuitsTheGroup() throws Exception {
        String ann = StubServer.addUser("13900000031", "pass123", "Ann");
        String bob = StubServer.addUser("13900000032", "pass123", "Bob");
        ChatSession.login("13900000031", "pass123");
        // Bob is passed as owner, so the logged-in Ann is only a member and can quit.
        String chatId = group(bob, ann, "Club");

        Activity settings = openSettings(chatId);
        settings.findViewById(R.id.text_quit).performClick();
        AppRunner.settle(30);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // The result intent tells the caller through action "quit" that the group was left.
        assertEquals("quit", shadowOf(settings).getResultIntent().getStringExtra("action"));
        // Quitting also removes the chat's info from the local store.
        assertNull(IMDao.getInstance(settings).getChatInfo(chatId));
        String members = OtherUser.login("13900000032", "pass123").get("ezchat/chat_members?chatid=" + chatId);
        // The server's member list must no longer contain Ann's uid.
        assertFalse(members, members.contains("\"uid\":\"" + ann + "\""));
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        String ann = StubServer.addUser("13900000051", "pass123", "Ann");
        String bob = StubServer.addUser("13900000052", "pass123", "Bob");
        ChatSession.login("13900000051", "pass123");
        String chatId = group(ann, bob, "Crew");

        Activity settings = openSettings(chatId);
        settings.findViewById(R.id.rl_remove_member).performClick();
        Intent pick = AppRunner.nextStarted(10);
        assertEquals(GroupMemberManager.class.getName(), pick.getComponent().getClassName());
        Activity members = AppRunner.launch(pick);
        AppRunner.settle(20);
        members.findViewById(R.id.txt_complete).performClick();
        // Completing with no one picked gives a prompt toast.
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

        tap(members, bob);
        members.findViewById(R.id.txt_complete).performClick();
        assertTrue(members.isFinishing());
        // The picker's result is handed back to settings, which sends the removal to the server.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        AppRunner.settle(30);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        String left = OtherUser.login("13900000051", "pass123").get("ezchat/chat_members?chatid=" + chatId);
        assertFalse(left, left.contains("\"uid\":\"" + bob + "\""));
    }

    /**
     * Only the tap is made here, with no complete button, before the picker's result is handed to
     * settings.
     */
    @Test
    public void ownerHandsTheGroupToAMember() throws Exception {
        String ann = StubServer.addUser("13900000041", "pass123", "Ann");
        String bob = StubServer.addUser("13900000042", "pass123", "Bob");
        ChatSession.login("13900000041", "pass123");
        String chatId = group(ann, bob, "Duo");

        Activity settings = openSettings(chatId);
        settings.findViewById(R.id.rl_transfer).performClick();
        Intent pick = AppRunner.nextStarted(10);
        Activity users = AppRunner.launch(pick);
        AppRunner.settle(20);
        tap(users, bob);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        AppRunner.settle(30);
        // Member rows in the container are tagged with their uid, so Bob's row is found by tag and
        // its role label must now read as the owner's.
        TextView role = settings.findViewById(R.id.ll_user_container).findViewWithTag(bob).findViewById(R.id.text_user_identify);
        assertEquals("群主", role.getText().toString());
    }

    @Test
    public void ownerAddsAFollowedUser() throws Exception {
        String ann = StubServer.addUser("13900000061", "pass123", "Ann");
        String bob = StubServer.addUser("13900000062", "pass123", "Bob");
        String cid = StubServer.addUser("13900000063", "pass123", "Cid");
        ChatSession.login("13900000061", "pass123");
        // Ann follows Cid on the server before the group is made, so the follow list named in the
        // group's members URL holds Cid.
        Map<String, String> follow = new LinkedHashMap<>();
        follow.put("uid", cid);
        OtherUser.login("13900000061", "pass123").post("zone/follow", follow);
        String chatId = group(ann, bob, "Band");

        Activity settings = openSettings(chatId);
        settings.findViewById(R.id.rl_add_member).performClick();
        Intent pick = AppRunner.nextStarted(10);
        assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());
        Activity users = AppRunner.launch(pick);
        AppRunner.settle(20);
        ListView lv = users.findViewById(R.id.lv);
        // Only Cid is offered: a single row, so row 0 is Cid.
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        users.findViewById(R.id.txt_complete).performClick();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        AppRunner.settle(30);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        String members = OtherUser.login("13900000062", "pass123").get("ezchat/chat_members?chatid=" + chatId);
        // Read as Bob, the server's member list now contains Cid's uid.
        assertTrue(members, members.contains("\"uid\":\"" + cid + "\""));
    }
}
