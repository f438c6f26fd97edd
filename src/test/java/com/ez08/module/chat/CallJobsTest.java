/*
 * Tests voice and video calls started from a private chat's plus panel, with the other side played
 * by a second RtcEngine created in the test. Each test adds two users, logs one in through
 * ChatSession and the other through OtherUser, opens the chat with MoreChatJobsTest.openTalk, taps
 * a plus item and launches the started call screen. The screen is then read through its views.
 * Member rows count as online when fully opaque, and room tiles show video when they hold a
 * SurfaceView. The peer engine's handler records join and leave events, and the voice test also
 * checks the notices the call posts to the chat.
 */
package com.ez08.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ez08.module.agore.view.AgeroGridActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.agora.ui.ChatVoiceActivity;
import com.ez08.net.EzPushHelper;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Calls from a conversation's plus panel: a voice call (ChatVoiceActivity) and a video call
 * (AgeroGridActivity) join the chat's channel on the engine stand-in, show who is in the call,
 * and end with a notice to the chat; a second call while one is open is refused.
 */
public class CallJobsTest extends ServerTest {

    @AfterClass
    public static void disconnectPush() {
        // Disconnects EzPushHelper once, after all tests in the class have run.
        EzPushHelper.disconnect();
    }

    /** Bob's phone in the same call: an engine of its own that records what it is told. */
    private static RtcEngine phone(final List<String> told) throws Exception {
        // Each peer engine gets its own handler, which appends "joined <uid>" or "left <uid>" to
        // the given list. Callers pass a CopyOnWriteArrayList so the list can be read while events
        // are still being added.
        return RtcEngine.create(RuntimeEnvironment.getApplication(), "peer", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                told.add("joined " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                told.add("left " + uid);
            }
        });
    }

    /** Taps the plus panel's item of this title, with the call permissions granted. */
    private static void tapPlus(TalkActivity1 talk, String title) {
        // Granted first so that the call screens do not stop on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView plus = talk.findViewById(R.id.plus_layout);
        for (int i = 0; i < plus.getCount(); i++) {
            // Each plus item is a string holding its title in quotes, so the test searches for the
            // quoted title and clicks the first match with a null view.
            if (((String) plus.getItemAtPosition(i)).contains("\"" + title + "\"")) {
                plus.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no item carries the title.
        throw new AssertionError("no " + title);
    }

    private static boolean online(GridView members, String name) {
        for (int i = 0; i < members.getCount(); i++) {
            // Each row is built fresh from the adapter without a recycled view, so it reflects the
            // adapter's current data.
            View row = members.getAdapter().getView(i, null, members);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                // A member counts as online only when its row is fully opaque; a name with no row
                // counts as offline.
                return row.getAlpha() == 1.0f;
            }
        }
        return false;
    }

    @Test
    public void voiceCallJoinsShowsMembersAndEnds() throws Exception {
        StubServer.addUser("13900000201", "pass123", "Bob");
        StubServer.addUser("13900000202", "pass123", "Ann");
        String me = ChatSession.login("13900000202", "pass123");
        OtherUser bob = OtherUser.login("13900000201", "pass123");
        // The chat id also serves as the call's channel name, which the peer engines join below.
        String chatId = bob.privateChatWith(me);
        TalkActivity1 talk = MoreChatJobsTest.openTalk(chatId);

        tapPlus(talk, "语音通话");
        Intent opened = AppRunner.nextStarted(20);
        assertEquals(ChatVoiceActivity.class.getName(), opened.getComponent().getClassName());
        Activity voice = AppRunner.launch(opened);
        GridView members = voice.findViewById(R.id.gridview);
        assertTrue(AppRunner.settleUntil(() -> online(members, "Ann"), 50));
        // Bob is listed but not yet online, since only Ann has joined.
        assertFalse(online(members, "Bob"));

        List<String> bobIsTold = new CopyOnWriteArrayList<>();
        RtcEngine bobsPhone = phone(bobIsTold);
        // Bob's phone joins with his uid parsed to an int. Ann's uid must already appear in his
        // events right after the join, since she is in the channel.
        bobsPhone.joinChannel(null, chatId, "", Integer.parseInt(bob.uid));
        assertTrue(bobIsTold.contains("joined " + me));
        assertTrue(AppRunner.settleUntil(() -> online(members, "Bob"), 50));
        TextView duration = voice.findViewById(R.id.voice_last);
        // The call duration must start counting; "00:0" matches any time under ten seconds, such
        // as "00:03".
        assertTrue(AppRunner.settleUntil(() -> duration.getText().toString().startsWith("00:0"), 150));

        voice.findViewById(R.id.cutoff).performClick();
        assertTrue(voice.isFinishing());
        // After closeAll ends the screen, Bob must be told within 50 rounds that Ann left.
        AppRunner.closeAll();
        assertTrue(AppRunner.settleUntil(() -> bobIsTold.contains("left " + me), 50));
        bobsPhone.leaveChannel();
        // Bob's inbox must receive both notices the call posts to the chat.
        assertTrue(MoreChatJobsTest.inboxGets(bob, "Ann邀请您进入语音聊天", "Ann离开了语音聊天"));
    }

    @Test
    public void videoCallShowsEachMembersVideoAndIsNotOpenedTwice() throws Exception {
        StubServer.addUser("13900000203", "pass123", "Bob");
        StubServer.addUser("13900000204", "pass123", "Ann");
        String me = ChatSession.login("13900000204", "pass123");
        OtherUser bob = OtherUser.login("13900000203", "pass123");
        String chatId = bob.privateChatWith(me);
        TalkActivity1 talk = MoreChatJobsTest.openTalk(chatId);

        tapPlus(talk, "视频通话");
        Intent opened = AppRunner.nextStarted(20);
        assertEquals(AgeroGridActivity.class.getName(), opened.getComponent().getClassName());
        Activity video = AppRunner.launch(opened);
        ViewGroup room = video.findViewById(R.id.room_layout);
        assertTrue(AppRunner.settleUntil(() -> showsVideo(room, "Ann"), 50));

        List<String> bobIsTold = new CopyOnWriteArrayList<>();
        RtcEngine bobsPhone = phone(bobIsTold);
        bobsPhone.enableVideo();
        bobsPhone.joinChannel(null, chatId, "", Integer.parseInt(bob.uid));
        assertTrue(AppRunner.settleUntil(() -> showsVideo(room, "Bob"), 50));
        bobsPhone.leaveChannel();
        // When Bob leaves, his tile drops back to having no video view.
        assertTrue(AppRunner.settleUntil(() -> !showsVideo(room, "Bob"), 50));

        video.findViewById(R.id.cutoff).performClick();
        assertTrue(video.isFinishing());
        AppRunner.settle(20);
        tapPlus(talk, "视频通话");
        // A second tap while the call is still open is refused with this toast and opens no second
        // screen.
        assertEquals("视频聊天已经开启，请进入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoCallOutlivesTheVideoOfSomeoneNotInItsMemberList() throws Exception {
        StubServer.addUser("13900000205", "pass123", "Bob");
        StubServer.addUser("13900000206", "pass123", "Ann");
        String cat = StubServer.addUser("13900000207", "pass123", "Cat");
        String me = ChatSession.login("13900000206", "pass123");
        String chatId = OtherUser.login("13900000205", "pass123").privateChatWith(me);
        TalkActivity1 talk = MoreChatJobsTest.openTalk(chatId);

        tapPlus(talk, "视频通话");
        Activity video = AppRunner.launch(AppRunner.nextStarted(20));
        ViewGroup room = video.findViewById(R.id.room_layout);
        assertTrue(AppRunner.settleUntil(() -> showsVideo(room, "Ann"), 50));

        RtcEngine catsPhone = phone(new CopyOnWriteArrayList<>());
        catsPhone.enableVideo();
        // Cat joins the channel without being a member of the chat; neither her joining nor her
        // leaving may take video away from Ann's tile.
        catsPhone.joinChannel(null, chatId, "", Integer.parseInt(cat));
        AppRunner.settle(20);
        catsPhone.leaveChannel();
        AppRunner.settle(20);
        assertTrue(showsVideo(room, "Ann"));
        video.findViewById(R.id.cutoff).performClick();
        assertTrue(video.isFinishing());
    }

    /** Whether the room's tile of this member holds a video view (else it shows the avatar). */
    private static boolean showsVideo(ViewGroup room, String name) {
        // The first tile holding a TextView that shows the name decides the result: true if any
        // child of that tile is a SurfaceView. A name with no tile gives false.
        for (int i = 0; i < room.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) room.getChildAt(i);
            boolean named = false;
            boolean video = false;
            for (int j = 0; j < tile.getChildCount(); j++) {
                View child = tile.getChildAt(j);
                named |= child instanceof TextView && name.equals(((TextView) child).getText().toString());
                video |= child instanceof SurfaceView;
            }
            if (named) {
                return video;
            }
        }
        return false;
    }
}
