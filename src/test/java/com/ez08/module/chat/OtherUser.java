/*
 * Acts as a second account on StubServer over plain HttpURLConnection, apart from the app's own
 * session. login posts the credentials to mobile/login and keeps the session cookie and the
 * reply's token, and every later call sends both. All requests go through call, which builds the
 * URL under userapi/ and form-encodes any fields. read then returns the reply body, or throws
 * AssertionError on a status of 400 or more.
 */
package com.ez08.module.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import stubserver.StubServer;

/** Another person's phone: a second user who talks to the stand-in server over plain HTTP. */
public class OtherUser {

    public final String uid;
    /**
     * Holds only the name=value part of Set-Cookie, the text before its first ';'.
     */
    private final String cookie;
    /**
     * Sent as the X-CSRF-TOKEN header on every call after login.
     */
    private final String token;

    private OtherUser(String uid, String cookie, String token) {
        this.uid = uid;
        this.cookie = cookie;
        this.token = token;
    }

    public static OtherUser login(String mobile, String password) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("mobile", mobile);
        form.put("password", password);
        // Login is the one call made with neither a cookie nor a token.
        HttpURLConnection c = call("POST", "mobile/login", form, null, null);
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        JSONObject reply = new JSONObject(read(c));
        return new OtherUser(reply.getJSONObject("user").getString("uid"), cookie, reply.getString("token"));
    }

    /** The private chat of this user and uid (created by the server when missing); its id. */
    public String privateChatWith(String other) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("targetuid", other);
        form.put("fromuid", uid);
        form.put("tempid", "T" + System.currentTimeMillis());
        return new JSONObject(read(call("POST", "ezchat/get_chat_id", form, cookie, token))).getString("id");
    }

    /** Sends a text message as the app does (an entity_ezchat_msg with the Base64 body {"text"}). */
    public String sendText(String chatId, String text) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", uid);
        form.put("title", "msg");
        form.put("type", "ezchat_msg");
        // The body is the JSON {"text": text} in UTF-8, Base64-encoded; MoreChatJobsTest.inbox
        // decodes it back.
        form.put("field_ezd_msg[und][0][value]", Base64.getEncoder().encodeToString(
                new JSONObject().put("text", text).toString().getBytes(StandardCharsets.UTF_8)));
        form.put("field_ezd_tempid[und][0][value]", "T" + System.currentTimeMillis());
        form.put("field_ezd_chatid[und][0][target_id]", chatId);
        return new JSONObject(read(call("POST", "entity_ezchat_msg", form, cookie, token))).getString("id");
    }

    /** POST of a form on the server as this user; the reply body. */
    public String post(String path, Map<String, String> form) throws Exception {
        return read(call("POST", path, form, cookie, token));
    }

    /** GET on the server as this user; the reply body. */
    public String get(String path) throws Exception {
        return read(call("GET", path, null, cookie, token));
    }

    /**
     * Fields keep the map's order, and each key and value is URL-encoded as UTF-8, so {mobile=1,
     * password=a b} becomes mobile=1&password=a+b. A body is written only when form is non-null,
     * so GET calls send none.
     */
    private static HttpURLConnection call(String method, String path, Map<String, String> form, String cookie, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "userapi/" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (token != null) c.setRequestProperty("X-CSRF-TOKEN", token);
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Below 400 the normal stream is read, otherwise the error stream, so an error body can go
        // into the failure message.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // The status is checked after draining, so the message carries both the code and the body,
        // for example 403 followed by the reply text.
        if (c.getResponseCode() >= 400) throw new AssertionError(c.getResponseCode() + " " + out);
        return out.toString("UTF-8");
    }
}
