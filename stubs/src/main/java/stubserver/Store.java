// Stand-in for the app's backend: the data it holds, in memory (sessions, users, entities, files,
// SMS codes), and the Drupal field encoding shared by its routes.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every session, user, entity, file and SMS code in memory in one shared instance, so in
 * this stub all data is lost when the process stops or when reset() swaps in a fresh Store. The
 * Drupal backend it imitates keeps them in its database instead.
 */
final class Store {

    static final Object LOCK = new Object();
    /** Drupal-style session cookie name. */
    static final String SESSION_NAME = "SESS5a7e1d2c";
    /** How long a sent SMS code stays valid. */
    static final long SMS_TTL_MS = 30 * 60 * 1000L;

    private static Store instance = new Store();

    static Store get() {
        return instance;
    }

    static void reset() {
        synchronized (LOCK) {
            instance = new Store();
            instance.seed();
        }
    }

    static final class Session {
        String sessid;
        String token;
        String uid;
        long lastUsed;
    }

    static final class SmsCode {
        String mobile;
        String code;
        int type;
        long time;
    }

    static final class StoredFile {
        String fid;
        String name;
        String mime;
        byte[] data;
        String uid;
        long created;
    }

    private final SecureRandom random = new SecureRandom();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, SmsCode> sms = new HashMap<String, SmsCode>();
    /** kind (node, user, profile2, comment, taxonomy_term, or an ECK bundle such as bondsman) -> id -> entity. */
    final Map<String, LinkedHashMap<String, Map<String, Object>>> entities = new HashMap<String, LinkedHashMap<String, Map<String, Object>>>();
    final Map<String, Integer> counters = new HashMap<String, Integer>();
    final Map<String, String> passwords = new HashMap<String, String>();
    final LinkedHashMap<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    /** uid -> key -> value (mobile/getcustomkv, putcustomkv). */
    final Map<String, Map<String, String>> customKv = new HashMap<String, Map<String, String>>();
    /** uid -> blocked uids (userfollow/defriend). */
    final Map<String, List<String>> blacklist = new HashMap<String, List<String>>();

    /** Profile bundles and the key under which the user's "pids" names them (callers' getPids pairs). */
    static final Map<String, String> PID_KEYS = new HashMap<String, String>();

    static {
        PID_KEYS.put("personal_space", "space_pid");
        PID_KEYS.put("zfb_certification_profile", "zfb_pid");
        PID_KEYS.put("credit_level_profile", "level_pid");
        PID_KEYS.put("xueli_certification_profile", "xueli_pid");
    }

    private void seed() {
        // The release record the splash screen compares with the app's version code.
        Map<String, Object> v = newEntity("node", "nid");
        v.put("type", "app_version");
        v.put("title", "1.0");
        v.put("uid", "0");
        v.put("field_version_content", field("value", "1.0|first release"));
        v.put("field_version_andriod_url", field("value", StubServer.baseUrl() + "app.apk"));
        v.put("field_version_andriod_code", field("value", "1"));
    }

    // ------------------------------------------------------------------ ids, time

    String nextId(String kind) {
        Integer n = counters.get(kind);
        n = n == null ? 1 : n + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ------------------------------------------------------------------ sessions

    Session newSession(String uid) {
        Session s = new Session();
        s.sessid = randomHex(16);
        s.token = randomHex(16);
        s.uid = uid;
        s.lastUsed = System.currentTimeMillis();
        sessions.put(s.sessid, s);
        return s;
    }

    /** The live session named by a Cookie header, or null (none, unknown, or expired). */
    Session sessionOf(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            String p = part.trim();
            if (p.startsWith(SESSION_NAME + "=")) {
                Session s = sessions.get(p.substring(SESSION_NAME.length() + 1));
                if (s == null) return null;
                long ttl = Long.getLong("stubserver.sessionTtlSeconds", 0L) * 1000L;
                if (ttl > 0 && System.currentTimeMillis() - s.lastUsed > ttl) {
                    sessions.remove(s.sessid);
                    return null;
                }
                s.lastUsed = System.currentTimeMillis();
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ entities

    LinkedHashMap<String, Map<String, Object>> kind(String kind) {
        LinkedHashMap<String, Map<String, Object>> m = entities.get(kind);
        if (m == null) {
            m = new LinkedHashMap<String, Map<String, Object>>();
            entities.put(kind, m);
        }
        return m;
    }

    Map<String, Object> entity(String kind, String id) {
        LinkedHashMap<String, Map<String, Object>> m = entities.get(kind);
        return m == null || id == null ? null : m.get(id);
    }

    /** A new stored entity with its id (as a string) under idName, and created/changed times. */
    Map<String, Object> newEntity(String kind, String idName) {
        String id = nextId(kind);
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put(idName, id);
        // This stub gives a node the same number for its revision id vid as for nid. Drupal draws
        // vid from its own revision sequence, so there the two drift apart once any node gains a
        // second revision.
        if ("nid".equals(idName)) e.put("vid", id);
        e.put("status", "1");
        e.put("created", now());
        e.put("changed", now());
        kind(kind).put(id, e);
        return e;
    }

    /** {"und":[{col: value}]} */
    static Map<String, Object> field(String col, String value) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put(col, value);
        List<Object> und = new ArrayList<Object>();
        und.add(item);
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("und", und);
        return f;
    }

    /** First item's column of a Drupal field, or a top-level string, or null. */
    @SuppressWarnings("unchecked")
    static String value(Map<String, Object> e, String key) {
        Object v = e.get(key);
        if (v == null) return null;
        if (v instanceof Map) {
            Object und = ((Map<String, Object>) v).get("und");
            if (und instanceof List && !((List<Object>) und).isEmpty() && ((List<Object>) und).get(0) instanceof Map) {
                Map<String, Object> item = (Map<String, Object>) ((List<Object>) und).get(0);
                for (String col : new String[]{"value", "target_id", "tid", "uid", "fid"}) {
                    if (item.get(col) != null) return item.get(col).toString();
                }
            }
            return null;
        }
        if (v instanceof List) return null;
        return v.toString();
    }

    /** Every value of a Drupal field's column (e.g. all target_id), in order. */
    @SuppressWarnings("unchecked")
    static List<String> values(Map<String, Object> e, String key, String col) {
        List<String> out = new ArrayList<String>();
        Object v = e.get(key);
        if (v instanceof Map) {
            Object und = ((Map<String, Object>) v).get("und");
            if (und instanceof List) {
                for (Object o : (List<Object>) und) {
                    if (o instanceof Map && ((Map<String, Object>) o).get(col) != null) out.add(((Map<String, Object>) o).get(col).toString());
                }
            }
        }
        return out;
    }

    static final String[] PLAIN_KEYS = {"title", "type", "uid", "status", "nid", "vid", "id", "pid", "cid", "tid",
            "name", "mail", "language", "promote", "sticky", "comment", "description", "weight", "parent", "format"};

    static boolean isPlainKey(String k) {
        for (String p : PLAIN_KEYS) if (p.equals(k)) return true;
        return !k.startsWith("field_");
    }

    /**
     * Applies a Drupal-services form (e.g. field_x[und][0][value]=v, field_img[und][0][fid]=3,
     * field_ref[und][0][target_id]=7, title=t) to an entity. A field named in the form replaces
     * the stored field; "field_x=" (empty) clears it.
     */
    void applyForm(Map<String, Object> e, Map<String, String> form, String idName) {
        Map<String, TreeMap<Integer, Map<String, Object>>> fields = new LinkedHashMap<String, TreeMap<Integer, Map<String, Object>>>();
        for (Map.Entry<String, String> en : form.entrySet()) {
            String key = en.getKey();
            String val = en.getValue();
            int br = key.indexOf('[');
            if (br < 0) {
                if (key.equals(idName)) continue;
                if (isPlainKey(key)) {
                    if (val != null) e.put(key, val);
                } else if (val == null || val.isEmpty()) {
                    e.put(key, new ArrayList<Object>());
                } else {
                    e.put(key, field("value", val));
                }
                continue;
            }
            String name = key.substring(0, br);
            List<String> parts = new ArrayList<String>();
            for (String p : key.substring(br).split("\\]")) {
                if (p.startsWith("[")) parts.add(p.substring(1));
            }
            // drop the language level(s); a trailing [und] is a user reference column
            List<String> kept = new ArrayList<String>();
            for (int i = 0; i < parts.size(); i++) {
                if ("und".equals(parts.get(i)) && i < parts.size() - 1) continue;
                if ("und".equals(parts.get(i)) && i == parts.size() - 1 && kept.isEmpty()) continue;
                kept.add(parts.get(i));
            }
            int idx = 0;
            String col = "value";
            if (!kept.isEmpty() && kept.get(0).matches("\\d+")) {
                idx = Integer.parseInt(kept.get(0));
                if (kept.size() > 1) col = kept.get(1);
            } else if (!kept.isEmpty()) {
                col = kept.get(0);
            }
            TreeMap<Integer, Map<String, Object>> items = fields.get(name);
            if (items == null) {
                items = new TreeMap<Integer, Map<String, Object>>();
                fields.put(name, items);
            }
            Map<String, Object> item = items.get(idx);
            if (item == null) {
                item = new LinkedHashMap<String, Object>();
                items.put(idx, item);
            }
            if ("und".equals(col)) {
                item.put("uid", val);
                item.put("target_id", val);
            } else {
                item.put(col, val);
            }
        }
        for (Map.Entry<String, TreeMap<Integer, Map<String, Object>>> f : fields.entrySet()) {
            List<Object> und = new ArrayList<Object>();
            for (Map<String, Object> item : f.getValue().values()) {
                Object fid = item.get("fid");
                if (fid != null) {
                    StoredFile sf = files.get(fid.toString());
                    if (sf != null) {
                        item.put("uri", "public://" + sf.name);
                        item.put("filename", sf.name);
                        item.put("filemime", sf.mime);
                        item.put("uri_full", fileUrl(sf));
                    }
                }
                und.add(item);
            }
            Map<String, Object> fv = new LinkedHashMap<String, Object>();
            fv.put("und", und);
            e.put(f.getKey(), und.isEmpty() ? new ArrayList<Object>() : fv);
        }
        e.put("changed", now());
    }

    static String fileUrl(StoredFile f) {
        return StubServer.baseUrl() + f.name;
    }

    /**
     * A list row as the backend's views give it: each Drupal field flattened to its first
     * item's value (target_id, tid, or the file's full URL), an empty field to "".
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> flat(Map<String, Object> e) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> en : e.entrySet()) {
            Object v = en.getValue();
            if (v instanceof Map && ((Map<String, Object>) v).containsKey("und")) {
                Object und = ((Map<String, Object>) v).get("und");
                String s = "";
                if (und instanceof List && !((List<Object>) und).isEmpty() && ((List<Object>) und).get(0) instanceof Map) {
                    Map<String, Object> item = (Map<String, Object>) ((List<Object>) und).get(0);
                    if (item.get("uri_full") != null) s = item.get("uri_full").toString();
                    else {
                        for (String col : new String[]{"value", "target_id", "tid", "uid", "fid"}) {
                            if (item.get(col) != null) {
                                s = item.get(col).toString();
                                break;
                            }
                        }
                    }
                }
                out.put(en.getKey(), s);
            } else if (v instanceof List && ((List<Object>) v).isEmpty()) {
                out.put(en.getKey(), "");
            } else {
                out.put(en.getKey(), v);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ users

    Map<String, Object> userByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Map<String, Object> u : kind("user").values()) {
            if (mobile.equals(value(u, "field_mobile"))) return u;
        }
        return null;
    }

    /** A registered user (mobile may be null for an anonymous device account). */
    Map<String, Object> createUser(String mobile, String password, String nickname, String macaddr) {
        Map<String, Object> u = newEntity("user", "uid");
        String uid = u.get("uid").toString();
        u.put("name", mobile != null ? mobile : "device_" + (macaddr == null ? uid : macaddr));
        u.put("mail", "");
        u.put("access", now());
        u.put("login", now());
        Map<String, Object> roles = new LinkedHashMap<String, Object>();
        if (mobile != null) roles.put("2", "authenticated user");
        else roles.put("1", "anonymous user");
        u.put("roles", roles);
        u.put("field_mobile", mobile != null ? field("value", mobile) : new ArrayList<Object>());
        String nick = nickname != null && !nickname.isEmpty() ? nickname
                : "\u7528\u6237" + (mobile != null && mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : uid);
        u.put("field_nickname", field("value", nick));
        u.put("field_set_pass_flag", field("value", password != null && !password.isEmpty() ? "1" : "0"));
        u.put("field_user_avatar", new ArrayList<Object>());
        u.put("field_address", new ArrayList<Object>());
        u.put("field_zhima", new ArrayList<Object>());
        u.put("field_user_weiboid", new ArrayList<Object>());
        u.put("field_macaddr", macaddr != null ? field("value", macaddr) : new ArrayList<Object>());
        u.put("pids", new LinkedHashMap<String, Object>());
        u.put("secretkey", randomHex(8));
        if (password != null && !password.isEmpty()) passwords.put(uid, password);
        return u;
    }

    /** A user as others see it (no secret key). */
    Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> c = new LinkedHashMap<String, Object>(u);
        c.remove("secretkey");
        return c;
    }

    /** Marks a user's profile of a bundle in its "pids". */
    @SuppressWarnings("unchecked")
    void linkProfile(String uid, String bundle, String pid) {
        Map<String, Object> u = entity("user", uid);
        if (u == null || bundle == null) return;
        Map<String, Object> pids = (Map<String, Object>) u.get("pids");
        pids.put(bundle, pid);
        String key = PID_KEYS.get(bundle);
        if (key != null) pids.put(key, pid);
    }

    @SuppressWarnings("unchecked")
    void unlinkProfile(String pid) {
        for (Map<String, Object> u : kind("user").values()) {
            Map<String, Object> pids = (Map<String, Object>) u.get("pids");
            for (Iterator<Map.Entry<String, Object>> it = pids.entrySet().iterator(); it.hasNext(); ) {
                if (pid.equals(String.valueOf(it.next().getValue()))) it.remove();
            }
        }
    }

    // ------------------------------------------------------------------ SMS

    SmsCode sendCode(String mobile, int type) {
        SmsCode c = new SmsCode();
        c.mobile = mobile;
        c.code = randomDigits(6);
        c.type = type;
        c.time = System.currentTimeMillis();
        sms.put(mobile, c);
        // In this stub the code is only written to the log and kept in sms, and no text message
        // goes out. The /stub/sms_code route reads it back from there.
        StubServer.log("SMS code for " + mobile + " (type " + type + "): " + c.code);
        return c;
    }

    /** Whether code is the live code last sent to mobile. */
    boolean checkCode(String mobile, String code) {
        SmsCode c = mobile == null ? null : sms.get(mobile);
        return c != null && code != null && c.code.equals(code.trim())
                && System.currentTimeMillis() - c.time < SMS_TTL_MS;
    }

    void consumeCode(String mobile) {
        sms.remove(mobile);
    }
}
