package com.ez08.module.zone;

import com.zs.app.ServerTest;

import org.junit.Before;

import stubserver.StubServer;

/** Base of the zone tests: before each, a fresh store with Ann, Bob and Ann's post "hello zone", Bob signed in. */
public abstract class ZoneTest extends ServerTest {

    protected String ann;
    protected String nid;

    @Before
    public void seedZone() throws Exception {
        StubServer.reset();
        ann = StubServer.addUser("13900000001", "secret12", "Ann");
        StubServer.addUser("13900000002", "secret12", "Bob");
        nid = StubServer.addEntity("entity_node", form("quanzi", ann, "field_body", "hello zone"));
        ZoneSession.login("13900000002", "secret12");
    }
}
