/*
 * Exercises the chat screens end to end against StubServer. Each test seeds users, logs one in
 * through ChatSession, and drives the app's activities. Where needed, the other user is played
 * through OtherUser's direct server calls. Outcomes are then checked in the adapter, the server's
 * data, or the local IMDao store. Tests that need pushed messages wait for the push handshake and
 * run the started services before the other user sends, then poll the unread count. The helpers
 * picture, tapPlusIcon, shows and longPress write test images, answer the plus panel's pickers,
 * and find conversation rows by their visible text.
 */
package com.ez08.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ez08.module.chat.activity.AnnotationActivity;
import com.ez08.module.chat.activity.ChatSendImageActivity;
import com.ez08.module.chat.activity.MediaActivity;
import com.ez08.module.chat.activity.RateActivity;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.zone.tools.FileUtils;
import com.ez08.net.EzPushHelper;
import com.ez08.net.PushJobsTest;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.AppRunner;
import com.zs.app.R;
import com.zs.app.ServerTest;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import stubserver.StubServer;

/**
 * Conversations: a chat pushed by another user shows in the chat list (ChatActivity, as the
 * notification's messageuri names it) with its unread count; tapping it opens the conversation,
 * which shows the message and sends a reply to the server; a photo from the plus panel goes through
 * its preview to the server and into the chat's media, two album pictures straight to the server; a message is annotated (listed by AnnotationActivity) and
 * deleted; customer service is rated.
 */
public class ConversationJobsTest extends ServerTest {

    @AfterClass
    public static void disconnectPush() {
        // Some tests bring up the app's push connection; it is closed once, after every test in
        // the class has run.
        EzPushHelper.disconnect();
    }

    @Test
    public void pushedChatIsListedOpenedAndAnswered() throws Exception {
        StubServer.addUser("13900000011", "pass123", "Bob");
        StubServer.addUser("13900000012", "pass123", "Ann");
        String me = ChatSession.login("13900000012", "pass123");
        // The app's push connection is brought up before Bob sends, so his message reaches the app
        // by push rather than being missed.
        PushJobsTest.awaitHandshake();
        PushJobsTest.runStartedServices();
        OtherUser bob = OtherUser.login("13900000011", "pass123");
        String chatId = bob.privateChatWith(me);
        bob.sendText(chatId, "hello Ann");
        // Polls up to 200 settle steps, stopping early as soon as the pushed message makes my
        // unread count non-zero.
        for (int i = 0; i < 200 && EzChatHelper.getUnreadMessageNum(me) == 0; i++) AppRunner.settle(1);

        // The chat list is opened by class name, because messageuri holds the activity's name as a
        // string.
        Activity list = AppRunner.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), EZGlobalProperties.messageuri));
        ListView lv = list.findViewById(R.id.lv);
        // Header views come first in the adapter, so the first chat row sits at index
        // getHeaderViewsCount().
        int row = lv.getHeaderViewsCount();
        android.view.View item = lv.getAdapter().getView(row, null, lv);
        assertEquals("Bob", ((TextView) item.findViewById(R.id.name)).getText().toString());
        // One pushed message gives an unread count of exactly 1.
        assertEquals("1", ((TextView) item.findViewById(R.id.tv_unread_num)).getText().toString());

        lv.performItemClick(item, row, row);
        Intent opened = AppRunner.nextStarted(20);
        assertNotNull("the conversation was not opened", opened);
        assertEquals(TalkActivity1.class.getName(), opened.getComponent().getClassName());
        Activity talk = AppRunner.launch(opened);
        AppRunner.settle(20);
        // The screen's description is also the failure message, so a failing run shows what the
        // conversation held.
        assertTrue(AppRunner.describe(talk), AppRunner.describe(talk).contains("hello Ann"));

        ((EditText) talk.findViewById(R.id.cs_input)).setText("hi Bob");
        talk.findViewById(R.id.cs_send).performClick();
        AppRunner.settle(30);
        // The server keeps message bodies as Base64 of a JSON object; the expected text is "hi
        // Bob" with one trailing space, which is what the send must produce to match.
        String sent = Base64.getEncoder().encodeToString("{\"text\":\"hi Bob \"}".getBytes(StandardCharsets.UTF_8));
        String bobsInbox = bob.get("ezchat/messages");
        // The literal \n escapes are stripped because the stored Base64 may be broken into lines,
        // which would split the expected string.
        assertTrue(bobsInbox, bobsInbox.replace("\\n", "").contains(sent));
        // Opening the conversation must have reset its unread count in the local store to zero.
        assertEquals(0, IMDao.getInstance(talk).getChatUnreadMessageNum(chatId));
    }

    @Test
    public void deletingThePlaceholderOfAnEmptyChatListKeepsIt() throws Exception {
        StubServer.addUser("13900000019", "pass123", "Ann");
        ChatSession.login("13900000019", "pass123");
        FragmentActivity list = (FragmentActivity) AppRunner.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), EZGlobalProperties.messageuri));
        final ListView lv = list.findViewById(R.id.lv);
        final int row = lv.getHeaderViewsCount();
        // With no chats, the list still shows one placeholder row after the headers, hence headers
        // plus one.
        assertEquals(row + 1, lv.getAdapter().getCount());

        // long-press the placeholder row and choose 删除 (item 0)
        MenuItem delete = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // onContextItemSelected reads the long-pressed position from the menu info, so
                // this item reports the placeholder row as the one pressed.
                return new AdapterView.AdapterContextMenuInfo(lv.getAdapter().getView(row, null, lv), row, row);
            }
        };
        // The fragment at R.id.root handles the context menu and must report the item as handled.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.root).onContextItemSelected(delete));
        // After the delete, the placeholder row is still counted.
        assertEquals(row + 1, lv.getAdapter().getCount());
    }

    @Test
    public void customerServiceIsRated() throws Exception {
        StubServer.addUser("13900000013", "pass123", "Ann");
        // addUser returns the new user's uid, which is the service id the rating is about.
        String service = StubServer.addUser("13900000014", "pass123", "Kefu");
        ChatSession.login("13900000013", "pass123");
        Activity rate = AppRunner.launch(RateActivity.getIntent(RuntimeEnvironment.getApplication(), service, "Kefu"));
        rate.findViewById(R.id.kefu_rate1).performClick();
        rate.findViewById(R.id.txt_submit).performClick();
        // A rating with no text is refused with a prompt toast, and the screen stays open.
        assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());

        ((EditText) rate.findViewById(R.id.et_content)).setText("quick and kind");
        rate.findViewById(R.id.txt_submit).performClick();
        AppRunner.settle(30);
        assertEquals("评价完成", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isFinishing());
        String stored = OtherUser.login("13900000014", "pass123").get("entity_node?type=user_evaluation");
        // Read back as the service user; the stored evaluation must hold the typed text, the
        // escaped rating label of the chosen button, and the quoted service uid.
        assertTrue(stored, stored.contains("quick and kind") && stored.contains("\\u597d\\u8bc4") && stored.contains("\"" + service + "\""));
    }

    @Test
    public void imageIsSentAndListedInTheChatMedia() throws Exception {
        StubServer.addUser("13900000015", "pass123", "Bob");
        StubServer.addUser("13900000016", "pass123", "Ann");
        String me = ChatSession.login("13900000016", "pass123");
        OtherUser bob = OtherUser.login("13900000015", "pass123");
        String chatId = bob.privateChatWith(me);
        Activity chats = AppRunner.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), EZGlobalProperties.messageuri));
        // startTalkWithChat starts from a running activity, so the chat list is launched first and
        // the conversation is taken from the next started intent.
        EzChatHelper.startTalkWithChat(chatId, chats);
        TalkActivity1 talk = (TalkActivity1) AppRunner.launch(AppRunner.nextStarted(50));

        // The camera entry is tapped with these permissions granted and storage mounted, so the
        // test gets the capture intent rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult camera = tapPlusIcon(talk, "相机");
        // The capture intent names its output by EXTRA_OUTPUT; the test writes an 8x8 picture in
        // FileUtils.SDPATH under that Uri's last path segment, where the conversation will look
        // for it.
        File photo = picture(new File(FileUtils.SDPATH, ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        // Null data, as a capture that wrote to EXTRA_OUTPUT returns; the conversation must then
        // start the preview screen.
        shadowOf(talk).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent preview = AppRunner.nextStarted(10);
        assertNotNull("no preview of the photo", preview);
        assertEquals(ChatSendImageActivity.class.getName(), preview.getComponent().getClassName());
        Activity send = AppRunner.launch(preview);
        ((EditText) send.findViewById(R.id.edittext)).setText("our trip");
        send.findViewById(R.id.send).performClick();
        assertTrue(send.isFinishing());
        // The preview's result intent is handed back to the conversation with receiveResult, which
        // is what makes the conversation send the photo.
        shadowOf(talk).receiveResult(preview, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        AppRunner.settle(40);
        // The first message in Bob's inbox is decoded from its field_ezd_msg Base64, with newlines
        // removed before decoding.
        String bobsInbox = new String(Base64.getDecoder().decode(
                new org.json.JSONArray(bob.get("ezchat/messages")).getJSONObject(0).getString("field_ezd_msg").replace("\n", "")), StandardCharsets.UTF_8);
        assertTrue(bobsInbox, bobsInbox.contains("our trip") && bobsInbox.contains(photo.getName().replace(".png", "_"))); // its compressed copy

        Activity media = AppRunner.launch(new Intent(talk, MediaActivity.class).putExtra("chat_id", chatId));
        // The chat's media grid must hold exactly the one photo sent so far.
        assertEquals(1, ((GridView) media.findViewById(R.id.gridview)).getAdapter().getCount());

        // two album pictures, sent together (the media grid is not counted here: a fetch that one send's
        // success starts may store the other's server copy beside its own row before that row learns its id)
        ShadowActivity.IntentForResult album = tapPlusIcon(talk, "相册");
        // Two fresh temp PNGs, returned to the conversation as the album result's "paths" string
        // list.
        ArrayList<String> two = new ArrayList<>(Arrays.asList(picture(File.createTempFile("sea", ".png")).getPath(), picture(File.createTempFile("hill", ".png")).getPath()));
        shadowOf(talk).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", two));
        AppRunner.settle(60);
        String inbox = bob.get("ezchat/messages");
        // Bob's inbox then holds 3 messages: the camera photo plus the two album pictures.
        assertEquals(inbox, 3, new org.json.JSONArray(inbox).length());
    }

    /** An 8x8 picture written to the file; the file. */
    private static File picture(File file) throws Exception {
        // mkdirs creates a missing directory such as FileUtils.SDPATH, and does nothing for an
        // existing temp directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the icon of the plus panel's entry with this title (相机, 相册); the picker it starts, answered by the test. */
    private static ShadowActivity.IntentForResult tapPlusIcon(TalkActivity1 talk, String title) {
        GridView plus = talk.findViewById(R.id.plus_layout);
        for (int i = 0; i < plus.getCount(); i++) {
            // Each plus-panel item is a String that holds its title in double quotes, so "相机" is
            // matched with its quotes to avoid hitting other text.
            if (((String) plus.getItemAtPosition(i)).contains("\"" + title + "\"")) {
                plus.getAdapter().getView(i, null, plus).findViewById(R.id.im_plus_icon).performClick();
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start
                // The activity's own for-result record of that start is returned, so the test can
                // answer it with receiveResult.
                return shadowOf(talk).getNextStartedActivityForResult();
            }
        }
        // Fails the test when no plus-panel entry has that title.
        throw new AssertionError("no " + title);
    }

    /** Whether a row holds a visible TextView with the text. */
    private static boolean shows(View view, String text) {
        // An invisible or gone view hides its whole subtree, so nothing under it counts.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Matches by contains, so a row whose text merely includes the given text also counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Searches children depth first and stops at the first match.
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The visible row of the conversation showing text, long-pressed; the popup it opens. */
    static PopupWindow longPress(ListView lv, String text) {
        // Only laid-out children are searched, so the row must be on screen; its adapter position
        // is the first visible position plus the child index, e.g. child 2 with first visible 5
        // gives position 7.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (shows(row, text)) {
                int pos = lv.getFirstVisiblePosition() + i;
                // The long-click listener is called directly, and the popup it shows is taken as
                // the application's latest popup window.
                lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void messageIsAnnotatedListedAndDeleted() throws Exception {
        StubServer.addUser("13900000017", "pass123", "Bob");
        StubServer.addUser("13900000018", "pass123", "Ann");
        String me = ChatSession.login("13900000018", "pass123");
        PushJobsTest.awaitHandshake();
        PushJobsTest.runStartedServices();
        OtherUser bob = OtherUser.login("13900000017", "pass123");
        String chatId = bob.privateChatWith(me);
        bob.sendText(chatId, "keep this");
        // Same polling as in the first test: wait until the pushed message counts as unread.
        for (int i = 0; i < 200 && EzChatHelper.getUnreadMessageNum(me) == 0; i++) AppRunner.settle(1);
        Activity chats = AppRunner.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), EZGlobalProperties.messageuri));
        EzChatHelper.startTalkWithChat(chatId, chats);
        Activity talk = AppRunner.launch(AppRunner.nextStarted(50));
        ListView lv = talk.findViewById(R.id.im_talk_lv);

        // The popup's collection button annotates the message, confirmed by the success toast.
        longPress(lv, "keep this").getContentView().findViewById(R.id.collection).performClick();
        assertEquals("标注成功!", ShadowToast.getTextOfLatestToast());
        // AnnotationActivity is given the chat's info from IMDao as a Parcelable "ezChatInfo"
        // extra and must list the annotated text.
        Activity annotated = AppRunner.launch(new Intent(talk, AnnotationActivity.class)
                .putExtra("ezChatInfo", (Parcelable) IMDao.getInstance(talk).getChatInfo(chatId)));
        assertTrue(AppRunner.describe(annotated), AppRunner.describe(annotated).contains("keep this"));

        // Choosing delete in the popup starts the selection; the row is then checked and
        // talk_delete confirms.
        longPress(lv, "keep this").getContentView().findViewById(R.id.delete).performClick();
        AppRunner.settle(2);
        // Every visible row showing the text gets its check box clicked.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (shows(lv.getChildAt(i), "keep this")) {
                lv.getChildAt(i).findViewById(R.id.chat_check_box).performClick();
            }
        }
        talk.findViewById(R.id.talk_delete).performClick();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // After the delete, the local history of this chat for me holds no messages.
        assertTrue(IMDao.getInstance(talk).getChatHistory(me, chatId).isEmpty());
    }
}
