/*
 * Checks node creation and lookup through EzDrupalHelper and EZDrupalNode against a StubServer
 * that is started and stopped for each test. setUp points the global URLs and both helpers at the
 * server, clears any cached user and logs in by password, because the created node is expected to
 * carry the logged-in uid. The read-back test creates a node, takes the id it was given and
 * fetches that id into a fresh object. The other test asks for an id nothing created and expects a
 * 404.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ez08.drupal.EZDrupalNode;
import com.ez08.drupal.EzDrupalHelper;
import com.ez08.tools.EZGlobalProperties;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A node created through the app's Drupal client is stored by the backend and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EZDrupalNodeServerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        EZGlobalProperties.mApplication = app;
        EZGlobalProperties.appid = "test";
        EZGlobalProperties.USER_URL = StubServer.baseUrl();
        EZGlobalProperties.IMAGE_URL = StubServer.baseUrl();
        // Clears a user cached by an earlier test, so the uid compared in the read-back test
        // belongs to this login.
        EzAuthHelper.MyInfo = null;
        EzAuthHelper.init(app, StubServer.baseUrl() + "userapi");
        // The node client gets the same userapi base, with a trailing slash, for both of its URLs.
        EzDrupalHelper.init(StubServer.baseUrl() + "userapi/", StubServer.baseUrl() + "userapi/");
        StubServer.addUser("13700137000", "secret12", "Ann");
        ServerCall login = new ServerCall();
        EzAuthHelper.newLogin("", "13700137000", "secret12", login);
        // The login must finish before any node call, since those calls rely on its session.
        login.await();
        assertFalse(login.failed);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nodeCreatedIsReadBack() throws Exception {
        EZDrupalNode node = new EZDrupalNode();
        node.setUrl("entity_node");
        node.setField("type", "article");
        node.setField("title", "Hello");
        node.setField("body", "Some text");
        ServerCall created = new ServerCall();
        node.createNode(created);
        created.await();
        assertFalse(created.failed);
        // The id is known only once createNode's reply has arrived and filled it in.
        String nid = node.getID();
        assertNotNull(nid);

        EZDrupalNode read = new EZDrupalNode("entity_node", nid);
        ServerCall got = new ServerCall();
        read.getNode(got);
        got.await();
        assertFalse(got.failed);
        assertEquals("Hello", read.getFields().get("title"));
        assertEquals("article", read.getFields().get("type"));
        // The body comes back as a list whose first element is the text, not as the plain string
        // that was set.
        List<String> body = (List<String>) read.getFields().get("body");
        assertEquals("Some text", body.get(0));
        assertEquals(EzAuthHelper.getUid(), read.getFields().get("uid"));
    }

    @Test
    public void aMissingNodeIsNotFound() throws Exception {
        // "999" is an id no test here creates.
        EZDrupalNode read = new EZDrupalNode("entity_node", "999");
        ServerCall got = new ServerCall();
        read.getNode(got);
        got.await();
        assertTrue(got.failed);
        assertEquals(404, got.status());
    }
}
