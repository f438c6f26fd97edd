/*
 * Drives the app's push client against StubServer: a login starts the push socket, the test waits
 * for the handshake flag, then starts the services the app asked for, as Android would. The first
 * test checks that a text sent by a second account arrives, is stored in IMDao with one unread
 * message, and that MessageService stops when the push disconnects. The second checks that a wrong
 * stored secret makes a fresh handshake end in the failure broadcast. EzPushHelper is used through
 * static calls, so its connection is closed once after the class.
 */
package com.ez08.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.module.chat.ChatSession;
import com.ez08.module.chat.OtherUser;
import com.zs.app.AppRunner;
import com.zs.app.ServerTest;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The push socket against the stand-in push server: handshake after login, a message another user
 * sends reaches the app as "ez08.chat.message" and MessageService pulls and stores it, and stops
 * when the push is disconnected; a refused handshake is reported on the code's failure broadcast.
 */
public class PushJobsTest extends ServerTest {

    @AfterClass
    public static void disconnectPush() {
        EzPushHelper.disconnect();
    }

    /** Advances the looper until the push socket has shaken hands (or fails after ~20 s). */
    public static void awaitHandshake() throws InterruptedException {
        // Each round advances the app by one AppRunner.settle(1) and stops as soon as the flag is
        // set; the assertion after the loop checks the flag again, so a timeout fails with a
        // message.
        for (int i = 0; i < 200 && !EzPushHelper.isHandShakeSuccess(); i++) AppRunner.settle(1);
        assertTrue("no handshake with the push server", EzPushHelper.isHandShakeSuccess());
    }

    /** Starts the services the app asked Android to start, as Android would; the last MessageService. */
    public static MessageService runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        MessageService service = null;
        // Drains Robolectric's queue of started-service intents. Intents for other services are
        // taken off the queue and not run. If MessageService was requested more than once, only
        // the last built instance is returned, and null is returned if it never was.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(started.getComponent().getClassName())) {
                // Calling create and then startCommand with flags 0 and start id 1 mirrors the
                // calls Android makes, so the service's own start logic runs.
                service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1).get();
            }
        }
        return service;
    }

    @Test
    public void messageFromAnotherUserIsPushedPulledAndStored() throws Exception {
        String other = StubServer.addUser("13900000001", "pass123", "Bob");
        StubServer.addUser("13900000002", "pass123", "Ann");
        String me = ChatSession.login("13900000002", "pass123");
        awaitHandshake();
        // The services are run only after the handshake, because the test expects MessageService
        // to be requested by then.
        MessageService service = runStartedServices();
        assertNotNull("the message service was not started after the handshake", service);

        OtherUser bob = OtherUser.login("13900000001", "pass123");
        String chatId = bob.privateChatWith(me);
        bob.sendText(chatId, "hello Ann");

        Context app = RuntimeEnvironment.getApplication();
        EzChatInfo chat = null;
        // Stops only when the chat row exists and the unread count is above zero, at most 200
        // rounds, since the assertions below read both.
        for (int i = 0; i < 200 && (chat == null || EzChatHelper.getUnreadMessageNum(me) == 0); i++) {
            AppRunner.settle(1);
            chat = IMDao.getInstance(app).getChatInfo(chatId);
        }
        assertNotNull("the pushed chat was not stored", chat);
        assertEquals(1, EzChatHelper.getUnreadMessageNum(me));
        // The first history entry must carry the sender's user id returned by addUser as its
        // author.
        assertEquals(other, IMDao.getInstance(app).getChatHistory(me, chatId).get(0).getAuthor());

        // After the disconnect, two settles let the service react; isStoppedBySelf is true only if
        // it called stopSelf.
        EzPushHelper.disconnect();
        AppRunner.settle(2);
        assertTrue("the service did not hear the stop", shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void handshakeWithWrongSignIsRefused() throws Exception {
        StubServer.addUser("13900000003", "pass123", "Cid");
        ChatSession.login("13900000003", "pass123");
        awaitHandshake();
        // A single-element array lets the anonymous receiver set a flag the test reads.
        final boolean[] failed = {false};
        // The receiver is registered after the first handshake has succeeded, so only a failure
        // from the reopened socket can set the flag.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed[0] = true;
            }
        }, new IntentFilter(EzPushHelper.ACTION_SHAKEHAND_FAIL));
        // Replaces the stored secret under the appid-prefixed key, so the next handshake is signed
        // with a different secret than the server holds.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .setValue(EZGlobalProperties.appid + "_secretkey", "not-the-key");
        // Opening the socket again starts a new handshake that uses the replaced key.
        SocketAddrManager.getInstance(RuntimeEnvironment.getApplication()).openSocket();
        for (int i = 0; i < 200 && !failed[0]; i++) AppRunner.settle(1);
        assertTrue("the refused handshake was not reported", failed[0]);
        // The refused handshake also clears the success flag left by the first one.
        assertFalse(EzPushHelper.isHandShakeSuccess());
    }
}
