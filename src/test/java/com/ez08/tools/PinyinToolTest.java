/*
 * Checks the section letters in the contact picker: a chat holding Ann and "8ball" is created and
 * Ann logs in. The picker opened on that chat must then show a "#" section for the name that
 * starts with a digit, and an "A" section.
 */
package com.ez08.tools;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ez08.module.chat.activity.UserListActivity;
import com.zs.app.AppRunner;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** PinyinTool's section letters as the contact picker (UserListActivity, SortAdapter) shows them. */
public class PinyinToolTest extends ServerTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @Test
    public void aNameStartingWithADigitIsListedUnderHash() throws Exception {
        String ann = StubServer.addUser("13900000071", "secret12", "Ann");
        String bob = StubServer.addUser("13900000072", "secret12", "8ball");
        Map<String, String> dialog = new HashMap<>();
        dialog.put("uid", ann);
        dialog.put("field_ezd_participators[und][0][target_id]", bob);
        // The dialog's owner is Ann and its one participant is 8ball; the picker lists the users
        // of this chat id.
        String chatid = StubServer.addEntity("entity_ezchat_dialog", dialog);
        AppRunner.login("13900000071", "secret12");

        final Activity picker = AppRunner.launch(UserListActivity.getChatIntent(RuntimeEnvironment.getApplication(),
                "query_userinfo_by_chatid?chatid=" + chatid));
        // Waits up to 300 settle rounds for 8ball to appear; each assertion uses the screen
        // description as its message, so a failure shows what was listed.
        assertTrue(AppRunner.describe(picker), AppRunner.settleUntil(() -> AppRunner.describe(picker).contains("[8ball]"), 300));
        assertTrue(AppRunner.describe(picker), AppRunner.describe(picker).contains("[#]"));
        assertTrue(AppRunner.describe(picker), AppRunner.describe(picker).contains("[A]"));
    }
}
