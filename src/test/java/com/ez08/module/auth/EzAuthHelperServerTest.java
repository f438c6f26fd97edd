/*
 * Exercises the session rules through EzAuthHelper and its mAuthApi, against a StubServer started
 * and stopped around each test. setUp resets every global the client keeps between tests (token,
 * cookie, cached user, stored preferences), so one test's session never reaches the next. The
 * loginByCode helper requests a code, then logs in with the code StubServer recorded and the
 * cookie the request returned. Tests then check what EzAuthHelper stores, that later writes carry
 * the token and cookie, and how the server answers wrong codes, wrong passwords, missing tokens
 * and ended sessions.
 */
package com.ez08.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ez08.tools.EZGlobalProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The backend's session rules through the app's own auth client (EzAuthHelper, AuthApi). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzAuthHelperServerTest {

    /**
     * Used by the tests that log in by code; no user is added for this number beforehand.
     */
    static final String MOBILE = "13800138000";
    /** The 401 body LoginNewFragment recognises as "wrong phone number or code". */
    static final String BAD_CODE_BODY = "[\"\\u624b\\u673a\\u53f7\\u6216\\u9a8c\\u8bc1\\u7801\\u4e0d\\u6b63\\u786e\"]";
    /** The 401 body LoginNewFragment recognises as "wrong user name/phone or password". */
    static final String BAD_PASSWORD_BODY = "[\"\\u7528\\u6237\\u540d/\\u624b\\u673a\\u53f7\\u6216\\u5bc6\\u7801\\u4e0d\\u6b63\\u786e\"]";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        EZGlobalProperties.mApplication = app;
        EZGlobalProperties.appid = "test";
        EZGlobalProperties.USER_URL = StubServer.baseUrl();
        EZGlobalProperties.IMAGE_URL = StubServer.baseUrl();
        // Cleared so that a token or cookie from an earlier test is not sent with this test's
        // requests.
        EZGlobalProperties.token = null;
        EZGlobalProperties.cookie = null;
        EzAuthHelper.MyInfo = null;
        com.ez08.tools.SharedPreferencesHelper.instance = null; // the singleton outlives each test's Application
        EzAuthHelper.init(app, StubServer.baseUrl() + "userapi");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Sends a code to the phone and logs in with it; returns the login reply. */
    static JSONObject loginByCode(String mobile) throws Exception {
        // The code request must succeed first, because its Set-Cookie carries the session the code
        // belongs to and is passed to newLogin1 below.
        ServerCall sent = new ServerCall();
        EzAuthHelper.getVCodeNull(mobile, sent);
        sent.await();
        assertFalse(sent.failed);
        ServerCall login = new ServerCall();
        // The code is the one StubServer recorded for this phone; the last argument is left null.
        EzAuthHelper.newLogin1(sent.setCookie(), mobile, StubServer.lastSmsCode(mobile), null, login);
        login.await();
        assertFalse("login by code refused: " + login.errorBody(), login.failed);
        return new JSONObject(login.body);
    }

    @Test
    public void codeIsSentAndAWrongCodeIsRefused() throws Exception {
        ServerCall sent = new ServerCall();
        EzAuthHelper.getVCodeNull(MOBILE, sent);
        sent.await();
        assertFalse(sent.failed);
        assertNotNull("the code request starts a session", sent.setCookie());
        String code = StubServer.lastSmsCode(MOBILE);
        assertNotNull(code);
        // The wrong-code builder below relies on the code being six digits.
        assertTrue(code.matches("\\d{6}"));

        StringBuilder wrong = new StringBuilder();
        // Adds one to each digit modulo 10, so every digit differs and the result can never equal
        // the code; "193809" becomes "204910".
        for (char c : code.toCharArray()) wrong.append((char) ('0' + (c - '0' + 1) % 10));
        ServerCall login = new ServerCall();
        EzAuthHelper.newLogin1(sent.setCookie(), MOBILE, wrong.toString(), null, login);
        login.await();
        assertTrue(login.failed);
        assertEquals(401, login.status());
        // Compared with startsWith, so only the beginning of the body has to match the expected
        // message.
        assertTrue(login.errorBody(), login.errorBody().startsWith(BAD_CODE_BODY));
        assertNull(EzAuthHelper.getUid());
        assertNull(EzAuthHelper.getToken());
    }

    @Test
    public void loginByCodeKeepsTokenAndCookieAndTheyAreCarried() throws Exception {
        JSONObject reply = loginByCode(MOBILE);
        String uid = EzAuthHelper.getUid();
        assertNotNull(uid);
        assertEquals(reply.getJSONObject("user").getString("uid"), uid);
        assertEquals(MOBILE, EzAuthHelper.getEZDrupalUser().getPhoneNum());
        assertEquals(reply.getString("token"), EzAuthHelper.getToken());
        // The stored cookie is the session name and id joined by "=", both taken from the login
        // reply's own fields.
        assertEquals(reply.getString("session_name") + "=" + reply.getString("sessid"), EzAuthHelper.getCookie());

        ServerCall rename = new ServerCall();
        EzAuthHelper.updateNickName(uid, "Tester", rename);
        rename.await();
        assertFalse("update refused: " + rename.errorBody(), rename.failed);

        ServerCall read = new ServerCall();
        EzAuthHelper.getPersonalData(uid, read);
        read.await();
        assertFalse(read.failed);
        JSONObject user = new JSONObject(read.body);
        assertEquals(uid, user.getString("uid"));
        assertEquals("Tester", user.getJSONObject("field_nickname").getJSONArray("und").getJSONObject(0).getString("value"));

        // the same write without the session's CSRF token is refused
        ServerCall noToken = new ServerCall();
        // Calls the API layer directly with a null token, bypassing the token EzAuthHelper would
        // add.
        EzAuthHelper.mAuthApi.updateNickName(null, EzAuthHelper.getCookie(), uid, "Other", noToken);
        noToken.await();
        assertTrue(noToken.failed);
        assertEquals(401, noToken.status());
    }

    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        StubServer.addUser("13900139000", "secret12", "Pat");
        ServerCall wrong = new ServerCall();
        EzAuthHelper.newLogin("", "13900139000", "secret99", wrong);
        wrong.await();
        assertTrue(wrong.failed);
        assertEquals(401, wrong.status());
        assertTrue(wrong.errorBody(), wrong.errorBody().startsWith(BAD_PASSWORD_BODY));
        assertNull(EzAuthHelper.getUid());

        ServerCall right = new ServerCall();
        EzAuthHelper.newLogin("", "13900139000", "secret12", right);
        right.await();
        assertFalse(right.failed);
        assertEquals("Pat", EzAuthHelper.getNickName());
        assertNotNull(EzAuthHelper.getCookie());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loginByCode(MOBILE);
        String uid = EzAuthHelper.getUid();
        String token = EzAuthHelper.getToken();
        String cookie = EzAuthHelper.getCookie();

        ServerCall logout = new ServerCall();
        // Ends the session on the server. EzAuthHelper.logout below only clears the local state,
        // which the two null checks confirm.
        EzAuthHelper.mAuthApi.logout(token, cookie, uid, logout);
        logout.await();
        assertFalse(logout.failed);
        EzAuthHelper.logout(null);
        assertNull(EzAuthHelper.getUid());
        assertNull(EzAuthHelper.getCookie());

        // the ended session is refused with 403 and a new session cookie, as RestApiCreater expects
        ServerCall read = new ServerCall();
        // Reuses the token and cookie saved from the ended session.
        EzAuthHelper.mAuthApi.getPersonalData(token, cookie, uid, read);
        read.await();
        assertTrue(read.failed);
        assertEquals(403, read.status());
        assertNotNull(read.setCookie());
    }
}
