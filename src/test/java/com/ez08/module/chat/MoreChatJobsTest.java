/*
 * Drives the app's chat screens under Robolectric against StubServer. Each test registers its own
 * pair of users and logs the device user in through ChatSession. The other user acts over HTTP
 * through OtherUser, and openTalk opens the conversation. Screens are then worked by clicks,
 * touches or onActivityResult calls made by reflection. The checks read toasts, whether an
 * activity is finishing, the chat record in IMDao, or the peer's inbox through inboxGets. The push
 * connection, which only the forwarding test opens, is closed once after all tests.
 */
package com.ez08.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.chat.activity.ChatBackgroundActivity;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.module.chat.activity.MapActivity;
import com.ez08.module.chat.activity.RelayMsgListActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.net.EzPushHelper;
import com.ez08.net.PushJobsTest;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * More conversation jobs: a message is forwarded to a followed user (ForwardActivity); a link is
 * shared into a chat picked from RelayMsgListActivity; a chat background is picked and reset
 * (ChatBackgroundActivity).
 */
public class MoreChatJobsTest extends ServerTest {

    /**
     * Runs once after every test of the class and closes the push link that the forwarding test
     * connects.
     */
    @AfterClass
    public static void disconnectPush() {
        EzPushHelper.disconnect();
    }

    /** The conversation of chatId, opened from the chat list as the app does. */
    static TalkActivity1 openTalk(String chatId) throws Exception {
        // The chat list class is named only by the string EZGlobalProperties.messageuri, so it is
        // launched through setClassName rather than a class literal.
        Activity chats = AppRunner.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), EZGlobalProperties.messageuri));
        // The intent that startTalkWithChat starts is taken with nextStarted and launched; the
        // cast throws if another activity was started instead.
        EzChatHelper.startTalkWithChat(chatId, chats);
        return (TalkActivity1) AppRunner.launch(AppRunner.nextStarted(50));
    }

    /** The texts of the messages a user's inbox holds, decoded. */
    static String inbox(OtherUser user) throws Exception {
        // Each message's field_ezd_msg holds Base64 of its body, so the text collected is the
        // body's JSON, such as {"text":"hi"} for one built by sendText.
        JSONArray msgs = new JSONArray(user.get("ezchat/messages"));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < msgs.length(); i++) {
            // Line breaks are stripped first because the basic java.util Base64 decoder rejects
            // them; bodies are joined with no separator, so callers can only test for substrings.
            out.append(new String(Base64.getDecoder().decode(msgs.getJSONObject(i).getString("field_ezd_msg").replace("\n", "")), StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    /** Advances the looper until the user's inbox holds every text (quotes unescaped); whether it did. */
    static boolean inboxGets(OtherUser user, String... texts) throws InterruptedException {
        return AppRunner.settleUntil(() -> {
            try {
                // Unescaping lets a fragment such as "dur":"3" match where it sits inside a JSON
                // string of the body.
                String got = inbox(user).replace("\\\"", "\"");
                for (String text : texts) if (!got.contains(text)) return false;
                return true;
            } catch (Exception e) {
                // Any Exception while reading or parsing counts as not received yet, so the wait
                // goes on rather than failing.
                return false;
            }
        }, 100);
    }

    @Test
    public void messageIsForwardedToAFollowedUser() throws Exception {
        StubServer.addUser("13900000091", "pass123", "Bob");
        StubServer.addUser("13900000092", "pass123", "Ann");
        // Only the third user's uid is kept: the device user follows that user, who should be the
        // one forward target listed.
        String carlUid = StubServer.addUser("13900000093", "pass123", "Carl");
        String me = ChatSession.login("13900000092", "pass123");
        PushJobsTest.awaitHandshake();
        PushJobsTest.runStartedServices();
        Map<String, String> follow = new LinkedHashMap<>();
        follow.put("uid", carlUid);
        OtherUser.login("13900000092", "pass123").post("zone/follow", follow);
        OtherUser bob = OtherUser.login("13900000091", "pass123");
        String chatId = bob.privateChatWith(me);
        bob.sendText(chatId, "pass it on");
        // An unread count above zero means the message has reached the device, so the conversation
        // opens with its row present.
        AppRunner.settleUntil(() -> EzChatHelper.getUnreadMessageNum(me) > 0, 200);
        ListView lv = openTalk(chatId).findViewById(R.id.im_talk_lv);

        // longPress returns the row's menu; its forwarding entry must start ForwardActivity.
        ConversationJobsTest.longPress(lv, "pass it on").getContentView().findViewById(R.id.forwarding).performClick();
        Intent opened = AppRunner.nextStarted(10);
        assertEquals(ForwardActivity.class.getName(), opened.getComponent().getClassName());
        Activity forward = AppRunner.launch(opened);
        forward.findViewById(R.id.txt_complete).performClick();
        assertEquals("请选择转发对象", ShadowToast.getTextOfLatestToast());

        ListView targets = forward.findViewById(R.id.lv);
        // The targets load asynchronously; once a row shows, exactly one row, the followed user,
        // is expected.
        AppRunner.settleUntil(() -> targets.getAdapter().getCount() > 0, 100);
        assertEquals(1, targets.getAdapter().getCount());
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        // With a target picked, completing finishes the screen; delivery is then read from the
        // followed user's own session.
        forward.findViewById(R.id.txt_complete).performClick();
        assertTrue(forward.isFinishing());
        OtherUser carl = OtherUser.login("13900000093", "pass123");
        assertTrue(inboxGets(carl, "pass it on"));
    }

    @Test
    public void linkIsSharedIntoAPickedChat() throws Exception {
        StubServer.addUser("13900000094", "pass123", "Bob");
        StubServer.addUser("13900000095", "pass123", "Ann");
        String me = ChatSession.login("13900000095", "pass123");
        OtherUser bob = OtherUser.login("13900000094", "pass123");
        String chatId = bob.privateChatWith(me);
        // The conversation is opened once, then every activity is closed, so the relay screen
        // starts alone and must list that chat.
        openTalk(chatId);
        AppRunner.closeAll();

        // Without a url extra the relay screen shows the share-failed toast and finishes at once.
        Activity missing = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), RelayMsgListActivity.class));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        Activity relay = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), RelayMsgListActivity.class)
                .putExtra("url", "http://example.org/news/1"));
        ListView lv = relay.findViewById(R.id.lv);
        // Header rows come first in the adapter, so the first chat row sits at the header count,
        // which is 0 when there are no headers.
        int row = lv.getHeaderViewsCount();
        View item = lv.getAdapter().getView(row, null, lv);
        assertEquals("Bob", ((TextView) item.findViewById(R.id.name)).getText().toString());
        lv.performItemClick(item, row, row);
        // Picking the row finishes the relay screen and starts the conversation, with the url
        // already in its input.
        Intent opened = AppRunner.nextStarted(20);
        assertTrue(relay.isFinishing());
        Activity talk = AppRunner.launch(opened);
        assertEquals("http://example.org/news/1", ((EditText) talk.findViewById(R.id.cs_input)).getText().toString());
    }

    /** The image picker's answer (request 33, its "paths") as Android hands it back. */
    private static void picked(Activity activity, ArrayList<String> paths) {
        // onActivityResult is protected, so it is called by reflection; request code 33 and
        // RESULT_OK come with a paths extra that names the picked files.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 33),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putStringArrayListExtra("paths", paths)));
    }

    @Test
    public void chatBackgroundIsPickedAndReset() throws Exception {
        StubServer.addUser("13900000096", "pass123", "Bob");
        StubServer.addUser("13900000097", "pass123", "Ann");
        String me = ChatSession.login("13900000097", "pass123");
        String chatId = OtherUser.login("13900000096", "pass123").privateChatWith(me);
        openTalk(chatId);
        EzChatInfo info = IMDao.getInstance(RuntimeEnvironment.getApplication()).getChatInfo(chatId);
        // The chat info is read after the conversation has opened; the cast picks the Parcelable
        // overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatBackgroundActivity.class).putExtra("ezChatInfo", (Parcelable) info);
        Activity background = AppRunner.launch(intent);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // An empty paths list counts as a failed pick and shows the image-failed toast.
        picked(background, new ArrayList<String>());
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());

        // A real 8x8 PNG lets the screen decode the image; the stored file is compared to it by
        // length only, so a copy stored elsewhere also passes.
        File photo = File.createTempFile("wall", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picked(background, new ArrayList<>(Arrays.asList(photo.getAbsolutePath())));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        String stored = IMDao.getInstance(background).getChatInfo(chatId).getBackgroundImagePath();
        assertEquals(photo.length(), new File(stored).length());

        // a cancelled camera leaves the picked background as it is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((EzImagePicker) background.findViewById(R.id.im_plus_icon)).getCamera();
        // The camera reply is delivered as cancelled, with request code 17 and no data.
        ReflectionHelpers.callInstanceMethod(Activity.class, background, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 17),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        assertEquals(stored, IMDao.getInstance(background).getChatInfo(chatId).getBackgroundImagePath());
        assertEquals(photo.length(), new File(stored).length());

        ((ChatBackgroundActivity) background).reset(null);
        // reset(null) shows the reset toast and leaves the empty string as the stored path.
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", IMDao.getInstance(background).getChatInfo(chatId).getBackgroundImagePath());
    }

    /** A touch on the view as a finger gives it. */
    private static void touch(View view, int action) {
        // The event has time 0, the given action, point (10, 10) and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void voiceIsRecordedAndSent() throws Exception {
        StubServer.addUser("13900000098", "pass123", "Bob");
        StubServer.addUser("13900000099", "pass123", "Ann");
        String me = ChatSession.login("13900000099", "pass123");
        OtherUser bob = OtherUser.login("13900000098", "pass123");
        String chatId = bob.privateChatWith(me);
        TalkActivity1 talk = openTalk(chatId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View record = talk.findViewById(R.id.btn_record);

        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals("录音太短", ShadowToast.getTextOfLatestToast());
        // the minute's limit does not come back for the dropped recording
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("录音太短", ShadowToast.getTextOfLatestToast());

        touch(record, MotionEvent.ACTION_DOWN);
        // The recorder sits in the activity's rt field; its dir_name and recorder_name fields give
        // the file the sound is written to.
        Object recorder = ReflectionHelpers.getField(talk, "rt");
        // the microphone's sound, which MediaRecorder does not write under Robolectric
        try (FileOutputStream mic = new FileOutputStream(new File((String) ReflectionHelpers.getField(recorder, "dir_name"),
                (String) ReflectionHelpers.getField(recorder, "recorder_name")))) {
            mic.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, (byte) 0xFF, (byte) 0xFC});
        }
        // The press is held for 2.1 seconds of real time, and the peer must then receive a body
        // with "dur":"3".
        Thread.sleep(2100);
        touch(record, MotionEvent.ACTION_UP);
        assertTrue(inboxGets(bob, "\"dur\":\"3\""));
    }

    @Test
    public void placeIsPickedSentAndShown() throws Exception {
        StubServer.addUser("13900000100", "pass123", "Bob");
        StubServer.addUser("13900000101", "pass123", "Ann");
        String me = ChatSession.login("13900000101", "pass123");
        OtherUser bob = OtherUser.login("13900000100", "pass123");
        String chatId = bob.privateChatWith(me);
        TalkActivity1 talk = openTalk(chatId);

        Activity pick = AppRunner.launch(MapActivity.getLocationIntent(talk));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.txt_complete).getVisibility());
        // the map's screenshot, which AMap cannot draw here
        ((MapActivity) pick).onMapScreenShot(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(pick.isFinishing());
        // The picker's result intent reaches the conversation by reflection with request code
        // 1000, as Android would return it; a location message must then reach the peer.
        ReflectionHelpers.callInstanceMethod(Activity.class, talk, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 1000),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(pick).getResultIntent()));
        assertTrue(inboxGets(bob, "\"mime\":\"location\""));

        // The show intent takes latitude, longitude and address as strings, and the screen's label
        // puts a prefix before the address.
        Activity show = AppRunner.launch(MapActivity.showLocationIntent(talk, "31.2", "121.4", "Sunny Street 1"));
        assertEquals("位置: Sunny Street 1", ((TextView) show.findViewById(R.id.txt_address)).getText().toString());
    }
}
