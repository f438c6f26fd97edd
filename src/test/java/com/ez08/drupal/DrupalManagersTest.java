/*
 * Robolectric tests of the Drupal managers, which read and write nodes, users, profiles,
 * vocabulary terms and log entities on the StubServer through the app's Retrofit client. setUp
 * resets the server and logs in as Ann before every test. Each call is given a Reply, which
 * records the value or the error, and await lets the main looper run until one of them arrives.
 * The tests then read the server state back, through the same managers, to check each change.
 */
package com.ez08.drupal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZLOG;
import com.ez08.tools.MapItem;
import com.zs.app.AppRunner;
import com.zs.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** The Drupal managers (nodes, users, profiles, vocabularies), the user's profile ids and EZLOG's remote log, against the server. */
public class DrupalManagersTest extends ServerTest {

    /**
     * Ann's uid on the stub server, used as the owner in the seeded entities.
     */
    String ann;

    /** A callback a test waits on (Retrofit answers on its thread, then posts to the main looper). */
    static class Reply<T> implements Callback<T> {
        T value;
        RetrofitError error;
        /**
         * Set on either path, so await also returns on failure; the caller then checks value or
         * error.
         */
        boolean done;

        @Override
        public void success(T t, Response response) {
            value = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError e) {
            error = e;
            done = true;
        }

        /**
         * Settles for up to 300 steps, fails the test if no reply came, and returns this so that
         * the value can be read in one expression.
         */
        Reply<T> await() throws InterruptedException {
            AppRunner.settleUntil(() -> done, 300);
            assertTrue("no reply", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        ann = StubServer.addUser("13900000031", "secret12", "Ann");
        AppRunner.login("13900000031", "secret12");
    }

    @Test
    public void aNodeIsCreatedReadUpdatedAndDeleted() throws Exception {
        EZDrupalNode node = new EZDrupalNode();
        node.setField("type", "article");
        node.setField("title", "First");
        Reply<EZDrupalNode> created = new Reply<>();
        // Only the new node's id comes back in the reply; the title is checked by reading the node
        // again.
        assertTrue(EzNodeManager.createNodeInfo("entity_node", node, null, created));
        String nid = created.await().value.getID();
        assertNotNull(nid);

        Reply<EZDrupalNode> read = new Reply<>();
        EzNodeManager.getNodeInfo(nid, "node", 0, read);
        assertEquals("First", read.await().value.getFields().get("title"));
        // The server marks a new node with status "1" even though the test never set it.
        assertEquals("1", read.value.getFields().get("status"));

        // The update sends only the nid and the changed title, and the reread shows that the title
        // was replaced.
        EZDrupalNode change = new EZDrupalNode();
        change.setField("nid", nid);
        change.setField("title", "Second");
        Reply<Object> updated = new Reply<>();
        EzNodeManager.updateNodeInfo("entity_node", change, null, updated);
        assertEquals(null, updated.await().error);
        Reply<EZDrupalNode> reread = new Reply<>();
        EzNodeManager.getNodeInfo(nid, "node", 0, reread);
        assertEquals("Second", reread.await().value.getFields().get("title"));

        Reply<String> deleted = new Reply<>();
        EzNodeManager.deleteNodeInfo("entity_node", nid, deleted);
        assertEquals(null, deleted.await().error);
        Reply<EZDrupalNode> gone = new Reply<>();
        EzNodeManager.getNodeInfo(nid, "node", 0, gone);
        // After deletion, a read fails with an HTTP 404 status on the Retrofit error instead of
        // returning a node.
        assertEquals(404, gone.await().error.getResponse().getStatus());
    }

    @Test
    public void theMembersOfAChatAreReadAsUsers() throws Exception {
        String bob = StubServer.addUser("13900000032", "secret12", "Bob");
        Map<String, String> dialog = new HashMap<>();
        dialog.put("uid", ann);
        dialog.put("field_ezd_participators[und][0][target_id]", bob);
        String chatid = StubServer.addEntity("entity_ezchat_dialog", dialog);

        Reply<List<EzDrupalUser>> members = new Reply<>();
        EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatid, 0, members);
        List<EzDrupalUser> users = members.await().value;
        assertEquals(2, users.size());
        // The owner comes first and the participator second, and each user's "uid" field matches
        // its id.
        assertEquals(ann, users.get(0).getID());
        assertEquals(bob, users.get(1).getID());
        assertEquals(bob, users.get(1).getFields().get("uid"));
    }

    @Test
    public void aMissingProfileIsCreatedOnceAndReadBack() throws Exception {
        Reply<String> pid = new Reply<>();
        // When the user has no profile of this type, getPids creates one and answers with its id.
        EzAuthHelper.getPids("credit_level_profile", "level_pid", pid);
        assertNotNull(pid.await().value);
        assertTrue(!pid.value.isEmpty());

        Reply<EzDrupalProfile> profile = new Reply<>();
        EzProfileManager.getProfileInfo(pid.value, "entity_profile2", 0, profile);
        assertEquals("credit_level_profile", profile.await().value.getFields().get("type"));
        assertEquals(ann, profile.value.getFields().get("uid"));

        Reply<String> again = new Reply<>();
        EzAuthHelper.getPids("credit_level_profile", "level_pid", again);
        // A second call gets the same id back, so no second profile was made.
        assertEquals(pid.value, again.await().value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theUsersProfileIsUpdatedAndReadByItsPidsKey() throws Exception {
        Map<String, String> level = new HashMap<>();
        level.put("type", "credit_level_profile");
        level.put("uid", ann);
        StubServer.addEntity("entity_profile2", level);
        EzAuthHelper.MyInfo = null;
        // The profile is seeded straight on the server, so MyInfo is cleared to make the login
        // fetch the user info again.
        AppRunner.login("13900000031", "secret12"); // pids now names the profile
        EzDrupalUser me = EzAuthHelper.getEZDrupalUser();

        Map<String, Object> fields = new HashMap<>();
        fields.put("field_credit_level", "A");
        Reply<Object> updated = new Reply<>();
        // The raw Callback cast lets a Reply<Object> stand in for the callback type that
        // updateProfile declares.
        me.updateProfile("level_pid", "credit_level_profile", fields, (Callback) updated);
        assertEquals(null, updated.await().error);
        Reply<String> read = new Reply<>();
        // getProfile returns the profile object at once, and its fields are filled by the time the
        // reply arrives.
        EzDrupalProfile profile = me.getProfile("level_pid", "credit_level_profile", read);
        read.await();
        assertEquals("A", ((List<String>) profile.getFields().get("field_credit_level")).get(0));
    }

    @Test
    public void vocabularyTermsAreReadInOrder() throws Exception {
        // Music is added first but weighs 2, so Sports, with weight 1, must come first in the
        // result.
        for (String[] t : new String[][]{{"Music", "2"}, {"Sports", "1"}}) {
            Map<String, String> term = new HashMap<>();
            term.put("vid", "5");
            term.put("name", t[0]);
            term.put("weight", t[1]);
            StubServer.addEntity("entity_taxonomy_term", term);
        }
        Reply<List<MapItem>> terms = new Reply<>();
        EzVocabularyManager.getVocabularys1(RuntimeEnvironment.getApplication(), "5", terms);
        List<MapItem> items = terms.await().value;
        assertEquals(2, items.size());
        assertEquals("Sports", items.get(0).getMap().get("termName"));
        assertEquals("Music", items.get(1).getMap().get("termName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void remoteDebuggingPostsLogLines() throws Exception {
        EZLOG.setREMOTEDEBUG(true);
        // The finally block turns remote logging off even if the call throws, so the later line is
        // not posted.
        try {
            EZLOG.e(true, "Pay", "card refused");
        } finally {
            EZLOG.setREMOTEDEBUG(false);
        }
        EZLOG.e(true, "Pay", "not sent");

        List<EZDrupalEntity> lines = null;
        // The log post is asynchronous, so the entities are fetched again up to 50 times, with
        // settle(2) between tries, until one appears.
        for (int i = 0; i < 50 && (lines == null || lines.isEmpty()); i++) {
            AppRunner.settle(2);
            Reply<List<EZDrupalEntity>> logs = new Reply<>();
            EzEntityManager.getEntitys("ez_log", "id", null, "entity_ez_log", 0, logs);
            lines = logs.await().value;
        }
        // Only the line logged while remote debugging was on reaches the server; it is posted with
        // the tag given an "EZLOG:" prefix, level "2" and os "Android".
        assertEquals(1, lines.size());
        Map<String, Object> f = lines.get(0).getFields();
        assertEquals("card refused", ((List<String>) f.get("field_ezl_msg")).get(0));
        assertEquals("EZLOG:Pay", ((List<String>) f.get("field_ezl_tag")).get(0));
        assertEquals("2", ((List<String>) f.get("field_ezl_level")).get(0));
        assertEquals("Android", ((List<String>) f.get("field_ezl_os")).get(0));
    }
}
