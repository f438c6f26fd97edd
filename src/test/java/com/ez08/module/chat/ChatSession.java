package com.ez08.module.chat;

import com.ez08.module.chat.database.IMDao;
import com.zs.app.AppRunner;

import org.robolectric.RuntimeEnvironment;

/** The app's own login for the chat tests. */
public class ChatSession {

    /**
     * Logs a seeded user in through the app and empties the app's local chat store for its uid: the
     * chat DAO outlives each test's Application, while the server's uids start again with each
     * StubServer.start(). Returns the uid.
     */
    public static String login(String mobile, String password) throws InterruptedException {
        String uid = AppRunner.login(mobile, password);
        IMDao.getInstance(RuntimeEnvironment.getApplication()).clearChatHistory();
        return uid;
    }
}
