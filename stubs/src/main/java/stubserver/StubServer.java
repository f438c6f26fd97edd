// Stand-in for the app's backend: a small Drupal-services style HTTP server on the JDK's
// com.sun.net.httpserver, holding its data in memory (see stubs/SERVER.md).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the stand-in backend: start/stop, request parsing and dispatch.
 * Port: system property "stubserver.port" (default 18080), on 127.0.0.1.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18080;
    /** The one port setting; res/values http_url names the same port. */
    public static final String PORT_PROPERTY = "stubserver.port";
    /** Key under which the running HttpServer is kept, so a test in another class loader can stop it. */
    private static final String INSTANCE_KEY = "stubserver.instance";

    private static HttpServer server;
    private static ExecutorService executor;

    private StubServer() {
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /** Base URL of the running server, e.g. http://127.0.0.1:18080/ */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty(PORT_PROPERTY, args[0]);
        start();
        log("listening on " + baseUrl() + ", push socket on 127.0.0.1:" + PushServer.port() + " (Ctrl-C to stop)");
    }

    /** Starts the server (a server already running in this JVM is stopped first), with fresh data. */
    public static synchronized void start() throws IOException {
        stop();
        Object old = System.getProperties().get(INSTANCE_KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
            System.getProperties().remove(INSTANCE_KEY);
        }
        Store.reset();
        server = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50));
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        System.getProperties().put(INSTANCE_KEY, server);
        PushServer.start();
    }

    /**
     * A listener just closed may hold its port a moment longer (HttpServer.stop, or an accept still
     * being woken): binding is retried for 5 s, also when the calling thread was interrupted (its
     * flag is set again after).
     */
    static <T> T bind(java.util.concurrent.Callable<T> attempt) throws IOException {
        boolean interrupted = false;
        try {
            for (int i = 0; ; i++) {
                try {
                    return attempt.call();
                } catch (java.net.BindException e) {
                    if (i >= 50) throw e;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException x) {
                        interrupted = true;
                    }
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() {
        PushServer.stop();
        if (server != null) {
            server.stop(0);
            if (System.getProperties().get(INSTANCE_KEY) == server) System.getProperties().remove(INSTANCE_KEY);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Seeding/reset for tests: back to the initial data (no users, one version record). */
    public static void reset() {
        Store.reset();
    }

    /** Seeding for tests: a registered user with a password; returns the uid. */
    public static String addUser(String mobile, String password, String nickname) {
        synchronized (Store.LOCK) {
            return Store.get().createUser(mobile, password, nickname, null).get("uid").toString();
        }
    }

    /**
     * Seeding for tests: stores an entity as POST /{endpoint} would (endpoint e.g. "entity_node",
     * "entity_taxonomy_term", "entity_bondsman"; form in Drupal-services shape, e.g. "type",
     * "title", "uid", "field_x[und][0][value]"); returns the stored entity's id.
     */
    public static String addEntity(String endpoint, Map<String, String> form) {
        synchronized (Store.LOCK) {
            EntityRoutes.Endpoint ep = EntityRoutes.endpoint(endpoint);
            if (ep == null) throw new IllegalArgumentException("not an entity endpoint: " + endpoint);
            Store st = Store.get();
            Map<String, Object> e = st.newEntity(ep.kind, ep.idName);
            String type = form.get("type");
            e.put("type", type != null && !type.isEmpty() ? type : ep.kind);
            e.put("uid", form.get("uid") != null ? form.get("uid") : "0");
            st.applyForm(e, form, ep.idName);
            String id = e.get(ep.idName).toString();
            if (ep.kind.equals("profile2")) st.linkProfile(e.get("uid").toString(), e.get("type").toString(), id);
            return id;
        }
    }

    /** The last SMS code "sent" to a phone number, or null. */
    public static String lastSmsCode(String mobile) {
        synchronized (Store.LOCK) {
            Store.SmsCode c = Store.get().sms.get(mobile);
            return c == null ? null : c.code;
        }
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }

    // ------------------------------------------------------------------ request / reply

    /** One parsed request. */
    static final class Req {
        String method;
        /** Normalized path: no "userapi" prefix, no doubled or trailing "/", e.g. "/user/5". */
        String path;
        String[] seg;
        String rawQuery;
        Map<String, String> query = new LinkedHashMap<String, String>();
        Map<String, String> form = new LinkedHashMap<String, String>();
        Map<String, List<String>> formLists = new LinkedHashMap<String, List<String>>();
        byte[] body;
        String contentType;
        String cookie;
        String csrf;
        Store.Session session;

        String seg(int i) {
            return i < seg.length ? seg[i] : null;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        boolean isGet() {
            return "GET".equals(method);
        }

        /** The logged-in uid of the request's session, or null. */
        String uid() {
            return session == null ? null : session.uid;
        }
    }

    /** One reply. */
    static final class Resp {
        int status;
        String body;
        byte[] bytes;
        String type = "application/json";
        List<String> cookies = new ArrayList<String>();

        static Resp json(int status, Object v) {
            Resp r = new Resp();
            r.status = status;
            r.body = Json.write(v);
            return r;
        }

        static Resp ok(Object v) {
            return json(200, v);
        }

        /** Drupal-services error: a JSON array holding the message. */
        static Resp error(int status, String message) {
            List<Object> l = new ArrayList<Object>();
            l.add(message);
            return json(status, l);
        }

        Resp cookie(Store.Session s) {
            cookies.add(Store.SESSION_NAME + "=" + s.sessid + "; path=/; HttpOnly");
            return this;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Resp resp;
        Req req = null;
        try {
            req = parse(ex);
            synchronized (Store.LOCK) {
                resp = dispatch(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            resp = Resp.error(500, "Internal error: " + t);
        }
        if (resp == null) resp = Resp.error(404, "Could not find the controller.");
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status);
        byte[] out = resp.bytes != null ? resp.bytes : resp.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", resp.type.startsWith("application/json") ? "application/json; charset=utf-8" : resp.type);
        for (String c : resp.cookies) addExactHeader(ex.getResponseHeaders(), "Set-Cookie", c);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, head ? -1 : (out.length == 0 ? -1 : out.length));
        if (!head && out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    /**
     * The JDK server writes header names as "Set-cookie"; the app's callers look for the exact
     * name "Set-Cookie", so this puts the name unchanged into the headers' map.
     */
    @SuppressWarnings("unchecked")
    private static void addExactHeader(com.sun.net.httpserver.Headers h, String name, String value) {
        try {
            Class<?> uc = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field tf = uc.getDeclaredField("theUnsafe");
            tf.setAccessible(true);
            Object unsafe = tf.get(null);
            long off = (Long) uc.getMethod("objectFieldOffset", java.lang.reflect.Field.class)
                    .invoke(unsafe, com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            Map<String, List<String>> m = (Map<String, List<String>>) uc.getMethod("getObject", Object.class, long.class)
                    .invoke(unsafe, h, off);
            List<String> l = m.get(name);
            if (l == null) {
                l = new ArrayList<String>();
                m.put(name, l);
            }
            l.add(value);
        } catch (Throwable t) {
            h.add(name, value);
        }
    }

    private static Resp dispatch(Req req) {
        Store store = Store.get();
        req.session = store.sessionOf(req.cookie);
        Resp r = StandInRoutes.handle(req);
        if (r == null) r = AuthRoutes.handle(req);
        if (r == null) r = AccountRoutes.handle(req);
        if (r == null) r = OrderRecordRoutes.handle(req);
        if (r == null) r = WalletAndCheckRoutes.handle(req);
        if (r == null) r = ChatRoutes.handle(req);
        if (r == null) r = ZoneRoutes.handle(req);
        if (r == null) r = Qz17Routes.handle(req);
        if (r == null) r = ViewRoutes.handle(req);
        if (r == null) r = AppRoutes.handle(req);
        if (r == null) r = EntityRoutes.handle(req);
        return r;
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = normalizePath(ex.getRequestURI().getRawPath());
        String q = ex.getRequestURI().getRawQuery();
        if (q != null && q.endsWith("/")) q = q.substring(0, q.length() - 1);
        r.rawQuery = q;
        parseForm(q, r.query, null);
        String p = r.path.length() > 1 ? r.path.substring(1) : "";
        String[] raw = p.isEmpty() ? new String[0] : p.split("/");
        r.seg = new String[raw.length];
        for (int i = 0; i < raw.length; i++) r.seg[i] = decode(raw[i]);
        r.body = readAll(ex.getRequestBody());
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.cookie = ex.getRequestHeaders().getFirst("Cookie");
        r.csrf = ex.getRequestHeaders().getFirst("X-CSRF-TOKEN");
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.form, r.formLists);
        }
        return r;
    }

    /** "//userapi//a/b/" and "/a/b" both give "/a/b"; "/userapi" alone gives "/". */
    static String normalizePath(String raw) {
        String p = raw == null ? "/" : raw.replaceAll("/{2,}", "/");
        if (p.equals("/userapi") || p.equals("/userapi/")) return "/";
        if (p.startsWith("/userapi/")) p = p.substring("/userapi".length());
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.isEmpty()) p = "/";
        return p;
    }

    static void parseForm(String s, Map<String, String> into, Map<String, List<String>> lists) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
            if (lists != null) {
                List<String> l = lists.get(k);
                if (l == null) {
                    l = new ArrayList<String>();
                    lists.put(k, l);
                }
                l.add(v);
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
